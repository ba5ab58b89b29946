/*
 * Pull-down header that shows a hint text and a GIF whose frame follows the pull distance, then
 * plays the GIF while refreshing. Position callbacks map a drag below the refresh offset to a
 * frame index. Crossing the offset switches the text to the release hint and starts the animation,
 * and onUIRefreshBegin starts it too if it is not already running. frameIndex caches the last
 * frame shown so that repeated positions do not seek again. If the GIF is not loaded, animDrawable
 * stays null and only the texts change.
 */
package com.taldelor.vshow.view.pulltorefresh.ultra_ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldelor.vshow.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * @desc 所有页面可复用的Header
 */
public class RefreshHeader extends FrameLayout implements PtrUIHandler {

    private ImageView animateIcon;
    private TextView titleText;

    private GifDrawable animDrawable;
    /**
     * -1 matches no real frame, so the next showFrame call always seeks.
     */
    private int frameIndex = -1;

    public RefreshHeader(Context context) {
        super(context);
        initView();
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        /*inflate layout*/
        inflate(getContext(), R.layout.ll_refresh_header, this);
        animateIcon = (ImageView) findViewById(R.id.animate_icon);
        titleText = (TextView) findViewById(R.id.title_text);
        // In the layout editor no GIF is loaded and animDrawable stays null; every later use
        // checks for null.
        if (!isInEditMode()) {
            try {
                /*load gif image*/
                animDrawable = new GifDrawable(getResources(), R.drawable.ll_ic_lion_running);
                /*set animation speed*/
                animDrawable.setSpeed(1.5f);
                // A GifDrawable speed factor of 1.5 plays the animation at one and a half times
                // its normal rate.
                animateIcon.setImageDrawable(animDrawable);
            } catch (IOException | LinkageError e) {
                // LinkageError: the GIF decoder's native library is not on this host.
                e.printStackTrace();
                /*fall back to the static image*/
                animateIcon.setImageResource(R.drawable.ll_ic_lion_running);
            }
        }

        resetHeader();
    }

    private void resetHeader() {
        titleText.setText(R.string.ll_pull_down_to_refresh);
        // Reset to -1 first so showFrame(0) seeks even when the cached index is already 0, which
        // stops a running animation on the first frame.
        frameIndex = -1;
        showFrame(0);
    }

    /**
     * 加载帧
     */
    private void showFrame(int frame) {
        if (frameIndex != frame) {
            if (animDrawable != null) {
                if (animDrawable.isRunning()) {
                    // Stopping before seeking leaves a still frame that tracks the finger.
                    animDrawable.stop();
                }
                animDrawable.seekToFrame(frame);
            }
            frameIndex = frame;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animDrawable != null) {
            // After recycle the drawable cannot be used again, so it is nulled and later callbacks
            // skip the animation.
            animDrawable.recycle();
            animDrawable = null;
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetHeader();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        titleText.setText(R.string.ll_refreshing);
        if (animDrawable != null && !animDrawable.isRunning()) {
            /*start animation*/
            animDrawable.start();
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        onUIRefreshComplete(frame, true);
    }

    /** The end of a refresh or load; a failed one goes back to the idle look. */
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isSuccess) {
        // Only a successful end resets the text and frame; with false nothing changes here.
        if (isSuccess) {
            resetHeader();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        /**
         * onScroll回调 (status 2: 准备状态)
         */
        if (currentPos < offsetToRefresh) {
            if (isUnderTouch && status == 2) {
                if (lastPos >= offsetToRefresh) {
                    /*初始化title*/
                    titleText.setText(R.string.ll_pull_down_to_refresh);
                }
                if (animDrawable != null) {
                    /*根据下拉距离显示对应的帧*/
                    showFrame((int)(((float)currentPos / offsetToRefresh) * (animDrawable.getNumberOfFrames() - 1)));
                }
            }
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
            if (isUnderTouch && status == 2) {
                titleText.setText(R.string.ll_release_to_refresh);
                /*开始动画*/
                if (animDrawable != null) {
                    animDrawable.start();
                    /*set frame icon*/
                    animateIcon.setImageDrawable(animDrawable);
                }
                /*重置帧索引*/
                frameIndex = -1;
            }
        }
    }
}
