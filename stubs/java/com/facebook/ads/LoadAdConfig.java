/*
 * Stand-in for Facebook Audience Network (not served here): the load configuration that each
 * ad's buildLoadAdConfig() builder makes, holding the listener.
 */
package com.facebook.ads;

public class LoadAdConfig<L extends AdListener> {
    final L listener;

    LoadAdConfig(L listener) {
        this.listener = listener;
    }

    public static class Builder<L extends AdListener> {
        private L listener;

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Flag ignored here; the real builder chooses which media to precache.
         */
        public Builder<L> withMediaCacheFlag(NativeAdBase.MediaCacheFlag flag) {
            return this;
        }

        public LoadAdConfig<L> build() {
            return new LoadAdConfig<>(listener);
        }
    }
}
