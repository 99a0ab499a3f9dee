/* Stand-in for Facebook Audience Network (not served here): a full-screen placeholder with a Close button. */
package com.facebook.ads;

import adstandin.AdPlaceholder;
import android.app.Activity;
import android.content.Context;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<InterstitialAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<InterstitialAdListener> config) {
        listener = config.listener;
        AdPlaceholder.load(placementId, () -> {
            loaded = true;
            listener.onAdLoaded(this);
        }, () -> listener.onError(this, new AdError("No placement id")));
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        AdPlaceholder.showFullScreen((Activity) context, () -> listener.onInterstitialDismissed(this));
        listener.onInterstitialDisplayed(this);
        return true;
    }
}
