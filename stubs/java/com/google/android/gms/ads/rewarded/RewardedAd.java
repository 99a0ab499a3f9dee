/* Stand-in for Google Mobile Ads (not served here): a rewarded ad; closing the placeholder earns the reward. */
package com.google.android.gms.ads.rewarded;

import adstandin.AdPlaceholder;
import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            RewardedAdLoadCallback callback) {
        AdPlaceholder.load(adUnitId, () -> callback.onAdLoaded(new RewardedAd()),
                () -> callback.onAdFailedToLoad(new LoadAdError("No ad unit id")));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Every close earns the reward here; the real ad grants it only once earned.
        showPlaceholder(activity, listener::onUserEarnedReward);
    }
}
