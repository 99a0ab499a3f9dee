/*
 * At process start, sets up Fresco, Flurry logging, an AppOpenManager and OneSignal.
 */
package com.selvatix.movie

import android.app.Application
import com.dalvatix.firebaseandadsutils.AppOpenManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.flurry.android.FlurryAgent
import com.onesignal.OneSignal

class MyApplication : Application() {

    /**
     * This is assigned only in onCreate, so reading it earlier throws.
     */
    lateinit var appOpenManager: AppOpenManager

    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
        FlurryAgent.Builder()
            .withLogEnabled(true)
            .build(this, "YOUR_FLURRY_API_KEY")

        appOpenManager = AppOpenManager(this)

        //one signal
        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")

    }
}
