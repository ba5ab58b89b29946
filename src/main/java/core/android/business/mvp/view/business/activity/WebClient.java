/*
 * Returns false for every URL, so the WebView loads each navigated link itself.
 */
package core.android.business.mvp.view.business.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebClient extends WebViewClient {
	WebClient() {
	}

	public boolean shouldOverrideUrlLoading(WebView paramWebView,
			String paramString) {
		return false;
	}
}
