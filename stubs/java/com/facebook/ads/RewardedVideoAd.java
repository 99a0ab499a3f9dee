/*
 * Stand-in for Facebook Audience Network (not served here): a full-screen placeholder; closing it
 * completes the video (reward) and then reports the close.
 */
package com.facebook.ads;

import adstandin.AdPlaceholder;
import android.app.Activity;
import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<RewardedVideoAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<RewardedVideoAdListener> config) {
        listener = config.listener;
        AdPlaceholder.load(placementId, () -> {
            loaded = true;
            listener.onAdLoaded(this);
        }, () -> listener.onError(this, new AdError("No placement id")));
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        AdPlaceholder.showFullScreen((Activity) context, () -> {
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }
}
