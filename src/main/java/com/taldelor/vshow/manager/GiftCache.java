/*
 * Keeps the gift list from GetGiftsReq in memory and hands out copies of it. fetchGifts answers
 * from memory first and requests the list again when forced or when nothing is stored yet. Results
 * and errors are posted to a main-looper Handler, so callbacks run on the main thread.
 * refreshGifts forces a fetch, preloads gift images on success and retries every second on
 * failure. Before the first successful fetch, findGiftById returns null and preloadImages does
 * nothing.
 */
package com.taldelor.vshow.manager;

import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.taldelor.vshow.entity.Gift;
import com.taldelor.vshow.web.ObjectResponseHandler;
import com.taldelor.vshow.web.impl.GetGiftsReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Front-end cache for gift
 */
public class GiftCache {
  private static GiftCache instance = new GiftCache();

  public static GiftCache getInstance() {
    return GiftCache.instance;
  }

  private List<Gift> gifts;
  private Handler handler;

  private GiftCache() {
    this.handler = new Handler(Looper.getMainLooper());
  }

  public void refreshGifts() {
    Logger.d((Object) "getting gift list...");
    fetchGifts(new GiftListCallback() {
      @Override
      public void onSuccess(List<Gift> gifts) {
        // preloadImages reads the stored list rather than the one passed here; a forced fetch with
        // a cached list calls this twice, so preloading runs twice.
        preloadImages();
      }

      @Override
      public void onError(int errCode, String msg) {
        Logger.e("get gift list failed %d %s.", errCode, msg);
        // The retry repeats every 1000 ms for as long as the request keeps failing.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            refreshGifts();
          }
        }, 1000L);
      }
    }, true);
  }

  public interface GiftListCallback {
    void onSuccess(List<Gift> gifts);

    void onError(int errCode, String msg);
  }

  public void fetchGifts(final GiftListCallback callback, boolean forceRefresh) {
    if (gifts != null) {
      // With forceRefresh set, the callback gets the cached copy now and the fresh list later, so
      // it is called twice.
      deliverGifts(new ArrayList<>(gifts), callback);
      if (!forceRefresh) {
        return;
      }
    }
    new GetGiftsReq().execute(new ObjectResponseHandler<List<Gift>>() {
      @Override
      public void onFailure(int errCode, String msg) {
        deliverError(errCode, msg, callback);
      }

      @Override
      public void onResult(List<Gift> result) {
        // The cache keeps its own copy, so a callback that changes the list it receives does not
        // change the cache.
        gifts = new ArrayList<>(result);
        deliverGifts(result, callback);
      }
    });
  }

  public Gift findGiftById(int giftId) {
    if (gifts != null) {
      for (Gift gift : gifts) {
        // This is a linear search: the first gift with a matching id wins, and it returns null
        // when there is no match or no list.
        if (gift.giftId == giftId) {
          return gift;
        }
      }
    }
    return null;
  }

  public void preloadImages() {
    // loadImage needs an initialised ImageLoader, so without one the preload is skipped.
    if (ImageLoader.getInstance().isInited() && gifts != null) {
      for (Gift gift : gifts) {
        // Without a listener the call only warms the loader's caches.
        ImageLoader.getInstance().loadImage(gift.avatar, (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
      }
    }
  }

  private void deliverGifts(final List<Gift> gifts, final GiftListCallback callback) {
    if (callback != null) {
      // Posting even from the main thread means the callback always runs later and never inside
      // fetchGifts itself.
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.onSuccess(gifts);
        }
      });
    }
  }

  private void deliverError(final int status, final String errorMsg, final GiftListCallback callback) {
    if (callback != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.onError(status, errorMsg);
        }
      });
    }
  }
}
