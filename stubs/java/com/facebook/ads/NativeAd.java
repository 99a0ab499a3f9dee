/* Stand-in for Facebook Audience Network (not served here): a native ad that "loads" by its placement id. */
package com.facebook.ads;

import android.content.Context;

/**
 * Never calls onMediaDownloaded, which the real ad does.
 */
public class NativeAd extends PlacementAd<NativeAdListener> {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
