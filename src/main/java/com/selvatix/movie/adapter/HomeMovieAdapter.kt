/*
 * Shows movie posters with ratings in a RecyclerView using the list_home_movie row layout, and
 * renders any entry whose title is empty as a "more" tile instead of a movie. Callers hand a new
 * list to updateItems, which swaps the contents of movieList in place and uses DiffUtil to send
 * only the changed positions to the RecyclerView. onBindViewHolder reads from that same movieList,
 * and taps are passed to the OnMovieClickListener.
 */
package com.selvatix.movie.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.selvatix.movie.R
import com.selvatix.movie.model.Movie

class HomeMovieAdapter(private var listener: OnMovieClickListener) :
        RecyclerView.Adapter<HomeMovieAdapter.MovieHolder>() {

    /**
     * This list is public and mutable, but editing it directly sends no notify call, so changes
     * made that way stay off screen until updateItems or a notify runs.
     */
    var movieList = ArrayList<Movie>()

    class MovieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivPoster: SimpleDraweeView = itemView.findViewById(R.id.ivPoster)
        var tvRating: TextView = itemView.findViewById(R.id.tvRating)
        var cevgParent: RelativeLayout = itemView.findViewById(R.id.cevgParent)
        var llMore: LinearLayout = itemView.findViewById(R.id.llMore)
        var sibMore: ImageView = itemView.findViewById(R.id.sibMore)
    }

    fun updateItems(newList: ArrayList<Movie>) {
        // Copy before clearing, because movieList is changed in place and DiffUtil still needs the
        // old contents.
        val oldList = ArrayList<Movie>(movieList)
        movieList.clear()
        movieList.addAll(newList)
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size

            override fun getNewListSize() = newList.size

            // Both checks use the same == test, so Movie's equals alone decides identity and
            // content, and any pair counted as the same item is also counted as unchanged.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return newList[newItemPosition] == oldList[oldItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return newList[newItemPosition] == oldList[oldItemPosition]
            }
        })
        // movieList already holds the new entries at this point, so rows rebound by the dispatched
        // updates read the new data.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MovieHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_home_movie, viewGroup, false)
        return MovieHolder(view)
    }

    override fun onBindViewHolder(movieHolder: MovieHolder, position: Int) {
        val movie = movieList[position]
        movieHolder.itemView.setOnClickListener {
        }
        movieHolder.ivPoster.setImageURI(movie.posterPath)
        movieHolder.tvRating.setText(movie.voteAverage)

        // Both branches set all three visibilities because holders are recycled, and a reused
        // "more" row would otherwise keep its poster hidden.
        if (movie.title == "") {
            movieHolder.tvRating.visibility = View.GONE
            movieHolder.llMore.visibility = View.VISIBLE
            movieHolder.cevgParent.visibility = View.GONE
            movieHolder.sibMore.setOnClickListener {
                listener.onNoMovieClick()
            }
        } else {
            movieHolder.tvRating.visibility = View.VISIBLE
            movieHolder.llMore.visibility = View.GONE
            movieHolder.cevgParent.visibility = View.VISIBLE
        }
        // This listener is set on every row, including the placeholder, where cevgParent is hidden
        // and cannot be tapped.
        movieHolder.cevgParent.setOnClickListener {
            listener.onMovieClick(movie)
        }
    }

    override fun getItemCount(): Int {
        return movieList.size
    }

    interface OnMovieClickListener {
        fun onMovieClick(movie: Movie)
        fun onNoMovieClick()
    }
}
