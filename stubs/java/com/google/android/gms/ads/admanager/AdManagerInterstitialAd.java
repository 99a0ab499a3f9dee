/* Stand-in for Google Mobile Ads (not served here): an interstitial shown as a full-screen placeholder. */
package com.google.android.gms.ads.admanager;

import adstandin.AdPlaceholder;
import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerInterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        // Context and request go unused here, unlike the real load.
        AdPlaceholder.load(adUnitId, () -> callback.onAdLoaded(new AdManagerInterstitialAd()),
                () -> callback.onAdFailedToLoad(new LoadAdError("No ad unit id")));
    }

    public void show(Activity activity) {
        showPlaceholder(activity, () -> { });
    }
}
