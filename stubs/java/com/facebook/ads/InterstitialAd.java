/* Stand-in for Facebook Audience Network (not served here): a full-screen placeholder with a Close button. */
package com.facebook.ads;

import adstandin.AdPlaceholder;
import android.app.Activity;
import android.content.Context;

public class InterstitialAd extends PlacementAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        // Needs an Activity here; the real ad launches its own activity.
        AdPlaceholder.showFullScreen((Activity) context, () -> listener.onInterstitialDismissed(this));
        listener.onInterstitialDisplayed(this);
        return true;
    }
}
