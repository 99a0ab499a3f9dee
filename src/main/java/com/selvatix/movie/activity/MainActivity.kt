/*
 * Builds the home screen as one horizontal movie row per genre received in the launching intent's
 * "genres" extra. `init` inflates each row with a running shimmer placeholder, and
 * `fetchAndSetMoviesData` then makes one `ApiCall` per genre and fills that row when its list
 * arrives. `genres`, `views` and `shimmer` are parallel lists, so `init` must run before the
 * fetch, which indexes all three by the same `i`. All in-app navigation stores a target in
 * `nextActivityIntent` and then shows an interstitial, and the interstitial's close listener
 * starts whatever intent was stored last.
 */
package com.selvatix.movie.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.GetData
import com.facebook.shimmer.ShimmerFrameLayout
import com.selvatix.movie.R
import com.selvatix.movie.adapter.HomeMovieAdapter
import com.selvatix.movie.dialog.SearchDialog
import com.selvatix.movie.model.Genre
import com.selvatix.movie.model.Movie
import com.selvatix.movie.utils.ApiCall
import com.google.android.material.navigation.NavigationView

import java.io.Serializable
import java.util.ArrayList

class MainActivity : AppCompatActivity() {

    lateinit var cevgSearch: LinearLayout
    lateinit var cevgMenu: LinearLayout
    lateinit var llMain: LinearLayout
    lateinit var dLayout: DrawerLayout
    lateinit var adsManager: AdsManager
    val genres = ArrayList<Genre>()
    /**
     * Row views in the same order as `genres`, so `views[i]` is the row for `genres[i]`.
     */
    val views = ArrayList<View>()
    /**
     * Shimmer containers, indexed like `views`, so a row's placeholder animation can be stopped
     * once its data arrives.
     */
    val shimmer = ArrayList<ShimmerFrameLayout>()
    /**
     * Shared navigation target that every click handler overwrites just before calling
     * `showAndLoadInterstitial`. It must be assigned before the ad closes, because the close
     * listener reads it.
     */
    lateinit var nextActivityIntent: Intent

    private fun init() {
        adsManager = AdsManager(this)
            .loadBanner(findViewById<LinearLayout>(R.id.adView))
            .loadInterstitial()
            .setOnInterstitialCloseListener(object : AdsManager.OnInterstitialCloseListener {
                override fun onInterstitialClose() {
                    // Navigation is deferred until the interstitial is dismissed, so the most
                    // recently stored intent is the one that opens.
                    startActivity(nextActivityIntent)
                }
            })
        llMain = findViewById(R.id.llMain)
        cevgSearch = findViewById(R.id.cevgSearch)
        cevgMenu = findViewById(R.id.cevgMenu)
        dLayout = findViewById(R.id.dLayout)
        // The extra's order decides the order of the rows on screen.
        genres.addAll(intent.getSerializableExtra("genres") as ArrayList<Genre>)

        for (i in genres.indices) {
            // The row is inflated with `attachToRoot` false so that `llMain`'s layout params
            // apply, then added explicitly. This keeps `views[i]` in step with `genres[i]`.
            views.add(layoutInflater.inflate(R.layout.home_category, llMain, false))
            llMain.addView(views[i])
            val sv = views[i].findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
            sv.startShimmer()
            shimmer.add(sv)
        }


        cevgSearch.setOnClickListener {
            run {
                SearchDialog(
                    this@MainActivity,
                    genres,
                    object : SearchDialog.SetOnDialogCloseListener {
                        // The dialog closed without a query: the list screen gets a single genre
                        // string plus `is_search` = true.
                        override fun onDialogCloseListenerWithoutText(genre: String) {
                            nextActivityIntent =
                                Intent(this@MainActivity, MoviesListActivity::class.java)
                            nextActivityIntent.putExtra("genre", genre)
                            nextActivityIntent.putExtra("is_search", true)
                            adsManager.showAndLoadInterstitial()
                        }

                        override fun onDialogCloseListenerWithText(
                            text: String?,
                            genres: ArrayList<String>?
                        ) {
                            nextActivityIntent =
                                Intent(this@MainActivity, MoviesListActivity::class.java)
                            nextActivityIntent.putExtra("query", text)
                            // The cast picks the `Serializable` overload of `putExtra`. A null
                            // list is passed through as null.
                            nextActivityIntent.putExtra("genres", genres as Serializable?)
                            adsManager.showAndLoadInterstitial()
                        }
                    })
                    .show()
            }
        }

        cevgMenu.setOnClickListener {
            run {
                dLayout.openDrawer(GravityCompat.START)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()
        fetchAndSetMoviesData()
        setNavigationDrawer()
    }

    private fun fetchAndSetMoviesData() {

        // One asynchronous request per genre. Responses may come back in any order, but each
        // callback captures its own `i`, so it fills only its own row.
        for (i in genres.indices) {
            ApiCall(this)
                .getHomeMovieListByGenre(genres[i].id, object : ApiCall.MovieListResponseListener {
                    override fun movieListResponse(movies: ArrayList<Movie>) {
                        // The row title is set only on success, so a failed row shows no genre
                        // name.
                        views[i].findViewById<TextView>(R.id.tvTitle).text = genres[i].name
                        // The row's "more" link and the adapter's `onNoMovieClick` build the same
                        // genre-list intent from `genres[i]`.
                        views[i].findViewById<TextView>(R.id.tvMore).setOnClickListener {
                            nextActivityIntent =
                                Intent(this@MainActivity, MoviesListActivity::class.java)
                            nextActivityIntent.putExtra("genre", genres[i].id)
                            nextActivityIntent.putExtra("genre_name", genres[i].name)
                            adsManager.showAndLoadInterstitial()
                        }
                        val rv = views[i].findViewById<RecyclerView>(R.id.rvMain)
                        rv.layoutManager =
                            LinearLayoutManager(
                                this@MainActivity,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )


                        // A fresh adapter is created for each response. Its clicks open either the
                        // movie's detail page or the full genre list.
                        val movieAdapter =
                            HomeMovieAdapter(object : HomeMovieAdapter.OnMovieClickListener {
                                override fun onMovieClick(movie: Movie) {
                                    nextActivityIntent =
                                        Intent(this@MainActivity, MovieDetailActivity::class.java)
                                    nextActivityIntent.putExtra("movieId", movie.id)
                                    adsManager.showAndLoadInterstitial()
                                }

                                override fun onNoMovieClick() {
                                    nextActivityIntent =
                                        Intent(this@MainActivity, MoviesListActivity::class.java)
                                    nextActivityIntent.putExtra("genre", genres[i].id)
                                    nextActivityIntent.putExtra("genre_name", genres[i].name)
                                    adsManager.showAndLoadInterstitial()
                                }
                            })
                        rv.adapter = movieAdapter

                        movieAdapter.updateItems(movies)
                        movieAdapter.notifyDataSetChanged()
                        // This `llMain` is the row's own container found inside `views[i]`, not
                        // the activity's `llMain` field. Showing it while hiding `llPreLoader`
                        // swaps the placeholder for the real content.
                        views[i].findViewById<LinearLayout>(R.id.llMain).visibility =
                            LinearLayout.VISIBLE
                        views[i].findViewById<LinearLayout>(R.id.llPreLoader).visibility =
                            LinearLayout.GONE
                        shimmer[i].stopShimmer()
                    }

                    // On failure the row keeps its placeholder and shimmer running, with no title;
                    // only the stack trace is printed.
                    override fun onError(error: Exception) {
                        error.printStackTrace()
                    }

                })
        }
    }

    private fun setNavigationDrawer() {
        // Looks up the same view id that `init` already assigned, so `dLayout` refers to the same
        // drawer.
        dLayout = findViewById(R.id.dLayout)
        val navigationView = findViewById<NavigationView>(R.id.navigationView)

        // The "more apps" entry is hidden when `MORE_APPS` equals "NONE", or when the apps array
        // exists but is empty. A null array leaves the entry visible.
        if (GetData.MORE_APPS == "NONE") {
            navigationView.menu.findItem(R.id.nav_more_apps).isVisible = false
        } else {
            val array = GetData.MORE_APPS_ARRAY
            if (array != null && array.length() == 0) {
                navigationView.menu.findItem(R.id.nav_more_apps).isVisible = false
            }
        }

        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_more_apps ->
                    run {
                        nextActivityIntent = Intent(this, MoreAppActivity::class.java)
                        adsManager.showAndLoadInterstitial()
                    }
                // The catch covers the case where parsing or starting the view intent fails, for
                // example when no installed app can open the URL; the user gets a toast instead of
                // a crash.
                R.id.nav_privacy_policy -> {    //privacy policy
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(getString(R.string.policy))
                            )
                        )
                    } catch (e: Exception) {
                        Toast.makeText(
                            applicationContext,
                            "Something went wrong!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                R.id.nav_share_app -> {         //share app
                    // Sharing opens a system chooser directly, without going through the
                    // interstitial.
                    val i = Intent(Intent.ACTION_SEND)
                    i.type = "text/plain"
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    val body = """
                                
                                Let me recommend you this application to Download Movies
                                
                                https://play.google.com/store/apps/details?id=com.example.movies
                                """.trimIndent()

                    i.putExtra(Intent.EXTRA_TEXT, body)
                    startActivity(Intent.createChooser(i, "choose one"))
                }
                R.id.nav_watch_later -> {
                    nextActivityIntent =
                        Intent(this, MoviesListActivity::class.java).putExtra("wish_list", true)
                    adsManager.showAndLoadInterstitial()
                }
            }

            // The drawer closes after every selection, including an item id that is not handled.
            dLayout.closeDrawer(GravityCompat.START)
            // Returning false means the tapped item is not shown as selected in the navigation
            // view.
            false
        }
    }


    /**
     * When the drawer is open, Back only closes it; otherwise the default back behaviour runs.
     */
    override fun onBackPressed() {
        if (dLayout.isDrawerOpen(GravityCompat.START)) {
            dLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
}
