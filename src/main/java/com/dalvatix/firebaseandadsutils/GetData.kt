/*
 * Fetches app and ad settings from Firebase Remote Config for a splash screen, keeps a few flags
 * in the "DATA" SharedPreferences, and answers ad questions from the parsed config. The
 * two-argument constructor starts fetchRemoteConfig. On success it parses APP_CONFIG and MORE_APPS
 * into the companion's APP_CONFIG_JSON and MORE_APPS_ARRAY, then calls back into the
 * SplashInterface that the context implements. Every check and id getter reads those companion
 * values, so all GetData instances share them, including ones built with the one-argument
 * constructor. Before a successful fetch every check method returns false, while isFacebook,
 * isAdmob and the id getters need a loaded config and throw without one.
 */
package com.dalvatix.firebaseandadsutils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.dalvatix.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.Random
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetData {
    private var context: Context
    /**
     * Build version of the running app, compared with the config's "version_code"; it stays 0 with
     * the one-argument constructor.
     */
    private var versionCode: Int = 0
    /**
     * Set only by the fetching constructor. It is the target of every callback after a fetch, so
     * it stays null when no fetch runs.
     */
    private var splashInterface: SplashInterface? = null
    var preferences: SharedPreferences
    /**
     * A single editor is shared by every write in this class, so a put that is not yet applied
     * rides along with the next apply or commit from any method.
     */
    var editor: SharedPreferences.Editor
    var configSettings: FirebaseRemoteConfigSettings? = null
    var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    /**
     * Counts failed fetches for this instance only. A new GetData starts again at zero.
     */
    private var fetchFailures = 0

    /**
     * versionCode is this build's version. Any difference from the config's version_code sends the
     * splash to the update dialog.
     */
    constructor(c: Context, versionCode: Int) {
        this.context = c
        this.versionCode = versionCode
        this.splashInterface = c as SplashInterface
        preferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        editor = preferences.edit()
        // This constructor needs a context that is both a SplashInterface and an Activity, or the
        // casts throw ClassCastException.
        fetchRemoteConfig()
    }

    /**
     * Does no fetch and leaves splashInterface null. It only reads the cached preferences and the
     * shared companion values that a fetching instance filled.
     */
    constructor(c: Context) {
        this.context = c
        preferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        editor = preferences.edit()
    }

    /**
     * Reads the flag written by the last successful fetch, so the update state survives offline
     * launches until a later fetch clears it.
     */
    fun checkOfflineUpdate(): Boolean {
        return preferences.getBoolean("UPDATE", false)
    }

    /**
     * True after a fetch found maintenance, and false once a later fetch parses a normal config.
     */
    fun checkOfflineMaintenance(): Boolean {
        return preferences.getBoolean("MAINTENANCE", false)
    }

    /**
     * -1 means no flag was ever stored, so the first loaded custom_ad_flag (unless it is -1)
     * counts as a change and stores the custom ad data.
     */
    private val customAdsFlag: Int
        get() = preferences.getInt("CUSTOM_ADS", -1)

    private fun setCustomAds(CUSTOM_ADS_DATA: String?) {
        try {
            // Null or empty data clears all three stored fields, which is how the config removes a
            // custom ad.
            if (CUSTOM_ADS_DATA.isNullOrEmpty()) {
                editor.apply {
                    putString("ad_name", "")
                    putString("ad_url", "")
                    putString("ad_logo", "")
                }
            } else {
                // A missing name, url or logo is stored as "", which turns the custom ad off.
                val data = JSONObject(CUSTOM_ADS_DATA)
                editor.apply {
                    putString("ad_name", data.optString("name"))
                    putString("ad_url", data.optString("url"))
                    putString("ad_logo", data.optString("logo"))
                }
            }
            // This write also saves the CUSTOM_ADS value that the caller staged on the shared
            // editor just before the call.
            editor.apply()
            editor.commit()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns name, url and logo in that order, so callers index 0, 1 and 2. Each is "" when never
     * stored.
     */
    fun getCustomAdsData(): ArrayList<String?> {
        return arrayListOf<String?>().apply {
            add(preferences.getString("ad_name", ""))
            add(preferences.getString("ad_url", ""))
            add(preferences.getString("ad_logo", ""))
        }
    }

    val isMoreApps: Boolean
        get() = preferences.getBoolean("isMoreApps", false)

    /**
     * Runs the whole fetch: each call starts a new network request and registers new listeners.
     */
    private fun fetchRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A one-second minimum interval means nearly every fetch asks the server instead of
        // reusing values cached earlier.
        configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(1).build()
        mFirebaseRemoteConfig!!.setConfigSettingsAsync(configSettings!!)
        // The XML defaults answer getString when the server lacks a key, so the checks below
        // compare against those defaults rather than empty values.
        mFirebaseRemoteConfig!!.setDefaultsAsync(R.xml.remote_config_defaults)
        mFirebaseRemoteConfig!!.fetchAndActivate()
            // Retry the whole fetch when it fails, three tries in all; then the splash, if it is
            // still there, shows the maintenance dialog.
            .addOnFailureListener {
                if (++fetchFailures < 3) fetchRemoteConfig()
                else if (!(context as Activity).isDestroyed) splashInterface!!.handleShowMaintenanceDialog()
            }
            .addOnCompleteListener(context as Activity) { task ->
                if (task.isSuccessful) {
                    // The raw strings go into the companion so any instance can reach them. URL
                    // and KEY are only copied, not parsed.
                    APP_CONFIG = mFirebaseRemoteConfig!!.getString("APP_CONFIG")
                    MORE_APPS = mFirebaseRemoteConfig!!.getString("MORE_APPS")
                    URL = mFirebaseRemoteConfig!!.getString("URL")
                    KEY = mFirebaseRemoteConfig!!.getString("KEY")
                    // Maintenance wins if either JSON value is the string "0" or MAINTENANCE is
                    // "1". No JSON is parsed in that case.
                    if (APP_CONFIG == "0" || MORE_APPS == "0" || mFirebaseRemoteConfig!!.getString(
                            "MAINTENANCE"
                        ) == "1"
                    ) {
                        editor.putBoolean("MAINTENANCE", true)
                        editor.apply()
                        editor.commit()
                        // Clearing the parsed config makes every check method return false for the
                        // rest of the process, unless a later fetch succeeds.
                        APP_CONFIG_JSON = null
                        MORE_APPS_ARRAY = null
                        splashInterface!!.handleShowMaintenanceDialog()
                    } else {
                        try {
                            // This put is only staged here. It is written by whichever
                            // apply/commit runs next in this branch, or by the one in the catch.
                            editor.putBoolean("MAINTENANCE", false)
                            APP_CONFIG_JSON = JSONObject(APP_CONFIG)
                            MORE_APPS_ARRAY = JSONArray(MORE_APPS)
                            // Any mismatch raises the update dialog, whether the config's version
                            // is higher or lower. A missing version_code throws and falls into the
                            // catch, which starts the app.
                            if (versionCode != APP_CONFIG_JSON!!.getInt("version_code")) {
                                editor.putBoolean("UPDATE", true)
                                editor.apply()
                                editor.commit()
                                splashInterface!!.handleShowUpdateDialog(
                                    APP_CONFIG_JSON!!.getString(
                                        "package"
                                    )
                                )
                            } else {
                                editor.putBoolean("UPDATE", false)
                                // These ads keys are required: a missing one throws and jumps to
                                // the catch, so the later settings are skipped. custom_banner_show
                                // alone is optional and defaults to false.
                                AdsManager.INTERSTITIAL_CLICK_COUNT = APP_CONFIG_JSON!!.getJSONObject("ads").getInt("interstitial_click_count")
                                AdsManager.INTERSTITIAL_ON_BACK = APP_CONFIG_JSON!!.getJSONObject("ads").getBoolean("interstitial_on_back")
                                AdsManager.NATIVE_AD_AFTER_POSITION = APP_CONFIG_JSON!!.getJSONObject("ads").getInt("native_ad_after_position")
                                AdsManager.customAds = APP_CONFIG_JSON!!.getJSONObject("ads").optBoolean("custom_banner_show")
                                if (MORE_APPS_ARRAY == null || MORE_APPS == null) {
                                    editor.putBoolean("isMoreApps", false)
                                } else {
                                    editor.putBoolean("isMoreApps", true)
                                }
                                editor.apply()
                                editor.commit()
                                // Custom ad data is reloaded only when the config's flag differs
                                // from the stored one. Example: stored -1 and config 2 stores 2
                                // and saves CUSTOM_ADS_DATA. Next launch, 2 equals 2, so nothing
                                // is reloaded.
                                if (customAdsFlag != APP_CONFIG_JSON!!.getInt("custom_ad_flag")) {
                                    editor.putInt("CUSTOM_ADS", APP_CONFIG_JSON!!.getInt("custom_ad_flag"))
                                    setCustomAds(mFirebaseRemoteConfig!!.getString("CUSTOM_ADS_DATA"))
                                }
                                // Reached only when the version matched and every required key
                                // parsed.
                                splashInterface!!.handleStartApp()
                            }
                        } catch (e: Exception) {
                            // Any exception here, such as malformed JSON or a missing key, still
                            // starts the app, with only the settings parsed before the failure
                            // applied.
                            e.printStackTrace()
                            // If parsing stopped before MORE_APPS was parsed, MORE_APPS_ARRAY
                            // still holds its value from an earlier fetch, null on the first, and
                            // isMoreApps follows that.
                            if (MORE_APPS_ARRAY == null || MORE_APPS == null) {
                                editor.putBoolean("isMoreApps", false)
                            } else {
                                editor.putBoolean("isMoreApps", true)
                            }
                            editor.apply()
                            editor.commit()
                            splashInterface!!.handleStartApp()
                        }

                    }
                }
            }
    }

    /**
     * Returns an empty list until a fetch has parsed MORE_APPS. An entry lacking name, package or
     * logo, or not an object, is skipped while the others are kept.
     */
    fun getMoreAppsData(): ArrayList<MoreAppsModel> {
        val data = ArrayList<MoreAppsModel>()
        if (MORE_APPS_ARRAY == null) {
            return data
        }
        for (i in 0..MORE_APPS_ARRAY!!.length() - 1) {
            try {
                val name = MORE_APPS_ARRAY!!.getJSONObject(i).getString("name")
                val pkg = MORE_APPS_ARRAY!!.getJSONObject(i).getString("package")
                val logo = MORE_APPS_ARRAY!!.getJSONObject(i).getString("logo")
                data.add(MoreAppsModel(name, pkg, logo))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return data
    }

    /**
     * Master ads switch: true only when ads.ads_status is "1". With a loaded config but no "ads"
     * object, getJSONObject throws JSONException to the caller.
     */
    @Throws(JSONException::class)
    fun checkAds(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that = APP_CONFIG_JSON!!.getJSONObject("ads").getString("ads_status") == "1"
        }
        return that
    }

    /**
     * "1" picks Facebook and "2" picks AdMob. Any other value makes both isFacebook and isAdmob
     * false. Both need a loaded config.
     */
    @Throws(JSONException::class)
    fun isFacebook(): Boolean {
        return APP_CONFIG_JSON!!.getJSONObject("ads").getString("ads_priority") == "1"
    }

    @Throws(JSONException::class)
    fun isAdmob(): Boolean {
        return APP_CONFIG_JSON!!.getJSONObject("ads").getString("ads_priority") == "2"
    }

    /**
     * Like the other status checks, it returns false with no config and throws JSONException if
     * fb_banner or its status is missing.
     */
    @Throws(JSONException::class)
    fun checkFacebookBanner(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that =
                APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_banner").getString("status") == "1"
        }
        return that
    }

    /**
     * The counter gates how often an interstitial is allowed. With INTERSTITIAL_CLICK_COUNT 3 and
     * the counter at 1, three calls return false, false, then the status, and the counter is back
     * at 1. A status of "0" still resets the counter, and so does a counter already past the count
     * (clicks counted before the config loaded, or a lowered count).
     */
    @Throws(JSONException::class)
    fun checkFacebookInterstitial(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            AdsManager.TOTAL_INTERSTITIAL_CLICK++
        } else {
            if (AdsManager.TOTAL_INTERSTITIAL_CLICK >= AdsManager.INTERSTITIAL_CLICK_COUNT) {
                AdsManager.TOTAL_INTERSTITIAL_CLICK = 1
                that = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_interstitial").getString("status") == "1"
            } else {
                AdsManager.TOTAL_INTERSTITIAL_CLICK++
            }
        }
        return that
    }

    @Throws(JSONException::class)
    fun checkFacebookRewarded(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_rewarded").getString("status") == "1"
        }
        return that
    }

    /**
     * Reads the same status as checkFacebookInterstitial but leaves the click counter alone, so it
     * is not gated by the click count.
     */
    @Throws(JSONException::class)
    fun checkFacebookInterstitialForceFully(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that =
                APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_interstitial").getString("status") == "1"
        }
        return that
    }

    @Throws(JSONException::class)
    fun checkFacebookNative(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_native").getString("status") == "1"
        }
        return that
    }

    /**
     * Each read picks a fresh random id, so two reads may differ. With ids ["a","b"], nextInt(2)
     * yields index 0 or 1.
     */
    val facebookBannerId: String
        get() {
            val fbBannerId = ArrayList<String>()
            try {
                val temp = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_banner").getJSONArray("id")
                for (i in 0..temp.length() - 1) {
                    fbBannerId.add(temp.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // A missing or empty id array leaves the list empty, and Random.nextInt(0) then throws
            // IllegalArgumentException.
            return fbBannerId[Random().nextInt(fbBannerId.size)]
        }

    val facebookInterstitialId: String
        get() {
            val fbInterstitialId = ArrayList<String>()
            try {
                val temp =
                    APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_interstitial").getJSONArray("id")
                for (i in 0..temp.length() - 1) {
                    fbInterstitialId.add(temp.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return fbInterstitialId[Random().nextInt(fbInterstitialId.size)]
        }

    val facebookNativeId: String
        get() {
            val fbNativeId = ArrayList<String>()
            try {
                val temp =
                    APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_native").getJSONArray("id")
                for (i in 0..temp.length() - 1) {
                    fbNativeId.add(temp.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return fbNativeId[Random().nextInt(fbNativeId.size)]
        }

    val facebookRewardedId: String
        get() {
            val fbRewardedId = ArrayList<String>()
            try {
                val temp =
                    APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_rewarded").getJSONArray("id")
                for (i in 0..temp.length() - 1) {
                    fbRewardedId.add(temp.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return fbRewardedId[Random().nextInt(fbRewardedId.size)]
        }

    /**
     * Same pattern as the Facebook checks, reading the admob_banner object instead.
     */
    @Throws(JSONException::class)
    fun checkAdmobBanner(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that =
                APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_banner").getString("status") == "1"
        }
        return that
    }

    /**
     * Shares TOTAL_INTERSTITIAL_CLICK and INTERSTITIAL_CLICK_COUNT with checkFacebookInterstitial,
     * so calls to either advance one common cycle. The counting is the same, but this one reads
     * admob_interstitial's status.
     */
    @Throws(JSONException::class)
    fun checkAdmobInterstitial(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            AdsManager.TOTAL_INTERSTITIAL_CLICK++
        } else {
            if (AdsManager.TOTAL_INTERSTITIAL_CLICK >= AdsManager.INTERSTITIAL_CLICK_COUNT) {
                AdsManager.TOTAL_INTERSTITIAL_CLICK = 1
                that = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_interstitial").getString("status") == "1"
            } else {
                AdsManager.TOTAL_INTERSTITIAL_CLICK++
            }
        }
        return that
    }

    @Throws(JSONException::class)
    fun checkAdmobRewarded(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_rewarded").getString("status") == "1"
        }
        return that
    }

    /**
     * Reads the same status as checkAdmobInterstitial without touching the shared click counter.
     */
    @Throws(JSONException::class)
    fun checkAdmobInterstitialForeFully(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that =
                APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_interstitial").getString("status") == "1"
        }
        return that
    }

    @Throws(JSONException::class)
    fun checkAdmobNative(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_native").getString("status") == "1"
        }
        return that
    }

    /**
     * Reads admob_appopen, which is also the source of admobAppOpenId.
     */
    @Throws(JSONException::class)
    fun checkAdmobAppOpen(): Boolean {
        var that = false
        if (APP_CONFIG_JSON == null) {
            that = false
        } else {
            that = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_appopen").getString("status") == "1"
        }
        return that
    }

    /**
     * Random pick among the admob_banner ids. An empty list throws just as in facebookBannerId.
     */
    val admobBannerId: String
        get() {
            val adId = ArrayList<String>()
            try {
                val temp = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_banner").getJSONArray("id")
                for (i in 0..temp.length() - 1) {
                    adId.add(temp.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return adId[Random().nextInt(adId.size)]
        }

    val admobInterstitialId: String
        get() {
            val adId = ArrayList<String>()
            try {
                val temp =
                    APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_interstitial").getJSONArray("id")
                for (i in 0..temp.length() - 1) {
                    adId.add(temp.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return adId[Random().nextInt(adId.size)]
        }

    val admobNativeId: String
        get() {
            val adId = ArrayList<String>()
            try {
                val temp =
                    APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_native").getJSONArray("id")
                for (i in 0..temp.length() - 1) {
                    adId.add(temp.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return adId[Random().nextInt(adId.size)]
        }

    val admobRewardedId: String
        get() {
            val adId = ArrayList<String>()
            try {
                val temp =
                    APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_rewarded").getJSONArray("id")
                for (i in 0..temp.length() - 1) {
                    adId.add(temp.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return adId[Random().nextInt(adId.size)]
        }

    /**
     * Each read may return a different id from admob_appopen. It needs a loaded config, since the
     * null check throws NullPointerException, which the JSONException catch does not handle.
     */
    val admobAppOpenId: String
        get() {
            val adId = ArrayList<String>()
            try {
                val temp =
                    APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_appopen").getJSONArray("id")
                for (i in 0..temp.length() - 1) {
                    adId.add(temp.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return adId[Random().nextInt(adId.size)]
        }


    /**
     * The companion values last as long as the process and are shared by every instance. Only a
     * successful fetch rewrites them.
     */
    companion object {
        var URL = ""
        var KEY = ""
        /**
         * Holds "NONE" until the first successful fetch replaces it with the remote value.
         */
        var APP_CONFIG = "NONE"
        var MORE_APPS: String? = "NONE"
        var ADMOB_APPOPEN_ID = ""
        @JvmField
        var APP_CONFIG_JSON: JSONObject? = null
        @JvmField
        var MORE_APPS_ARRAY: JSONArray? = null
        var IS_ADMOB_APPOPEN = false
    }


    /**
     * After a successful fetch, exactly one of these is called: maintenance, update, or start.
     * After three failed fetches, maintenance is called.
     */
    interface SplashInterface {
        /**
         * pkgName is the "package" string from the loaded APP_CONFIG.
         */
        fun handleShowUpdateDialog(pkgName: String)
        /**
         * Called on a maintenance config, and after the third failed fetch if the activity is not
         * destroyed.
         */
        fun handleShowMaintenanceDialog()
        /**
         * Called after a normal config loads, and also when parsing fails partway.
         */
        fun handleStartApp()
    }

}
