/* Stand-in for Facebook Audience Network (not served here): native ad media cache flags. */
package com.facebook.ads;

public abstract class NativeAdBase {
    public enum MediaCacheFlag {
        ALL
    }
}
