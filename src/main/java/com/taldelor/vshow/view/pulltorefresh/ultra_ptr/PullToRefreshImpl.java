package com.taldelor.vshow.view.pulltorefresh.ultra_ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * PullToRefreshImpl
 * 继承PtrFrameLayout用拓展
 *
 * <p>Pull-down refresh is ultra-ptr's own (header, handler, UI callbacks). Load-more is this class's:
 * the served ultra-ptr has no footer, so the footer is a third child laid out at the bottom edge,
 * shown while a load runs; a load starts when the content is scrolled to its end and
 * {@link #checkCanDoLoadMore} allows it.
 */
public class PullToRefreshImpl extends PtrFrameLayout implements PtrHandler {

  private LoadMoreFooter footer;
  private boolean loadingMore;
  private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
    @Override
    public void onScrollChanged() {
      checkLoadMore();
    }
  };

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
    addPtrUIHandler(header);
    /**
     * 上拉加载尾布局 (added as a child once the content is inflated, see onFinishInflate)
     */
    footer = new LoadMoreFooter(getContext());
    footer.setVisibility(GONE);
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
    disableWhenHorizontalMove(true);
  }

  @Override
  protected void onFinishInflate() {
    // ultra-ptr takes exactly a header and a content child here; the footer joins afterwards.
    super.onFinishInflate();
    addView(footer, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (footer.getParent() == this && footer.getVisibility() != GONE) {
      measureChild(footer, widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (footer.getParent() == this && footer.getVisibility() != GONE) {
      int height = footer.getMeasuredHeight();
      footer.layout(getPaddingLeft(), b - t - getPaddingBottom() - height, r - l - getPaddingRight(), b - t - getPaddingBottom());
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    getViewTreeObserver().addOnScrollChangedListener(scrollListener);
  }

  @Override
  protected void onDetachedFromWindow() {
    getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    super.onDetachedFromWindow();
  }

  /**
   * 自动刷新
   */
  public void autoRefresh() {
    // This is posted so that it runs after layout, when the header size is known.
    post(new Runnable() {
      @Override
      public void run() {
        autoRefresh(true);
      }
    });
  }

  public void onRefreshBegin() {
        /* Please rewrite it in a subclass */
  }

  public void onLoadMoreBegin() {
        /* Please rewrite it in a subclass */
  }

  /**
   * Ends the refresh or load-more that is running; with none running it does nothing.
   */
  public void finishLoadMore() {
    if (loadingMore) {
      loadingMore = false;
      footer.onUIRefreshComplete(this);
      footer.setVisibility(GONE);
      footer.onUIReset(this);
    }
    if (isRefreshing()) {
      refreshComplete();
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

  public boolean isLoadingMore() {
    return loadingMore;
  }

  @Override
  public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
    // The library's default check still decides whether the content is at the top; canRefresh can
    // only veto it.
    return !loadingMore && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && canRefresh();
  }

  @Override
  public void onRefreshBegin(PtrFrameLayout frame) {
    onRefreshBegin();
  }

  /**
   * Load-more needs the content at the bottom, more data, and the flag enabled; since hasMoreData
   * is false by default, subclasses must override it.
   */
  public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
    return content != null && !content.canScrollVertically(1) && hasMoreData() && canLoadMore();
  }

  private void checkLoadMore() {
    if (!loadingMore && !isRefreshing() && checkCanDoLoadMore(this, getContentView(), footer)) {
      loadingMore = true;
      footer.setVisibility(VISIBLE);
      footer.onUIRefreshBegin(this);
      onLoadMoreBegin();
    }
  }
}
