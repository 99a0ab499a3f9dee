/*
 * Lists torrents for the title passed in the launching intent and hands a chosen magnet link to
 * whatever installed app can open it. onCreate shows a loading dialog, runs init to set up ads and
 * views, then asks ApiCall for the torrent list, and setData binds the result to the RecyclerView.
 * A row either carries a magnet directly or a URL that needs a second ApiCall request to resolve
 * it. Back navigation waits on the back-press interstitial before leaving.
 */
package com.selvatix.movie.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.firebaseandadsutils.AdsManager
import com.selvatix.movie.R
import com.selvatix.movie.adapter.TorrentAdapter
import com.selvatix.movie.dialog.LoadingDialog
import com.selvatix.movie.model.TorrentModel
import com.selvatix.movie.utils.ApiCall

class DownloadActivity : AppCompatActivity() {

    var title = ""
    private lateinit var cevgBack: LinearLayout
    lateinit var rvResult: RecyclerView
    lateinit var nextActivityIntent: Intent
    lateinit var loadingDialog: LoadingDialog

    override fun onBackPressed() {
        // The activity leaves only when this listener's onInterstitialClose fires and routes
        // through superOnBackPressed.
        adsManager.setBackPressedAds(object : AdsManager.OnInterstitialBackCloseListener {
            override fun onInterstitialClose() {
                superOnBackPressed()
            }
        })
    }

    // Runs the default back navigation once the back-press interstitial has closed.
    fun superOnBackPressed() {
        super.onBackPressed()
    }

    lateinit var adsManager: AdsManager
    private fun init() {
        adsManager = AdsManager(this).loadBanner(findViewById(R.id.adView))
            .loadInterstitial()
        // A missing extra makes getStringExtra return null, which toString turns into the text
        // "null", so title is never null.
        title = intent.getStringExtra("title").toString()
        rvResult = findViewById(R.id.rvResult)

        cevgBack = findViewById(R.id.cevgBack)
        // The header button takes the same ad-gated back path as the system back key.
        cevgBack.setOnClickListener { onBackPressed() }
    }

    fun showLoadingDialog(message: String) {
        loadingDialog = LoadingDialog(this, message)
        loadingDialog.show()
    }

    fun stopLoadingDialog() {
        // loadingDialog is lateinit, so this needs showLoadingDialog to have run first, and it
        // dismisses only the most recently created dialog.
        if (loadingDialog.isShowing)
                loadingDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        showLoadingDialog("Loading download data ...")

        // This must run before the request below, which reads title and fills rvResult in its
        // callback.
        init()

        ApiCall(this).getTorrentList(title,object : ApiCall.TorrentListResponseListener{
            override fun torrentListResponse(torrents: ArrayList<TorrentModel>) {
                setData(torrents)
                // Posting defers the dismissal to a later pass of the UI thread's queue, so it
                // does not run inside this callback.
                rvResult.post { stopLoadingDialog() }
            }

            override fun onError(error: Exception) {
                stopLoadingDialog()
                Toast.makeText(this@DownloadActivity, "Something went wrong!", Toast.LENGTH_LONG).show()
            }

        })
    }

    private fun setData(torrents : ArrayList<TorrentModel>) {
        rvResult.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvResult.adapter = TorrentAdapter(torrents,object : TorrentAdapter.OnTorrentClickListener{
            override fun onTorrentMagnetClick(magnetUrl: String) {
                startDownload(magnetUrl)
            }

            override fun onTorrentUrlClick(url: String) {
                // This replaces the field with a new dialog, which either callback below
                // dismisses.
                showLoadingDialog("Loading Magnet URL ...")
                ApiCall(this@DownloadActivity).getMagnet(url,object : ApiCall.MagnetResponseListener{
                    override fun magnetResponse(magnet: String) {
                        startDownload(magnet)
                        stopLoadingDialog()
                    }

                    override fun onError(error: Exception) {
                        stopLoadingDialog()
                        Toast.makeText(this@DownloadActivity, "Something went wrong!", Toast.LENGTH_LONG).show()
                    }

                })
            }

        })
    }



    fun startDownload(magnet: String) {
        try {
            // If no app handles this URI, startActivity throws, and the catch reports that with a
            // toast instead of crashing.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(magnet)))
        } catch (e: Exception) {
            Toast.makeText(this, "No torrent Client Found", Toast.LENGTH_LONG).show()
        }
    }
}
