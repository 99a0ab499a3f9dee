/* Stand-in for Google Mobile Ads (not served here): an error, such as a full-screen ad that fails to show. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
