/*
 * Loads a batch of native ads through a multiple-ad loader, turns each one into a view chosen by
 * adSize and queues the views in BaseAd's cache. doLoad builds a fresh loader for each request,
 * with adCacheCount as the batch size. The loader's listener clears the loading flag, fills
 * viewQueue and forwards results through notifyAdLoaded or notifyAdError, while clicks go straight
 * to the listener. Each view carries its ad object under R.id.tag_info, which registerView and
 * releaseView read back to register or unregister the view with the current loader.
 */
package ad.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.mediation.PingStartMultiple;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.vshare.market.R;

import ad.sdk.api.AdConfig2;
import ad.sdk.api.AdSource;
import ad.sdk.view.CompactAdView;
import ad.sdk.view.DescAdView;
import ad.sdk.view.FullAdView;

import java.util.List;
import java.util.Queue;

public class PingStarMultiAd extends BaseAd {
  private PingStartMultiple nativeLoader = null;

  public PingStarMultiAd(AdConfig2 config) {
    super(config);
  }

  @Override
  public void doLoad(final Context context, final Queue<AdSource> queue) {
    // The ids are checked only here, not in the constructor, so an empty id fails at the first
    // load, after load has already set the loading flag and timestamps.
    if (TextUtils.isEmpty(publishId)
        || TextUtils.isEmpty(placeId)) {
      throw new IllegalArgumentException("loadAd() error!  param error!");
    }
    Log.d("PingStarMultiAd", "load: mPublishId = " + publishId
        + ", mSoltId = " + placeId);
    // The previous loader is destroyed before a new one is built, since releaseView only
    // unregisters views through the current loader.
    if (nativeLoader != null) {
      nativeLoader.destroy();
    }
    nativeLoader = new PingStartMultiple(context, publishId, placeId, adCacheCount);
    nativeLoader.setListener(new MultipleListener() {
      @Override
      public void onAdLoaded(List<BaseNativeAd> list) {
        Log.d("PingStarMultiAd", "onAdLoaded: mSoltId = " + placeId
            + ", list.size() = " + list.size());
        // The loading flag is cleared on every callback path, including clicks, so load can start
        // again.
        loading.set(false);
        View view;
        for (BaseNativeAd ad : list) {
          view = createAdView(context, ad);
          // viewQueue is null after destroy, and null views (adSize 0 ads without a cover image)
          // are skipped, so a batch of 3 may add fewer than 3 views.
          if (viewQueue != null && view != null) {
            viewQueue.add(view);
          }
        }

        // This is called even when no view was added, so the listener may see a loaded ad while
        // hasCachedAd is false.
        notifyAdLoaded(asAd());
      }

      @Override
      public void onAdError(String s) {
        Log.d("PingStarMultiAd", "onAdError: mSoltId = " + placeId + ", " + s);
        loading.set(false);
        notifyAdError(asAd(), s, queue);
      }

      @Override
      public void onAdClicked() {
        Log.d("PingStarMultiAd", "onAdClicked: mSoltId = " + placeId);
        loading.set(false);
        if (listener != null) {
          listener.onAdClicked(asAd());
        }
      }
    });
    nativeLoader.loadAd();
  }


  @Override
  public void releaseView() {
    if (currentView != null) {
      // The tag set in createAdView holds the ad object; views without it are released without
      // being unregistered.
      BaseNativeAd nativeAd = (BaseNativeAd) currentView.getTag(R.id.tag_info);
      if (nativeLoader != null && nativeAd != null) {
        nativeLoader.unregisterNativeView(nativeAd, currentView);
      }
    }
    super.releaseView();
  }

  @Override
  public void destroy() {
    if (nativeLoader != null) {
      nativeLoader.destroy();
      nativeLoader = null;
    }
    super.destroy();
  }

  @Override
  public View registerView() {
    if (currentView != null) {
      BaseNativeAd nativeAd = (BaseNativeAd) currentView.getTag(R.id.tag_info);
      if (nativeLoader != null && nativeAd != null) {
        nativeLoader.registerNativeView(nativeAd, currentView);
      }
    }
    return currentView;
  }

  private View createAdView(final Context c, final BaseNativeAd nativeAd) {
    if (c == null) {
      throw new NullPointerException("context == null");
    }

    View view;
    // adSize 0 gives a bare image that Glide fills asynchronously from the cover URL, 1 and 3 bind
    // icon, title and description, and 2 binds icon and title only. Any other value throws inside
    // the loader callback, which ends the loop over the rest of the batch.
    if(adSize == 0){
      if(TextUtils.isEmpty(nativeAd.getCoverImageUrl())){
        view = null;
      }else{
        ImageView imageView = new ImageView(c);
        view = imageView;
        // The application context is used, so the image request is not tied to the context passed
        // in.
        Glide.with(c.getApplicationContext())
            .load(nativeAd.getCoverImageUrl())
            .into(imageView);
        // 赋值
        imageView.setTag(R.id.tag_info, nativeAd);
      }
    }else if(adSize == 1){
      FullAdView fullView = new FullAdView(c);
      view = fullView;
      fullView.bind(c, nativeAd.getIconUrl(), nativeAd.getTitle(), nativeAd.getDescription());
      // 赋值
      fullView.setTag(R.id.tag_info, nativeAd);
    }else if(adSize == 2){
      CompactAdView cmptView = new CompactAdView(c);
      view = cmptView;
      cmptView.bind(c, nativeAd.getIconUrl(),nativeAd.getTitle());
      // 赋值
      cmptView.setTag(R.id.tag_info, nativeAd);
    }else if(adSize == 3){
      DescAdView descView = new DescAdView(c);
      view = descView;
      descView.bind(c, nativeAd.getIconUrl(), nativeAd.getTitle(), nativeAd.getDescription());
      // 赋值
      descView.setTag(R.id.tag_info, nativeAd);
    }else{
      throw new IllegalArgumentException("ZAdSize error!  mAdSize = " + adSize);
    }
    return view;
  }

  @Override
  public String toString() {
    return "PingStarMultiAd";
  }
}
