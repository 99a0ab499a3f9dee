/* Stand-in for OneSignal push (not served here): keeps the context and app id it is given. */
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private static Context context;
    private static String appId;

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        // Stores only; the real call starts push setup.
        OneSignal.context = context.getApplicationContext();
    }

    public static void setAppId(String appId) {
        OneSignal.appId = appId;
    }
}
