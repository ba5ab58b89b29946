// Stand-in for the ad networks the ad SDK mediates: a network's custom event for a batch of
// native ads. It loads up to the asked count from the ad server stand-in; a click on a registered
// view opens the ad (see NetworkAd) and is reported.
package stubs.ads.network;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.mediation.CustomEventMultiple;
import com.dorlelor.adsdk.model.BaseNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultipleEvent implements CustomEventMultiple {
    private Map<String, String> serverParams;
    private int adCount;
    private CustomEventMultipleListener listener;

    @Override
    public void loadMultipleAds(Context context, Map<String, String> serverParams, int adCount, CustomEventMultipleListener listener) {
        this.serverParams = serverParams;
        this.adCount = adCount;
        this.listener = listener;
        reLoad();
    }

    @Override
    public void registerAdView(final BaseNativeAd ad, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NetworkAd) ad).click(v.getContext());
                if (listener != null) {
                    listener.onMultipleClicked();
                }
            }
        });
    }

    @Override
    public void unregisterAdView(BaseNativeAd ad, View view) {
        view.setOnClickListener(null);
    }

    @Override
    public void reLoad() {
        NetworkRequest.load(serverParams, adCount, new NetworkRequest.Callback() {
            @Override
            public void onAds(List<NetworkAd> ads) {
                if (listener != null) {
                    listener.onMultipleLoaded(new ArrayList<BaseNativeAd>(ads));
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onMultipleFailed(error);
                }
            }
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
