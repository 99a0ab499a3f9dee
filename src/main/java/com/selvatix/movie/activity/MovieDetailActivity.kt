/*
 * Shows one movie's details, fetched by the id passed in the launching intent, and keeps a
 * wishlist as a Gson JSON array in the "data" shared preferences under "wishlist_data". onCreate
 * shows a loading dialog, binds the views and click handlers in init, then asks ApiCall for the
 * details; setMovieData fills the screen and dismisses the dialog. The wishlist handlers read
 * movieDetails, which is only assigned in setMovieData. Moving to the download screen or to a
 * similar movie first stores the target in nextActivityIntent, then goes through an interstitial
 * whose close listener starts that intent.
 */
package com.selvatix.movie.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.firebaseandadsutils.AdsManager
import com.facebook.drawee.view.SimpleDraweeView
import com.selvatix.movie.R
import com.selvatix.movie.adapter.SimilarMovieAdapter
import com.selvatix.movie.adapter.VideoAdapter
import com.selvatix.movie.dialog.LoadingDialog
import com.selvatix.movie.model.Movie
import com.selvatix.movie.model.MovieDetails
import com.selvatix.movie.utils.ApiCall
import com.google.gson.Gson
import com.tapadoo.alerter.Alerter
import org.json.JSONArray

class MovieDetailActivity : AppCompatActivity() {
    private lateinit var tvMovieTitle: TextView
    private lateinit var tvMovieRating: TextView
    private lateinit var tvMovieReleasedDate: TextView
    private lateinit var tvMovieWatchTime: TextView
    private lateinit var tvMovieDescription: TextView
    private lateinit var tvMovieProduction: TextView
    private lateinit var tvMovieGenre: TextView
    private lateinit var rvVideosList: RecyclerView
    private lateinit var rvSimilarMovies: RecyclerView
    private lateinit var sbtnMovieDownload: Button
    private lateinit var tvMovieStatus: TextView
    /**
     * Assigned only in setMovieData; the wishlist and download handlers read it, so they need the
     * details to have arrived.
     */
    lateinit var movieDetails: MovieDetails
    lateinit var tvTitle: TextView
    private lateinit var cevgBack: LinearLayout
    private lateinit var cevgAddToWishList: LinearLayout
    private lateinit var pvgAddToWishList: LinearLayout
    /**
     * Holds "null" when the intent has no "movieId" extra, because toString is called on a
     * nullable String.
     */
    var movieId: String = ""
    lateinit var ivBanner: SimpleDraweeView
    lateinit var adsManager: AdsManager
    /**
     * Set by each navigation click just before the interstitial is requested; the interstitial
     * close listener registered in init reads the latest value.
     */
    lateinit var nextActivityIntent: Intent
    /**
     * Replaced on every showLoadingDialog call, so only the most recent dialog can be dismissed
     * through stopLoadingDialog.
     */
    lateinit var loadingDialog: LoadingDialog


    private fun init() {
        // The close listener starts whatever nextActivityIntent holds when the interstitial
        // closes, so every caller must assign it before calling showAndLoadInterstitial.
        adsManager =
            AdsManager(this).loadBanner(findViewById(R.id.adView))
                .loadInterstitial()
                .setOnInterstitialCloseListener(object : AdsManager.OnInterstitialCloseListener {
                    override fun onInterstitialClose() {
                        startActivity(nextActivityIntent)
                    }
                })
        ivBanner = findViewById(R.id.ivBanner)
        tvTitle = findViewById(R.id.tvTitle)
        cevgBack = findViewById(R.id.cevgBack)
        cevgAddToWishList = findViewById(R.id.cevgAddToWishList)
        pvgAddToWishList = findViewById(R.id.pvgAddToWishList)
        tvMovieTitle = findViewById(R.id.tvMovieTitle)
        tvMovieRating = findViewById(R.id.tvMovieRating)
        tvMovieReleasedDate = findViewById(R.id.tvMovieReleasedDate)
        tvMovieWatchTime = findViewById(R.id.tvMovieWatchTime)
        tvMovieGenre = findViewById(R.id.tvMovieGenre)
        tvMovieDescription = findViewById(R.id.tvMovieDescription)
        tvMovieStatus = findViewById(R.id.tvMovieStatus)
        tvMovieProduction = findViewById(R.id.tvMovieProduction)
        rvVideosList = findViewById(R.id.rvVideosList)
        rvSimilarMovies = findViewById(R.id.rvSimilarMovies)
        sbtnMovieDownload = findViewById(R.id.sbtnMovieDownload)


        cevgBack.setOnClickListener {
            onBackPressed()
        }
        // Writes the wishlist first, then swaps which of the two buttons is visible so the remove
        // button replaces the add button.
        cevgAddToWishList.setOnClickListener {
            addToWishList()
            pvgAddToWishList.visibility = View.VISIBLE
            cevgAddToWishList.visibility = View.GONE
            val alerter = Alerter.create(this).setText(
                movieDetails.title + " added successfully to wishlist"
            )
                .setIcon(R.drawable.ic_add)
                .setBackgroundColorRes(R.color.synth_color)
                .setIconColorFilter(0)

            // The text view is taken from the alert returned by show() so its colour can be
            // changed after the alert is built.
            val headerTextView = alerter.show()!!.text


            headerTextView.setTextColor(getColor(R.color.synth_color_font))
        }
        // Mirror of the add handler: removes the entry, shows the add button again and pops a
        // removal alert.
        pvgAddToWishList.setOnClickListener {
            removeFromWishList()
            pvgAddToWishList.visibility = View.GONE
            cevgAddToWishList.visibility = View.VISIBLE
            val alerter = Alerter.create(this).setText(
                (movieDetails.title + " removed successfully from wishlist")
            )
                .setIcon(R.drawable.ic_remove)
                .setBackgroundColorRes(R.color.synth_color)
                .setIconColorFilter(0)

            val headerTextView = alerter.show()!!.text
            headerTextView.setTextColor(getColor(R.color.synth_color_font))

        }
        // The download screen receives only the title, under the "title" extra.
        sbtnMovieDownload.setOnClickListener {
            nextActivityIntent = Intent(this, DownloadActivity::class.java)
            nextActivityIntent.putExtra("title", movieDetails.title)
            adsManager.showAndLoadInterstitial()
        }
    }

    /**
     * Rebuilds the list without every entry whose id equals the current movie's id, so duplicates
     * are all removed, then overwrites the stored list.
     */
    private fun removeFromWishList() {
        val wishListData = getWishListData()
        val prevWishListData: ArrayList<Movie> = ArrayList()
        for (i in wishListData.indices) {
            if (wishListData[i].id != movieDetails.id) {
                prevWishListData.add(wishListData[i])
            }
        }
        saveWishListData(prevWishListData)
    }

    /**
     * Appends without checking for an existing entry; the UI keeps this from repeating by hiding
     * the add button once the movie is listed.
     */
    private fun addToWishList() {
        val wishListData = getWishListData()
        wishListData.add(
            Movie(
                movieDetails.genreIdArray,
                movieDetails.id,
                movieDetails.posterPath,
                movieDetails.title,
                movieDetails.voteAverage
            )
        )
        saveWishListData(wishListData)
    }

    /**
     * Reads the stored JSON, using "[]" when nothing is saved yet, so an empty wishlist gives an
     * empty list.
     */
    private fun getWishListData(): ArrayList<Movie> {
        val sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        val wishListData: ArrayList<Movie> = ArrayList()

        val data = sharedPreferences.getString("wishlist_data", "[]")
        val jsonArray = JSONArray(data)

        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            // Each entry's genreIdArray is read as an object holding a "values" array, the shape
            // this reader expects from what saveWishListData writes; a missing key makes
            // getJSONObject throw.
            val genreIDArray =
                jsonObject.getJSONObject("genreIdArray").getJSONArray("values")
            // Missing id, posterPath, title or voteAverage fields become empty strings instead of
            // failing.
            val id = jsonObject.optString("id", "")
            val posterPath = jsonObject.optString("posterPath", "")

            val title = jsonObject.optString("title", "")
            val voteAverage = jsonObject.optString("voteAverage", "")
            wishListData.add(
                Movie(
                    genreIDArray,
                    id,
                    posterPath,
                    title,
                    voteAverage
                )
            )
        }

        return wishListData
    }

    /**
     * Serialises the whole list with Gson and replaces the previous value under the same key.
     */
    private fun saveWishListData(wishListData: ArrayList<Movie>) {
        val json = Gson().toJson(wishListData)
        val sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("wishlist_data", json).commit()
        editor.apply()
    }

    /**
     * Linear scan over the stored list by id; stops at the first match.
     */
    private fun isWishListed(): Boolean {
        val wishListData = getWishListData()
        var isWishListed = false
        for (i in wishListData.indices) {

            if (wishListData[i].id == movieDetails.id) {
                isWishListed = true
                break
            }
        }
        return isWishListed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_detail)

        // Shown before the request and dismissed in setMovieData, so it stays up until details
        // arrive; a failed request dismisses it and closes the screen.
        showLoadingDialog("Loading ...")
        init()
        // Must run before the request below, which uses movieId.
        movieId = intent.getStringExtra("movieId").toString()

        // Only one of the two callbacks does UI work: success fills the screen, failure dismisses
        // the dialog, shows a toast and closes the activity.
        ApiCall(this).getMovieDetails(movieId,
            object : ApiCall.MovieDetailsListener {
                override fun movieDetailsResponse(movieDetails: MovieDetails) {
                    setMovieData(movieDetails)
                }

                override fun onError(error: Exception) {
                    stopLoadingDialog()
                    Toast.makeText(this@MovieDetailActivity, "Something went wrong!", Toast.LENGTH_LONG).show()
                    finish()
                }

            })

    }

    /**
     * Stores the details first, because isWishListed and the click handlers read
     * this.movieDetails.
     */
    private fun setMovieData(movieDetails: MovieDetails) {
        this.movieDetails = movieDetails
        ivBanner.setImageURI(movieDetails.backdropPath)
        // Titles longer than 22 characters are cut to their first 22 plus "...", so a 30-character
        // title shows as 25 characters; a title of exactly 22 is shown unchanged.
        tvTitle.text = if (movieDetails.title.length > 22) {
            movieDetails.title.substring(0, 22) + "..."
        } else {
            movieDetails.title
        }
        tvMovieTitle.text = movieDetails.title
        tvMovieRating.text = movieDetails.voteAverage
        tvMovieReleasedDate.text = movieDetails.releaseDate
        tvMovieWatchTime.text = movieDetails.getRunTime()
        tvMovieDescription.text = movieDetails.overview
        tvMovieStatus.text = movieDetails.status
        tvMovieProduction.text = movieDetails.productionCompanies
        tvMovieGenre.text = movieDetails.genres
        // Makes exactly one of the add and remove buttons visible, matching the stored wishlist.
        if (isWishListed()) {
            cevgAddToWishList.visibility = View.GONE
            pvgAddToWishList.visibility = View.VISIBLE
        } else {
            cevgAddToWishList.visibility = View.VISIBLE
            pvgAddToWishList.visibility = View.GONE
        }

        val videoAdapter =
            VideoAdapter(movieDetails.ytVideos, object : VideoAdapter.OnVideoClickListener {
                override fun onVideoClick(id: String) {
                    // Tries the YouTube app scheme first; if no activity handles it, the catch
                    // opens the web watch URL instead.
                    val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$id"))
                    val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=$id")
                    )
                    try {
                        startActivity(appIntent)
                    } catch (ex: ActivityNotFoundException) {
                        startActivity(webIntent)
                    }
                }
            })
        rvVideosList.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
        rvVideosList.adapter = videoAdapter

        // Selecting a similar movie opens another instance of this same activity with that movie's
        // id, routed through the interstitial.
        val similarMovieAdapter = SimilarMovieAdapter(
            movieDetails.similarMovies,
            object : SimilarMovieAdapter.OnMovieClickListener {
                override fun onMovieClick(movie: Movie) {
                    nextActivityIntent = Intent(this@MovieDetailActivity, MovieDetailActivity::class.java)
                    nextActivityIntent.putExtra("movieId", movie.id)
                    adsManager.showAndLoadInterstitial()
                }
            })
        rvSimilarMovies.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
        rvSimilarMovies.adapter = similarMovieAdapter

        // Dismissed only after both lists are set up, so the dialog covers the whole fill-in.
        stopLoadingDialog()

    }

    /**
     * Function is used to show the loading dialog.
     */
    fun showLoadingDialog(message: String) {
        // Creates a new dialog each time and shows it at once; onCreate calls this before anything
        // that may call stopLoadingDialog, so the lateinit field is set by then.
        loadingDialog = LoadingDialog(this, message)
        loadingDialog.show()

    }

    /**
     * This function is used to dismiss the progress dialog if it is visible to user.
     */
    fun stopLoadingDialog() {
        // Dismisses only when the dialog is showing, so a second call does nothing.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Lets the ad callback reach the default back behaviour, which the override below does not
     * call directly.
     */
    fun superOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * The screen closes only when the ad manager fires the listener, which then calls
     * superOnBackPressed.
     */
    override fun onBackPressed() {
        adsManager.setBackPressedAds(object : AdsManager.OnInterstitialBackCloseListener {
            override fun onInterstitialClose() {
                superOnBackPressed()
            }

        })
    }

}
