// Stand-in for the ad networks the ad SDK mediates: a network's native ad custom event. It loads
// one ad of its placement from the ad server stand-in; a click on the registered view opens the
// ad (see NetworkAd) and is reported.
package stubs.ads.network;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.mediation.CustomEventNative;

import java.util.List;
import java.util.Map;

public class NativeEvent implements CustomEventNative {
    private Map<String, String> serverParams;
    private CustomEventNativeListener listener;
    private View registeredView;
    private NetworkAd ad;

    @Override
    public void loadNative(Context context, Map<String, String> serverParams, CustomEventNativeListener listener) {
        this.serverParams = serverParams;
        this.listener = listener;
        reLoad();
    }

    @Override
    public void registerNativeView(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null) {
                    ad.click(v.getContext());
                }
                if (listener != null) {
                    listener.onNativeClicked();
                }
            }
        });
    }

    @Override
    public void unregisterNativeView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    @Override
    public void reLoad() {
        NetworkRequest.load(serverParams, 1, new NetworkRequest.Callback() {
            @Override
            public void onAds(List<NetworkAd> ads) {
                ad = ads.get(0);
                if (listener != null) {
                    listener.onNativeLoaded(ad);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onNativeFailed(error);
                }
            }
        });
    }

    @Override
    public void destroy() {
        unregisterNativeView();
        listener = null;
    }
}
