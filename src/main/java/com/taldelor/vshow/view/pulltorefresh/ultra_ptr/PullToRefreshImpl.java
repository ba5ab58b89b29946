package com.taldelor.vshow.view.pulltorefresh.ultra_ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.b_2;
import in.srain.cube.views.ptr.d_2;

/**
 * PullToRefreshImpl
 * 继承PtrFrameLayout用拓展
 */

public class PullToRefreshImpl extends PtrFrameLayout implements d_2 {

  public PullToRefreshImpl(Context context) {
    super(context);
    initPtr();
  }

  public PullToRefreshImpl(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPtr();
  }

  public PullToRefreshImpl(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPtr();
  }

  private void initPtr() {

    /**
     * 设置下拉头
     */
    RefreshHeader header = new RefreshHeader(getContext());
    setHeaderView(header);
    // The header is registered as a UI listener as well as set as the header view; without this it
    // gets no state callbacks.
    a(header);

    /**
     * 上拉加载尾布局
     */
    LoadMoreFooter footer = new LoadMoreFooter(getContext());
    setFooterView(footer);
    // The footer is registered in the same way as the header.
    a(footer);

    /**
     * 下拉/上拉刷新监听
     */
    setPtrHandler(this);
    /**
     * 下拉刷新时是否保持列表顶部距离屏幕顶部
     */
    setKeepHeaderWhenRefresh(true);
    /**
     * 是否支持下拉后,释放可刷新。
     */
    setPullToRefresh(false);
    /**
     * 触发刷新的头部高度比例
     */
    setRatioOfHeaderHeightToRefresh(1.2f);
    /**
     * 关闭动画duration
     */
    setDurationToClose(800);
    b(true);
  }

  /**
   * 自动刷新
   */
  public void autoRefresh() {
    // This is posted so that it runs after layout, when the header size is known.
    post(new Runnable() {
      @Override
      public void run() {
        a(true);
      }
    });
  }

  public void onRefreshBegin() {
        /* Please rewrite it in a subclass */
  }

  public void onLoadMoreBegin() {
        /* Please rewrite it in a subclass */
  }

  public void finishLoadMore() {
    // Load-more is finished only while one is in progress, so extra calls do nothing.
    if (k()) {
      l();
    }
  }

  public boolean canRefresh() {
    return true;
  }

  public boolean canLoadMore() {
    return true;
  }

  public boolean hasMoreData() {
    return false;
  }

  @Override
  public boolean a(PtrFrameLayout frame, View content, View header) {
    // The library's default check still decides whether the content is at the top; canRefresh can
    // only veto it.
    return b_2.a_(frame, content, header) && canRefresh();
  }

  @Override
  public void a(PtrFrameLayout frame) {
    onRefreshBegin();
  }

  @Override
  public boolean b(PtrFrameLayout frame, View content, View footer) {
    // Load-more needs the content at the bottom, more data, and the flag enabled; since
    // hasMoreData is false by default, subclasses must override it.
    return b_2.c(frame, content, footer) && hasMoreData() && canLoadMore();
  }

  @Override
  public void b(PtrFrameLayout frame) {
    onLoadMoreBegin();
  }
}
