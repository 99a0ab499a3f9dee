/*
 * Base for the Robolectric tests: it sets up one shared local server, points the app's config and
 * API properties at it, and resets the app's static ad and config state before each test. The
 * helpers drive the main looper, run the splash to reach the home screen, open activities from the
 * intents the app starts, find and close full-screen ad dialogs, and search view trees.
 */
package com.selvatix.movie

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import java.time.Duration
import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.GetData
import com.selvatix.movie.activity.MainActivity
import com.selvatix.movie.activity.SplashActivity
import localserver.MovieServer
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Starts the local stand-in server, points the app at it and resets the app's shared state. */
abstract class AppTest {
    companion object {
        /**
         * Lazy and held in the companion, so one server is started per JVM and shared by every
         * test; port 0 lets the system pick a free port.
         */
        val server: MovieServer by lazy { MovieServer.start(0) }
    }

    val app get() = RuntimeEnvironment.getApplication()

    /**
     * GetData and AdsManager hold static state that survives between tests in one JVM, so it is
     * restored here before every test.
     */
    @Before
    fun pointAppAtServer() {
        System.setProperty("movie.api.url", server.baseUrl() + "3/")
        System.setProperty("remoteconfig.url", server.baseUrl() + "remoteconfig")
        GetData.URL = ""
        GetData.KEY = ""
        GetData.APP_CONFIG = "NONE"
        GetData.MORE_APPS = "NONE"
        GetData.APP_CONFIG_JSON = null
        GetData.MORE_APPS_ARRAY = null
        GetData.IS_ADMOB_APPOPEN = false
        AdsManager.customAds = true
        AdsManager.NATIVE_AD_AFTER_POSITION = 7
        AdsManager.INTERSTITIAL_CLICK_COUNT = 3
        AdsManager.TOTAL_INTERSTITIAL_CLICK = 1
        AdsManager.INTERSTITIAL_ON_BACK = false
    }

    /**
     * Runs main-looper tasks due within the next 20 ms of looper time.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Runs the main looper until the condition holds (responses arrive on it). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // The deadline is wall-clock time because responses come from other threads, which looper
        // time does not advance.
        val deadline = System.currentTimeMillis() + 10_000
        idle()
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            // Sleeping lets network threads post their results before the looper is run again.
            Thread.sleep(10)
            idle()
        }
    }

    /** The app's start as Android makes it: the launcher intent opens SplashActivity. */
    fun startSplash(configQuery: String = ""): ActivityController<SplashActivity> {
        // The query is appended to the config address so the server can vary its answer.
        System.setProperty("remoteconfig.url", server.baseUrl() + "remoteconfig" + configQuery)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
    }

    /** Runs the splash screen until it opens the home screen; returns that intent. */
    fun homeIntent(): Intent {
        val splash = startSplash()
        var next: Intent? = null
        waitUntil("the home screen") { next = shadowOf(splash.get()).nextStartedActivity; next != null }
        // The splash is taken through pause, stop and destroy so it does not stay started
        // alongside the next screen.
        splash.pause().stop().destroy()
        return next!!
    }

    /** Splash, then the home screen that it opens. */
    fun startHome(): MainActivity = open(MainActivity::class.java, homeIntent())

    /** Opens the activity that an intent of the app names, as Android would. */
    fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        // Fails early when the intent names another activity, instead of opening the wrong screen.
        check(intent.component?.className == type.name) { "intent opens ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Full-screen ad dialogs are recognised by a button labelled "Close".
     */
    private fun closeButton(dialog: Dialog) = find<Button>(dialog.window!!.decorView) { it.text == "Close" }

    /** The full-screen ad placeholder that shows, if any. */
    fun shownAd(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && closeButton(it) != null }

    /**
     * Throws if no ad dialog shows or it lacks a Close button.
     */
    fun closeAd() = closeButton(shownAd()!!)!!.performClick()

    /** Clicks, closes the interstitial if one shows, and returns the intent the app then starts. */
    fun navigate(from: Activity, click: () -> Unit): Intent {
        click()
        var next: Intent? = null
        waitUntil("navigation") {
            // Ads that appear while waiting are closed so the held-back navigation can go on.
            if (shownAd() != null) closeAd()
            next = shadowOf(from).nextStartedActivity
            next != null
        }
        return next!!
    }

    /**
     * Depth-first search in pre-order: a matching root is returned before its children, and the
     * first match in child order wins.
     */
    fun <T : View> findIn(root: View, type: Class<T>, match: (T) -> Boolean): T? {
        if (type.isInstance(root) && match(type.cast(root)!!)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) findIn(root.getChildAt(i), type, match)?.let { return it }
        return null
    }

    inline fun <reified T : View> find(root: View, noinline match: (T) -> Boolean) = findIn(root, T::class.java, match)

    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        // The match always returns false, so the whole tree is visited and every shown TextView,
        // buttons included, adds its text.
        find<TextView>(root) { if (it.isShown) out.add(it.text.toString()); false }
        return out
    }

    fun latestDialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView
}
