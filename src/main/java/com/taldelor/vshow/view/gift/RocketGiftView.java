package com.taldelor.vshow.view.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.plattysoft.leonids.ParticleSystem;
import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;

/**
 * Full-screen animation of gift 14: a rocket climbs from the bottom to past the top with a trail of
 * sparks, then the view fades out and ends the gift.
 */
public class RocketGiftView extends AnimatedGiftView {
    private static final long FLIGHT_MS = 2500;
    private ParticleSystem trail;

    public RocketGiftView(Context context, String userId, String label, String imageUrl) {
        super(context, userId, label, imageUrl);
    }

    @Override
    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                launch();
            }
        });
    }

    private View buildRocket(int width) {
        LinearLayout rocket = new LinearLayout(getContext());
        rocket.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable nose = new GradientDrawable();
        nose.setShape(GradientDrawable.OVAL);
        nose.setColor(0xFFFF4B3A);
        View noseView = new View(getContext());
        noseView.setBackground(nose);
        rocket.addView(noseView, new LinearLayout.LayoutParams(width, width));
        GradientDrawable body = new GradientDrawable();
        body.setCornerRadius(width / 4f);
        body.setColor(0xFFE8ECF2);
        View bodyView = new View(getContext());
        bodyView.setBackground(body);
        rocket.addView(bodyView, new LinearLayout.LayoutParams(width, width * 2));
        return rocket;
    }

    private void launch() {
        int width = DisplayUtil.dpToPx(getContext(), 36);
        final View rocket = buildRocket(width);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(rocket, lp);
        float travel = getMeasuredHeight() + width * 3;
        rocket.setTranslationY(width * 3);

        trail = new ParticleSystem(this, 200, getResources().getDrawable(ResourceIds.DrawableRes.ll_gift_img_spark_0), 800)
                .setSpeedByComponentsRange(-0.05f, 0.05f, 0.1f, 0.3f)
                .setFadeOut(300, new AccelerateInterpolator());
        trail.a(rocket, Gravity.BOTTOM, 60);

        ObjectAnimator climb = ObjectAnimator.ofFloat(rocket, View.TRANSLATION_Y, width * 3, -travel);
        climb.setInterpolator(new AccelerateInterpolator());
        climb.setDuration(FLIGHT_MS);
        climb.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                if (trail != null) {
                    trail.b(rocket, Gravity.BOTTOM);
                }
            }
        });
        climb.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stop();
                fadeOut(0);
            }
        });
        climb.start();
    }

    @Override
    public void stop() {
        if (trail != null) {
            trail.a();
            trail = null;
        }
    }
}
