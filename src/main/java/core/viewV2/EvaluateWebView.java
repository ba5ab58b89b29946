/*
 * Hosts a single WebView that shows an item's evaluation page. initView inflates the layout and
 * enables JavaScript, DOM storage, file access and script-opened windows, and bind loads the
 * item's evaluate_url.
 */
package core.viewV2;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;

public class EvaluateWebView extends FrameLayout implements BindableView{
    private WebView webView;

    public EvaluateWebView(Context context) {
        super(context);
        initView(context);
    }

    public EvaluateWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public static EvaluateWebView create(Context context, View.OnClickListener listener){
        EvaluateWebView evaluateWebView = new EvaluateWebView(context);
        return evaluateWebView;
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.evaluate_webview_layout, this);
        webView = (WebView) findViewById(R.id.eva_webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebClient());
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public void bind(Object object) {
        VSCommonItem item = (VSCommonItem) object;
        // A null item or URL leaves whatever page is already loaded.
        if (item == null || item.evaluate_url == null) {
            return;
        }
        if(item.evaluate_url.startsWith("http")) {
            webView.loadUrl(item.evaluate_url);
        }else {
            webView.loadUrl("http://" + item.evaluate_url);
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object object) {

    }

    static class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled instead of continued.
            handler.cancel();
        }
    }
}
