package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.model.BaseNativeAd;

import java.util.Map;

/**
 * A network's native ad, named by class in the mediation config and made by CustomEventFactory.
 */
public interface CustomEventNative {
    void loadNative(Context context, Map<String, String> serverParams, CustomEventNativeListener listener);

    void registerNativeView(View view);

    void unregisterNativeView();

    void reLoad();

    void destroy();

    interface CustomEventNativeListener {
        void onNativeLoaded(BaseNativeAd ad);

        void onNativeFailed(String error);

        void onNativeClicked();
    }
}
