/*
 * Shows a list of MoreAppsModel entries in a RecyclerView and reports a tapped row's package to
 * the supplied listener. onCreateViewHolder inflates one row layout into a MyViewHolder.
 * onBindViewHolder fills that holder with the entry's name and Glide-loaded logo. getItemCount
 * limits positions to the list size.
 */
package com.dalvatix.firebaseandadsutils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvatix.R
import java.util.ArrayList

class AppListAdapter(
    var context: Context,
    private val moreAppsModels: ArrayList<MoreAppsModel>,
    val listener: OnMovieClickListener
) : RecyclerView.Adapter<AppListAdapter.MyViewHolder>() {

    companion object {
        var title: String? = null
        var id: String? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_more_apps_list,
            parent,
            false
        )
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = moreAppsModels[position]
        holder.tvAppName.text = model.appName
        // The company drawable shows until the logo loads.
        Glide.with(context).load(model.appLogo).placeholder(R.drawable.company)
            .into(holder.ivAppLogo)
        // Views are reused, so the click handler is set again on each bind to capture this
        // position's model.
        holder.cvMain.setOnClickListener {
            listener.onMovieClick(model.appPackage)
        }
    }

    override fun getItemCount(): Int {
        return moreAppsModels.size
    }

    /**
     * Looks up the row's views once, so binding skips findViewById.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvAppName: TextView = view.findViewById(R.id.tvAppName)
        var ivAppLogo: ImageView = view.findViewById(R.id.ivAppLogo)
        var cvMain: CardView = view.findViewById(R.id.cvMain)

    }

    interface OnMovieClickListener {
        fun onMovieClick(url: String?)
    }
}
