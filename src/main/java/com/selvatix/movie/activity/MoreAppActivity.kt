/*
 * Shows a native ad above a four-column grid of other apps whose data comes from
 * `GetData(this).getMoreAppsData()`. If the native ad reports an error, its container is removed
 * from the layout. Tapping an app opens its URL with an `ACTION_VIEW` intent, and a toast is shown
 * if that fails.
 */
package com.selvatix.movie.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.AppListAdapter
import com.dalvatix.firebaseandadsutils.GetData
import com.selvatix.movie.R

class MoreAppActivity : AppCompatActivity() {
    lateinit var llNativeAdsView: LinearLayout
    lateinit var rvAppList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_more_app)

        llNativeAdsView = findViewById(R.id.llNativeAdsView)
        rvAppList = findViewById(R.id.rvAppList)

        AdsManager(this).loadNative(llNativeAdsView)
            .setOnNativeErrorListener(object : AdsManager.OnNativeErrorListener {
                override fun onNativeError() {
                    // `GONE` rather than `INVISIBLE`, so the failed ad takes up no space and the
                    // grid moves up.
                    llNativeAdsView.visibility = View.GONE
                }
            })

        //view more app
        val adapter = AppListAdapter(
            this, GetData(this).getMoreAppsData(),
            object : AppListAdapter.OnMovieClickListener {
                override fun onMovieClick(url: String?) {
                    try {
                        // A null or unopenable URL lands in the catch below rather than crashing
                        // the activity.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, "Something went wrong!", Toast.LENGTH_LONG)
                            .show()
                    }
                }
            })

        // Four apps per row.
        rvAppList.layoutManager = GridLayoutManager(this, 4)
        rvAppList.adapter = adapter
    }
}
