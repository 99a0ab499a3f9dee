/*
 * Lists similar movies in the list_home_movie layout that is shared with the home screen, and
 * always shows each entry as a normal poster tile with a rating. A tap on the poster area passes
 * the bound Movie to the OnMovieClickListener.
 */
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
 * movieList is held by reference, so changes to it need a notify call to show.
 */
class SimilarMovieAdapter(var movieList: ArrayList<Movie>, private var listener: OnMovieClickListener) :
        RecyclerView.Adapter<SimilarMovieAdapter.MovieHolder>() {

    class MovieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPoster: SimpleDraweeView = itemView.findViewById(R.id.ivPoster)
        var tvRating: TextView = itemView.findViewById(R.id.tvRating)
        var cevgParent: RelativeLayout = itemView.findViewById(R.id.cevgParent)
        var llMore: LinearLayout = itemView.findViewById(R.id.llMore)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MovieHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_home_movie, viewGroup, false)
        return MovieHolder(view)
    }

    override fun onBindViewHolder(movieHolder: MovieHolder, position: Int) {
        // The position indexes movieList directly, so the list must not shrink between
        // getItemCount and binding unless a notify call follows.
        val movie = movieList[position]
        movieHolder.itemView.setOnClickListener {
        }
        movieHolder.ivPoster.setImageURI(movie.posterPath)
        movieHolder.tvRating.setText(movie.voteAverage)
        // The shared layout also contains a "more" tile, and this adapter never uses it. All three
        // visibilities are set on every bind so that each row shows as a movie whatever state the
        // inflated layout starts in.
        movieHolder.tvRating.visibility = View.VISIBLE
        movieHolder.llMore.visibility = View.GONE
        movieHolder.cevgParent.visibility = View.VISIBLE
        // The bound movie is captured here, so after a recycle the tap reports the movie of the
        // current bind, not an older one.
        movieHolder.cevgParent.setOnClickListener {
            listener.onMovieClick(movie)
        }
    }

    override fun getItemCount(): Int {
        return movieList.size
    }

    interface OnMovieClickListener {
        fun onMovieClick(movie: Movie)
    }
}
