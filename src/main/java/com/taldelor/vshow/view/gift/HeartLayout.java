/*
 * Floats heart images up from the bottom center of this layout, each with a random lifespan,
 * sideways sway and sway period. addHeart picks an image, falling back to the time modulo the
 * image count, adds a view and starts a combined set of scale, rise, sway and fade animations.
 * Each heart removes itself once its fade ends. Clipping is turned off so hearts stay visible
 * while their animations draw them beyond the child bounds.
 */
package com.taldelor.vshow.view.gift;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldelor.vshow.ResourceIds;

import java.util.Random;

public class HeartLayout extends FrameLayout {

    /**
     * 22 images; addHeart's fallback maps any index into this range.
     */
    private static final int[] HEART_IMAGES = {
            ResourceIds.DrawableRes.ll_heart_0,
            ResourceIds.DrawableRes.ll_heart_1,
            ResourceIds.DrawableRes.ll_heart_2,
            ResourceIds.DrawableRes.ll_heart_3,
            ResourceIds.DrawableRes.ll_heart_4,
            ResourceIds.DrawableRes.ll_heart_5,
            ResourceIds.DrawableRes.ll_heart_6,
            ResourceIds.DrawableRes.ll_heart_7,
            ResourceIds.DrawableRes.ll_heart_8,
            ResourceIds.DrawableRes.ll_heart_9,
            ResourceIds.DrawableRes.ll_heart_10,
            ResourceIds.DrawableRes.ll_heart_11,
            ResourceIds.DrawableRes.ll_heart_12,
            ResourceIds.DrawableRes.ll_heart_13,
            ResourceIds.DrawableRes.ll_heart_14,
            ResourceIds.DrawableRes.ll_heart_15,
            ResourceIds.DrawableRes.ll_heart_16,
            ResourceIds.DrawableRes.ll_heart_17,
            ResourceIds.DrawableRes.ll_heart_18,
            ResourceIds.DrawableRes.ll_heart_19,
            ResourceIds.DrawableRes.ll_heart_20,
            ResourceIds.DrawableRes.ll_heart_21
    };
    private Random random = new Random();

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The animations move hearts beyond their own bounds, so neither children nor padding may
        // clip them.
        setClipChildren(false);
        setClipToPadding(false);
    }

    private class HeartView extends ImageView {
        public HeartView(Context context) {
            super(context);
        }

        public void setHeart(int index) {
            // Every heart decodes its own bitmap.
            setImageBitmap(BitmapFactory.decodeResource(getResources(), HEART_IMAGES[index]));
        }
    }

    public void addHeart(int index, long time) {
        if (index < 0 || index >= HEART_IMAGES.length) {
            // An out-of-range index falls back to the time: 1000 gives 1000 % 22 = 10.
            index = (int)(time % HEART_IMAGES.length);
        }

        HeartView heart = new HeartView(getContext());
        heart.setHeart(index);

        addHeartView(heart);
    }

    private void addHeartView(HeartView heart) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Every heart starts at the bottom center.
        params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        addView(heart, params);
        animateHeart(heart);
    }

    private void animateHeart(final HeartView heart) {
        // Lifespan is 3000 to 3999 ms.
        int lifespan = random.nextInt(1000) + 3000;
        // Sideways drift is random in about plus or minus a quarter of the width; a layout
        // narrower than 2px gets no drift.
        int phase = getMeasuredWidth() < 2 ? 0 : getMeasuredWidth()/4 - random.nextInt(getMeasuredWidth()/2);
        // One sway swing takes 500 to 1499 ms.
        int period = random.nextInt(1000) + 500;

        // false keeps each child's own interpolator, and the children's translations add together.
        AnimationSet animSet = new AnimationSet(false);
        // Grows from 20% to full size in 250 ms about a fixed pivot of 48,90 px.
        ScaleAnimation anim1 = new ScaleAnimation(.2f, 1f, .2f, 1f, 48, 90);
        anim1.setDuration(250);

        // A quick 100 px upward pop over the first 500 ms.
        TranslateAnimation anim2 = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, -100
        );
        anim2.setDuration(500);
        anim2.setInterpolator(new DecelerateInterpolator());

        // Over the lifespan it rises to 200 px below the top; a 1000 px tall layout gives -800,
        // plus the 100 px pop.
        TranslateAnimation anim3 = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, -getMeasuredHeight() + 200
        );
        anim3.setDuration(lifespan);
        anim3.setInterpolator(new AccelerateDecelerateInterpolator());

        // Drifts to phase within 500 ms; a 400 px width gives phase between -99 and 100.
        TranslateAnimation anim4 = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, phase,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0
        );
        anim4.setDuration(500);
        anim4.setInterpolator(new DecelerateInterpolator());

        // After 500 ms it swings by -2*phase, so, added to the drift, the heart sways between
        // +phase and -phase, reversing indefinitely.
        TranslateAnimation anim5 = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, phase*-2,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0
        );
        anim5.setStartOffset(500);
        anim5.setDuration(period);
        anim5.setRepeatCount(Animation.INFINITE);
        anim5.setRepeatMode(Animation.REVERSE);
        anim5.setFillAfter(true);
        anim5.setInterpolator(new AccelerateDecelerateInterpolator());

        // Fades from 500 ms until the lifespan ends, together with the rise.
        AlphaAnimation anim6 = new AlphaAnimation(1, 0);
        anim6.setStartOffset(500);
        anim6.setDuration(lifespan - 500);
        anim6.setFillBefore(false);

        animSet.addAnimation(anim1);
        animSet.addAnimation(anim2);
        animSet.addAnimation(anim3);
        animSet.addAnimation(anim4);
        animSet.addAnimation(anim5);
        animSet.addAnimation(anim6);

        heart.startAnimation(animSet);
        // The sway never ends, so the fade's end marks the heart's end.
        anim6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted so the view is not removed within the animation callback
                // that runs during drawing.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        HeartLayout.this.removeView(heart);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
