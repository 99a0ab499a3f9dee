/* Stand-in for Facebook Audience Network (not served here): a native ad that "loads" by its placement id. */
package com.facebook.ads;

import adstandin.AdPlaceholder;
import android.content.Context;

public class NativeAd extends NativeAdBase implements Ad {
    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig.Builder<NativeAdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        AdPlaceholder.load(placementId, () -> config.listener.onAdLoaded(this),
                () -> config.listener.onError(this, new AdError("No placement id")));
    }
}
