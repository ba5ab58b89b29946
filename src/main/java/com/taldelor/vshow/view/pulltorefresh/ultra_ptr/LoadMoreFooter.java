/*
 * Footer view that shows the load-more state: an idle hint, a spinner with loading text while a
 * load runs, and a pull-up or release hint driven by position changes. PullToRefreshImpl calls
 * onUIRefreshBegin when a load starts. When the load finishes, it calls onUIRefreshComplete, hides
 * the footer, and then calls onUIReset to return to the idle look.
 */
package com.taldelor.vshow.view.pulltorefresh.ultra_ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldelor.vshow.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * @desc 所有页面可复用的footer
 */
public class LoadMoreFooter extends FrameLayout implements PtrUIHandler {

    /**
     * Loading图
     */
    private View progressBar;
    /**
     * 展示状态
     */
    protected TextView tipText;

    public LoadMoreFooter(Context context) {
        super(context);
        initView();
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        // Inflates into this FrameLayout, so the layout's views become children; both ids below
        // must exist in ll_loadmore_footer or showIdleState fails on a null view.
        inflate(getContext(), R.layout.ll_loadmore_footer, this);
        tipText = (TextView) findViewById(R.id.loadmore_tv);
        progressBar = findViewById(R.id.loadmore_progressbar);
        showIdleState();
    }

    /**
     * 闲置状态,初始状态和加载完成后的状态
     */
    private void showIdleState() {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout while idle.
        progressBar.setVisibility(View.INVISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(R.string.ll_pull_up_to_loadmore);
    }

    /**
     * 初始化
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        showIdleState();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    /**
     * 加载中状态
     */
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(R.string.ll_loading);
    }

    /**
     * 加载完成
     */
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // The one-argument form counts as success, which leaves the loading look in place;
        // finishLoadMore in PullToRefreshImpl calls onUIReset next to restore idle.
        onUIRefreshComplete(frame, true);
    }

    /** The end of a refresh or load; a failed one goes back to the idle look. */
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isSuccess) {
        if (!isSuccess) {
            showIdleState();
        }
    }

    /**
     * 位置发生变化
     * @param isUnderTouch 是否手指触摸
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

        // The frame's refresh offset is reused as the load-more threshold.
        final int offsetToLoadMore = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // 拖动距离回到设定范围以内 (status 2: 准备状态)
        if (currentPos < offsetToLoadMore && lastPos >= offsetToLoadMore) {
            if (isUnderTouch && status == 2) {
                tipText.setText(R.string.ll_pull_up_to_loadmore);
            }
        }
        // 当加载超过设定的拖动范围,并且还处于拖动状态
        else if (currentPos > offsetToLoadMore && lastPos <= offsetToLoadMore) {
            if (isUnderTouch && status == 2) {
                tipText.setText(R.string.ll_release_to_loadmore);
            }
        }
    }
}
