/* Stand-in for Flurry analytics (not served here): keeps the settings and key it is given. */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private static boolean logEnabled;
    private static String apiKey;

    private FlurryAgent() {
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * Only stores settings; the real build starts Flurry's analytics sessions.
         */
        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.apiKey = apiKey;
        }
    }
}
