/* Stand-in for Google Mobile Ads (not served here): an app-open ad shown as a full-screen placeholder. */
package com.google.android.gms.ads.appopen;

import adstandin.AdPlaceholder;
import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class AppOpenAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AppOpenAdLoadCallback callback) {
        // Context and request go unused here; the real load sends the request.
        AdPlaceholder.load(adUnitId, () -> callback.onAdLoaded(new AppOpenAd()),
                () -> callback.onAdFailedToLoad(new LoadAdError("No ad unit id")));
    }

    public void show(Activity activity) {
        showPlaceholder(activity, () -> { });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
