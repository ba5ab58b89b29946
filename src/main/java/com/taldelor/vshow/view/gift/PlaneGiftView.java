/*
 * A full-screen plane gift animation built on AnimatedGiftView. start() fades the view in over 200
 * ms and adds a tilted sun right away. The plane and three clouds are posted until after layout,
 * because the cloud positions use the measured width and height. animatePlane chains three
 * 2-second phases: the plane comes in from one plane width to the right, holds, then moves one
 * width to the left, and the last phase calls fadeOut(0). During each phase a fresh 500 ms Y
 * animator is started about every half second, so the plane bobs between 10 and 30 dp below its
 * centred line. The clouds drift on their own for 6 s with random scale, start point, end point
 * and height.
 */
package com.taldelor.vshow.view.gift;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;

public class PlaneGiftView extends AnimatedGiftView {

    public PlaneGiftView(Context context, String imageUrl, String sender, String receiver) {
        super(context, imageUrl, sender, receiver);
    }

    @Override
    public void start() {
        // 淡入效果
        Animation giftInAnim = new AlphaAnimation(0, 1);
        giftInAnim.setDuration(200);
        startAnimation(giftInAnim);

        post(new Runnable() {
            @Override
            public void run() {
                addPlane();
                addClouds();
            }
        });
        // Added straight away, before the posted plane and clouds, so those later children are
        // drawn on top of it.
        addSunImage();
    }

    @Override
    public void stop() {
    }

    /**
     * 添加太阳图片在左上角
     */
    private void addSunImage() {    // 太阳
        ImageView sun = new ImageView(getContext());
        sun.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship_sun_reserve);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        addView(sun, lp);

        // The pivot uses fractions of the drawable's intrinsic size, because the view is not yet
        // measured here. The 350-degree rotation then turns the sun 10 degrees counter-clockwise
        // about that point.
        sun.setPivotX(sun.getDrawable().getIntrinsicWidth() * 0.23400003f);
        sun.setPivotY(sun.getDrawable().getIntrinsicHeight() * 0.2314f);
        sun.setRotation(350);
    }

    /**
     * 添加多个云朵图片，并作移动
     */
    private void addClouds() {
        // Cloud 0 and cloud 2 use the same cloud0 image, and cloud 1 uses cloud1.
        int cloudCount = 3;
        for(int i = 0; i < cloudCount; i++) {
            // Scale lies between 1.5 and 3.0.
            float scale = (float) (1.5 + (Math.random() * 150) / 100);
            // Example with a width of 1080: offset lies in 180..360, and offset1 adds 180..720 to
            // it, so each cloud drifts rightward and ends somewhere in 360..1080.
            int offset = (int) (getMeasuredWidth() / 6 + Math.random() * getMeasuredWidth() / 6.0);
            int to = (int)((Math.random() > 0.5 ? -1 : 1) * DisplayUtil.dpToPx(getContext(), 150f) * Math.random() + getMeasuredHeight() / 2f);
            int offset1 = offset + (int) (getMeasuredWidth() / 6 + Math.random() * getMeasuredWidth() / 2.0);

            ImageView cloud = new ImageView(getContext());
            if(i == 0) {
                cloud.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship_cloud0);
            } else if(i == 1) {
                cloud.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship_cloud1);
            } else {
                cloud.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship_cloud0);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Clouds are centred vertically, so yOffset shifts them up to 100 dp above or below
            // the middle.
            lp.gravity = Gravity.CENTER_VERTICAL;
            addView(cloud, lp);
            cloud.setScaleX(scale);
            cloud.setScaleY(scale);

            float yOffset;
            if((to + getMeasuredHeight() / 2 + Math.random()) > 0.5) {
                yOffset = -DisplayUtil.dpToPx(getContext(), (float) (100 * Math.random()));
            }else {
                yOffset = DisplayUtil.dpToPx(getContext(), (float) (100 * Math.random()));
            }
            // In ABSOLUTE mode the values are pixel offsets from the cloud's laid-out position.
            // The two Y values are equal, so the motion is purely horizontal.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                    offset,
                    Animation.ABSOLUTE,
                    offset1,
                    Animation.ABSOLUTE,
                    yOffset,
                    Animation.ABSOLUTE,
                    yOffset);
            translateAnimation.setDuration(6000);
            translateAnimation.setFillEnabled(true);
            // fillAfter keeps each cloud at offset1 once the 6 s have passed, instead of snapping
            // it back to its layout position.
            translateAnimation.setFillAfter(true);
            translateAnimation.setInterpolator(new LinearInterpolator());
            cloud.startAnimation(translateAnimation);
        }
    }

    /**
     * 添加飞机
     */
    private void addPlane() {
        ImageView plane = new ImageView(getContext());
        plane.setImageResource(ResourceIds.DrawableRes.ll_gift_img_plane);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(plane, lp);
        // Mode 0 starts the chain; each phase's end listener starts the next one.
        animatePlane(plane, 0);
    }

    /**
     * 飞机水平移动的动画，同时上下浮动
     * <li>mode=0，从右侧一个飞机宽度处移到原位
     * <li>mode=1，在原位停留
     * <li>mode=2，向左移出
     * 
     * @param plane 飞机
     * @param mode  飞机模式
     */
    private void animatePlane(final ImageView plane, final int mode) {
        // Used only for its intrinsic width, so the animated values below count in plane widths.
        // For example, 1.0 means one width to the right.
        final Drawable drawable = DisplayUtil.getDrawable(getContext(), ResourceIds.DrawableRes.ll_gift_img_plane);
        // Single-element arrays act as mutable locals shared with the anonymous listeners. Each
        // call to animatePlane gets its own set, so lastTime restarts at 0 for every phase.
        final float[] to = {DisplayUtil.dpToPx(getContext(), (float) (10 + Math.random() *  20))};
        final ValueAnimator[] translationAnimator = {null};
        final long[] lastTime = {0};

        ValueAnimator animator;
        // In mode 0 the value goes from 1 to 0, so translationX eases from +width to 0. In mode 2
        // it goes from the current translation, 0 after mode 0, to -1, which moves the plane one
        // width to the left and off the left edge.
        if(mode == 0) {
            animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        } else if(mode == 1) {
            animator = ValueAnimator.ofFloat(0.0f, 0.0f);
        } else if(mode == 2) {
            animator = ValueAnimator.ofFloat(plane.getTranslationX(), -1.0f);
        } else {
            animator = ValueAnimator.ofFloat(0.0f, 0.0f);
        }
        //飞机中间停留多久
        animator.setDuration(2000);
        // All three phases last 2000 ms, so the plane's path takes about 6 s before fadeOut(0).
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();
                // Mode 1 leaves X untouched, so the plane stays where mode 0 left it.
                if(mode != 1) {
                    plane .setTranslationX(value * drawable.getIntrinsicWidth());
                }
                long playTime = animation.getCurrentPlayTime();
                if(playTime - lastTime[0] > 500) {
                    if(translationAnimator[0] != null) {
                        translationAnimator[0].end();
                    }
                    lastTime[0] = playTime;
                    float nextTo = DisplayUtil.dpToPx(PlaneGiftView.this.getContext(),
                            (float) (10 + Math.random() * 20));
                    if(mode == 1){
                    }
                    translationAnimator[0] = createYAnimator(plane, plane.getTranslationY(), nextTo, false);
                    translationAnimator[0].start();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Order of phases: 0, then 1, then 2, then fadeOut(0).
                if(mode == 1){
                    animatePlane(plane, 2);
                } else if(mode == 0) {
                    animatePlane(plane, 1);
                } else if(mode == 2) {
                    PlaneGiftView.this.fadeOut(0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        if(translationAnimator[0] != null) {
            translationAnimator[0].end();
        }
        // Starts the phase's first bob from wherever the previous phase left the plane's Y.
        translationAnimator[0] = createYAnimator(plane, plane.getTranslationY(), to[0], false);
        translationAnimator[0].start();
    }

    /**
     * Y轴动画
     * 
     * @param invertx   true 为倒置x, false 为正常
     */
    private ValueAnimator createYAnimator(final ImageView view, float from, float to, final boolean invertx) {
        ValueAnimator yAnimator = ValueAnimator.ofFloat(from, to);
        yAnimator.setDuration(500);
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());
                if(invertx == true){
                    view.setTranslationX( -(Float) animation.getAnimatedValue());
                }
            }
        });
        yAnimator.setInterpolator(new LinearInterpolator());
        return yAnimator;
    }
}
