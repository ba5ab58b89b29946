/*
 * Plays a castle gift. The overlay fades in and the castle springs up from its base. Eight stars
 * fade in and twinkle over it, spark bursts go off at random points on the castle's upper half,
 * and a route image traces a heart-shaped curve with a trailing particle system until one loop is
 * done. After that loop the overlay fades out and removes itself. One Timer runs both repeating
 * tasks, the route every 10 ms and the bursts every 1.3 s after 2 s. They compute positions on the
 * timer thread and post view updates and emissions to the main thread. Detaching calls stop(),
 * which cancels the timer and ends the route spark.
 */
package com.taldelor.vshow.view.gift;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Timer;
import java.util.TimerTask;

public class CastleGiftView extends AnimatedGiftView {

    private static final int[] starIds = new int[]{
            ResourceIds.DrawableRes.ll_gift_img_castle_star_0,
            ResourceIds.DrawableRes.ll_gift_img_castle_star_1
    };
    private static final int[] burstIds = new int[]{
            ResourceIds.DrawableRes.ll_gift_img_castle_burst_spark_0,
            ResourceIds.DrawableRes.ll_gift_img_castle_burst_spark_1
    };

    private ImageView castleImage;
    private ImageView routeImage;
    /**
     * Tick counter for the route. Only the route task changes it, and the loop is done once it
     * passes 300.
     */
    private int routeStep;

    private TimerTask routeTask = new TimerTask() {
        @Override
        public void run() {
            // moves the route image along a heart-shaped curve, 300 steps per loop
            double t = routeStep * Math.PI / 300 * 2 + Math.PI;
            // a is a third of the overlay width minus 10 px. With a 900 px overlay, a is 290, the
            // route starts at (0, 290), the top-center dip is at (0, −290), and the side extent
            // reaches 1.5a, which is 435.
            double a = ((float) getMeasuredWidth() / 3) - 10;
            final double y = -a * (Math.cos(t) + Math.pow(Math.sin(t) * Math.sin(t), 1.0f / 3));
            final double x = 1.5 * (Math.sin(t) * a);

            // The translation is applied on the main thread. The first posted update creates the
            // trailing particle system at the route image, and later updates pass the moved image
            // to it again.
            routeImage.post(new Runnable() {
                @Override
                public void run() {
                    routeImage.setTranslationX((float) x);
                    routeImage.setTranslationY((float) y);

                    if (routeSpark == null) {
                        routeSpark = new ParticleSystem(CastleGiftView.this, 300, getResources()
                                .getDrawable(ResourceIds.DrawableRes.ll_gift_img_castle_route_spark_0), 1500);
                        routeSpark.a(0.01f, 0.05f);
                        routeSpark.b(0.7f, 1.3f);
                        routeSpark.setFadeOut(200, new AccelerateInterpolator());
                        routeSpark.a(routeImage, 200);

                    } else {
                        routeSpark.b(routeImage, Gravity.CENTER);
                    }
                }
            });

            routeStep++;
            // Step 301 comes just after the curve closes at 3π. The finish is posted to the main
            // thread: it stops the trail, drops the route image, cancels this task and fades the
            // overlay out 1 s later.
            if (routeStep > 300) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        routeSpark.a();
                        removeView(routeImage);
                        cancel();
                        fadeOut(1000);
                    }
                });
            }
        }
    };
    private TimerTask burstTask = new TimerTask() {
        @Override
        public void run() {
            // x is a random point across the castle's width and y a random point in its top half,
            // both in overlay coordinates. With a 1080 px overlay and a 600 px castle, x falls in
            // 240 to 839. The castle needs a nonzero measured size, since Random.nextInt rejects a
            // bound of 0.
            int x = (getMeasuredWidth() - castleImage.getMeasuredWidth()) / 2
                    + random.nextInt(castleImage.getMeasuredWidth());
            int y = (getMeasuredHeight() - castleImage.getMeasuredHeight()) / 2
                    + random.nextInt(castleImage.getMeasuredHeight() / 2);
            // Each burst uses one of the two burst drawables at random, with up to 1000 particles
            // living 800 ms each.
            final ParticleSystem burst = new ParticleSystem(CastleGiftView.this, 1000, getResources().getDrawable(burstIds[random.nextInt(burstIds.length)]), 800);
            burst.b(0.7f, 1.3f);
            burst.a(0.01f, 0.05f);
            burst.c(90, 180);
            burst.setFadeOut(200, new AccelerateInterpolator());
            post(new Runnable() {
                @Override
                public void run() {
                    // Emits at the chosen point at 800 particles per second for 800 ms, on the
                    // main thread.
                    burst.emit(x, y, 800, 800);
                }
            });
        }
    };

    /**
     * Shared by both tasks. A Timer cannot take new tasks once cancelled, and a TimerTask can be
     * scheduled only once, so each instance plays its animation a single time.
     */
    private Timer timer = new Timer();

    private ParticleSystem routeSpark;

    public CastleGiftView(Context context, String userId, String label, String imageUrl) {
        super(context, userId, label, imageUrl);
    }


    @Override
    public void start() {
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(200);
        startAnimation(aa);

        final Context context = getContext();
        castleImage = new ImageView(context);
        castleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        castleImage.setImageResource(ResourceIds.DrawableRes.ll_gift_img_castle);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(castleImage, lp);

        // Posted so the castle has been measured before its pivot, the star positions and the
        // burst area are derived from its size.
        post(new Runnable() {
            public void run() {
                playEntrance();
            }
        });
    }

    private void playEntrance() {
        // Moves the pivot from the castle's center to its bottom edge so it grows upward from its
        // base; a 400 px castle's pivot goes from 200 to 400.
        castleImage.setPivotY(castleImage.getPivotY() + castleImage.getMeasuredHeight() / 2);
        // Vertical scale pops from nearly zero to 1.1 at 333 ms, dips to 0.9 at 500 ms and settles
        // at 1.0 at 666 ms.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0f, 0.001f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.75f, 0.9f),
                Keyframe.ofFloat(1f, 1f));
        ObjectAnimator an = ObjectAnimator.ofPropertyValuesHolder(castleImage, pvh);
        an.setDuration(666);
        an.start();
        an.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The route image is added only once the castle has finished springing up, and it
                // starts centered before the route task moves it.
                routeImage = new ImageView(getContext());
                routeImage.setImageResource(ResourceIds.DrawableRes.ll_gift_img_castle_route);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                addView(routeImage, lp);

                timer.schedule(routeTask, 0, 10);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Stars and bursts are set up right away, alongside the spring animation, not after it.
        addStars();
        scheduleBursts();
    }

    @Override
    public void stop() {
        // Cancelling the timer stops both tasks, and purge drops them from its queue. The route
        // spark exists only if the route has posted at least one update.
        timer.cancel();
        timer.purge();
        if (routeSpark != null) {
            routeSpark.a();
        }
    }

    private void addStars() {
        final int starCount = 8;
        for (int i = 0; i < starCount; i++) {
            final ImageView star = new ImageView(getContext());
            Drawable drawable = getResources().getDrawable(starIds[random.nextInt(starIds.length)]);
            star.setImageDrawable(drawable);
            star.setScaleType(ImageView.ScaleType.FIT_XY);

            // scale is 0.20 to 0.99 of the drawable's intrinsic size.
            float scale = (random.nextInt(80) + 20) / 100f;
            // The horizontal start offset leaves 113 dp at the end edge, and the vertical offset
            // falls in the castle's top half.
            int x = random.nextInt(getMeasuredWidth() - DisplayUtil.dpToPx(getContext(), 113));
            int y = random.nextInt(castleImage.getMeasuredHeight() / 2) + (getMeasuredHeight() - castleImage.getMeasuredHeight()) / 2;
            LayoutParams lp = new LayoutParams((int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
            lp.setMarginStart(x);
            lp.setMargins(0, y, 0, 0);

            // Inserted at index 0 so stars draw behind the castle and the route image.
            addView(star, 0, lp);

            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setDuration(1000);
            // Each star waits 1 s, fades in over 1 s, then twinkles without end.
            aa.setStartOffset(1000);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // offset is 0 to 980 ms in 20 ms steps, so the stars twinkle out of step with
                    // one another.
                    int offset = (random.nextInt(50) * 2000) / 100;

                    AnimationSet twinkleSet = new AnimationSet(true);
                    // Twinkling shrinks each star to 0.7 around its center and dims it to 0.7
                    // alpha over 1 s, then reverses, repeating forever.
                    Animation scale = new ScaleAnimation(1.0f, .7f, 1.0f, .7f, Animation.RELATIVE_TO_SELF, .5f,
                            Animation.RELATIVE_TO_SELF, .5f);
                    scale.setDuration(1000);
                    scale.setRepeatCount(Animation.INFINITE);
                    scale.setRepeatMode(Animation.REVERSE);
                    twinkleSet.addAnimation(scale);

                    Animation alpha = new AlphaAnimation(1.0f, .7f);
                    alpha.setDuration(1000);
                    alpha.setRepeatCount(Animation.INFINITE);
                    alpha.setRepeatMode(Animation.REVERSE);
                    twinkleSet.addAnimation(alpha);
                    twinkleSet.setStartOffset(offset);

                    star.startAnimation(twinkleSet);
                }
            });
            star.startAnimation(aa);
        }
    }

    private void scheduleBursts() {
        // The first burst comes 2 s after scheduling, then one every 1.3 s until the timer is
        // cancelled.
        timer.schedule(burstTask, 2000, 1300);
    }
}
