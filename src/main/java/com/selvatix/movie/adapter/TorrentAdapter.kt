/*
 * Shows a list of TorrentModel entries in a RecyclerView, one list_torrent row per entry, and
 * forwards row taps to an OnTorrentClickListener. onCreateViewHolder inflates a row, and
 * ViewHolder looks up its views once. onBindViewHolder then copies the model's text fields into
 * those views and installs the click handler. The torrents list is read at bind time, so after
 * changing it the adapter must be notified before the rows show the change.
 */
package com.selvatix.movie.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvatix.movie.R
import com.selvatix.movie.model.TorrentModel

class TorrentAdapter(var torrents: ArrayList<TorrentModel>,
                     var listener: OnTorrentClickListener) : RecyclerView.Adapter<TorrentAdapter.ViewHolder>() {

    /**
     * Callbacks receive only the string chosen in onBindViewHolder, not the model or its position.
     */
    interface OnTorrentClickListener {
        fun onTorrentMagnetClick(magnetUrl: String)
        fun onTorrentUrlClick(url: String)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_torrent, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = torrents[position]
        // Seeder, leecher, size and age are shown exactly as given, with no formatting or number
        // parsing here.
        holder.tvTitle.text = model.name
        holder.tvSeeds.text = model.seeder
        holder.tvLeeches.text = model.leecher
        holder.tvSize.text = model.size
        holder.tvAge.text = model.age
        holder.tvType.text = model.type

        // Torrents without a page URL are opened through their magnet link
        holder.cevgParent.setOnClickListener {
            // Only an exactly empty url chooses the magnet callback, so a url made of spaces still
            // goes to onTorrentUrlClick.
            if (model.url == "") {
                listener.onTorrentMagnetClick(model.magnet)
            } else {
                listener.onTorrentUrlClick(model.url)
            }
        }
    }

    override fun getItemCount(): Int {
        return torrents.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextView = v.findViewById(R.id.tvTitle)
        var tvSize: TextView = v.findViewById(R.id.tvSize)
        var tvSeeds: TextView = v.findViewById(R.id.tvSeeds)
        var tvLeeches: TextView = v.findViewById(R.id.tvLeeches)
        var tvType: TextView = v.findViewById(R.id.tvType)
        var tvAge: TextView = v.findViewById(R.id.tvAge)
        var cevgParent: LinearLayout = v.findViewById(R.id.cevgParent)
    }
}
