/*
 * Wraps a banner view as an ad source that holds at most one ready ad, in place of BaseAd's queue.
 * banner is the object most recently created by doLoad. pendingBanner with pendingView is a loaded
 * result waiting to be taken, and currentBanner with shownView is what getView last handed out. A
 * success moves the loaded banner into the pending slot and getView moves pending into shown. Each
 * teardown path skips any object still held in another slot, so d() is called only once on a
 * banner object while it is in use.
 */
package ad.mediation;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.smaato.soma.BannerView;
import com.smaato.soma.b_2;
import com.smaato.soma.c_2;
import com.smaato.soma.d_2;
import com.smaato.soma.i;
import com.smaato.soma.l;
import com.smaato.soma.s;
import com.smaato.soma.bannerutilities.a.a_2;

import ad.sdk.api.AdConfig2;
import ad.sdk.api.AdSource;

import java.util.Queue;

/**
 * Smatto广告对象实现
 *
 */
public class SmattoBannerAd extends BaseAd {
  private BannerView banner;
  private View pendingView;
  private View shownView;
  private BannerView pendingBanner;
  private BannerView currentBanner;

  public SmattoBannerAd(AdConfig2 config) {
    super(config);
  }

  @Override
  public void doLoad(final Context context, final Queue<AdSource> queue) {
    if (TextUtils.isEmpty(publishId)
        || TextUtils.isEmpty(placeId)) {
      throw new IllegalArgumentException("param error!");
    }
    Log.d("SmattoBannerAd", "load: mPublishId = " + publishId
        + ", mPlaceId = " + placeId);

    // A previous banner that is neither shown nor cached is torn down before a new one is created.
    if(banner != null){
      if(banner != pendingBanner && banner != currentBanner){
        banner.d();
      }
      banner = null;
    }
    com.smaato.soma.a.b_2.a(3);
    banner = new BannerView(context.getApplicationContext());
    // Auto reload is off, so each new ad comes only from an explicit call to load.
    banner.setAutoReloadEnabled(false);
    // 落地页打开&关闭事件监听
    banner.setBannerStateListener(new i() {
      @Override
      public void a(l landingPageHandler) {
        Log.d("SmattoBannerAd", "onWillOpenLandingPage: ");
        // 直接说明被点击了
        if(listener != null){
          listener.onAdClicked(asAd());
        }
      }

      @Override
      public void b(l landingPageHandler) {
        Log.d("SmattoBannerAd", "onWillCloseLandingPage: ");
      }

    });
    // 广告加载结果监听
    banner.a(new d_2() {
      @Override
      public void a(c_2 downloader, s receivedBanner) {
        if (receivedBanner == null) {
          throw new IllegalArgumentException("error!  banner == null");
        }

        // The loading flag is never cleared in this class, so a new load starts only after the
        // 60-second window in load.
        if(receivedBanner.a() == a_2.ERROR){
          String msg = "getErrorCode = " + receivedBanner.k()
              + ", getErrorMessage = " + receivedBanner.l();
          Log.d("SmattoBannerAd", "fail: mPlaceId = " + placeId + ", msg = " + msg);
          notifyAdError(asAd(), msg, queue);

        }else if(receivedBanner.a() == a_2.SUCCESS){
          Log.d("SmattoBannerAd", "success: mPlaceId = " + placeId);
          // A success replaces any pending view that was not yet taken.
          if(pendingBanner != null && pendingBanner != banner){
            removeFromParent(pendingView);
            pendingBanner.d();
          }
          // pendingView is the wrapper rather than the banner itself, except for adSize 2;
          // hasCachedAd checks only this field.
          pendingView = wrapBanner(context, banner);
          pendingBanner = banner;
          notifyAdLoaded(asAd());
        }
      }

    });
    // Both ids must parse as longs; a non-numeric id throws NumberFormatException here, after the
    // loading flag has been set.
    banner.getAdSettings().a(Long.parseLong(publishId));
    banner.getAdSettings().b(Long.parseLong(placeId));
    banner.getAdSettings().a(toBannerSize(adSize));
    banner.e();
  }

  @Override
  public View getView() {
    View v;
    // Unlike BaseAd.getView, there is no age check here: a pending ad is handed out however long
    // it has waited.
    if (!hasCachedAd()) {
      removeFromParent(shownView);
      v = shownView;
    } else {
      // 释放原view
      releaseView();
      shownView = pendingView;
      currentBanner = pendingBanner;
      pendingView = null;
      pendingBanner = null;
      v = registerView();
    }
    return v;
  }

  @Override
  protected View registerView() {
    // The shown view is detached from any previous parent so the caller can add it to a new
    // container.
    removeFromParent(shownView);
    return shownView;
  }

  @Override
  public boolean hasCachedAd() {
    return pendingView != null;
  }

  @Override
  public void releaseView() {
    removeFromParent(shownView);
    shownView = null;
    // When the shown banner is still the latest one from doLoad, it is left alone here; doLoad or
    // destroy calls d() on it later.
    if(currentBanner != null && currentBanner != banner){
      currentBanner.d();
    }
    currentBanner = null;
  }

  @Override
  public void destroy() {
    releaseView();
    // banner itself is handled just below, so skipping it here avoids calling d() twice on the
    // same object.
    if(pendingBanner != null && pendingBanner != banner){
      pendingBanner.d();
    }
    pendingBanner = null;
    if(banner != null){
      banner.d();
      banner = null;
    }
    removeFromParent(pendingView);
    pendingView = null;
  }

  private View wrapBanner(final Context c, final BannerView v) {
    if (c == null || v == null) {
      throw new NullPointerException("context == null || bannerView == null");
    }

    View wrapper;
    LinearLayout.LayoutParams lp;
    // Sizes 0, 1 and 3 center the banner in a full-width LinearLayout that is 250 dp, 50 dp and 50
    // dp tall, and size 2 returns the banner unwrapped. The density comes from the system
    // resources; at a density of 2.0, 250 dp becomes (int)(500 + 0.5) = 500 px.
    if(adSize == 0){
      // get dp
      float base = Resources.getSystem().getDisplayMetrics().density;
      // gravity
      LinearLayout layout = new LinearLayout(c);
      wrapper = layout;
      layout.setGravity(Gravity.CENTER);
      lp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          (int) (250*base + 0.5f));
      // add child
      layout.addView(v, lp);

    }else if(adSize == 2){
      wrapper = v;

    }else if(adSize == 3){
      // get dp
      float base = Resources.getSystem().getDisplayMetrics().density;
      // gravity
      LinearLayout layout = new LinearLayout(c);
      wrapper = layout;
      layout.setGravity(Gravity.CENTER);
      lp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          (int) (50*base + 0.5f));
      // add child
      layout.addView(v, lp);

    }else if(adSize == 1){
      // get dp
      float base = Resources.getSystem().getDisplayMetrics().density;
      // gravity
      LinearLayout layout = new LinearLayout(c);
      wrapper = layout;
      layout.setGravity(Gravity.CENTER);
      lp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          (int) (50*base + 0.5f));
      // add child
      layout.addView(v, lp);

    }else{
      throw new IllegalArgumentException("ZAdSize error!  mAdSize = " + adSize);
    }
    return wrapper;
  }

  /**
   * Only 0 maps to MEDIUMRECTANGLE; 1 and every other value, including 2 and 3, get DEFAULT.
   */
  private b_2 toBannerSize(final int adSize) {
    if(0 == adSize){
      return b_2.MEDIUMRECTANGLE;
    }else if(1 == adSize){
      return b_2.DEFAULT;
    }else{
      return b_2.DEFAULT;
    }
  }

  @Override
  public String toString() {
    return "SmattoBannerAd";
  }
}
