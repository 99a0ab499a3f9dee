/*
 * Counts started activities through lifecycle callbacks to detect a return to the foreground, and
 * at that moment shows a cached app-open ad. fetchAd keeps at most one ad loaded or loading, and
 * is retried on every resume, on each foreground return that finds no ad, and after each
 * dismissal. appOpenAd, isLoadingAd and isShowingAd are shared by the load callback, the show path
 * and the dismiss callback.
 */
package com.dalvatix.firebaseandadsutils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Shows an AdMob app-open ad when the app comes back to the foreground. It loads one only once
 * AdsManager has set GetData.IS_ADMOB_APPOPEN and GetData.ADMOB_APPOPEN_ID.
 */
class AppOpenManager(private val application: Application) : Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    private var isShowingAd = false
    private var startedActivities = 0

    init {
        // Registering in init means creating the object is enough to start tracking; a second
        // instance would count and show on its own.
        application.registerActivityLifecycleCallbacks(this)
    }

    private fun fetchAd() {
        // This guard makes repeated calls cheap: nothing happens while the feature is off, while
        // an ad is held, or while a load is in flight.
        if (!GetData.IS_ADMOB_APPOPEN || appOpenAd != null || isLoadingAd) {
            return
        }
        isLoadingAd = true
        AppOpenAd.load(application, GetData.ADMOB_APPOPEN_ID, AdManagerAdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    isLoadingAd = false
                    appOpenAd = ad
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // The ad stays null after a failure, so the next resume or foreground return
                    // tries again.
                    isLoadingAd = false
                }
            })
    }

    private fun showAdIfAvailable(activity: Activity) {
        val ad = appOpenAd
        // When no ad is held this only starts a load, so the ad can show at the next foreground
        // return but not at the current one.
        if (isShowingAd || ad == null) {
            fetchAd()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // An app-open ad is used once: it is cleared on dismissal and a fresh one is
                // requested.
                appOpenAd = null
                isShowingAd = false
                fetchAd()
            }
        }
        isShowingAd = true
        ad.show(activity)
    }

    // The first started activity after all were stopped means the app came to the foreground.
    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the old value: the first start takes 0 to 1 and shows; a
        // second activity starting takes 1 to 2 and does not.
        if (startedActivities++ == 0) {
            showAdIfAvailable(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Each stop must pair with a start so the count returns to 0 once everything is in the
        // background.
        startedActivities--
    }

    override fun onActivityResumed(activity: Activity) {
        fetchAd()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
