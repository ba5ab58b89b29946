/*
 * A ship gift scene built on AnimatedGiftView. start() fades the view in over 200 ms, and when
 * that fade ends it calls fadeOut(4000). initScene adds two stacked sea layers at the bottom, the
 * upper one pulsing in alpha forever, and a sun in the top-right that turns slowly. The clouds and
 * the ship are added in a posted runnable after layout, because shipTop (the view's height minus
 * the sea's measured height) and the cloud positions depend on measured sizes. The ship grows from
 * one-eighth size while sliding right, and keeps rocking half a degree either way.
 */
package com.taldelor.vshow.view.gift;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;

public class ShipGiftView extends AnimatedGiftView {
    /**
     * 海面顶部的位置，用于放置船
     */
    private int shipTop;

    public ShipGiftView(Context context, String imageUrl, String sender, String receiver) {
        super(context, imageUrl, sender, receiver);
    }

    @Override
    public void start() {
        // 淡入效果
        Animation giftInAnim = new AlphaAnimation(0, 1);
        giftInAnim.setDuration(200);
        giftInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the fade-out from the end of the fade-in means the two never overlap.
                fadeOut(4000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(giftInAnim);
        // Built right after the fade-in starts, so the scene appears while the whole view fades
        // in.
        initScene();
    }

    @Override
    public void stop() {
        
    }

    /**
     * 初始化场景：太阳、海、云、船
     */
    private void initScene() {  // 海
        final ImageView seaView0 = new ImageView(getContext());
        seaView0.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship_sea0);
        final ImageView seaView1 = new ImageView(getContext());
        seaView1.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship_sea1);
        // MATCH_PARENT width with FIT_XY and adjustViewBounds stretches the sea to full width and
        // scales its height to match. That measured height is what shipTop is derived from.
        FrameLayout.LayoutParams seaLp0 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        seaLp0.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(seaView0, seaLp0);
        seaView0.setScaleType(ImageView.ScaleType.FIT_XY);
        seaView0.setAdjustViewBounds(true);
        FrameLayout.LayoutParams seaLp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        seaLp1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // seaView1 is added second, so it draws over seaView0. Its alpha animation cross-fades
        // between the two sea images.
        addView(seaView1, seaLp1);
        seaView1.setScaleType(ImageView.ScaleType.FIT_XY);
        seaView1.setAdjustViewBounds(true);
        AlphaAnimation visualAnimation = new AlphaAnimation(0f, 1f);
        visualAnimation.setDuration(1000);
        // INFINITE with REVERSE goes 0 to 1 and back, a 2 s cycle that never ends on its own.
        visualAnimation.setRepeatCount(Animation.INFINITE);
        visualAnimation.setRepeatMode(Animation.REVERSE);
        visualAnimation.setInterpolator(new LinearInterpolator());
        seaView1.startAnimation(visualAnimation);
        post(new Runnable() {
            @Override
            public void run() {
                int height = getMeasuredHeight();
                // Example: with a view 1200 px tall and a sea 300 px tall, shipTop is 900.
                shipTop = height - seaView0.getMeasuredHeight();
                addClouds();
                addShip();
            }
        });
        // The sun needs no measurement, so it is added at once, beneath the clouds and ship added
        // later.
        addSun();
    }

    /**
     * 添加云朵，从右半部分向左平移
     */
    private void addClouds() {
        int cloudCount = 2;
        // Example with a width of 1080: half is 540, each cloud starts at 540..1080 and ends at
        // 0..540, so it drifts leftward. Its Y is 20% of the height plus 0..100 dp and stays
        // fixed.
        int measuredHalfWidth = (int) (getMeasuredWidth() / 2f);
        for (int i = 0; i < cloudCount; i++) {
            int offset = (int) (measuredHalfWidth + Math.random() * measuredHalfWidth);
            int from = (int) (getMeasuredHeight() * 0.2f + DisplayUtil.dpToPx(getContext(), (float) (Math.random() * 100)));
            ImageView cloud = new ImageView(getContext());
            if(i == 0) {
                cloud.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship_cloud0);
            } else {
                cloud.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship_cloud1);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            addView(cloud, lp);

            TranslateAnimation cloudAnim = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    offset,
                    Animation.ABSOLUTE,
                    (float)(Math.random()*measuredHalfWidth),
                    Animation.ABSOLUTE,
                    from,
                    Animation.ABSOLUTE,
                    from);
            cloudAnim.setDuration(6000);
            cloudAnim.setFillEnabled(true);
            cloudAnim.setFillAfter(true);
            cloudAnim.setInterpolator(new LinearInterpolator());
            cloud.startAnimation(cloudAnim);
        }
    }

    /**
     * 添加船图片，并设置从小变大的动画、平移、角摇动画
     */
    private void addShip() {
        Drawable shipDrawable = DisplayUtil.getDrawable(getContext(), ResourceIds.DrawableRes.ll_gift_img_ship);
        ImageView shipIv = new ImageView(getContext());
        shipIv.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        addView(shipIv, lp);

        // Passing false lets each child animation keep its own interpolator instead of sharing the
        // set's.
        AnimationSet shipAnimSet = new AnimationSet(false);
        // 由远及进的大小效果
        ScaleAnimation scaleAnim = new ScaleAnimation(
                0.125f, 1.0f, 0.125f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnim.setStartOffset(0);
        scaleAnim.setInterpolator(new FastOutSlowInInterpolator());
        scaleAnim.setDuration(2000);

        // 水平平移
        TranslateAnimation moveAnim = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                getMeasuredWidth() * 0.15f,
                Animation.ABSOLUTE,
                this.shipTop - shipDrawable.getIntrinsicHeight() / 2f
                        + DisplayUtil.dpToPx(getContext(), 15f),
                Animation.ABSOLUTE,
                this.shipTop - shipDrawable.getIntrinsicHeight() / 2f
                        + DisplayUtil.dpToPx(getContext(), 15f));
        moveAnim.setStartOffset(0);
        moveAnim.setInterpolator(new FastOutSlowInInterpolator());
        moveAnim.setDuration(2000);

        // 摇晃
        RotateAnimation swayAnim = new RotateAnimation(
                359.5f, 360.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        swayAnim.setStartOffset(0);
        swayAnim.setDuration(1000);
        swayAnim.setRepeatMode(Animation.REVERSE);
        swayAnim.setRepeatCount(Animation.INFINITE);

        // This replaces the FastOutSlowIn interpolator set above, so the slide runs at a constant
        // speed while the scale still eases.
        moveAnim.setInterpolator(new LinearInterpolator());
        shipAnimSet.addAnimation(scaleAnim);
        shipAnimSet.addAnimation(moveAnim);
        shipAnimSet.addAnimation(swayAnim);
        shipIv.startAnimation(shipAnimSet);
    }

    /**
     * 添加太阳在右上
     */
    private void addSun() { // 太阳
        ImageView sunIv = new ImageView(getContext());
        sunIv.setImageResource(ResourceIds.DrawableRes.ll_gift_img_ship_sun);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        // Keeps the sun 20 dp in from the right edge.
        lp.rightMargin = DisplayUtil.dpToPx(getContext(), 20f);
        addView(sunIv, lp);

        // Turns about 35.6 degrees clockwise over 6 s around a point at fixed fractions of the
        // sun's own size. fillAfter then holds the final angle.
        RotateAnimation sunAnim = new RotateAnimation(350, 385.6479f,
                Animation.RELATIVE_TO_SELF, 0.766f,
                Animation.RELATIVE_TO_SELF, 0.2314f);
        sunAnim.setStartOffset(0);
        sunAnim.setDuration(6000);
        sunAnim.setInterpolator(new LinearInterpolator());
        sunAnim.setFillEnabled(true);
        sunAnim.setFillAfter(true);
        sunIv.startAnimation(sunAnim);
    }
}
