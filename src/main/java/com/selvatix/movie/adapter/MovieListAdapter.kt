/*
 * Shows a movie grid in which some positions hold a native ad instead of a movie. Each row
 * inflates the same list_movies layout, which contains both a movie view and an ad container.
 * getItemViewType uses the position to decide which one onBindViewHolder makes visible. Ad slots
 * load either a medium or a small native ad through AdsManager, and movie taps go to the
 * OnMovieClickListener.
 */
package com.selvatix.movie.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.firebaseandadsutils.AdsManager
import com.facebook.drawee.view.SimpleDraweeView
import com.selvatix.movie.R
import com.selvatix.movie.model.Movie

class MovieListAdapter(
    var context: Context,
    var movieList: ArrayList<Movie>,
    private var listener: OnMovieClickListener
) :
    RecyclerView.Adapter<MovieListAdapter.MovieHolder>() {

    /**
     * getItemViewType returns these codes, but onCreateViewHolder ignores viewType, so the two
     * types differ only in which views onBindViewHolder shows.
     */
    val CONTENT_TYPE = 1
    val AD_TYPE = 2

    /**
     * Converts 10dp to pixels for the small ad's side padding; for example, a density of 2.0 gives
     * 20 px.
     */
    private val paddingPixel = (context.resources.displayMetrics.density * 10).toInt()

    class MovieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPoster: SimpleDraweeView = itemView.findViewById(R.id.ivPoster)
        var tvRating: TextView = itemView.findViewById(R.id.tvRating)
        var cevgParent: LinearLayout = itemView.findViewById(R.id.cevgParent)
        var llNativeAdView: LinearLayout = itemView.findViewById(R.id.llNativeAdView)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MovieHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_movies, viewGroup, false)
        return MovieHolder(view)
    }

    override fun onBindViewHolder(holder: MovieHolder, position: Int) {
        // A holder can be reused across both types, so each branch sets both visibilities. Without
        // this, a movie row that once held an ad could keep showing that ad.
        if (getItemViewType(position) == CONTENT_TYPE) {
            holder.llNativeAdView.visibility = View.GONE
            holder.cevgParent.visibility = View.VISIBLE
            val movie = movieList[position]

            holder.itemView.setOnClickListener {
                listener.onMovieClick(movie)
            }
            holder.ivPoster.setImageURI(movie.posterPath)
            holder.tvRating.setText(movie.voteAverage)

            // voteAverage is a String, so both "0" and an empty string count as having no rating
            // and hide the badge.
            if (movie.voteAverage != "0" && movie.voteAverage != "") {
                holder.tvRating.visibility = View.VISIBLE
            } else {
                holder.tvRating.visibility = View.GONE
            }
            holder.cevgParent.setOnClickListener { listener.onMovieClick(movie) }
        } else {
            holder.llNativeAdView.visibility = View.VISIBLE
            holder.cevgParent.visibility = View.GONE
            // A container with exactly one child keeps it, so a recycled ad holder shows its
            // earlier ad again instead of loading a new one; only two or more children are
            // cleared.
            if (holder.llNativeAdView.childCount > 1) {
                holder.llNativeAdView.removeAllViews()
            }

            if (holder.llNativeAdView.childCount == 0) {
                // Randomly pick between the medium and the small native ad layout
                if ((0..10).random() % 2 == 0) {
                    holder.llNativeAdView.setPadding(0, 0, 0, 0)
                    // A new AdsManager is built on every ad bind.
                    AdsManager(context).loadNativeMediumAds(holder.llNativeAdView)
                } else {
                    holder.llNativeAdView.setPadding(paddingPixel, 0, paddingPixel, 0)
                    AdsManager(context).loadNative(holder.llNativeAdView)
                        .setOnNativeErrorListener(object : AdsManager.OnNativeErrorListener {
                            override fun onNativeError() {
                                // cevgParent is already hidden in this branch, so after a load
                                // error the row shows neither an ad nor a movie until it is
                                // rebound as content.
                                holder.llNativeAdView.visibility = View.GONE
                            }
                        })
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return movieList.size
    }


    /**
     * Item count equals movieList.size, so an ad slot replaces the movie at that index. With
     * NATIVE_AD_AFTER_POSITION = 5, positions 4, 9, 14 are ads. A value of 0 disables ads and
     * avoids a modulo by zero.
     */
    override fun getItemViewType(position: Int): Int {
        return if (AdsManager.NATIVE_AD_AFTER_POSITION == 0) {
            CONTENT_TYPE
        } else if ((position + 1) % AdsManager.NATIVE_AD_AFTER_POSITION == 0) {
            AD_TYPE
        } else CONTENT_TYPE

    }

    interface OnMovieClickListener {
        fun onMovieClick(movie: Movie)
    }
}
