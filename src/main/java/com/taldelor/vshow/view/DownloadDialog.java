/*
 * Helps the user get another app. launchOrPrompt first tries to start that app's launcher
 * activity, and it shows this dialog only if that attempt throws. The download button does one of
 * two things and then dismisses: it opens an app market on the configured package, or it hands the
 * configured URL to the system DownloadManager. The close and dismiss buttons only dismiss.
 */
package com.taldelor.vshow.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.taldelor.vshow.LiveSDK;
import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.ComponentUtils;
import com.taldelor.vshow.util.MarketUtils;

public class DownloadDialog extends TransparentDialog {

    public DownloadDialog(Activity activity) {
        super(activity);
        initViews();
    }

    private void initViews() {
        setContentView(ResourceIds.Layout.ll_dialog_download);
        View closeButton = findViewById(ResourceIds.Id2.closeButton);
        View downloadButton = findViewById(ResourceIds.Id2.downloadButton);
        View dismissButton = findViewById(ResourceIds.Id2.dismissButton);
        //设置下载按钮的点击事件
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null download URL sends the user to the market. Any other URL is queued for
                // download.
                String downloadUrl = LiveSDK.getInstance().getDownloadUrl();
                if (downloadUrl == null) {
                    String market = LiveSDK.getInstance().getMarketPackage();
                    // Here both a null and an empty market package fall back to the fixed default
                    // package.
                    market = TextUtils.isEmpty(market) ? "com.shengliao.vshow" : market;
                    MarketUtils.openMarket(getContext(), market);
                } else {
                    // Failures are only logged, and the dialog still dismisses below. These
                    // include a URL that Uri parsing or DownloadManager.Request rejects, such as
                    // one without an http or https scheme.
                    try {
                        DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse(downloadUrl);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        manager.enqueue(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                DownloadDialog.this.dismiss();
            }
        });
        //设置消失按钮与关闭按钮点击事件一致的点击事件（dismiss）
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadDialog.this.dismiss();
            }
        };
        dismissButton.setOnClickListener(dismissListener);
        closeButton.setOnClickListener(dismissListener);
    }

    /**
     * 尝试直接启动。<br>
     * 如果启动错误（也即没有安装），则直接启动下载弹窗。
     */
    public static void launchOrPrompt(Activity activity) {

        // Any exception from the launcher lookup or from startActivity, including
        // ActivityNotFoundException, lands in the catch and shows the dialog instead.
        try {
            //获取市场包名，并获取市场包名中的入口Activity
            String market = LiveSDK.getInstance().getMarketPackage();
            // Only null falls back to the default here. An empty package name is passed on
            // unchanged.
            if (market == null)
                market = "com.shengliao.vshow";
            String main = ComponentUtils.getLauncherActivity(activity, market);
            Intent intent = Intent.makeMainActivity(new ComponentName(market, main));
            activity.startActivity(intent);
        } catch (Exception e) {
            new DownloadDialog(activity).show();
        }
    }
}
