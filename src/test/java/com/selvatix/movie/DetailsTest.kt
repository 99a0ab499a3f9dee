/*
 * Robolectric tests of the movie details screen and its trailers and similar movies, of the
 * wishlist as shown in the watch-later list, and of the download screen with its magnet links.
 * Each test reaches details through the home screen's first row, with navigate closing any
 * interstitial on the way.
 */
package com.selvatix.movie

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.firebaseandadsutils.GetData
import com.google.android.material.navigation.NavigationView
import com.selvatix.movie.activity.DownloadActivity
import com.selvatix.movie.activity.MainActivity
import com.selvatix.movie.activity.MovieDetailActivity
import com.selvatix.movie.activity.MoviesListActivity
import com.selvatix.movie.adapter.MovieListAdapter
import com.selvatix.movie.adapter.TorrentAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The details screen, the wishlist and the download screen. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest : AppTest() {

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Scrolling first makes the view holder exist; the wait covers the asynchronous layout and
     * data load.
     */
    private fun item(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        waitUntil("item $position") { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Home, then the details of the Action row's first movie, Iron Harbor. */
    private fun openIronHarbor(home: MainActivity): MovieDetailActivity {
        waitUntil("the Action row") { text(home, R.id.tvTitle) == "Action" }
        // views[0] is the first row on home, expected to be Action.
        val row = home.views[0].findViewById<RecyclerView>(R.id.rvMain)
        val details = open(MovieDetailActivity::class.java,
            navigate(home) { item(row, 0).findViewById<View>(R.id.cevgParent).performClick() })
        waitUntil("the details") { text(details, R.id.tvMovieTitle).isNotEmpty() }
        return details
    }

    @Test
    fun detailsShowTheMovieItsTrailersAndSimilarMovies() {
        val details = openIronHarbor(startHome())
        // The labels are checked in one list so a single mismatch shows every field at once.
        assertEquals(listOf("Iron Harbor", "7.4", "2019-05-02", "2 hr 15 mins", "Released", "Northwind Pictures", "Action,Drama"),
            listOf(R.id.tvMovieTitle, R.id.tvMovieRating, R.id.tvMovieReleasedDate, R.id.tvMovieWatchTime,
                R.id.tvMovieStatus, R.id.tvMovieProduction, R.id.tvMovieGenre).map { text(details, it) })
        assertEquals("A dock worker takes on the gang that runs the port.", text(details, R.id.tvMovieDescription))
        assertEquals("http://image.tmdb.org/t/p/w780/backdrop101.jpg", details.movieDetails.backdropPath)

        // no YouTube app here, only a browser: the trailer opens as a web page
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        // With activity checks on, startActivity fails when nothing resolves, so the trailer must
        // resolve to the registered browser.
        shadowOf(app).checkActivities(true)
        item(details.findViewById(R.id.rvVideosList), 1).findViewById<View>(R.id.btnPlay).performClick()
        // Checks are turned off again so later navigation is not affected.
        shadowOf(app).checkActivities(false)
        assertEquals("http://www.youtube.com/watch?v=ih-trailer2", shadowOf(details).nextStartedActivity.dataString)

        val similar = details.findViewById<RecyclerView>(R.id.rvSimilarMovies)
        // Ten similar movies are expected, and tapping the first opens details for id 102.
        assertEquals(10, similar.adapter!!.itemCount)
        val next = navigate(details) { item(similar, 0).findViewById<View>(R.id.cevgParent).performClick() }
        assertEquals(MovieDetailActivity::class.java.name, next.component!!.className)
        assertEquals("102", next.getStringExtra("movieId"))

        // details that can't be had: the loading dialog goes, a message says so, the screen closes
        val unknown = open(MovieDetailActivity::class.java, Intent(details, MovieDetailActivity::class.java).putExtra("movieId", "999"))
        waitUntil("the error") { unknown.isFinishing }
        // The loading dialog must be closed before the screen finishes.
        assertFalse(unknown.loadingDialog.isShowing)
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wishlistAddShowsInWatchLaterAndRemoveReloadsIt() {
        val home = startHome()
        val details = openIronHarbor(home)
        details.findViewById<View>(R.id.cevgAddToWishList).performClick()
        assertTrue(texts(details.window.decorView).contains("Iron Harbor added successfully to wishlist"))
        // After adding, the remove view becomes visible.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.pvgAddToWishList).visibility)

        val watchLaterIntent = navigate(home) {
            home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_watch_later, 0)
        }
        // The controller is kept so the list can be stopped and resumed around the removal.
        val controller = Robolectric.buildActivity(MoviesListActivity::class.java, watchLaterIntent).setup()
        val watchLater = controller.get()
        val adapter = watchLater.findViewById<RecyclerView>(R.id.rvMain).adapter as MovieListAdapter
        assertEquals("Wishlist", text(watchLater, R.id.tvTitle))
        assertEquals(listOf("101" to "Iron Harbor"), adapter.movieList.map { it.id to it.title })

        controller.pause().stop()
        details.findViewById<View>(R.id.pvgAddToWishList).performClick()
        assertTrue(texts(details.window.decorView).contains("Iron Harbor removed successfully from wishlist"))
        // Resuming reloads the wishlist, so the removal made while stopped shows as an empty list.
        controller.restart().resume()
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun downloadListsTorrentsAndOpensMagnetLinks() {
        val details = openIronHarbor(startHome())
        val intent = navigate(details) { details.findViewById<View>(R.id.sbtnMovieDownload).performClick() }
        assertEquals("Iron Harbor", intent.getStringExtra("title"))
        val download = open(DownloadActivity::class.java, intent)
        val rows = download.findViewById<RecyclerView>(R.id.rvResult)
        // Waiting on the item count covers the asynchronous torrent search.
        waitUntil("the torrents") { rows.adapter?.itemCount == 2 }
        assertEquals("Iron Harbor 2019 1080p BluRay", item(rows, 0).findViewById<TextView>(R.id.tvTitle).text)

        // the first row has a page URL: its magnet link is fetched first
        item(rows, 0).performClick()
        var magnet: Intent? = null
        waitUntil("the magnet link") { magnet = shadowOf(download).nextStartedActivity; magnet != null }
        assertEquals(Intent.ACTION_VIEW, magnet!!.action)
        assertTrue(magnet!!.dataString!!.startsWith("magnet:?xt=urn:btih:1f0e"))
        // a magnet look-up that fails closes its loading dialog with a message
        (rows.adapter as TorrentAdapter).torrents[0].url = server.baseUrl() + "torrent/magnet/none"
        item(rows, 0).performClick()
        waitUntil("the magnet error") { !download.loadingDialog.isShowing }
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast())

        // the second has its magnet link; with no torrent app a toast says so
        shadowOf(app).checkActivities(true)
        item(rows, 1).performClick()
        assertEquals("No torrent Client Found", ShadowToast.getTextOfLatestToast())

        // so does a torrent search that fails
        GetData.URL = server.baseUrl() + "missing/"
        val failed = open(DownloadActivity::class.java, intent)
        waitUntil("the search error") { !failed.loadingDialog.isShowing }
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast())
    }
}
