/*
 * Wraps a movie HTTP API and a separate torrent lookup endpoint behind callback-style methods.
 * Each method builds a GET URL, adds a Volley StringRequest to one shared RequestQueue, and parses
 * the JSON body into model objects. It then hands the listener either the parsed result or an
 * error, which is the JSONException from parsing or the Volley error. The queue is created and
 * started once per ApiCall instance, so any method can be called right after construction. Volley
 * delivers the callbacks on the main thread by default.
 */
package com.selvatix.movie.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.dalvatix.firebaseandadsutils.GetData
import com.selvatix.movie.model.Genre
import com.selvatix.movie.model.Movie
import com.selvatix.movie.model.MovieDetails
import com.selvatix.movie.model.TorrentModel
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ApiCall(private var context: Context) {

    /**
     * Can be overridden through the "movie.api.url" system property. Every movie endpoint appends
     * a relative path directly to this value, so it must end with a slash.
     */
    private val BASE_URL = System.getProperty("movie.api.url", "https://api.themoviedb.org/3/")
    /**
     * Image paths from the API are concatenated straight onto this prefix. A missing poster_path
     * therefore yields the bare prefix rather than an empty string.
     */
    private val IMAGE_BASE_URL = "http://image.tmdb.org/t/p/w185"
    /**
     * Wider image size, used only for the backdrop in getMovieDetails.
     */
    private val IMAGE_BASE_URL2 = "http://image.tmdb.org/t/p/w780"

    /**
     * The cap is in bytes. Volley evicts cached responses once the total on-disk size would exceed
     * it.
     */
    private val cache = DiskBasedCache(context.cacheDir, 10 * 1024) // 10 KB cap
    private val network = BasicNetwork(HurlStack())
    /**
     * One queue per ApiCall instance, so two instances keep two separate dispatchers sharing the
     * same cache directory.
     */
    private val requestQueue = RequestQueue(cache, network)

    /**
     * Requests added before start() would sit in the queue undispatched.
     */
    init {
        requestQueue.start()
    }

    interface GenresResponseListener {
        fun genresResponse(genres: ArrayList<Genre>)
        fun onError(error: Exception)
    }

    /**
     * Numeric ids are read with getString, which converts them to text. If any entry lacks "id" or
     * "name", a JSONException is thrown, and onError gets it instead of a partial list.
     */
    fun getGenres(listener: GenresResponseListener) {
        val url = BASE_URL + "genre/movie/list?api_key=" + GetData.KEY

        // A fresh list is created per call and filled only inside the response callback.
        val genreList: ArrayList<Genre> = arrayListOf()

        val request = StringRequest(Request.Method.GET, url, com.android.volley.Response.Listener { response ->
            try {
                val genres = JSONObject(response).getJSONArray("genres")
                for (i in 0 until genres.length()) {
                    val genre = genres.getJSONObject(i)
                    val id = genre.getString("id")
                    val name = genre.getString("name")
                    genreList.add(Genre(id, name))
                }
                listener.genresResponse(genreList)
            } catch (e: JSONException) {
                listener.onError(e)
            }
        },
            com.android.volley.Response.ErrorListener { error ->
                listener.onError(error)
            })
        requestQueue.add(request)
    }

    interface MovieListResponseListener {
        fun movieListResponse(movies: ArrayList<Movie>)

        /**
         * Has a default no-op body, so only paging screens need to override it.
         */
        fun maxPage(maxPage: Int) {}
        fun onError(error: Exception)
    }

    /**
     * Always requests page 1 and keeps at most the first 10 results.
     */
    fun getHomeMovieListByGenre(genreId: String, listener: MovieListResponseListener) {
        val url = BASE_URL + "movie/popular?with_genres=" +
                genreId +
                "&api_key=" +
                GetData.KEY +
                "&page=1"

        val movieList: ArrayList<Movie> = arrayListOf()

        val request = StringRequest(Request.Method.GET, url, com.android.volley.Response.Listener { response ->
            try {
                val movies = JSONObject(response).getJSONArray("results")
                // If the page has 20 results, len stays 10 and the listener gets 11 entries,
                // counting the placeholder. With 4 results it gets 5 entries.
                var len = 10
                if (movies.length() <= 10) {
                    len = movies.length()
                }
                for (i in 0 until len) {
                    val movie = movies.getJSONObject(i)
                    // genre_ids is required. A movie without it throws, and the whole list is
                    // reported as an error.
                    val genreId = movie.getJSONArray("genre_ids")
                    val movieId = movie.optString("id", "")
                    val moviePosterUrl = IMAGE_BASE_URL + movie.optString("poster_path", "")
                    val movieTitle = movie.optString("title", "")
                    // optString turns the numeric rating into text, such as 7.5 becoming "7.5".
                    val movieRating = movie.optString("vote_average", "")

                    movieList.add(Movie(genreId, movieId, moviePosterUrl, movieTitle, movieRating))
                }
                // blank placeholder entry appended after the movies
                val empty = JSONArray()
                // Added even when results is empty, so the listener always receives at least one
                // entry, with blank strings and an empty genre array.
                movieList.add(Movie(empty, "", "", "", ""))
                listener.movieListResponse(movieList)
            } catch (e: JSONException) {
                listener.onError(e)
            }
        },
            com.android.volley.Response.ErrorListener { error ->
                listener.onError(error)
            })
        requestQueue.add(request)
    }

    /**
     * Unlike the home variant, this keeps every result on the requested page and reports the page
     * count for paging.
     */
    fun getMovieListByGenre(genreId: String, listener: MovieListResponseListener, page: Int = 1) {
        val url = BASE_URL + "movie/popular?with_genres=" +
                genreId +
                "&api_key=" +
                GetData.KEY +
                "&page=" +
                page.toString()

        val movieList: ArrayList<Movie> = arrayListOf()

        val request = StringRequest(Request.Method.GET, url, com.android.volley.Response.Listener { response ->
            try {
                val movies = JSONObject(response).getJSONArray("results")
                // maxPage is called before movieListResponse, so the listener knows the total page
                // count when the list arrives. It falls back to 1 if total_pages is absent.
                listener.maxPage(JSONObject(response).optInt("total_pages", 1))
                for (i in 0 until movies.length()) {
                    val movie = movies.getJSONObject(i)
                    val genreId = movie.getJSONArray("genre_ids")
                    val movieId = movie.optString("id", "")
                    val moviePosterUrl = IMAGE_BASE_URL + movie.optString("poster_path", "")
                    val movieTitle = movie.optString("title", "")
                    val movieRating = movie.optString("vote_average", "")

                    movieList.add(Movie(genreId, movieId, moviePosterUrl, movieTitle, movieRating))
                }
                listener.movieListResponse(movieList)
            } catch (e: JSONException) {
                listener.onError(e)
            }
        },
            com.android.volley.Response.ErrorListener { error ->
                listener.onError(error)
            })
        requestQueue.add(request)
    }

    /**
     * Searches by text, then filters by genre on the client. A page can therefore contain fewer
     * movies than the server returned. An empty genreId list disables the filter.
     */
    fun getSearchMovieList(
        genreId: ArrayList<String>,
        listener: MovieListResponseListener,
        page: Int = 1,
        query: String = ""
    ) {
        // URLEncoder form-encodes spaces as "+", and the replace turns them into "%20", so "star
        // wars" becomes "star%20wars". A literal plus in the query is already encoded as "%2B" and
        // is left alone.
        val url = BASE_URL + "search/movie?query=" +
                URLEncoder.encode(query, "UTF-8").replace("+", "%20") +
                "&api_key=" +
                GetData.KEY +
                "&page=" +
                page.toString()

        val movieList: ArrayList<Movie> = arrayListOf()

        val request = StringRequest(Request.Method.GET, url, com.android.volley.Response.Listener { response ->
            try {
                val movies = JSONObject(response).getJSONArray("results")
                for (i in 0 until movies.length()) {
                    val movie = movies.getJSONObject(i)
                    val movieGenres = movie.getJSONArray("genre_ids")

                    if (genreId.size != 0) {
                        var found = false
                        for (j in 0 until movieGenres.length()) {
                            // The ids arrive as JSON numbers and are turned into strings to match
                            // the String list. With genreId ["28"] and genre_ids [12, 28], "12"
                            // misses and "28" matches.
                            if (genreId.contains(movieGenres.get(j).toString())) {
                                val genreId = movie.getJSONArray("genre_ids")
                                val movieId = movie.optString("id", "")
                                val moviePosterUrl = IMAGE_BASE_URL + movie.optString("poster_path", "")
                                val movieTitle = movie.optString("title", "")
                                val movieRating = movie.optString("vote_average", "")

                                movieList.add(
                                    Movie(
                                        genreId,
                                        movieId,
                                        moviePosterUrl,
                                        movieTitle,
                                        movieRating
                                    )
                                )
                                found = true
                            }
                            // Stops after the first matching genre, so a movie matching several
                            // requested genres is added only once.
                            if (found) break
                        }
                    } else {
                        val genreId = movie.getJSONArray("genre_ids")
                        val movieId = movie.optString("id", "")
                        val moviePosterUrl = IMAGE_BASE_URL + movie.optString("poster_path", "")
                        val movieTitle = movie.optString("title", "")
                        val movieRating = movie.optString("vote_average", "")

                        movieList.add(
                            Movie(
                                genreId, movieId, moviePosterUrl, movieTitle,
                                movieRating
                            )
                        )
                    }
                }
                listener.movieListResponse(movieList)
            } catch (e: JSONException) {
                listener.onError(e)
            }
        },
            com.android.volley.Response.ErrorListener { error ->
                listener.onError(error)
            })
        requestQueue.add(request)
    }

    interface MovieDetailsListener {
        fun movieDetailsResponse(movieDetails: MovieDetails)
        fun onError(error: Exception)
    }

    /**
     * append_to_response folds the videos and similar-movie lists into the same response, so one
     * request fills every MovieDetails field.
     */
    fun getMovieDetails(movieId: String, listener: MovieDetailsListener) {
        val url = BASE_URL + "movie/$movieId?append_to_response=videos,similar" +
                "&api_key=" +
                GetData.KEY

        val request = StringRequest(Request.Method.GET, url, com.android.volley.Response.Listener { response ->
            try {
                val movie = JSONObject(response)
                val movieId = movie.optString("id", "")
                // Uses original_title, not the localized title read by the list methods.
                val movieTitle = movie.optString("original_title", "")
                val movieOverview = movie.optString("overview", "")
                // optJSONArray returns null when genres is absent, and that null is passed into
                // MovieDetails unchanged.
                val genres = movie.optJSONArray("genres")
                val posterUrl = IMAGE_BASE_URL + movie.optString("poster_path", "")
                val backdropUrl = IMAGE_BASE_URL2 + movie.optString("backdrop_path", "")
                val releaseDate = movie.optString("release_date", "")
                val rating = movie.optString("vote_average", "")
                val status = movie.optString("status", "")
                // optLong yields 0 when runtime is missing or null.
                val runtime: Long = movie.optLong("runtime")
                val videos = movie.optJSONObject("videos").getJSONArray("results")
                val similar = movie.optJSONObject("similar").getJSONArray("results")
                // Required here, unlike most fields above. If it is absent, the call fails through
                // onError.
                val production_companies = movie.getJSONArray("production_companies")

                listener.movieDetailsResponse(
                    MovieDetails(
                        movieId, movieTitle, movieOverview,
                        genres, posterUrl, backdropUrl, releaseDate,
                        rating, status, runtime, videos, similar,
                        production_companies
                    )
                )
            } catch (e: JSONException) {
                listener.onError(e)
            }
        },
            com.android.volley.Response.ErrorListener { error ->
                listener.onError(error)
            })
        requestQueue.add(request)
    }

    interface TorrentListResponseListener {
        fun torrentListResponse(torrents: ArrayList<TorrentModel>)
        fun onError(error: Exception)
    }

    /**
     * Apostrophes and dots are dropped first, so "Ocean's 11" becomes "Oceans 11" rather than
     * "Ocean s 11".
     */
    fun getTorrentList(movieTitle: String, listener: TorrentListResponseListener) {
        var mt = movieTitle.replace("'", "").replace(".", "")
        // Every other non-ASCII-alphanumeric character then becomes a space, and spaces become
        // "%20". "Spider-Man: No Way Home" ends as "Spider%20Man%20%20No%20Way%20Home", with the
        // doubled space kept.
        mt = mt.replace("[^a-zA-Z0-9]".toRegex(), " ").replace(" ", "%20")

        // The cleaned title is appended directly to the GetData.URL prefix with no separator
        // added.
        val url = GetData.URL + mt

        val request = StringRequest(Request.Method.GET, url, com.android.volley.Response.Listener { response ->
            try {
                val torrents = arrayListOf<TorrentModel>()
                // A false status reports an empty list through torrentListResponse, not through
                // onError.
                val status = JSONObject(response).getBoolean("status")
                if (status) {
                    val data = JSONObject(response).getJSONArray("data")
                    for (i in 0 until data.length()) {
                        val torrent = data.getJSONObject(i)
                        // All eight fields are required. One entry missing any of them discards
                        // the whole list through onError.
                        val torrentName = torrent.getString("name")
                        val torrentType = torrent.getString("type")
                        val torrentSeeder = torrent.getString("seeder")
                        val torrentLeecher = torrent.getString("leecher")
                        val torrentAge = torrent.getString("age")
                        val torrentSize = torrent.getString("size")
                        val torrentUrl = torrent.getString("url")
                        val torrentMagnet = torrent.getString("magnet")
                        torrents.add(
                            TorrentModel(
                                torrentName,
                                torrentType,
                                torrentSeeder,
                                torrentLeecher,
                                torrentAge,
                                torrentSize,
                                torrentUrl,
                                torrentMagnet
                            )
                        )
                    }
                }
                listener.torrentListResponse(torrents)
            } catch (e: JSONException) {
                listener.onError(e)
            }
        },
            com.android.volley.Response.ErrorListener { error ->
                listener.onError(error)
            })
        requestQueue.add(request)
    }

    interface MagnetResponseListener {
        fun magnetResponse(magnet: String)
        fun onError(error: Exception)
    }

    /**
     * The URL is used exactly as given, with no encoding or base prefix.
     */
    fun getMagnet(url: String, listener: MagnetResponseListener) {
        val request = StringRequest(Request.Method.GET, url, com.android.volley.Response.Listener { response ->
            try {
                val status = JSONObject(response).getBoolean("status")
                if (status) {
                    val magnetUrl = JSONObject(response).getString("url")
                    listener.magnetResponse(magnetUrl)
                } else {
                    // A false status yields an Exception with no message, so listeners can't tell
                    // it apart from other failures by its text.
                    listener.onError(Exception())
                }
            } catch (e: JSONException) {
                listener.onError(e)
            }
        },
            com.android.volley.Response.ErrorListener { error ->
                listener.onError(error)
            })
        requestQueue.add(request)
    }
}
