/*
 * Shows Video thumbnails in a RecyclerView and reports a video's id to an OnVideoClickListener
 * when its row is tapped. Each list_video row is inflated once, and VideoHolder finds its image
 * view and play button. onBindViewHolder then loads the image URI and attaches the click handlers.
 */
package com.selvatix.movie.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.selvatix.movie.R
import com.selvatix.movie.model.Video

class VideoAdapter(var videoList: ArrayList<Video>,
                   var listener: OnVideoClickListener) : RecyclerView.Adapter<VideoAdapter.VideoHolder>() {

    interface OnVideoClickListener {
        fun onVideoClick(id: String)
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VideoHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_video, viewGroup, false)
        return VideoHolder(v)
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        holder.ivVideo.setImageURI(videoList[position].image)
        // Both the image and the play button report the same id, and each lambda reads videoList
        // at click time using the position captured at bind.
        holder.ivVideo.setOnClickListener {
            listener.onVideoClick(videoList[position].id)
        }
        holder.btnPlay.setOnClickListener {
            listener.onVideoClick(videoList[position].id)
        }
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    class VideoHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ivVideo: SimpleDraweeView = v.findViewById(R.id.ivVideo)
        var btnPlay: Button = v.findViewById(R.id.btnPlay)
    }
}
