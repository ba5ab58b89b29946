/*
 * Connects the pull-to-refresh layout's gestures to a DataLoader. A pull-down refresh asks the
 * loader for the first page, and reaching the content end asks it for the next page. The loader's
 * hasMore flag decides whether load-more may start, while two local flags turn refresh and
 * load-more on or off independently of it. A Handler loop can re-request the first page on a fixed
 * interval. Detaching from the window cancels the loader's request and stops that loop.
 */
package com.taldelor.vshow.view.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.taldelor.vshow.view.pulltorefresh.ultra_ptr.PullToRefreshImpl;

/**
 * @desc: 封装二次刷新的View
 */

public class CommonPullToRefresh extends PullToRefreshImpl {

  private boolean refreshEnabled =  true;
  private boolean loadMoreEnabled =  true;
  private DataLoader<?> dataLoader;
  private Handler handler;

  public CommonPullToRefresh(Context context) {
    super(context);
  }

  public CommonPullToRefresh(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CommonPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * 绑定dataLoader
   */
  public <T> void setDataLoader(DataLoader<T> dataLoader) {
    this.dataLoader = dataLoader;
  }

  @Override
  public void onRefreshBegin() {
    super.onRefreshBegin();
    if (dataLoader != null) {
      // true shows loading because the user started this refresh; the periodic loop passes false
      // instead.
      dataLoader.refresh(true);
    }
  }

  @Override
  public void onLoadMoreBegin() {
    super.onLoadMoreBegin();
    if (dataLoader != null) {
      dataLoader.loadMore(true);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (dataLoader != null) {
      dataLoader.cancel();
    }
    stopPeriodicLoad();
  }

  @Override
  public boolean hasMoreData() {
    // With no loader bound this is false, so the parent's checkCanDoLoadMore never lets a
    // load-more start.
    return dataLoader != null && dataLoader.getHasMore();
  }

  public void setHasMoreData(boolean hasMore) {
    if (dataLoader != null) {
      dataLoader.setHasMore(hasMore);
    }
  }

  public void setCanPullToRefresh(boolean canPullToRefresh) {
    refreshEnabled = canPullToRefresh;
  }

  public void setCanLoadMore(boolean canLoadMore) {
    loadMoreEnabled = canLoadMore;
  }

  @Override
  public boolean canRefresh() {
    return refreshEnabled;
  }

  @Override
  public boolean canLoadMore() {
    return loadMoreEnabled;
  }

  @Override
  public void finishLoadMore() {
    super.finishLoadMore();
    if (dataLoader != null) {
      dataLoader.cancel();
    }
  }

  /**
   * 开启定时刷新
   * @param interval 间隔时间
   * @param refreshNow 是否立刻执行一次
   */
  public void startPeriodicLoad(final long interval, boolean refreshNow) {
    if (refreshNow) {
      dataLoader.refresh(false);
    }
    if (handler == null) {
      // new Handler() binds to the calling thread's Looper, so this must run on a thread that has
      // one, normally the main thread.
      handler = new Handler();
    }
    // Clears an earlier loop so that calling this twice does not run two timers at once.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (dataLoader != null) {
          dataLoader.refresh(false);
          if (handler != null) {
            // The runnable reposts itself, so each periodic refresh schedules the next one
            // interval later until stopPeriodicLoad runs.
            handler.postDelayed(this, interval);
          }
        }
      }
    } ,interval);
  }

  /**
   * 清除延迟队列
   */
  public void stopPeriodicLoad() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      // Nulling the handler makes a run already in progress skip its repost, and lets the next
      // startPeriodicLoad create a fresh one.
      handler = null;
    }
  }
}
