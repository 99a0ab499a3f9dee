/*
 * Robolectric tests of the "more apps" screen and of banner, native, interstitial, rewarded and
 * app-open ads. Each test starts from the splash-loaded config, and some edit its "ads" JSON in
 * place before opening a screen, so the change is read when that screen is created. Full-screen
 * ads appear as dialogs with a Close button, which the shared helpers find and click.
 */
package com.selvatix.movie

import android.content.Intent
import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.GetData
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.navigation.NavigationView
import com.selvatix.movie.activity.MainActivity
import com.selvatix.movie.activity.MoreAppActivity
import com.selvatix.movie.activity.MovieDetailActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** More apps and the ads. */
@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {

    /**
     * Non-null asserted: this throws if no config has been loaded, so call it only after the
     * splash has run.
     */
    private fun ads(): JSONObject = GetData.APP_CONFIG_JSON!!.getJSONObject("ads")

    private fun homeWith(change: JSONObject.() -> Unit): MainActivity {
        val intent = homeIntent()
        // The edit comes after homeIntent() because the splash run inside it loads the config;
        // editing earlier would be overwritten.
        ads().change()
        return open(MainActivity::class.java, intent)
    }

    @Test
    fun moreAppsShowsANativeAdAndTheConfiguredApps() {
        val home = startHome()
        val intent = navigate(home) {
            home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_more_apps, 0)
        }
        val more = open(MoreAppActivity::class.java, intent)
        idle()
        // The native ad view is expected as the first child of its container.
        assertTrue(more.findViewById<LinearLayout>(R.id.llNativeAdsView).getChildAt(0) is AdManagerAdView)
        val grid = more.findViewById<RecyclerView>(R.id.rvAppList)
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        // Waiting for position 1 ensures the list has loaded beyond the first item before position
        // 0 is inspected.
        waitUntil("the apps") { grid.findViewHolderForAdapterPosition(1) != null }
        val first = grid.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Radio Waves", first.findViewById<TextView>(R.id.tvAppName).text)
        first.performClick()
        // Tapping an app entry starts an activity whose data is that entry's link.
        assertEquals("https://example.com/apps/radio-waves", shadowOf(more).nextStartedActivity.dataString)
    }

    @Test
    fun bannerIsTheCustomAdWithJumpingTextElseTheNetworkByPriority() {
        val admob = startHome()
        idle()
        // With the loaded config's priority the AdMob banner is child 1 of the ad container and
        // the custom banner stays hidden.
        assertTrue(admob.findViewById<LinearLayout>(R.id.adView).getChildAt(1) is AdManagerAdView)
        assertEquals(View.GONE, admob.findViewById<View>(R.id.adViewCustom).visibility)

        // Priority "1" selects the Facebook banner in the same slot.
        val facebook = homeWith { put("ads_priority", "1") }
        idle()
        assertTrue(facebook.findViewById<LinearLayout>(R.id.adView).getChildAt(1) is com.facebook.ads.AdView)

        val custom = homeWith { put("ads_status", "0") }
        val text = custom.findViewById<TextView>(R.id.ad_view_txt)
        assertEquals(View.VISIBLE, custom.findViewById<View>(R.id.adViewCustom).visibility)
        assertEquals("Try Radio Waves", text.text.toString())
        // Spanned text shows the jumping animation is running on the custom banner text.
        assertTrue(text.text is Spanned)
        // After 11 seconds of looper time the text is no longer Spanned: the jumping was stopped
        // and the plain text put back.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertFalse(text.text is Spanned)
        assertEquals("Try Radio Waves", text.text.toString())

        // banners and native ads that fail to load, with no error listener set, leave the screen be
        for (priority in listOf("2", "1")) {
            val failed = homeWith {
                put("ads_priority", priority)
                // Every banner and native id is replaced by a single empty id so every load fails,
                // under both priorities.
                for (ad in listOf("admob_banner", "fb_banner", "admob_native", "fb_native")) getJSONObject(ad).put("id", JSONArray().put(""))
            }
            // The native ad is loaded into a detached layout; only the screen's custom banner is
            // checked.
            AdsManager(failed).loadNativeMediumAds(LinearLayout(failed))
            idle()
            assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.adViewCustom).visibility)
        }
    }

    @Test
    fun interstitialShowsEveryNthNavigationWhichGoesOnWhenItCloses() {
        val home = startHome()
        // Clicks are made only once the first row has its title, since its "more" view needs the
        // data.
        waitUntil("the rows") { home.views[0].findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }
        val more = home.views[0].findViewById<View>(R.id.tvMore)
        more.performClick()
        // The first counted click navigates at once, while the click counter is still short of the
        // configured count.
        assertNotNull(shadowOf(home).nextStartedActivity)
        idle()
        more.performClick()
        assertNotNull(shownAd())
        // The second click shows an interstitial and holds navigation back until the ad closes.
        assertNull(shadowOf(home).nextStartedActivity)
        closeAd()
        assertNotNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun interstitialLoadsReportOnlyFailuresAndEveryShowEndsInTheCloseCallback() {
        val home = startHome()
        var closes = 0
        var errors = 0
        val manager = AdsManager(home)
            .setOnInterstitialCloseListener(object : AdsManager.OnInterstitialCloseListener {
                override fun onInterstitialClose() { closes++ }
            })
            .setOnInterstitialErrorListener(object : AdsManager.OnInterstitialErrorListener {
                override fun onInterstitialError() { errors++ }
            })
        // AdMob: the next ad loads while the first shows, and is kept when the first closes
        manager.loadInterstitialForceFully()
        idle()
        manager.showAndLoadInterstitialForceFully()
        idle()
        // Closing the shown ad fires the close listener once, and the ad loaded during the show is
        // kept.
        closeAd()
        assertEquals(1, closes)
        manager.showInterstitial()
        assertNotNull(shownAd())
        // a show that fails (this ad shows already) still calls the close callback
        manager.showInterstitial()
        // Calling show while an ad is already up does not show a second ad but still counts as a
        // close.
        assertEquals(2, closes)
        closeAd()

        // Facebook: a load that succeeds is no error
        ads().put("ads_priority", "1")
        manager.loadInterstitialForceFully()
        idle()
        // With Facebook selected, a successful load leaves the error counter at zero.
        assertEquals(0, errors)
    }

    @Test
    fun backShowsAnInterstitialWhenConfigured() {
        val home = startHome()
        // The loaded config turns this on; the base setup resets it to false before every test.
        assertTrue(AdsManager.INTERSTITIAL_ON_BACK)
        // Setting the total equal to the count makes the next counted action show an interstitial.
        AdsManager.TOTAL_INTERSTITIAL_CLICK = AdsManager.INTERSTITIAL_CLICK_COUNT
        val details = open(MovieDetailActivity::class.java,
            Intent(home, MovieDetailActivity::class.java).putExtra("movieId", "104"))
        idle()
        details.onBackPressed()
        // Back does not finish the screen while the ad shows; finishing waits for the close.
        assertFalse(details.isFinishing)
        closeAd()
        assertTrue(details.isFinishing)
    }

    @Test
    fun rewardedVideoShowsItsDialogThenRewardsOrSaysNoneIsAvailable() {
        val home = startHome()
        val outcome = ArrayList<String>()
        val listener = object : AdsManager.OnRewardedCloseListener {
            override fun onRewardEarned() { outcome.add("reward") }
            override fun onRewardedError() { outcome.add("error") }
        }
        AdsManager(home).loadAndShowRewardedVideo(listener)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(texts(loading.window!!.decorView).contains("Loading video ..."))
        idle()
        // Once the ad loads, the loading dialog is dismissed and the ad is shown.
        assertFalse(loading.isShowing)
        closeAd()
        assertEquals(listOf("reward"), outcome)

        ads().getJSONObject("admob_rewarded").put("status", "0")
        AdsManager(home).loadAndShowRewardedVideo(listener)
        // A disabled rewarded slot fails at once, with no idling, and shows the "no video" dialog.
        assertEquals(listOf("reward", "error"), outcome)
        assertTrue(texts(latestDialogView()).contains("No video available right now"))

        // Facebook's rewarded video, by priority
        ads().put("ads_priority", "1")
        AdsManager(home).loadAndShowRewardedVideo(listener)
        idle()
        closeAd()
        assertEquals(listOf("reward", "error", "reward"), outcome)

        // without a config none is available either
        GetData.APP_CONFIG_JSON = null
        // With no config at all the error path is taken the same way.
        AdsManager(home).loadAndShowRewardedVideo(listener)
        assertEquals(listOf("reward", "error", "reward", "error"), outcome)
        assertTrue(texts(latestDialogView()).contains("No video available right now"))
    }

    @Test
    fun appOpenAdShowsWhenTheAppReturnsToTheForeground() {
        // The controller is kept so the activity can be sent to the background and brought back.
        val home = Robolectric.buildActivity(MainActivity::class.java, homeIntent()).setup()
        assertTrue(GetData.IS_ADMOB_APPOPEN)
        idle()
        // No ad is ready at the first start; idle() lets the load finish.
        assertNull(shownAd())
        home.pause().stop()
        home.restart().resume()
        // Stopping and restarting brings the started-activity count back through zero, so the
        // loaded ad shows.
        assertNotNull(shownAd())
    }
}
