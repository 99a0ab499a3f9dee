/* Stand-in for Facebook Audience Network (not served here): a banner that shows a plain "Ad" placeholder. */
package com.facebook.ads;

import adstandin.AdPlaceholder;
import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        AdPlaceholder.mark(this);
    }

    public LoadAdConfig.Builder<AdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    /**
     * Succeeds whenever the placement id is non-empty, with no request sent, unlike Audience
     * Network.
     */
    public void loadAd(LoadAdConfig<AdListener> config) {
        AdPlaceholder.load(placementId, () -> config.listener.onAdLoaded(this),
                () -> config.listener.onError(this, new AdError("No placement id")));
    }
}
