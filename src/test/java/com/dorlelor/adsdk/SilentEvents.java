package com.dorlelor.adsdk;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.mediation.CustomEventBanner;
import com.dorlelor.adsdk.mediation.CustomEventNative;

import java.util.Map;

/**
 * Networks that never answer, for the mediation adapters' timeouts.
 */
public final class SilentEvents {
    private SilentEvents() {
    }

    public static class Banner implements CustomEventBanner {
        @Override
        public void loadBanner(Context context, Map<String, String> serverParams, CustomEventBannerListener listener) {
        }

        @Override
        public void destroy() {
        }
    }

    public static class Native implements CustomEventNative {
        @Override
        public void loadNative(Context context, Map<String, String> serverParams, CustomEventNativeListener listener) {
        }

        @Override
        public void registerNativeView(View view) {
        }

        @Override
        public void unregisterNativeView() {
        }

        @Override
        public void reLoad() {
        }

        @Override
        public void destroy() {
        }
    }
}
