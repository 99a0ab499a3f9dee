/*
 * Stand-in for Facebook Audience Network (not served here): what its full-screen and native ads
 * share, a load by placement id that succeeds on the main thread's next turn.
 */
package com.facebook.ads;

import adstandin.AdPlaceholder;
import android.content.Context;

public abstract class PlacementAd<L extends AdListener> implements Ad {
    final Context context;
    private final String placementId;
    L listener;
    boolean loaded;

    PlacementAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<L> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<L> config) {
        listener = config.listener;
        AdPlaceholder.load(placementId, () -> {
            // Loaded stays true until shown; real loaded ads expire and report isAdInvalidated.
            loaded = true;
            listener.onAdLoaded(this);
        }, () -> listener.onError(this, new AdError("No placement id")));
    }
}
