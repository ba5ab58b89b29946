/*
 * Shows a prompt whose download button either opens an app store page or queues a direct download,
 * using the URL and store package held by LiveSDK. Every other tap target, including the
 * background container, just closes the screen, and the download button also finishes the activity
 * after either path.
 */
package com.taldelor.vshow;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.taldelor.vshow.util.MarketUtils;

public class DownloadAppActivity extends Activity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ll_activity_download);
		View closeButton = findViewById(R.id.closeButton);
		View downloadButton = findViewById(R.id.downloadButton);
		View dismiss = findViewById(R.id.dismissButton);
		View container = findViewById(R.id.viewContainer);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String downloadUrl = LiveSDK.getInstance().getDownloadUrl();
				// Only a null URL falls back to the store; an unset or empty store package is
				// replaced by a fixed default package name.
				if (downloadUrl == null) {
					String market = LiveSDK.getInstance().getMarketPackage();
					if (TextUtils.isEmpty(market)) {
						market = "com.shengliao.vshow";
					}
					MarketUtils.openMarket(DownloadAppActivity.this, market);
				} else {
					// A URL that is not http or https makes the DownloadManager.Request
					// constructor throw, and the catch only logs it, so the screen still closes
					// with nothing queued.
					try {
						DownloadManager downloadManager = (DownloadManager) getSystemService
								(DOWNLOAD_SERVICE);
						Uri uri = Uri.parse(downloadUrl);
						DownloadManager.Request request = new DownloadManager.Request(uri);
						downloadManager.enqueue(request);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
			}
		});
		View.OnClickListener dismissClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		container.setOnClickListener(dismissClickListener);
		dismiss.setOnClickListener(dismissClickListener);
		closeButton.setOnClickListener(dismissClickListener);
	}
}
