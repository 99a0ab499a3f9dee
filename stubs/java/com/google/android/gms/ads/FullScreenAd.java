/*
 * Stand-in for Google Mobile Ads (not served here): what the interstitial, rewarded and app-open
 * stand-ins share: a one-time full-screen placeholder that calls the dismissed callback when closed;
 * a second show fails with the failed-to-show callback.
 */
package com.google.android.gms.ads;

import adstandin.AdPlaceholder;
import android.app.Activity;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    protected void showPlaceholder(Activity activity, Runnable onClosed) {
        if (shown) {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
            }
            return;
        }
        shown = true;
        // Only dismissal is reported; the real SDK also calls onAdShowedFullScreenContent when the
        // ad appears.
        AdPlaceholder.showFullScreen(activity, () -> {
            onClosed.run();
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
