package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A network's banner, named by class in the mediation config and made by CustomEventFactory.
 */
public interface CustomEventBanner {
    void loadBanner(Context context, Map<String, String> serverParams, CustomEventBannerListener listener);

    void destroy();

    interface CustomEventBannerListener {
        void onBannerLoaded(View view);

        void onBannerFailed(String error);

        void onBannerClicked();
    }
}
