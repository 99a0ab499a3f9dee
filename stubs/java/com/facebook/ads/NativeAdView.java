/* Stand-in for Facebook Audience Network (not served here): renders a native ad as a plain "Ad" placeholder. */
package com.facebook.ads;

import adstandin.AdPlaceholder;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {
    public static View render(Context context, NativeAd nativeAd) {
        // Ignores nativeAd, whose content the real view shows.
        TextView view = new TextView(context);
        AdPlaceholder.mark(view);
        return view;
    }
}
