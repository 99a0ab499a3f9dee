/*
 * Stand-in for Facebook Audience Network (not served here): a full-screen placeholder; closing it
 * completes the video (reward) and then reports the close.
 */
package com.facebook.ads;

import adstandin.AdPlaceholder;
import android.app.Activity;
import android.content.Context;

public class RewardedVideoAd extends PlacementAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        // Closing always grants the reward; the real ad only on completion.
        AdPlaceholder.showFullScreen((Activity) context, () -> {
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }
}
