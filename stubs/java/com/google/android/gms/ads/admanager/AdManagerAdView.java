/* Stand-in for Google Mobile Ads (not served here): a banner that shows a plain "Ad" placeholder. */
package com.google.android.gms.ads.admanager;

import adstandin.AdPlaceholder;
import android.content.Context;
import android.widget.TextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
        AdPlaceholder.mark(this);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        // Size is neither checked nor used here; the real view throws if it is unset before
        // loadAd.
        AdPlaceholder.load(adUnitId, () -> adListener.onAdLoaded(),
                () -> adListener.onAdFailedToLoad(new LoadAdError("No ad unit id")));
    }
}
