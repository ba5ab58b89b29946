// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is the banner view. e() loads a banner from the ad network stand-in (see c_2) on a
// background thread, shows its image and tells the ad listeners; a click tells the state
// listener and opens the banner's landing page. d() = destroy.
package com.smaato.soma;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.smaato.soma.bannerutilities.a.a_2;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends l {
    private final AdSettings adSettings = new AdSettings();
    private final List<d_2> adListeners = new ArrayList<>();
    private final c_2 downloader = new c_2();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private i bannerStateListener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    /**
     * This stand-in loads only when e() is called, so there is nothing to switch.
     */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void setBannerStateListener(i listener) {
        bannerStateListener = listener;
    }

    public void a(d_2 listener) {
        adListeners.add(listener);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void e() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final s banner = downloader.download(adSettings);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        if (banner.a() == a_2.SUCCESS) {
                            show(banner);
                        } else if (com.smaato.soma.a.b_2.logs(3)) {
                            Log.d("BannerView", "no banner: " + banner.k() + " " + banner.l());
                        }
                        for (d_2 listener : new ArrayList<>(adListeners)) {
                            listener.a(downloader, banner);
                        }
                    }
                });
            }
        }, "banner-loader").start();
    }

    private void show(final s banner) {
        removeAllViews();
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(banner.image);
        image.setContentDescription(banner.title);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerStateListener != null) {
                    bannerStateListener.a(BannerView.this);
                }
                if (!TextUtils.isEmpty(banner.clickUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.clickUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        });
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void d() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        adListeners.clear();
        removeAllViews();
    }
}
