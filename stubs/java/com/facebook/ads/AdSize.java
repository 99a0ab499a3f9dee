/* Stand-in for Facebook Audience Network (not served here): banner sizes. */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
