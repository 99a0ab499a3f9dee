/*
 * Robolectric tests of the splash flow: the no-network dialog, a normal start that hands genres to
 * the home screen, and the maintenance and update dialogs. Server behaviour is picked by the query
 * or path appended to the remote config address.
 */
package com.selvatix.movie

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Button
import com.dalvatix.firebaseandadsutils.AdsManager
import com.selvatix.movie.activity.MainActivity
import com.selvatix.movie.model.Genre
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app's start, the splash screen and the remote config. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    private fun clickDialogButton(text: String) {
        // The non-null assertion fails the test if the latest dialog has no button with this text.
        val button = find<Button>(latestDialogView()) { it.text == text }!!
        button.performClick()
    }

    @Test
    fun withoutNetworkTheDialogButtonClosesTheApp() {
        assertTrue(app is MyApplication)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = startSplash().get()
        assertTrue(texts(latestDialogView()).contains(app.getString(R.string.no_network_title)))
        clickDialogButton("Okay")
        assertTrue(splash.isFinishing)
    }

    @Test
    fun startLoadsTheConfigAndTheGenresThenOpensHome() {
        val splash = startSplash().get()
        var next: Intent? = null
        // nextStartedActivity is consumed when read, so it is kept in next for the checks below.
        waitUntil("the home screen") { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val genres = next!!.getSerializableExtra("genres") as ArrayList<Genre>
        assertEquals(listOf("Action", "Comedy", "Drama", "Science Fiction"), genres.map { it.name })
        assertTrue(splash.isFinishing)
        // the ads settings are applied and the custom banner ad stored
        assertEquals(2, AdsManager.INTERSTITIAL_CLICK_COUNT)
        assertEquals(4, AdsManager.NATIVE_AD_AFTER_POSITION)
        val prefs = app.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        assertEquals("Try Radio Waves", prefs.getString("ad_name", ""))
        // The -1 default would reveal a missing key instead of passing by accident.
        assertEquals(1, prefs.getInt("CUSTOM_ADS", -1))
    }

    @Test
    fun maintenanceShowsTheMaintenanceDialog() {
        val splash = startSplash("?maintenance=1").get()
        waitUntil("the maintenance dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(latestDialogView()).contains(app.getString(R.string.maintenance_title)))
        clickDialogButton("Okay")
        assertTrue(splash.isFinishing)
        // Under maintenance the splash finishes without opening the home screen.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun anotherVersionShowsTheUpdateDialogThatOpensTheStore() {
        val splash = startSplash("?version_code=5").get()
        waitUntil("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(latestDialogView()).contains(app.getString(R.string.update_title)))
        clickDialogButton("Update")
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The Update button opens the app's store page through an ACTION_VIEW intent.
        assertEquals("https://play.google.com/store/apps/details?id=com.selvatix.movie", store.dataString)
    }

    @Test
    fun aFailedConfigFetchOrGenresRequestShowsTheMaintenanceDialog() {
        // the config's address answers 404: the fetch is tried again, then the dialog shows
        startSplash("-gone")
        waitUntil("the maintenance dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(latestDialogView()).contains(app.getString(R.string.maintenance_title)))
        ShadowDialog.getLatestDialog().dismiss()

        // The property is reset before every test, so pointing the movie API at a missing path
        // affects only this start, where the genres request fails.
        System.setProperty("movie.api.url", server.baseUrl() + "missing/")
        startSplash()
        waitUntil("the maintenance dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(latestDialogView()).contains(app.getString(R.string.maintenance_title)))
    }
}
