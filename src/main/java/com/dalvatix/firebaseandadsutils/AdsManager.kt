/*
 * Wraps Facebook Audience Network and Google Ad Manager ads behind one chainable object. It fills
 * caller-supplied LinearLayout containers with banner and native ads, and it loads, shows and
 * reloads interstitial and rewarded ads. Each entry point first checks connectivity, a non-null
 * GetData.APP_CONFIG_JSON and the GetData flags, then tries Facebook before AdMob for the
 * requested format. Outcomes reach the caller through optional listener interfaces, and the show
 * paths call a close or error listener whenever no ad can be shown. The view fields are lateinit,
 * so loadBanner or loadNative must run before any method that touches them, and the companion
 * flags are shared by every instance.
 */
package com.dalvatix.firebaseandadsutils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.dalvatix.R
import com.dalvatix.dialogs.RewardedAdsDialog
import com.dalvatix.view.JumpingBeans
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import org.json.JSONException

/**
 * Holds one screen's ad state: the target containers, the last ad object created per format, and
 * the listeners that receive outcomes. Most setters return this so calls can be chained, e.g.
 * AdsManager(ctx).setOnInterstitialCloseListener(l).loadInterstitial().
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
class AdsManager {

    /**
     * Container that native ads are added to; it is hidden with GONE whenever no native ad can be
     * requested.
     */
    private lateinit var nativeAdView: LinearLayout
    /**
     * Banner container. Facebook and AdMob banner views are added to it as children.
     */
    private lateinit var adView: LinearLayout
    /**
     * Fallback promotion view fed by getCustomAdsData; it is hidden once a network banner loads.
     */
    private lateinit var adViewCustom: LinearLayout
    private lateinit var jumpingBeans: JumpingBeans
    /**
     * Every ad call dereferences this with !! or casts it to Activity, so it must be a live
     * Activity for the show and rewarded paths.
     */
    private var context: Context? = null
    /**
     * Source of the config checks and ad unit ids; every load method reads its flags and ids at
     * call time.
     */
    var g: GetData
    /**
     * Picks which close listener onInterstitialClose calls. Only setBackPressedAds sets it, and
     * nothing here sets it back to false, so afterwards every close on this instance goes to the
     * back listener.
     */
    var isBackInterstitial = false

    /**
     * Listener
     **/
    private var onBannerErrorListener: OnBannerErrorListener? = null
    /**
     * All listeners are optional for error reporting, but onInterstitialClose and the rewarded
     * path use !!, so the matching close listener must be registered before those paths run.
     */
    private var onNativeErrorListener: OnNativeErrorListener? = null
    private var onInterstitialErrorListener: OnInterstitialErrorListener? = null
    private var onInterstitialCloseListener: OnInterstitialCloseListener? = null
    private var onInterstitialBackCloseListener: OnInterstitialBackCloseListener? = null
    private var onRewardedCloseListener: OnRewardedCloseListener? = null

    /**
     * Facebook Ads
     **/
    private var facebookBannerAd: AdView? = null
    /**
     * Replaced by each Facebook interstitial load; showInterstitial shows it only when isAdLoaded
     * is true.
     */
    private var facebookInterstitialAd: InterstitialAd? = null
    /**
     * Kept so the listener's onAdLoaded can call show on the ad that just finished loading.
     */
    private var facebookRewardedVideoAd: RewardedVideoAd? = null

    /**
     * Admob Ads
     **/
    private var admobBannerAd: AdManagerAdView? = null
    /**
     * Shared by both AdMob native variants, so a later native load overwrites the earlier
     * reference.
     */
    private var admobNativeAd: AdManagerAdView? = null
    /**
     * Set only after a load succeeds and cleared on dismiss, show failure or load failure, so a
     * non-null value means a ready ad for showInterstitial.
     */
    internal var admobInterstitialAd: AdManagerInterstitialAd? = null
    private var admobRewardedVideoAd: RewardedAd? = null


    /**
     * Lightweight constructor for interstitial and rewarded use; no container is bound. When ads
     * are enabled, AdMob is selected and the app-open check passes, it publishes the app-open flag
     * and id into GetData's static fields for other code to read.
     */
    constructor(context: Context) {
        this.context = context
        g = GetData(context)
        if (g.checkAds()) {
            if (g.isAdmob()) {
                if (g.checkAdmobAppOpen()) {
                    GetData.IS_ADMOB_APPOPEN = true
                    GetData.ADMOB_APPOPEN_ID = g.admobAppOpenId
                }
            }
        }
    }

    /**
     * Binds a native container and starts the native load right away, which reaches the container
     * through loadNativeAds.
     */
    constructor(context: Context, nativeAdView: LinearLayout) {
        this.context = context
        g = GetData(context)
        this.nativeAdView = nativeAdView
        loadNativeAds()
    }

    /**
     * Binds both banner views, sets up the custom fallback, then requests a network banner. When
     * offline the custom view is hidden first, but setCustomAds still binds its content.
     */
    fun loadBanner(adView: LinearLayout, adViewCustom: LinearLayout): AdsManager {
        this.adView = adView
        this.adViewCustom = adViewCustom
        if (!isNetworkConnected) {
            adViewCustom.visibility = View.GONE
        }
        setCustomAds()
        showBannerAd()
        return this
    }

    fun loadBanner(adView: LinearLayout): AdsManager {
        this.adView = adView
        // The custom fallback must be a descendant of the banner container with id adViewCustom;
        // otherwise findViewById fails and the lateinit assignment throws.
        adViewCustom = adView.findViewById(R.id.adViewCustom)
        if (!isNetworkConnected) {
            adViewCustom.visibility = View.GONE
        }
        setCustomAds()
        showBannerAd()
        return this
    }

    /**
     * Fills the container with the full-width native format: Facebook native with wrap-content
     * height, or an AdMob FLUID ad view.
     */
    fun loadNative(nativeAdView: LinearLayout): AdsManager {
        this.nativeAdView = nativeAdView
        loadNativeAds()
        return this
    }

    /**
     * Fills the container with the fixed-size native format used inside lists: Facebook native at
     * 300 dp high, or an AdMob MEDIUM_RECTANGLE.
     */
    fun loadNativeMediumAds(nativeAdView: LinearLayout): AdsManager {
        this.nativeAdView = nativeAdView
        loadNativeMediumAds()
        return this
    }

    fun setOnBannerErrorListener(onBannerErrorListener: OnBannerErrorListener): AdsManager {
        this.onBannerErrorListener = onBannerErrorListener
        return this
    }

    fun setOnNativeErrorListener(onNativeErrorListener: OnNativeErrorListener): AdsManager {
        this.onNativeErrorListener = onNativeErrorListener
        return this
    }

    fun setOnInterstitialErrorListener(onInterstitialErrorListener: OnInterstitialErrorListener): AdsManager {
        this.onInterstitialErrorListener = onInterstitialErrorListener
        return this
    }

    fun setOnInterstitialCloseListener(onInterstitialCloseListener: OnInterstitialCloseListener): AdsManager {
        this.onInterstitialCloseListener = onInterstitialCloseListener
        return this
    }

    /**
     * Shows the RewardedAdsDialog immediately, then loads and shows a rewarded video. Every branch
     * where no provider qualifies, including a JSONException from the config checks, goes through
     * videoNotAvailable, which reports onRewardedError and swaps the dialog.
     */
    fun loadAndShowRewardedVideo(onRewardedCloseListener: OnRewardedCloseListener): AdsManager {
        this.onRewardedCloseListener = onRewardedCloseListener
        // Assigned before any load so both the provider callbacks and videoNotAvailable can
        // dismiss it with !!.
        progressDialog = RewardedAdsDialog(context as Activity?)
        progressDialog!!.show()
        try {
            if (isNetworkConnected && GetData.APP_CONFIG_JSON != null) {
                if (g.checkAds()) {
                    if (g.isFacebook() && g.checkFacebookRewarded()) {
                        showFacebookRewarded()
                    } else if (g.isAdmob() && g.checkAdmobRewarded()) {
                        showAdmobRewarded()
                    } else {
                        videoNotAvailable()
                    }
                } else {
                    videoNotAvailable()
                }
            } else {
                videoNotAvailable()
            }
        } catch (e: JSONException) {
            videoNotAvailable()
        }
        return this
    }

    /**
     * Animates every character of the custom ad text in a 900 ms loop, then stops the animation on
     * the main thread after 10,000 ms so it does not run indefinitely.
     */
    private fun startJumpingBeans() {
        val jumpingTextView = adViewCustom.findViewById<TextView>(R.id.ad_view_txt)
        jumpingBeans = JumpingBeans.with(jumpingTextView)
            .makeTextJump(0, jumpingTextView.text.toString().length)
            .setLoopDuration(900)
            .build()
        Handler(Looper.getMainLooper()).postDelayed(
            { jumpingBeans.stopJumping() },
            ((1000 * 10).toLong())
        )
    }

    /**
     * Binds the custom fallback from a three-entry array: entry 0 is the text, entry 1 the URI
     * opened on click, and entry 2 the image URL loaded with Glide.
     */
    private fun setCustomAds() {
        val data = g.getCustomAdsData()
        // If any entry is an empty string, both views are hidden and the shared customAds flag
        // turns false. Banner error paths then hide the containers, and no shown code sets the
        // flag back to true.
        if (data[0] == "" || data[1] == "" || data[2] == "") {
            customAdsDisable()
            customAds = false
            return
        }
        Glide.with(context!!)
            .load(data[2])
            .into(adViewCustom.findViewById<AppCompatImageView>(R.id.ad_view_logo))
        adViewCustom.findViewById<AppCompatTextView>(R.id.ad_view_txt).text = data[0]
        // The click opens data[1] through an ACTION_VIEW intent, so the device chooses a handler
        // app for that URI.
        adViewCustom.setOnClickListener {
            context!!.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(data[1])
                )
            )
        }
        startJumpingBeans()
    }

    /**
     * Hides both banner views. It reads two lateinit fields, so it requires loadBanner to have run
     * first.
     */
    fun customAdsDisable() {
        adViewCustom.visibility = View.GONE
        adView.visibility = View.GONE
    }

    /**
     * Chooses one network banner per call, Facebook first. With ads disabled it hides the views
     * only if no custom ad is available; when offline it does nothing, since loadBanner has
     * already hidden the custom view.
     */
    private fun showBannerAd() {
        try {
            if (isNetworkConnected && GetData.APP_CONFIG_JSON != null) {
                if (g.checkAds()) {
                    if (g.isFacebook() && g.checkFacebookBanner()) {
                        facebookBannerAds()
                    } else if (g.isAdmob() && g.checkAdmobBanner()) {
                        admobBannerAds()
                    }
                } else {
                    if (!customAds) {
                        customAdsDisable()
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Preloads an interstitial for a later showInterstitial. Unlike the show path, it calls no
     * listener when nothing qualifies; the provider's own error callback reports load failures.
     */
    fun loadInterstitial(): AdsManager {
        try {
            if (isNetworkConnected && GetData.APP_CONFIG_JSON != null) {
                if (g.checkAds()) {
                    if (g.isFacebook() && g.checkFacebookInterstitial()) {
                        loadFacebookInterstitialAds()
                    } else if (g.isAdmob() && g.checkAdmobInterstitial()) {
                        loadAdmobInterstitialAds()
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return this
    }

    /**
     * Routes the next close through the back listener. When the shared INTERSTITIAL_ON_BACK is
     * false, which is the default, the back listener is called at once and no ad is shown.
     */
    fun setBackPressedAds(onInterstitialBackCloseListener: OnInterstitialBackCloseListener): AdsManager {
        isBackInterstitial = true
        this.onInterstitialBackCloseListener = onInterstitialBackCloseListener
        if (INTERSTITIAL_ON_BACK) {
            showInterstitial()
        } else {
            onInterstitialClose()
        }
        return this
    }

    /**
     * Same flow as loadInterstitial but gated by the forcefully variants of the GetData checks, so
     * it can preload even when the regular interstitial flag is off.
     */
    fun loadInterstitialForceFully() {
        try {
            if (isNetworkConnected && GetData.APP_CONFIG_JSON != null) {
                if (g.checkAds()) {
                    if (g.isFacebook() && g.checkFacebookInterstitialForceFully()) {
                        loadFacebookInterstitialAds()
                    } else if (g.isAdmob() && g.checkAdmobInterstitialForeFully()) {
                        loadAdmobInterstitialAds()
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Tries a loaded Facebook interstitial first. A Facebook ad that exists but is not loaded
     * falls through to AdMob. Otherwise the close listener fires immediately, so the caller
     * proceeds the same way as after a dismissed ad.
     */
    fun showInterstitial() {
        if (isNetworkConnected && GetData.APP_CONFIG_JSON != null) {
            if (g.checkAds()) {
                if (facebookInterstitialAd != null) {
                    if (facebookInterstitialAd!!.isAdLoaded) {
                        facebookInterstitialAd!!.show()
                        return
                    }
                }
                // A non-null AdMob ad is always a loaded one, because only onAdLoaded assigns a
                // value. Its dismiss or show-failure callback later calls onInterstitialClose.
                if (admobInterstitialAd != null) {
                    admobInterstitialAd!!.show(context as Activity)
                } else {
                    onInterstitialClose()
                }
            } else {
                onInterstitialClose()
            }
        } else {
            onInterstitialClose()
        }
    }

    /**
     * Single exit for every interstitial outcome. The listener is chosen by isBackInterstitial and
     * dereferenced with !!, so a missing listener throws a NullPointerException here.
     */
    fun onInterstitialClose() {
        if (this.isBackInterstitial) {
            onInterstitialBackCloseListener!!.onInterstitialClose()
        } else {
            onInterstitialCloseListener!!.onInterstitialClose()
        }
    }

    /**
     * Shows the current ad, then starts loading the next one. The AdMob load assigns the field
     * only when it completes, and the identity checks in the dismiss callbacks keep a newer ad
     * from being cleared by an older ad's callback.
     */
    fun showAndLoadInterstitial() {
        try {
            showInterstitial()
            loadInterstitial()
        } catch (ignore: Exception) {
            if (onInterstitialCloseListener != null) {
                onInterstitialCloseListener!!.onInterstitialClose()
            }
        }
    }

    /**
     * Same sequence as showAndLoadInterstitial, but it preloads with the forcefully checks and
     * reports an exception through onInterstitialClose.
     */
    fun showAndLoadInterstitialForceFully() {
        try {
            showInterstitial()
            loadInterstitialForceFully()
        } catch (ignore: Exception) {
            onInterstitialClose()
        }
    }

    /**
     * Any path that cannot request an ad hides the container. A request that is sent but fails
     * only notifies onNativeErrorListener and leaves the container visible.
     */
    private fun loadNativeAds() {
        try {
            if (isNetworkConnected && GetData.APP_CONFIG_JSON != null) {
                if (g.checkAds()) {
                    if (g.isFacebook() && g.checkFacebookNative()) {
                        facebookNativeAds()
                    } else if (g.isAdmob() && g.checkAdmobNative()) {
                        admobNativeAds()
                    } else {
                        nativeAdView.visibility = View.GONE
                    }
                } else {
                    nativeAdView.visibility = View.GONE
                }
            } else {
                nativeAdView.visibility = View.GONE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            nativeAdView.visibility = View.GONE
        }
    }

    /**
     * Identical decision tree to loadNativeAds; only the rendering methods differ.
     */
    private fun loadNativeMediumAds() {
        try {
            if (isNetworkConnected && GetData.APP_CONFIG_JSON != null) {
                if (g.checkAds()) {
                    if (g.isFacebook() && g.checkFacebookNative()) {
                        facebookNativeAdsBetweenList()
                    } else if (g.isAdmob() && g.checkAdmobNative()) {
                        admobNativeAdsBetweenList()
                    } else {
                        nativeAdView.visibility = View.GONE
                    }
                } else {
                    nativeAdView.visibility = View.GONE
                }
            } else {
                nativeAdView.visibility = View.GONE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            nativeAdView.visibility = View.GONE
        }
    }

    /**
     * Reads connectivity on each access. On API 23 and higher, Wi-Fi, cellular or Ethernet
     * transport counts as connected. On older releases only Wi-Fi or mobile network types count. A
     * missing ConnectivityManager or active network yields false.
     */
    private val isNetworkConnected: Boolean
        get() {
            val cm =
                (context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networks = cm?.activeNetwork ?: return false
                val actNw = cm.getNetworkCapabilities(networks) ?: return false
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                val nwInfo = cm?.activeNetworkInfo ?: return false
                nwInfo.type == ConnectivityManager.TYPE_WIFI || nwInfo.type == ConnectivityManager.TYPE_MOBILE
            }
        }

    /**
     * Ads manager
     */
    private fun facebookBannerAds() {
        // The view is added to the container before loading, so a failed load leaves an empty
        // child. The error path then hides the container unless custom ads exist.
        val adView = AdView(
            context, g.facebookBannerId, AdSize.BANNER_HEIGHT_50
        )
        this.facebookBannerAd = adView
        this.adView.addView(adView)
        val adListener: AdListener = object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                onBannerErrorListener?.onBannerError()
                // When customAds is still true, the custom view stays visible as the fallback.
                // When it is false, nothing would be left to show, so both views are hidden.
                if (!customAds) {
                    customAdsDisable()
                }
            }

            override fun onAdLoaded(ad: Ad) {
                adViewCustom.visibility = View.GONE
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build())
    }

    /**
     * Builds an AdMob banner in code with the standard BANNER size and the unit id from GetData,
     * then attaches it to the banner container.
     */
    private fun admobBannerAds() {
        val mAdView = AdManagerAdView(
            context!!
        )
        admobBannerAd = mAdView
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
        mAdView.adUnitId = g.admobBannerId
        adView.addView(mAdView)
        val adRequest: AdManagerAdRequest = AdManagerAdRequest.Builder().build()
        mAdView.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                adViewCustom.visibility = View.GONE
                // Works only if the container already has layout params, meaning it was inflated
                // into a parent. The height becomes wrap-content so the loaded banner sizes the
                // container.
                val layoutParams = adView.layoutParams
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                adView.layoutParams = layoutParams
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                onBannerErrorListener?.onBannerError()
                if (!customAds) {
                    customAdsDisable()
                }
            }

            override fun onAdClosed() {}
            override fun onAdClicked() {}
            override fun onAdOpened() {}
        })
        mAdView.loadAd(adRequest)
    }

    /**
     * Each call creates a new InterstitialAd and replaces the field. The listener sends dismissal
     * to onInterstitialClose and load errors to the optional error listener.
     */
    private fun loadFacebookInterstitialAds() {
        val interstitialAd = InterstitialAd(context, g.facebookInterstitialId)
        facebookInterstitialAd = interstitialAd
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDismissed(ad: Ad) {
                onInterstitialClose()
            }

            override fun onAdLoaded(ad: Ad) {}

            override fun onAdClicked(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {
                if (onInterstitialErrorListener != null) {
                    onInterstitialErrorListener!!.onInterstitialError()
                }
            }
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener).build()
        )
    }

    /**
     * Loads asynchronously. Until onAdLoaded runs, the field keeps its previous value, which may
     * be null.
     */
    private fun loadAdmobInterstitialAds() {
        val adRequest = AdManagerAdRequest.Builder().build()
        AdManagerInterstitialAd.load(
            context!!,
            g.admobInterstitialId,
            adRequest,
            object :
                AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    // The ad is kept only until it is dismissed or fails to show; the callbacks below
                    // clear it, unless a newer ad loaded meanwhile, and release the caller.
                    admobInterstitialAd = interstitialAd
                    if (admobInterstitialAd != null) {
                        admobInterstitialAd?.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    if (admobInterstitialAd === interstitialAd) admobInterstitialAd = null
                                    onInterstitialClose()
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                                    if (admobInterstitialAd === interstitialAd) admobInterstitialAd = null
                                    onInterstitialClose()
                                }
                            }
                    }
                }

                // After a failed load the field is null, so a following showInterstitial falls
                // straight through to onInterstitialClose.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    admobInterstitialAd = null
                    if (onInterstitialErrorListener != null) {
                        onInterstitialErrorListener!!.onInterstitialError()
                    }
                }
            })
    }

    /**
     * Creates a Facebook native ad with media caching set to ALL. The rendered view is appended to
     * the container at full width.
     */
    private fun facebookNativeAds() {
        val adView = NativeAd(context, g.facebookNativeId)
        val adListener: NativeAdListener = object : NativeAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                onNativeErrorListener?.onNativeError()
            }

            override fun onAdLoaded(ad: Ad) {
                // The view is rendered only after the load succeeds.
                val adView = NativeAdView.render(context, adView)
                nativeAdView.addView(adView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
            override fun onMediaDownloaded(ad: Ad) {}
        }
        adView.loadAd(
            adView.buildLoadAdConfig().withAdListener(adListener)
                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).build()
        )
    }

    /**
     * Renders the same Facebook native ad, but at a fixed height of dpToPx(300), for example 600
     * px at density 2.0.
     */
    private fun facebookNativeAdsBetweenList() {
        val adView = NativeAd(context, g.facebookNativeId)
        val adListener: NativeAdListener = object : NativeAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                onNativeErrorListener?.onNativeError()
            }

            override fun onAdLoaded(ad: Ad) {
                val adView = NativeAdView.render(context, adView)
                nativeAdView.addView(
                    adView,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dpToPx(300)
                    )
                )
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
            override fun onMediaDownloaded(ad: Ad) {}
        }
        adView.loadAd(
            adView.buildLoadAdConfig().withAdListener(adListener)
                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).build()
        )
    }

    /**
     * FLUID lets the AdMob view take its height from the creative. The container switches to
     * wrap-content once the ad loads.
     */
    private fun admobNativeAds() {
        val mAdView = AdManagerAdView(
            context!!
        )
        admobNativeAd = mAdView
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.FLUID)
        mAdView.adUnitId = g.admobNativeId
        nativeAdView.addView(mAdView)
        val adRequest: AdManagerAdRequest = AdManagerAdRequest.Builder().build()
        mAdView.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                val layoutParams = nativeAdView.layoutParams
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                nativeAdView.layoutParams = layoutParams
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                onNativeErrorListener?.onNativeError()
            }

            override fun onAdClosed() {}
            override fun onAdClicked() {}
            override fun onAdOpened() {}
        })
        mAdView.loadAd(adRequest)
    }

    /**
     * Same as admobNativeAds except it uses the MEDIUM_RECTANGLE size.
     */
    private fun admobNativeAdsBetweenList() {
        val mAdView = AdManagerAdView(
            context!!
        )
        admobNativeAd = mAdView
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE)
        mAdView.adUnitId = g.admobNativeId
        nativeAdView.addView(mAdView)
        val adRequest: AdManagerAdRequest = AdManagerAdRequest.Builder().build()
        mAdView.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                val layoutParams = nativeAdView.layoutParams
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                nativeAdView.layoutParams = layoutParams
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                onNativeErrorListener?.onNativeError()
            }

            override fun onAdClosed() {}
            override fun onAdClicked() {}
            override fun onAdOpened() {}
        })
        mAdView.loadAd(adRequest)
    }

    /**
     * Loads and shows the ad in a single flow. The dialog is dismissed just before show, and the
     * reward lambda forwards onRewardEarned. A load failure routes to videoNotAvailable.
     */
    private fun showAdmobRewarded() {
        val adRequest = AdManagerAdRequest.Builder().build()
        RewardedAd.load(
            context!!, g.admobRewardedId, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    admobRewardedVideoAd = null
                    videoNotAvailable()
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    admobRewardedVideoAd = rewardedAd
                    if (admobRewardedVideoAd != null) {
                        progressDialog!!.dismiss()
                        admobRewardedVideoAd!!.show(
                            context as Activity
                        ) { onRewardedCloseListener!!.onRewardEarned() }
                    } else {
                        videoNotAvailable()
                    }
                }
            })
    }

    /**
     * Set by loadAndShowRewardedVideo and replaced by videoNotAvailable. The rewarded callbacks
     * dismiss it with !!, so they assume that method ran first.
     */
    var progressDialog: RewardedAdsDialog? = null

    /**
     * Reports the error, closes the waiting dialog, and opens a new RewardedAdsDialog through
     * show(true). It needs both the rewarded listener and the dialog to be set.
     */
    fun videoNotAvailable() {
        onRewardedCloseListener!!.onRewardedError()
        progressDialog!!.dismiss()
        progressDialog = RewardedAdsDialog(context as Activity?)
        progressDialog!!.show(true)
    }

    /**
     * Shows the video as soon as it loads. The reward is granted on completion, and the dialog is
     * dismissed again on completion and on close, so repeated dismiss calls are expected.
     */
    private fun showFacebookRewarded() {
        val rewardedVideoAd =
            RewardedVideoAd(context, g.facebookRewardedId)
        facebookRewardedVideoAd = rewardedVideoAd
        val rewardedVideoAdListener: RewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onError(ad: Ad, error: AdError) {
                videoNotAvailable()
            }

            override fun onAdLoaded(ad: Ad) {
                facebookRewardedVideoAd!!.show()
                progressDialog!!.dismiss()
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
            override fun onRewardedVideoCompleted() {
                onRewardedCloseListener!!.onRewardEarned()
                progressDialog!!.dismiss()
            }

            override fun onRewardedVideoClosed() {
                progressDialog!!.dismiss()
            }
        }
        rewardedVideoAd.loadAd(
            rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(rewardedVideoAdListener).build()
        )
    }

    /**
     * Called from both banner providers' failure callbacks, before the views are hidden.
     */
    interface OnBannerErrorListener {
        fun onBannerError()
    }

    /**
     * Called when a native request is sent but fails; the container is not hidden in that case.
     */
    interface OnNativeErrorListener {
        fun onNativeError()
    }

    /**
     * Called when either provider fails to load an interstitial.
     */
    interface OnInterstitialErrorListener {
        fun onInterstitialError()
    }

    /**
     * Receives every non-back interstitial outcome: dismissal, show failure, or no ad available.
     */
    interface OnInterstitialCloseListener {
        fun onInterstitialClose()
    }

    /**
     * Used instead of the regular close listener once setBackPressedAds has run.
     */
    interface OnInterstitialBackCloseListener {
        fun onInterstitialClose()
    }

    /**
     * onRewardEarned comes from Facebook video completion or the AdMob reward callback.
     * onRewardedError comes from videoNotAvailable.
     */
    interface OnRewardedCloseListener {
        fun onRewardEarned()
        fun onRewardedError()
    }

    /**
     * Multiplies by the system display density and truncates. For example, 300 dp at density 2.625
     * gives 787.5, which becomes 787 px.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    /**
     * Reverse conversion with truncation. For example, 600 px at density 2.0 gives 300 dp.
     */
    fun pxToDp(px: Int): Int {
        return (px / Resources.getSystem().displayMetrics.density).toInt()
    }

    /**
     * Process-wide mutable settings shared by every AdsManager. Changing one affects all
     * instances, and setBackPressedAds reads INTERSTITIAL_ON_BACK at call time.
     */
    companion object {
        var customAds = true
        var NATIVE_AD_AFTER_POSITION = 7
        var INTERSTITIAL_CLICK_COUNT = 3
        var TOTAL_INTERSTITIAL_CLICK = 1
        var INTERSTITIAL_ON_BACK = false
    }
}
