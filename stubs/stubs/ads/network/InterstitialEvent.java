// Stand-in for the ad networks the ad SDK mediates: a network's interstitial custom event. It
// loads one ad from the ad server stand-in; showing it opens a full-screen dialog with the ad's
// cover image (the load context must be an activity), closed by a tap outside or back.
package stubs.ads.network;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorlelor.adsdk.mediation.CustomEventInterstitial;

import java.util.List;
import java.util.Map;

public class InterstitialEvent implements CustomEventInterstitial {
    private Context context;
    private CustomEventInterstitialListener listener;
    private NetworkAd ad;
    private Dialog dialog;

    @Override
    public void loadInterstitial(Context context, Map<String, String> serverParams, CustomEventInterstitialListener listener) {
        this.context = context;
        this.listener = listener;
        NetworkRequest.load(serverParams, 1, new NetworkRequest.Callback() {
            @Override
            public void onAds(List<NetworkAd> ads) {
                ad = ads.get(0);
                if (InterstitialEvent.this.listener != null) {
                    InterstitialEvent.this.listener.onInterstitialLoaded();
                }
            }

            @Override
            public void onError(String error) {
                if (InterstitialEvent.this.listener != null) {
                    InterstitialEvent.this.listener.onInterstitialFailed(error);
                }
            }
        });
    }

    @Override
    public void showInterstitial() {
        if (ad == null) {
            return;
        }
        ImageView image = new ImageView(context);
        image.setContentDescription(ad.getTitle());
        Glide.with(context.getApplicationContext()).load(ad.getCoverImageUrl()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterstitialClicked();
                }
            }
        });
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialDisplayed();
        }
    }

    @Override
    public boolean isAdReady() {
        return ad != null;
    }

    @Override
    public void destroy() {
        listener = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
