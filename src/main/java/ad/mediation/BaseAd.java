/*
 * Keeps the shared state of an ad source: placement ids and cache limits from the config, a
 * loading flag with timestamps, a queue of ready views and the view last shown. load filters out
 * overlapping requests before calling the subclass's doLoad. Subclasses fill viewQueue and report
 * through notifyAdLoaded or notifyAdError, which post the listener calls through TaskRunner.
 * getView releases the shown view, takes the next cached one and lets registerView attach the
 * subclass's handling to it.
 */
package ad.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import ad.sdk.api.AdConfig2;
import ad.sdk.api.AdListener;
import ad.sdk.api.AdSource;
import ad.sdk.util.TaskRunner;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告对象抽象
 */
public abstract class BaseAd implements AdSource {
  // 加载广告缓冲值
  protected int adCacheCount = 3;
  // 缓存时间：秒
  protected int adCacheTime = 3 * 60;
  // 用于判断是否正在loading
  protected AtomicBoolean loading = new AtomicBoolean(false);
  // 用于判断上次loading的时间
  protected long loadStartTime;
  // 上一次开始加载或返回成功的时间
  protected long lastLoadTime;
  // 广告缓存队列,如果没有缓存,该队列不需要,可以为空
  protected Queue<View> viewQueue = new ConcurrentLinkedQueue<>();
  // 当前展示的View
  protected View currentView;
  // 广告出现回调
  protected AdListener listener;
  /**
   * Copied from the config as given; the constructor rejects only values with leading or trailing
   * whitespace, so empty or null values pass through.
   */
  protected String publishId,placeId;
  protected int adSize;

  /*
   * @throws IllegalArgumentException
   */
  public BaseAd(AdConfig2 config) {
    if (config == null) {
      throw new IllegalArgumentException("error!  advertiser == null");
    }

    // advid不能含有首尾空格
    if (!TextUtils.isEmpty(config.publishId) && (config.publishId.trim().length() != config.publishId.length())) {
      throw new IllegalArgumentException("publishId error!  publishId=" + config.publishId + ".");
    }

    // soltid不能含有首尾空格
    if (!TextUtils.isEmpty(config.placeId) && (config.placeId.trim().length() != config.placeId.length())) {
      throw new IllegalArgumentException("placeId error!  placeId=" + config.placeId + ".");
    }
    this.publishId = config.publishId;
    this.placeId = config.placeId;
    this.adSize = config.adSize;
    // Non-positive config values keep the defaults, e.g. cacheCount 0 leaves 3 and cacheTime 0
    // leaves 180 seconds.
    if (config.cacheCount > 0) {
      adCacheCount = config.cacheCount;
    }
    if (config.cacheTime > 0) {
      adCacheTime = config.cacheTime;
    }
  }

  /**
   * 加载广告
   */
  @Override
  public void load(Context c, Queue<AdSource> failLoadQueue) {
    if (c == null
        || (adCacheCount <= 0)
        || (adCacheTime <= 0)
        || loading == null) {
      throw new IllegalArgumentException("load() error!  " +
          "c == null || " +
          "mAdCacheCount <= 0 || " +
          "mAdCacheTime <= 0 || " +
          "mLoading == null");
    }
    Log.d("BaseZAd", "load: mLastLoadStart = " + loadStartTime );
    Log.d("BaseZAd", "load: Math.abs(System.currentTimeMillis() - mLastLoadStart) = "
        + Math.abs(System.currentTimeMillis() - loadStartTime));

    // 未在加载中，或上次加载已超过一分钟
    if (((!loading.get()) || (Math.abs(System.currentTimeMillis() - loadStartTime)) >= 60*1000)) {
      lastLoadTime = System.currentTimeMillis();
      loadStartTime = lastLoadTime;
      loading.set(true);

      doLoad(c, failLoadQueue);
    }
  }

  @Override
  public boolean hasCachedAd() {
    return viewQueue != null && viewQueue.size() > 0;
  }

  @Override
  public void setListener(AdListener l) {
    listener = l;
  }


  private void clearQueue() {
    if (viewQueue != null) {
      viewQueue.clear();
    }
  }

  public void releaseView() {
    removeFromParent(currentView);
    currentView = null;
  }

  @Override
  public void destroy() {
    releaseView();
    clearQueue();
    viewQueue = null;
  }

  @Override
  public View getView() {
    View v;
    // With nothing cached, the last shown view is detached from its parent and handed out again;
    // it may be null.
    if (!hasCachedAd()) {
      removeFromParent(currentView);
      v = currentView;
    } else {
      releaseView();
      currentView = viewQueue.poll();
      // 检查时间
      long now = System.currentTimeMillis();
      // The age check runs after the head has been taken, so this call still returns that view;
      // e.g. with 180 seconds, a queue filled 200 seconds ago yields one view and the rest are
      // dropped.
      if ((now - lastLoadTime) > (adCacheTime * 1000)) {
        clearQueue();
      }
      v = registerView();
    }
    return v;
  }

  protected void notifyAdLoaded(final AdSource ad) {
    TaskRunner.getInstance().post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          // lastLoadTime is refreshed only when a listener is set.
          lastLoadTime = System.currentTimeMillis();
          listener.onAdLoaded(ad);
        }
      }
    });
  }

  protected void notifyAdError(final AdSource ad, final String msg, final Queue<AdSource> queue) {
    TaskRunner.getInstance().post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onAdError(ad, msg, queue);
        }
      }
    });
  }

  protected void removeFromParent(View v) {
    if (v != null) {
      ViewGroup parent = (ViewGroup) v.getParent();
      if (parent != null) {
        parent.removeView(v);
      }
    }
  }

  /**
   * 加载广告交由子类实现
   */
  abstract protected void doLoad(Context c, Queue<AdSource> failLoadQueue);

  /**
   * 注册View的事件响应等等
   */
  abstract protected View registerView();

  protected AdSource asAd() {
    return this;
  }
}
