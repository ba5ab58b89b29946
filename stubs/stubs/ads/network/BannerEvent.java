// Stand-in for the ad networks the ad SDK mediates: a network's banner custom event. It loads one
// ad from the ad server stand-in and shows its cover image, titled, as the banner.
package stubs.ads.network;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorlelor.adsdk.mediation.CustomEventBanner;

import java.util.List;
import java.util.Map;

public class BannerEvent implements CustomEventBanner {
    private CustomEventBannerListener listener;

    @Override
    public void loadBanner(final Context context, Map<String, String> serverParams, CustomEventBannerListener listener) {
        this.listener = listener;
        NetworkRequest.load(serverParams, 1, new NetworkRequest.Callback() {
            @Override
            public void onAds(List<NetworkAd> ads) {
                if (BannerEvent.this.listener == null) {
                    return;
                }
                NetworkAd ad = ads.get(0);
                ImageView banner = new ImageView(context);
                banner.setContentDescription(ad.getTitle());
                Glide.with(context.getApplicationContext()).load(ad.getCoverImageUrl()).into(banner);
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BannerEvent.this.listener != null) {
                            BannerEvent.this.listener.onBannerClicked();
                        }
                    }
                });
                BannerEvent.this.listener.onBannerLoaded(banner);
            }

            @Override
            public void onError(String error) {
                if (BannerEvent.this.listener != null) {
                    BannerEvent.this.listener.onBannerFailed(error);
                }
            }
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
