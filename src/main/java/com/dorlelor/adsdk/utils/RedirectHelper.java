/*
 * Follows an ad URL through its redirect chain in a reused AdWebView until MarketUrlUtils
 * recognises a market URL, then reports one outcome through RedirectListener: market URL found,
 * load error or timeout. A process-wide singleton owns the WebView, its client, a Handler for the
 * timeout and the state of the current run. startRedirect resets state, loads the URL and may
 * schedule RedirectTimeoutTask. Each WebView callback and the timeout task check redirectDone and
 * isRedirectInvalid first, and resetState clears url, so after one outcome the later events of
 * that run return without calling the listener. releaseRes destroys the WebView, and the next call
 * builds a new one.
 */
package com.dorlelor.adsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;
import com.dorlelor.adsdk.view.AdWebView;

import java.lang.ref.WeakReference;

public class RedirectHelper {

    private static final String LOG_TAG = LogUtils.makeLogTag(RedirectHelper.class);

    /**
     * 直接重定向到Google Play Tag
     */
    public static final int NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_IS_GOOGLE = 0;
    /**
     * 加载失败的Tag
     */
    public static final int NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_ERROR = 1;
    /**
     * 已重定向，但超时没有跳转到Google Play的Tag
     */
    public static final int NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_TIMEOUT = 2;

    /**
     * 完全不计算超时情况
     */
    public static final int NBT_ADS_SDK_REDIRECT_CALLBACK_TIMEOUT_WITHOUT = -1;
    /**
     * One shared instance means one redirect at a time: a new startRedirect cancels the running
     * one, and the old listener never receives a callback.
     */
    private static RedirectHelper instance;
    private AdWebView webView;
    private WebViewClient webViewClient;
    private Handler handler;
    private String url;
    private Context appContext;
    private RedirectListener listener;
    private boolean redirectDone;
    /**
     * Used only to log how long a run took.
     */
    private long startTime;

    private RedirectHelper() {
    }

    public static synchronized RedirectHelper getInstance() {
        if (instance == null) {
            instance = new RedirectHelper();
        }

        return instance;
    }

    /**
     * 先初始化WebView以获取UA参数
     */
    public String getWebViewUserAgent(Context context) {
        // Creating the WebView here also installs the redirect client and clears its cache and
        // history; the result is null when AdWebView construction fails.
        AdWebView view = prepareWebView(context);
        String ua = view == null ? null : view.getSettings().getUserAgentString();
        return ua;
    }

    /**
     * 初始化WebView以及处理URL重定向的Callback
     */
    private AdWebView prepareWebView(Context context) {
        // If AdWebView construction throws, webView stays null and null is returned.
        if (webView == null) {
            try {
                webView = new AdWebView(context);
            } catch (PackageManager.NameNotFoundException e) {
                ExceptionHandlerFactory.createExceptionHandler().handleException(e);
            }
        }
        if (webView == null) {
            return null;
        }

        // Reinstalled and cleared on every call, so each run starts without history or cached
        // pages from the previous one.
        webView.setWebViewClient(getWebViewClient());
        webView.clearCache(true);
        webView.clearHistory();
        return webView;
    }

    private WebViewClient getWebViewClient() {
        if (webViewClient == null) {
            // getInstance() is this same singleton; the client holds it only weakly.
            webViewClient = new RedirectWebViewClient(getInstance());
        }
        return webViewClient;
    }

    private Handler getHandler() {
        if (handler == null) {
            // new Handler() binds to the Looper of the first calling thread; that thread must have
            // one, and timeouts run on it.
            handler = new Handler();
        }

        return handler;
    }

    /**
     * 启动重定向
     *
     * @param timeout  超时时间milliseconds
     */
    public void startRedirect(final Context context, final String url, final RedirectListener listener, long timeout) {
        // Null context or empty url returns silently; the listener is not called.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        // Stops any previous load and removes its pending timeout before the new state is set.
        resetState();

        appContext = context.getApplicationContext();
        this.url = url;
        this.listener = listener;

        startTime = TimeUtils.getCurrentTimeInLong();
        AdWebView view = prepareWebView(context);
        // WebView creation failed: the listener gets the error tag at once, on the calling thread,
        // with a null url.
        if (view == null) {
            resetState();
            if (listener != null) {
                listener.doCallBack(NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_ERROR, null);
            }
            return;
        }
        view.loadUrl(url);

        // -1 disables the timeout; for example 5000 runs RedirectTimeoutTask after five seconds
        // unless resetState removes it first.
        if (timeout != NBT_ADS_SDK_REDIRECT_CALLBACK_TIMEOUT_WITHOUT) {
            getHandler().postDelayed(new RedirectTimeoutTask(), timeout);
        }
    }

    /**
     * 重置状态
     * 设置已重定向状态为未重定向
     * 置空URL,置空context
     */
    private void resetState() {
        if (webView != null) {
            webView.stopLoading();
        }

        if (handler != null) {
            // Null removes every pending timeout posted on this handler.
            handler.removeCallbacksAndMessages(null);
        }

        // With url cleared, isRedirectInvalid turns true and blocks the callbacks that follow.
        // redirectDone goes back to false here, so that guard rests on url. listener and webView
        // are kept.
        url = null;
        redirectDone = false;
        appContext = null;
        startTime = 0;
    }

    private boolean isRedirectInvalid() {
        // True between runs, after releaseRes, or whenever the listener is null.
        return TextUtils.isEmpty(url) || appContext == null || listener == null;
    }

    /**
     * 释放webview资源
     */
    public void releaseRes() {
        // removeAllViews precedes destroy; nulling the fields makes the next prepareWebView build
        // a new AdWebView.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        webView = null;
        webViewClient = null;
        handler = null;
        url = null;
        appContext = null;
        listener = null;
    }

    private static class RedirectWebViewClient extends WebViewClient {
        WeakReference<RedirectHelper> helperRef;

        public RedirectWebViewClient(RedirectHelper helper) {
            helperRef = new WeakReference<RedirectHelper>(helper);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            RedirectHelper helper = helperRef.get();
            // Ends the run quietly after an outcome, a reset, a release or garbage collection of
            // the helper.
            if (helper == null || helper.isRedirectInvalid() || helper.redirectDone) {
                LogUtils.d(LOG_TAG, "redirect has release");
                return;
            }

            LogUtils.d(LOG_TAG, "onPageStarted url is :" + url);

            // A market URL is reported as soon as its load starts, before any content arrives.
            if (MarketUrlUtils.isMarketUrl(url)) {
                helper.redirectDone = true;
                LogUtils.d(LOG_TAG,
                        "redirect to market url use time" + TimeUtils.getTimeIntervalToNow(helper.startTime));
                helper
                        .resetState();
                // Reset happens before the callback, so a listener that calls startRedirect from
                // inside doCallBack keeps its new state.
                helper.listener.doCallBack(NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_IS_GOOGLE, url);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            RedirectHelper helper = helperRef.get();
            if (helper == null || helper.isRedirectInvalid() || helper.redirectDone) {
                LogUtils.d(LOG_TAG, "redirect has release");
                return true;
            }

            LogUtils.d(LOG_TAG, "shouldOverrideUrlLoading url is :" + url);

            // Non-market urls are loaded by hand to follow the chain; market urls are not loaded
            // and are reported here directly.
            if (view != null && !MarketUrlUtils.isMarketUrl(url)) {
                view.loadUrl(url);
            } else if (MarketUrlUtils.isMarketUrl(url)) {
                helper.redirectDone = true;
                helper.resetState();
                helper.listener.doCallBack(NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_IS_GOOGLE, url);
            }
            // Always true: the WebView never loads the URL by itself, because it is loaded above,
            // reported, or dropped when view is null.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            RedirectHelper helper = helperRef.get();
            if (helper == null || helper.isRedirectInvalid() || helper.redirectDone) {
                return;
            }

            // Any reported load error ends the run with the error tag and a null url.
            helper.redirectDone = true;
            LogUtils.d(LOG_TAG,
                    "redirect onReceivedError use time "
                            + TimeUtils.getTimeIntervalToNow(helper.startTime));
            helper.resetState();
            helper.listener.doCallBack(NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_ERROR, null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            RedirectHelper helper = helperRef.get();
            if (helper == null || helper.isRedirectInvalid() || helper.redirectDone) {
                return;
            }

            LogUtils.d(LOG_TAG, "onPageFinished url is :" + url);

            // Also checked when a page finishes; whichever callback meets the market URL first
            // reports it, and the others hit the guard.
            if (MarketUrlUtils.isMarketUrl(url)) {
                helper.redirectDone = true;
                LogUtils.d(LOG_TAG,
                        "redirect to market url use time"
                                + TimeUtils.getTimeIntervalToNow(helper.startTime));
                helper.resetState();
                helper.listener.doCallBack(NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_IS_GOOGLE, url);
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * Holds no reference and reads the singleton when it runs, so it sees whichever run is
     * current.
     */
    private static class RedirectTimeoutTask implements Runnable {
        @Override
        public void run() {
            // Normally resetState has already removed this task; the guard covers a run that ended
            // another way.
            if (getInstance().isRedirectInvalid() || getInstance().redirectDone) {
                LogUtils.d(LOG_TAG, "timeout  has release");
                return;
            }

            // After the reset clears url, the WebView callbacks that are still arriving are
            // ignored, and the listener receives the timeout tag with a null url.
            getInstance().redirectDone = true;
            getInstance().resetState();
            LogUtils.d(LOG_TAG, "redirect by timeout  ");
            getInstance().listener.doCallBack(NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_TIMEOUT, null);

        }
    }

    /**
     * 重定向状态的Callback
     * 1,重定向到google play 2,加载失败 3,重定向超时
     */
    public interface RedirectListener {
        /**
         * 最终重定向的URL,或通过tag区分重定向的状态
         *
         * @param tag {@link #NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_IS_GOOGLE},
         *            {@link #NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_ERROR},
         *            {@link #NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_TIMEOUT}
         * @param url 重定向的目标URL, 仅 {@link #NBT_ADS_SDK_REDIRECT_CALLBACK_TAG_IS_GOOGLE} 时存在URL
         */
        void doCallBack(int tag, String url);
    }
}
