/*
 * Shows a single web page inside a fragment hosted by a one-pane activity. Callers build the
 * intent with createBundle and createIntent, or call start, which passes the page path under the
 * "web" extra. onCreate turns that extra and the optional "extra_adweb_id" extra into
 * WebViewFragment arguments. The fragment resolves the final address, configures the WebView and
 * attaches its clients. Back presses from the activity and the title bar both walk the WebView
 * history before finishing the activity.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.mvp.view.base.SinglePageFragmentActivity;
import core.mvp.view.business.clean.TitlebarFragment;
import core.view.titlebar.TitlebarViewCommon;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class WebViewActivity extends SinglePageFragmentActivity {

    private final String className = getClass().getSimpleName();

    private static VSCommonItem pendingItem = null;
    /**
     * The "web" key written here is the one onCreate reads back, so both must stay the same.
     */
    public static Bundle createBundle(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("web", path);
        return bundle;
    }

    public static Intent createIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    public static void start(Context from, String path, VSCommonItem item) {
        Intent intent = WebViewActivity.createIntent(from, WebViewActivity.createBundle(path));
        if (item != null) {
            pendingItem = item;
        }
        from.startActivity(intent);
    }

    private Fragment contentFragment = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_layout);
        Intent intent = getIntent();
        String webPath = intent.getStringExtra("web");
        String adWebIntent = intent.getStringExtra("extra_adweb_id");
        // Reports the launching intent before any fragment work, so push statistics are sent on
        // every creation, including recreation after a configuration change.
        EventReporter.reportPush(this, getIntent());
        // After recreation the FragmentManager has already restored the fragment into the
        // container, so looking it up first keeps a second WebViewFragment from being added on top
        // of it.
        contentFragment = getSupportFragmentManager().findFragmentById(
                R.id.container);
        if (contentFragment == null) {
            // The ad extra is passed along with the normal path, and the fragment gives it
            // precedence when it is non-empty.
            contentFragment = WebViewFragment.newInstance(webPath,
                    adWebIntent);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, contentFragment)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        contentFragment = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Every key event is forwarded to the fragment. This method itself always returns false
        // and does not call the superclass, so the result of onBackKey is not passed back to the
        // system.
        if(contentFragment != null) {
            if (contentFragment instanceof WebViewFragment) {
                ((WebViewFragment)contentFragment).onBackKey(keyCode, event);
            }
        }
        return false ;
    };
    /**
     * Hosts the WebView below a common title bar, keeps the resolved start path across
     * instance-state saves, and ties WebView loading and teardown to the fragment lifecycle.
     */
    public static class WebViewFragment extends TitlebarFragment implements View.OnClickListener {
        private WebView pageView;
        /**
         * This is the resolved start address, not the page currently shown. Later navigation
         * inside the WebView does not update it.
         */
        private String webPath = null;
        private ProgressBar progressBar = null;

        public static WebViewFragment newInstance(String webViewPath,
                                                  String adWebPath) {
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("web", webViewPath);
            // "AdWeb" may be null. setupWebView treats null and "" alike and falls back to "web".
            bundle.putString("AdWeb", adWebPath);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.webview_layout, container, false);
            return rootView;
        }
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The title bar must be set before the getTitlebar() calls below, and the back button
            // must be initialised before its click listener can be attached.
            setTitlebar((TitlebarViewCommon)view.findViewById(R.id.titlebar));
            setupWebView(view, savedInstanceState);
            getTitlebar().setTitle(getString(R.string.webview_title));
            getTitlebar().initBackButton();
            getTitlebar().initMenuButton();
            getTitlebar().backButton.setOnClickListener(this);

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Removes the listener so the button no longer refers to this fragment once its view
            // is gone.
            getTitlebar().backButton.setOnClickListener(null);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("WEBPATH", webPath);
        }

        private void setupWebView(View rootView, Bundle savedInstanceState) {
            // Precedence runs from the saved state, then a non-empty "AdWeb", then "web". For
            // example, with AdWeb "" and web "a/b", the path is "a/b". After a rotation, the saved
            // "WEBPATH" overrides both arguments.
            Bundle bundle = getArguments();
            String adPath = bundle.getString("AdWeb");
            if (!(adPath == null || TextUtils.equals(adPath, ""))) {
                webPath = adPath;
            } else {
                webPath = bundle.getString("web");
            }
            if (savedInstanceState != null) {
                webPath = savedInstanceState.getString("WEBPATH");
            }
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
            pageView = (WebView) rootView.findViewById(R.id.webview);
            WebSettings settings = pageView.getSettings();
            // JavaScript is enabled for page content, while file access is switched off, so pages
            // cannot read local files through file URLs.
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            // When no path resolves, nothing is loaded and no clients are attached, so the
            // progress bar and download handling stay inactive.
            if (webPath != null) {
                if (webPath.startsWith("http")) {
                    pageView.loadUrl(webPath);
                } else {
                    pageView.loadUrl("http://" + webPath);
                }
                pageView.setWebViewClient(new WebClient());
                pageView.setWebChromeClient(new FragmentChromeClient(this));
                pageView.setDownloadListener(new FragmentDownloadListener(this));
            }
        }

        /**
         * Called from FragmentChromeClient on each progress change. The bar is made visible
         * whenever loading reports progress and is hidden once the value equals the bar's max, for
         * example 100 of 100.
         */
        private void updateProgress(int newProgress) {
            if(progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if(progressBar.getProgress() == progressBar.getMax()) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Hands the URL to whichever app handles ACTION_VIEW. startActivity throws
         * ActivityNotFoundException when no app can handle it.
         */
        private void openExternally(String downloadUrl) {
            Uri uri= Uri.parse(downloadUrl);
            Intent intent=new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (pageView != null) {
                // Reloads the page on every resume, including the first one after setupWebView, so
                // returning to the screen refreshes the content.
                pageView.reload();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (pageView != null) {
                // A NullPointerException from stopLoading is caught and only logged, so pausing
                // never crashes the fragment.
                try {
                    pageView.stopLoading();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (pageView != null) {
                // Child views are removed before destroy(), and destroy() must come last because
                // the WebView cannot be used afterwards.
                pageView.removeAllViews();
                pageView.destroy();
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            try {
                Field field = getClass().getDeclaredField("webView");
                field.setAccessible(true);
                WebView webview = (WebView) field.get(this);
                webview.removeAllViews();
                webview.destroy();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The title bar back button goes back one page in the WebView history and finishes
                // the activity only when there is no history left. It does nothing if the WebView
                // was never created.
                case R.id.appgame_detail_back:
                    if (pageView != null) {
                        if (pageView.canGoBack()) {
                            pageView.goBack();
                        } else {
                            getActivity().finish();
                        }
                    }
                    break;
            }
        }

        /**
         * Assumes the WebView has been created. It returns true only when it navigated back. When
         * the Back key finishes the activity, and for every other key, it returns false.
         */
        public boolean onBackKey(int keyCode, android.view.KeyEvent event) {
            if(keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                if (pageView.canGoBack()) {
                    pageView.goBack();
                    return true ;
                } else {
                    getActivity().finish();
                }
            }
            return false ;
        };

        /**
         * Holds the fragment weakly, so the WebView keeping this listener does not keep a
         * destroyed fragment alive. Once the fragment is collected, download requests are dropped.
         */
        static class FragmentDownloadListener implements DownloadListener {
            private WeakReference<WebViewFragment> fragmentRef;
            public FragmentDownloadListener(WebViewFragment fragment) {
                fragmentRef = new WeakReference<WebViewFragment>(fragment);
            }
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                if (fragmentRef.get() != null) {
                    // The download is not handled in the app. The URL is opened externally
                    // whatever its mime type or length.
                    fragmentRef.get().openExternally(url);
                }
            }
        }

        /**
         * Holds the fragment weakly for the same reason as the download listener, and forwards
         * load progress to updateProgress.
         */
        static class FragmentChromeClient extends WebChromeClient {
            private WeakReference<WebViewFragment> fragmentRef;
            public FragmentChromeClient(WebViewFragment fragment) {
                fragmentRef = new WeakReference<WebViewFragment>(fragment);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (fragmentRef.get() != null) {
                    fragmentRef.get().updateProgress(newProgress);
                }
            }
        }

        static class WebClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every clicked link itself rather than
                // handing it to another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so pages with certificate problems are never
                // shown.
                handler.cancel();
            }
        }

    }
}
