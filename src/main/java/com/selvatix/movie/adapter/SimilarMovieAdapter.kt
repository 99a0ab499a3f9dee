package com.selvatix.movie.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.selvatix.movie.R
import com.selvatix.movie.model.Movie

/**
 * videoList is held by reference, so changes to it need a notify call to show.
 */
class SimilarMovieAdapter(var videoList: ArrayList<Movie>, private var listener: OnMovieClickListener) :
        RecyclerView.Adapter<SimilarMovieAdapter.VideoHolder>() {

    class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPoster: SimpleDraweeView = itemView.findViewById(R.id.ivPoster)
        var tvRating: TextView = itemView.findViewById(R.id.tvRating)
        var cevgParent: RelativeLayout = itemView.findViewById(R.id.cevgParent)
        var llMore: LinearLayout = itemView.findViewById(R.id.llMore)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SimilarMovieAdapter.VideoHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_home_movie, viewGroup, false)
        return SimilarMovieAdapter.VideoHolder(view)
    }

    override fun onBindViewHolder(videoHolder: SimilarMovieAdapter.VideoHolder, i: Int) {
        val movie = videoList[i]
        videoHolder.itemView.setOnClickListener {
        }
        videoHolder.ivPoster.setImageURI(movie.posterPath)
        videoHolder.tvRating.setText(movie.voteAverage)
        // This adapter reuses the home tile layout, so rating, "more" panel and poster container
        // are set on every bind. Every row shows as a movie.
        videoHolder.tvRating.visibility = View.VISIBLE
        videoHolder.llMore.visibility = View.GONE
        videoHolder.cevgParent.visibility = View.VISIBLE
        // Clicks are taken only on the poster container, not on the whole item view.
        videoHolder.cevgParent.setOnClickListener {
            listener.onMovieClick(movie)
        }
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    interface OnMovieClickListener {
        fun onMovieClick(movie: Movie)
    }
}
