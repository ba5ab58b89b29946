/*
 * Plays a car gift. The overlay fades in, then a frame-animated car grows and drives in from the
 * lower right. When it arrives it switches to a headlight frame animation while sparks fall from
 * the top; it then returns to the driving frames and leaves to the left, and the overlay fades out
 * and removes itself. Every step after the entrance hangs off the entrance animation's end
 * callback: sparks start at once, the drive-off is posted 2 s later, and fadeOut removes the view
 * about 4.5 s after the car stops. The sparks list keeps this run's particle systems so that
 * stop(), called on detach, can end them.
 */
package com.taldelor.vshow.view.gift;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.taldelor.vshow.ResourceIds;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.util.ArrayList;
import java.util.List;

public class CarGiftView extends AnimatedGiftView {

    /**
     * One particle system is built per drawable here, so each run creates four spark emitters.
     */
    static final int[] sparkIds = new int[]{
            ResourceIds.DrawableRes.ll_gift_img_spark_0,
            ResourceIds.DrawableRes.ll_gift_img_spark_1,
            ResourceIds.DrawableRes.ll_gift_img_spark_2,
            ResourceIds.DrawableRes.ll_gift_img_spark_3
    };
    /**
     * Filled in the entrance callback and emptied by stop().
     */
    List<ParticleSystem> sparks = new ArrayList<>();

    public CarGiftView(Context context, String userId, String label, String imageUrl) {
        super(context, userId, label, imageUrl);
    }

    @Override
    public void start() {
        final Context context = getContext();

        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(200);
        startAnimation(aa);

        final AnimationDrawable moveDrawable;
        final AnimationDrawable lightDrawable;

        // Context.getDrawable(int) exists from API 21; older devices go through Resources. Both
        // resources must be animation-list drawables, or the casts throw ClassCastException.
        if (Build.VERSION.SDK_INT >= 21) {
            moveDrawable = (AnimationDrawable) context.getDrawable(ResourceIds.BackgroundRes.ll_gift_img_car_mov);
            lightDrawable = (AnimationDrawable) context.getDrawable(ResourceIds.BackgroundRes.ll_gift_img_car_light);
        } else {
            moveDrawable = (AnimationDrawable) context.getResources().getDrawable(ResourceIds.BackgroundRes.ll_gift_img_car_mov);
            lightDrawable = (AnimationDrawable) context.getResources().getDrawable(ResourceIds.BackgroundRes.ll_gift_img_car_light);
        }

        final ImageView carView = new ImageView(context);
        carView.setScaleType(ImageView.ScaleType.CENTER);
        carView.setImageDrawable(moveDrawable);
        // The driving frames play from the start, through the whole entrance.
        moveDrawable.start();

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(carView, lp);


        // Built with shareInterpolator set to false, so each child keeps its own default timing.
        final AnimationSet flySet = new AnimationSet(false);
        // The car grows from 0.3x to full size over 2 s, pivoting on its top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setDuration(2000);
        flySet.addAnimation(scaleAnimation);

        // The car starts offset by 0.8 of its own width to the right and 0.3 of its height down,
        // and slides to its centered layout position.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.3f,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(2000);
        flySet.addAnimation(translateAnimation);
        carView.startAnimation(flySet);


        flySet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                /**
                 * start spark
                 */
                carView.setImageDrawable(lightDrawable);
                // The driving frames stop and the headlight frames start, so only one frame
                // animation runs at a time.
                moveDrawable.stop();
                lightDrawable.start();

                sparks.clear();
                for (int sparkId : sparkIds) {
                    // size is 20 to 29, giving 80 to 116 particles per system, each living 4000
                    // ms.
                    int size = random.nextInt(10) + 20;
                    // Particles fall with zero horizontal speed and a downward speed of 0.1 to
                    // 0.3. Over their 4000 ms life they shrink from full size to about a fifth,
                    // and their alpha drops from 255 to about a fifth of that.
                    ParticleSystem pl = new ParticleSystem(CarGiftView.this, size * 4, getResources().getDrawable(sparkId), 4000)
                            .setAcceleration(0.00013f, 90)
                            .setSpeedByComponentsRange(0.0f, 0.0f, 0.1f, 0.3f)
                            .a(0, 45)
                            .addModifier(new ScaleModifier(1, 1 - 4 * 0.2f, 0, 4000))
                            .addModifier(new AlphaModifier((int) (255), (int) ((255 * (1 - 4 * 0.2))), 0, 4000));

                    pl.a(CarGiftView.this, Gravity.TOP, size);
                    sparks.add(pl);
                }

                // After 2 s of headlights the car swaps back to the driving frames and drives off.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * back to the moving car, then drive off
                         */
                        carView.setImageDrawable(moveDrawable);
                        lightDrawable.stop();
                        moveDrawable.start();

                        AnimationSet flySet = new AnimationSet(false);
                        // The car doubles in size, pivoting on its top-left corner, while moving
                        // left by twice its width. setFillAfter keeps it at that end point so it
                        // does not jump back while the overlay fades.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2.0f, 1f, 2.0f);
                        scaleAnimation.setDuration(2000);
                        flySet.addAnimation(scaleAnimation);
                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, -2.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0);
                        translateAnimation.setDuration(2000);
                        flySet.addAnimation(translateAnimation);
                        flySet.setFillAfter(true);
                        carView.startAnimation(flySet);
                    }
                }, 2000);

                // The 4000 ms offset covers the 2 s of headlights and the 2 s drive-off, after
                // which the 500 ms fade and removal follow.
                fadeOut(4000);
            }
        });
    }

    @Override
    public void stop() {

        // With an empty list, when the entrance never finished, the loop does nothing and stop()
        // is a no-op.
        for (ParticleSystem p : sparks) {
            p.a();
        }

        sparks.clear();
    }

}
