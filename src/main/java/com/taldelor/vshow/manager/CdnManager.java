/*
 * Rewrites a web or RTMP URL so that it targets a resolved IP address, while the original host
 * moves into the path or the query. Resolved IPs live in a host-to-IP map that an HTTP lookup
 * fills. getCdnUrl answers at once from the map when it has an entry; otherwise it starts a lookup
 * and answers from that lookup's callback. A repeating Handler task re-resolves every host already
 * in the map once a minute. The Handler binds to the Looper of the thread that first loads this
 * class, so that thread needs one.
 */
package com.taldelor.vshow.manager;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

public class CdnManager {
	interface HostCallback {
		void onResult(String originHost, String ip);
	}

	public interface CdnCallback {
		void onResult(String newUrl);
	}

	private static CdnManager instance = new CdnManager();

	public static CdnManager getInstance() {
		return instance;
	}

	private final Map<String, String> hostIps = new HashMap<>();

	private final AsyncHttpClient httpClient = new AsyncHttpClient();

	private final Handler handler;

	private CdnManager() {
		// 2 * 1000 ms gives a two-second connect timeout for each lookup.
		httpClient.setConnectTimeout(2 * 1000);
		this.handler = new Handler();
		// Re-resolve all known hosts once a minute
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshHosts();
				// Posting itself again from inside run makes the refresh repeat every 60 seconds.
				handler.postDelayed(this, 60 * 1000);
			}
		}, 60 * 1000);
	}

	public void getCdnUrl(final String url, final CdnCallback callback) {
		if (TextUtils.isEmpty(url)) {
			// A null or empty url throws instead of calling back.
			throw new IllegalArgumentException("url cannot be empty");
		}
		final Uri uri = Uri.parse(url);
		final String hostIp = hostIps.get(uri.getHost());
		// Only a successful lookup writes the map, so a host whose lookup failed, or that resolved
		// to an empty body, is looked up again on every call.
		if (!TextUtils.isEmpty(hostIp)) {
			if (callback != null) {
				final String cdnUrl = buildCdnUrl(uri, hostIp);
				Logger.t("CDN").d("cdn url: %s", cdnUrl);
				callback.onResult(cdnUrl);
			}
		} else {
			fetchHostIp(uri.getHost(), new HostCallback() {
				@Override
				public void onResult(String originHost, String ip) {
					if (callback != null) {
						// ip is null when the lookup failed; buildCdnUrl then returns the original
						// URL, so the callback still gets a URL.
						final String cdnUrl = buildCdnUrl(uri, ip);
						Logger.t("CDN").d("cdn url: %s", cdnUrl);
						callback.onResult(cdnUrl);
					}
				}
			});
		}
	}

	private String buildCdnUrl(final Uri uri, final String hostIp) {
		String newUrl;
		if (TextUtils.isEmpty(hostIp)) {
			newUrl = uri.toString();
		} else {
			final String scheme = uri.getScheme().toLowerCase();
			switch (scheme) {
			case "http":
			case "https":
				newUrl = String.format("%s://%s/%s%s?wsiphost=ipdb&%s", scheme, hostIp, uri.getHost(), uri.getPath(),
						uri.getQuery());
				break;
			case "rtmp":
			case "rtmps":
				newUrl = String.format("%s://%s%s?wsiphost=ipdb&wsHost=%s&%s", scheme, hostIp, uri.getPath(),
						uri.getHost(), uri.getQuery());
				break;
			default:
				newUrl = uri.toString();
				break;
			}
		}
		return newUrl;
	}

	private void refreshHosts() {
		// The null callback means a refresh only updates the map.
		for (final String host : hostIps.keySet()) {
			fetchHostIp(host, null);
		}
	}

	private void fetchHostIp(final String host, final HostCallback callback) {
		if (TextUtils.isEmpty(host)) {
			return;
		}
		// These headers carry the host to resolve with the GET below.
		httpClient.addHeader("WS_URL", host + "/");
		httpClient.addHeader("WS_RETIP_NUM", "1");
		httpClient.addHeader("WS_URL_TYPE", "1");
		httpClient.get("http://sdkoptedge.chinanetcenter.com", new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (callback != null) {
					callback.onResult(host, null);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// CR and LF are stripped so the response body becomes the IP string; a successful
				// refresh overwrites the earlier value.
				final String hostIp = responseString.replace("\n", "").replace("\r", "");
				hostIps.put(host, hostIp);
				if (callback != null) {
					callback.onResult(host, hostIp);
				}
			}
		});
	}
}
