/*
 * Initializes the SDK at app start. It checks the arguments, stores the publisher id, makes sure
 * an advertising id and a WebView user agent are cached in AdConfig, starts the OptimizeService if
 * it is not already running, and then reports installed apps when ReportUtils says a report is
 * due. The steps run in a fixed order inside initializeSdk. Every helper is static, so all state
 * lives in the config classes and shared preferences rather than here.
 */
package com.dorlelor.adsdk;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.config.AdConfig;
import com.dorlelor.adsdk.config.PingStartConfig;
import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.report.ReportUtils;
import com.dorlelor.adsdk.service.OptimizeService;
import com.dorlelor.adsdk.utils.AdvertisingIdUtils;
import com.dorlelor.adsdk.utils.RedirectHelper;
import com.dorlelor.adsdk.utils.ServiceUtils;

public class PingStartSDK {
    /**
     * Throws IllegalArgumentException for a null context, or for a null or empty publisherId,
     * before anything is stored, so a bad call leaves the earlier configuration untouched.
     */
    public static void initializeSdk(Context context, String publisherId) {
        if (context == null) {
            throw new IllegalArgumentException("No context specified");
        }

        if (TextUtils.isEmpty(publisherId)) {
            throw new IllegalArgumentException("invalid publisher");
        }

        // The publisher id is stored before the other steps, so the report at the end runs with
        // configuration that already holds the new id.
        savePublisherId(context, publisherId);

        ensureAdvertisingId(context);

        initUserAgent(context);

        startOptimizeService(context);

        // report which apps have been installed
        reportInstalledAppsIfNeeded(context, publisherId);
    }

    /**
     * Asks AdvertisingIdUtils for an id only when none is cached in memory or in preferences. Any
     * exception goes to the default handler, so initialization carries on with the remaining
     * steps.
     */
    private static void ensureAdvertisingId(Context context) {
        try {
            String advertisingId = AdConfig.getAdvertisingId(context);
            if (TextUtils.isEmpty(advertisingId)) {
                AdvertisingIdUtils.prepareAdvertisingId(context);
            }
        } catch (Exception e) {
            ExceptionHandlerFactory.createExceptionHandler().handleException(e);
        }
    }

    private static void initUserAgent(Context context) {
        String userAgent = RedirectHelper.getInstance().getWebViewUserAgent(context);
        AdConfig.setUserAgent(context, userAgent);
    }

    private static void startOptimizeService(Context context) {
        // Checks the running state first, so repeated initializeSdk calls do not start a second
        // copy of the service.
        if (!ServiceUtils.isServiceRunning(context, OptimizeService.class)) {
            ServiceUtils.startCirculatingOptimizeService(context);
        }
    }

    private static void reportInstalledAppsIfNeeded(Context context, String publisherId) {
        if (ReportUtils.needReport(context)) {
            ReportUtils.reportInstalledApps(context, publisherId);
        }
    }

    private static void savePublisherId(Context context, String publisherId) {
        String oldId = PingStartConfig.getPublisherId(context);

        // Writes only when the stored id is empty or different. For example, a stored "0" (the
        // getter's default) and a new "123" cause a write, while a stored "123" and a new "123" do
        // not.
        if (TextUtils.isEmpty(oldId) || !TextUtils.equals(oldId, publisherId)) {
            PingStartConfig.setPublisherId(context, publisherId);
        }
    }
}
