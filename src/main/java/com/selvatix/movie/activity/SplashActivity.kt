/*
 * Acts as the launch screen and checks for a usable network before anything else. Without one, it
 * shows a dialog whose button closes the activity. With one, it builds GetData with the app's
 * version code, and GetData answers through the SplashInterface callbacks: an update prompt, a
 * maintenance notice, or handleStartApp. The last fetches genres and passes them to MainActivity
 * before finishing, and a genre failure falls back to the maintenance dialog.
 */
package com.selvatix.movie.activity

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.dalvatix.dialogs.SplashDialog
import com.dalvatix.firebaseandadsutils.GetData
import com.selvatix.movie.BuildConfig
import com.selvatix.movie.R
import com.selvatix.movie.model.Genre
import com.selvatix.movie.utils.ApiCall
import com.google.firebase.FirebaseApp

class SplashActivity : AppCompatActivity(), GetData.SplashInterface {

    lateinit var g: GetData
    /**
     * Set only in the genres callback, right before startApp reads it.
     */
    lateinit var genresList: ArrayList<Genre>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        FirebaseApp.initializeApp(applicationContext)

        // If the window flags fail, the error is printed and startup goes on.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (isNetworkConnected()) {
            // No further call is made here; the flow goes on when GetData calls one of the
            // SplashInterface handlers.
            g = GetData(this, BuildConfig.VERSION_CODE)
        } else {
            noNetworkDialog()
        }
    }

    private fun startApp() {
        val intent = Intent(this, MainActivity::class.java)
        // The genre list goes to MainActivity as an extra. finish() then removes the splash from
        // the back stack.
        intent.putExtra("genres", genresList)
        startActivity(intent)
        finish()
    }

    /**
     * Returns true only when the active network offers Wi-Fi, cellular or Ethernet transport. A
     * null manager, no active network or any other transport gives false.
     */
    private fun isNetworkConnected(): Boolean {
        val connectivityManager =
                this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?

        var connected = false
        if (connectivityManager != null) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (networkCapabilities != null && (
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    )) {
                connected = true
            }
        }
        return connected
    }

    private fun noNetworkDialog() {
        val mDialog = SplashDialog(this)

        val title = getString(R.string.no_network_title)
        mDialog.setDialogTitle(title)
        val text = getString(R.string.no_network_text)
        mDialog.setDialogMessage(text)
        val btnText = "Okay"
        mDialog.setDialogButtonText(btnText)
        mDialog.setBtnClick(object : SplashDialog.OnDialogButtonClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        mDialog.show()
    }


    override fun handleShowUpdateDialog(pkgName: String) {
        val mDialog = SplashDialog(this)

        val title = getString(R.string.update_title)
        mDialog.setDialogTitle(title)
        val text = getString(R.string.update_text)
        mDialog.setDialogMessage(text)
        val btnText = "Update"
        mDialog.setDialogButtonText(btnText)
        mDialog.setBtnClick(object : SplashDialog.OnDialogButtonClickListener {
            // Opens the Play Store page for pkgName. The activity is not finished, so the app
            // stays on the splash screen.
            override fun onClick(v: View?) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")))
            }
        })
        mDialog.show()
    }

    override fun handleShowMaintenanceDialog() {
        val mDialog = SplashDialog(this)

        val title = getString(R.string.maintenance_title)
        mDialog.setDialogTitle(title)
        val text = getString(R.string.maintenance_text)
        mDialog.setDialogMessage(text)
        val btnText = "Okay"
        mDialog.setDialogButtonText(btnText)
        mDialog.setBtnClick(object : SplashDialog.OnDialogButtonClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        mDialog.show()
    }

    override fun handleStartApp() {
        // Genres are fetched before MainActivity starts, because startApp passes them in the
        // intent. A failed fetch shows the maintenance dialog, whose button closes the app.
        ApiCall(this).getGenres(object : ApiCall.GenresResponseListener {
            override fun genresResponse(genres: ArrayList<Genre>) {
                genresList = genres
                startApp()
            }

            override fun onError(ex: Exception) {
                handleShowMaintenanceDialog()
                ex.printStackTrace()
            }

        })
    }
}
