package com.dorlelor.adsdk.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The hidden WebView that follows an ad's click redirects and gives the user agent.
 */
public class AdWebView extends WebView {
    public AdWebView(Context context) throws PackageManager.NameNotFoundException {
        super(context.getApplicationContext());
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
