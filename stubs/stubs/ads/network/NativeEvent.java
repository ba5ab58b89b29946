// Stand-in for the ad networks the ad SDK mediates: a network's native ad custom event. It loads
// one ad of its placement from the ad server stand-in; the registered view reports clicks.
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
                if (listener != null) {
                    listener.onNativeLoaded(ads.get(0));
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
