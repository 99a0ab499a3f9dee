/*
 * Shows a grid of movies fetched page by page, either from a search (query plus genre list) or
 * from one genre, or the wishlist kept in shared preferences. onCreate picks the source from
 * intent extras and requests page 1. A scroll listener requests further pages while page is below
 * maxPage. Results flow through setMovies into the shared movies list that the adapter draws. Both
 * a movie tap and the back button wait for an interstitial ad to close before leaving.
 */
package com.selvatix.movie.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.firebaseandadsutils.AdsManager
import com.selvatix.movie.R
import com.selvatix.movie.adapter.MovieListAdapter
import com.selvatix.movie.model.Movie
import com.selvatix.movie.utils.ApiCall
import org.json.JSONArray

class MoviesListActivity : AppCompatActivity() {

    lateinit var cevgBack: LinearLayout
    lateinit var pvgLoader: LinearLayout
    lateinit var nsvMain: NestedScrollView
    private val movies: ArrayList<Movie> = arrayListOf()
    private val genres: ArrayList<String> = arrayListOf()
    lateinit var movieListAdapter: MovieListAdapter
    lateinit var rvMain: RecyclerView
    lateinit var adsManager: AdsManager

    var genre = ""
    var query = ""
    private var page = 1
    private var maxPage = 0

    lateinit var tvTitle: TextView

    lateinit var nextActivityIntent: Intent

    /**
     * Back is deferred: AdsManager calls onInterstitialClose, and only then does the default back
     * behavior run.
     */
    override fun onBackPressed() {

        adsManager.setBackPressedAds(object : AdsManager.OnInterstitialBackCloseListener {
            override fun onInterstitialClose() {
                superOnBackPressed()
            }

        })

    }

    /**
     * Calls the default back behavior, so the listener in onBackPressed can reach it.
     */
    fun superOnBackPressed() {
        super.onBackPressed()
    }

    private fun init() {

        // The close listener reads nextActivityIntent, so that field has to be set before an
        // interstitial is shown; the movie click handler sets it just before calling
        // showAndLoadInterstitial.
        adsManager = AdsManager(this)
            .loadBanner(findViewById(R.id.adView))
            .loadInterstitial()
            .setOnInterstitialCloseListener(object : AdsManager.OnInterstitialCloseListener {
                override fun onInterstitialClose() {
                    startActivity(nextActivityIntent)
                }

            })

        cevgBack = findViewById(R.id.cevgBack)
        pvgLoader = findViewById(R.id.pvgLoader)
        rvMain = findViewById(R.id.rvMain)
        nsvMain = findViewById(R.id.nsvMain)

        tvTitle = findViewById(R.id.tvTitle)

        cevgBack.setOnClickListener { onBackPressed() }

        val manager = GridLayoutManager(this, 3)

        // Native ad rows span the full grid width
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A value of 0 means no native ads, and it also avoids a modulo by zero; every
                // cell then takes one of the 3 spans.
                return if (AdsManager.NATIVE_AD_AFTER_POSITION == 0) 1 else {
                    Log.e(
                        "AAAAAAAA---->",
                        AdsManager.NATIVE_AD_AFTER_POSITION.toString() + "++====++"
                    )
                    // With NATIVE_AD_AFTER_POSITION = 5, positions 4, 9, 14… return 3 and fill a
                    // whole row, while all others return 1.
                    if ((position + 1) % AdsManager.NATIVE_AD_AFTER_POSITION == 0) 3 else 1
                }
            }
        }

        rvMain.layoutManager = manager

        movieListAdapter =
            MovieListAdapter(this, movies, object : MovieListAdapter.OnMovieClickListener {
                override fun onMovieClick(movie: Movie) {
                    // Only stored here; the detail screen opens from the interstitial close
                    // listener set up in init.
                    nextActivityIntent = Intent(this@MoviesListActivity, MovieDetailActivity::class.java)
                    nextActivityIntent.putExtra("movieId", movie.id)
                    adsManager.showAndLoadInterstitial()
                }
            })
        rvMain.adapter = movieListAdapter
    }

    // Drops movies without a poster
    private fun removeEmpty() : Int {
        var cnt = 0
        for(m in ArrayList(movies)) {
            if(m.posterPath == "") {
                movies.removeAt(cnt)
                cnt--
            }
            cnt++
        }
        return cnt
    }

    /**
     * Appends rather than replaces, so pages accumulate. Hiding the loader also lets the scroll
     * listener ask for the next page.
     */
    fun setMovies(moviesList : ArrayList<Movie>) {
        movies.addAll(moviesList)
        movieListAdapter.notifyDataSetChanged()
        pvgLoader.visibility = View.GONE
    }

    private fun getWishListData(): ArrayList<Movie> {
        val sharedPreferences = getSharedPreferences("data", MODE_PRIVATE)
        val result = ArrayList<Movie>()
        // A missing key falls back to "[]", which gives an empty list. Each entry must hold a
        // genreIdArray object with a values array, or getJSONObject throws; the other fields fall
        // back to "".
        val jsonStr = sharedPreferences.getString("wishlist_data", "[]")
        val jData = JSONArray(jsonStr)
        for(i in 0 until jData.length()) {
            val movieObj = jData.getJSONObject(i)
            val jGenres = movieObj.getJSONObject("genreIdArray").getJSONArray("values")
            val movie = Movie(
                genreIdArray = jGenres,
                id = movieObj.optString("id", ""),
                posterPath = movieObj.optString("posterPath", ""),
                title = movieObj.optString("title", ""),
                voteAverage = movieObj.optString("voteAverage", "")
            )
            result.add(movie)
        }
        return result
    }

    override fun onResume() {
        // The wishlist is cleared and re-read on every resume, so the grid matches what is stored
        // whenever the screen returns.
        if(intent.hasExtra("wish_list")) {
            movies.clear()
            setMovies(getWishListData())
            tvTitle.text = "Wishlist"
        }
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movies_list)


        init()
        // The wishlist is loaded in onResume, which runs after onCreate. This early return also
        // skips the network call and the paging listener.
        if(intent.hasExtra("wish_list")) {
            return
        }

        if(intent.hasExtra("query")) {
            query = intent.getStringExtra("query").toString()
            genres.addAll(intent.getSerializableExtra("genres") as ArrayList<String>)
            callForMoviesBySearch()
            tvTitle.text = "Search Result"
        } else {
            genre = intent.getStringExtra("genre").toString()
            val genreName: String? = intent.getStringExtra("genre_name")
            callForMoviesByGenre()
            if(intent.hasExtra("is_search")) {
                tvTitle.text = "Search Result"
            }else {
                tvTitle.text = genreName
            }
        }

        // Loads the next page once the list is scrolled to the bottom
        nsvMain.viewTreeObserver.addOnScrollChangedListener {
            // The scroll view's last child holds the content. diff is 0 at the very bottom; for
            // example, bottom 2400 minus (height 1800 + scrollY 600) gives 0.
            val view =
                nsvMain.getChildAt(nsvMain.childCount - 1)
            val diff =
                view.bottom - (nsvMain.height + nsvMain
                    .scrollY)
            // A visible loader means a page is still on its way.
            if (diff == 0 && pvgLoader.visibility != View.VISIBLE) {
                // maxPage starts at 0 and is set only by a response's maxPage callback, so no
                // further page is requested until the server has reported one.
                if(page < maxPage) {
                    pvgLoader.visibility = View.VISIBLE
                    page++
                    if(intent.hasExtra("query")) {
                        callForMoviesBySearch()
                    }else {
                        callForMoviesByGenre()
                    }
                } else {
                    pvgLoader.visibility = View.GONE
                }

            }
        }
    }

    /**
     * Sends the current page, query and genres. Replies either append movies, update maxPage, or
     * go to loadFailed.
     */
    private fun callForMoviesBySearch() {
        ApiCall(this).getSearchMovieList(
            genres,
            object: ApiCall.MovieListResponseListener {
                override fun movieListResponse(movies: ArrayList<Movie>) {
                    setMovies(movies)
                }

                override fun maxPage(max: Int) {
                    maxPage = max
                }

                override fun onError(ex: Exception) {
                    loadFailed()
                }
            }, page, query
        )
    }

    /**
     * A failed page is not counted, so the next scroll to the bottom asks for it again.
     */
    private fun loadFailed() {
        // The page > 1 guard keeps page at 1 or more when the first request fails.
        if (page > 1) page--
        pvgLoader.visibility = View.GONE
        Toast.makeText(this, "Something went wrong!", Toast.LENGTH_LONG).show()
    }

    /**
     * Same as the search call, but keyed by the single genre id taken from the intent.
     */
    private fun callForMoviesByGenre() {
        ApiCall(this).getMovieListByGenre(
                genre,
                object: ApiCall.MovieListResponseListener {
                    override fun movieListResponse(movies: ArrayList<Movie>) {
                        setMovies(movies)
                    }
                    override fun maxPage(max: Int) {
                        maxPage = max
                    }
                    override fun onError(ex: Exception) {
                        loadFailed()
                    }
                }, page
        )
    }
}
