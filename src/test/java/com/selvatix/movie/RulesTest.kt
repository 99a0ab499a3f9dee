/*
 * Calls GetData, MovieDetails and ApiCall directly, with no screens involved. Their shared state
 * lives in statics: GetData.APP_CONFIG_JSON, MORE_APPS_ARRAY, KEY and URL, and
 * AdsManager.TOTAL_INTERSTITIAL_CLICK. Each test therefore sets what it needs before each call,
 * and the order of those settings matters. The ads object is changed in place partway through a
 * test, and the config reads those changes because it holds the same instance. call() points
 * ApiCall at the local server's key and torrent search URL, runs one request, and polls until the
 * listener has stored a result or an error.
 */
package com.selvatix.movie

import android.content.Context
import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.GetData
import com.selvatix.movie.model.Genre
import com.selvatix.movie.model.Movie
import com.selvatix.movie.model.MovieDetails
import com.selvatix.movie.model.TorrentModel
import com.selvatix.movie.utils.ApiCall
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules and error paths of GetData, MovieDetails and ApiCall. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {

    /**
     * Ads are on, the AdMob interstitial is on with one unit id, and the Facebook interstitial is
     * on. Tests change this object in place.
     */
    private val ads = JSONObject("""{"ads_status":"1","admob_interstitial":{"status":"1","id":["a"]},"fb_interstitial":{"status":"1"}}""")

    @Test
    fun interstitialIsAllowedOnceEveryClickCount() {
        val g = GetData(app)
        assertFalse(g.checkAds())
        // without a config every call only counts
        g.checkAdmobInterstitial()
        // One call without a config leaves the counter at 2.
        assertEquals(2, AdsManager.TOTAL_INTERSTITIAL_CLICK)
        GetData.APP_CONFIG_JSON = JSONObject().put("ads", ads)
        AdsManager.TOTAL_INTERSTITIAL_CLICK = 1
        // Starting from 1, the third call returns true and the cycle begins again. Six calls
        // therefore give two shows, on the third and the sixth.
        assertEquals(listOf(false, false, true, false, false, true), (1..6).map { g.checkAdmobInterstitial() })
        // clicks counted before the config came, or a lowered count, leave the counter past it
        AdsManager.TOTAL_INTERSTITIAL_CLICK = 5
        assertTrue(g.checkAdmobInterstitial())
        AdsManager.TOTAL_INTERSTITIAL_CLICK = 5
        // The Facebook check reads the same shared counter, so setting it to 5 again makes that
        // check pass right away.
        assertTrue(g.checkFacebookInterstitial())
        ads.getJSONObject("admob_interstitial").put("status", "0")
        // With the AdMob interstitial's status at "0", every call is false. The counter stays at
        // 1, so a disabled interstitial counts no clicks.
        assertEquals(listOf(false, false, false), (1..3).map { g.checkAdmobInterstitial() })
        assertEquals(1, AdsManager.TOTAL_INTERSTITIAL_CLICK)
    }

    @Test
    fun moreAppsSkipsIncompleteEntries() {
        // With no more-apps array, the list is empty rather than failing.
        assertEquals(0, GetData(app).getMoreAppsData().size)
        GetData.MORE_APPS_ARRAY = JSONArray("""[{"name":"A","package":"p.a","logo":"l"},{"name":"B","logo":"l"}]""")
        // Entry B has no "package" key, so it is dropped, and only p.a is listed.
        assertEquals(listOf("p.a"), GetData(app).getMoreAppsData().map { it.appPackage })
    }

    @Test
    fun customAdIsRewrittenOnlyWhenItsFlagChanges() {
        val prefs = app.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the stored flag 1 and the ad name are in place before
        // homeIntent() runs.
        prefs.edit().putInt("CUSTOM_ADS", 1).putString("ad_name", "Earlier ad").commit()
        homeIntent()
        // While the stored flag stays 1, the earlier ad name survives homeIntent().
        assertEquals("Earlier ad", GetData(app).getCustomAdsData()[0])
        assertTrue(GetData(app).isMoreApps)
        prefs.edit().putInt("CUSTOM_ADS", 0).commit()
        // With the stored flag changed to 0, the same call replaces the ad with the config's name,
        // link and logo.
        homeIntent()
        assertEquals(listOf("Try Radio Waves", "https://example.com/apps/radio-waves", "https://example.com/logos/radio.png"),
            GetData(app).getCustomAdsData())
    }

    /**
     * Only the runtime, genres and videos vary between calls. The similar movie and the two
     * production companies are fixed.
     */
    private fun details(runtime: Long, genres: String = "[]", videos: String = "[]") = MovieDetails(
        "1", "T", "", JSONArray(genres), "", "", "", "", "", runtime, JSONArray(videos),
        JSONArray("""[{"id":2,"title":"S","genre_ids":[18],"poster_path":"/s.jpg","vote_average":5}]"""),
        JSONArray("""[{"name":"A"},{"name":"B"}]"""))

    @Test
    fun movieDetailsJoinNamesSkipKeylessVideosAndSplitTheRunTime() {
        val d = details(135, """[{"id":28,"name":"Action"},{"id":18,"name":"Drama"}]""", """[{"key":"k1"},{"key":""},{}]""")
        // Genre names are joined with a bare comma, with no space after it.
        assertEquals("Action,Drama", d.genres)
        assertEquals(listOf("28" to "Action", "18" to "Drama"), d.genreIds.map { it.id to it.name })
        assertEquals("A,B", d.productionCompanies)
        // Of the three videos, the one with an empty key and the one with no key are skipped.
        assertEquals(listOf("k1"), d.ytVideos.map { it.id })
        assertEquals("https://i.ytimg.com/vi/k1/mqdefault.jpg", d.ytVideos[0].image)
        // The poster path is prefixed with the w185 image base.
        assertEquals("http://image.tmdb.org/t/p/w185/s.jpg", d.similarMovies[0].posterPath)
        assertEquals("", details(0).genres)
        // Runtime is split into hours and minutes. 135 gives 2 hr and 15 mins. 120 keeps "2 hr "
        // with its trailing space and no minutes. 45 gives minutes only, and 0 gives an empty
        // string.
        assertEquals(listOf("2 hr 15 mins", "2 hr ", "45 mins", ""), listOf(135L, 120L, 45L, 0L).map { details(it).getRunTime() })
    }

    /** Runs an ApiCall request against the local server and returns what its listener got. */
    private fun <T> call(request: (ApiCall, (Any) -> Unit) -> Unit): T {
        GetData.KEY = server.apiKey()
        GetData.URL = server.baseUrl() + "torrent/search/"
        var result: Any? = null
        // The listener stores whatever it gets, a result or an exception, and waitUntil polls
        // until that value is set.
        request(ApiCall(app)) { result = it }
        waitUntil("the response") { result != null }
        // T is taken from the caller's declared type and is not checked here. A wrong T fails only
        // where the caller uses the value.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun movies(done: (Any) -> Unit) = object : ApiCall.MovieListResponseListener {
        override fun movieListResponse(movies: ArrayList<Movie>) = done(movies)
        override fun onError(error: Exception) = done(error)
    }

    @Test
    fun movieListsKeepTheFirstPageWithABlankTileOrReportTheirPages() {
        val home: ArrayList<Movie> = call { api, done -> api.getHomeMovieListByGenre("28", movies(done)) }
        // Genre 28's first page ends with a tile whose id is blank.
        assertEquals(listOf("101", "104", "106", "110", "114", ""), home.map { it.id })
        assertEquals(listOf("28", "18"), home[0].genreIds)
        var pages = 0
        val page2: ArrayList<Movie> = call { api, done ->
            api.getMovieListByGenre("18", object : ApiCall.MovieListResponseListener by movies(done) {
                override fun maxPage(maxPage: Int) { pages = maxPage }
            }, 2)
        }
        // Drama's page 2 reports 2 pages in all and holds three movies.
        assertEquals(2, pages)
        assertEquals(listOf("Silent Signal", "Winter Orchard", "Last Light"), page2.map { it.title })
        val all: ArrayList<Movie> = call { api, done -> api.getSearchMovieList(arrayListOf(), movies(done), 1, "light") }
        assertEquals(listOf("Starlight Express", "Last Light"), all.map { it.title })
    }

    @Test
    fun wrongKeyUnknownMovieAndMissingMagnetAreErrors() {
        val genres: Exception = call { api, done ->
            GetData.KEY = "wrong"
            api.getGenres(object : ApiCall.GenresResponseListener {
                override fun genresResponse(genres: ArrayList<Genre>) = done(genres)
                override fun onError(error: Exception) = done(error)
            })
        }
        // The error is a VolleyError that carries the server's 401 response.
        assertEquals(401, (genres as com.android.volley.VolleyError).networkResponse.statusCode)
        val unknown: Exception = call { api, done ->
            api.getMovieDetails("999", object : ApiCall.MovieDetailsListener {
                override fun movieDetailsResponse(movieDetails: MovieDetails) = done(movieDetails)
                override fun onError(error: Exception) = done(error)
            })
        }
        // An id the server does not know comes back as a 404.
        assertEquals(404, (unknown as com.android.volley.VolleyError).networkResponse.statusCode)
        val magnet: Exception = call { api, done ->
            api.getMagnet(server.baseUrl() + "torrent/magnet/none", object : ApiCall.MagnetResponseListener {
                override fun magnetResponse(magnet: String) = done(magnet)
                override fun onError(error: Exception) = done(error)
            })
        }
        // The exact class is compared, so a subclass such as VolleyError would fail this check. A
        // missing magnet is therefore reported as a plain Exception.
        assertEquals(Exception::class.java, magnet.javaClass)
    }

    @Test
    fun torrentTitleIsCleanedOfApostrophesDotsAndSigns() {
        val found: ArrayList<TorrentModel> = call { api, done ->
            api.getTorrentList("The Captain's Voyage.", object : ApiCall.TorrentListResponseListener {
                override fun torrentListResponse(torrents: ArrayList<TorrentModel>) = done(torrents)
                override fun onError(error: Exception) = done(error)
            })
        }
        // The listed name shows the title without its apostrophe or its trailing dot.
        assertEquals(listOf("The Captains Voyage 2018 720p"), found.map { it.name })
        // A result carries a magnet link and an empty url.
        assertTrue(found[0].magnet.startsWith("magnet:") && found[0].url == "")
    }
}
