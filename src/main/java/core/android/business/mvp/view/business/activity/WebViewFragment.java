/*
 * Shows one web page in a WebView, with a titlebar back button and a progress bar. onViewCreated
 * sets up the titlebar, and then setupWebView picks the address from the arguments or the saved
 * state and starts loading it. The chrome and download helpers call back into updateProgress and
 * openUrlExternally. The hosting activity's back key and the titlebar button both step back
 * through the page history, and on the first page they destroy the WebView and finish the
 * activity.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.StringRes;
import core.android.business.mvp.view.business.fragment.BaseFragment;
import core.android.business.view.titlebar.TitlebarViewCommon;

import java.lang.reflect.Field;

public class WebViewFragment extends BaseFragment implements
		OnClickListener {
	private ProgressBar progressBar;
	private String url=null;
	private WebView webView;

	/**
	 * setupWebView uses the "AdWeb" value when it is non-empty, and the "web" value otherwise.
	 */
	public static WebViewFragment newInstance(String paramString1,
			String paramString2) {
		WebViewFragment localWebViewFragment = new WebViewFragment();
		Bundle localBundle = new Bundle();
		localBundle.putString("web", paramString1);
		localBundle.putString("AdWeb", paramString2);
		localWebViewFragment.setArguments(localBundle);
		return localWebViewFragment;
	}

	private void setupWebView(View paramView, Bundle paramBundle) {
		Bundle localBundle = getArguments();
		String str = localBundle.getString("AdWeb");
		if((str!=null) && (!TextUtils.equals(str, "")))
		{
			url = str;
		}else{
			url = localBundle.getString("web");
		}
		if (paramBundle != null)
			url = paramBundle.getString("WEBPATH");
		progressBar = ((ProgressBar) paramView.findViewById(IdRes.progressbar));
		webView = ((WebView) paramView.findViewById(IdRes.webview));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		if (this.url != null) {
			if (this.url.startsWith("http"))
				webView.loadUrl(this.url);
			else
				webView.loadUrl("http://" + this.url);
			webView.setWebViewClient(new WebClient());
			webView.setWebChromeClient(new ProgressChromeClient(this));
			webView.setDownloadListener(new DownloadListenerImpl(this));
		}
	}

	protected void openUrlExternally(String paramString) {
		Uri localUri = Uri.parse(paramString);
		startActivity(new Intent("android.intent.action.VIEW", localUri));
	}

	/**
	 * Shows the bar while loading and hides it again once the progress reaches the bar's maximum.
	 */
	protected void updateProgress(int paramInt) {
		if (progressBar.getVisibility() != View.VISIBLE)
			progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(paramInt);
		if (progressBar.getProgress() == progressBar.getMax())
			progressBar.setVisibility(View.GONE);
	}

	/**
	 * Returns true only when the back key stepped back in history; on the first page it tears down
	 * the WebView, finishes the activity and returns false.
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			if(webView.canGoBack()){
				webView.goBack();//返回上一次浏览界面
				return true;
			}else{
				webView.removeAllViews();
				webView.destroy();
				getActivity().finish();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == IdRes.appgame_detail_back){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				webView.removeAllViews();
				webView.destroy();
				getActivity().finish();			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.webview_layout, container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the listener set in onViewCreated, so the titlebar no longer points at this
		// fragment.
		getTitlebar().backButton.setOnClickListener(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
            Field WebViewField = this.getClass().getDeclaredField("webView");
            WebViewField.setAccessible(true);
            WebView webview = (WebView)WebViewField.get(this);
            webview.removeAllViews();
            webview.destroy();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// webView is null until setupWebView runs from onViewCreated.
		if (webView != null) {
			try {
				webView.stopLoading();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the page, which restarts any load that onPause stopped.
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that setupWebView reads back, so a recreated fragment reopens the
		// same address.
		outState.putString("WEBPATH", url);
	}
	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		// The titlebar is set first because the calls to getTitlebar below depend on it.
		setTitlebar((TitlebarViewCommon)root.findViewById(IdRes.titlebar));
		setupWebView(root,savedInstanceState);
		getTitlebar().setTitle(getString(StringRes.webview_title));
		getTitlebar().initViews();
		getTitlebar().updateViews();
		getTitlebar().backButton.setOnClickListener(this);
	}
}
