package com.taldelor.vshow.view.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.taldelor.vshow.util.DisplayUtil;

/**
 * Full-screen animation of gift 12: a bunch of coloured balloons rises from the bottom edge, then
 * the view fades out and ends the gift.
 */
public class BalloonGiftView extends AnimatedGiftView {
    private static final int[] COLORS = {0xFFFF5A79, 0xFFFFC542, 0xFF5AC8FA, 0xFF8BD35A, 0xFFB57BFF};
    private static final int COUNT = 12;
    private static final long RISE_MS = 3000;

    public BalloonGiftView(Context context, String userId, String label, String imageUrl) {
        super(context, userId, label, imageUrl);
    }

    @Override
    public void start() {
        // Sizes and the rise distance depend on this view's measured size, so wait for layout.
        post(new Runnable() {
            @Override
            public void run() {
                releaseBalloons();
            }
        });
    }

    private void releaseBalloons() {
        int width = Math.max(getMeasuredWidth(), 1);
        int height = getMeasuredHeight();
        int size = DisplayUtil.dpToPx(getContext(), 48);
        int remaining = COUNT;
        for (int i = 0; i < COUNT; i++) {
            GradientDrawable body = new GradientDrawable();
            body.setShape(GradientDrawable.OVAL);
            body.setColor(COLORS[i % COLORS.length]);
            View balloon = new View(getContext());
            balloon.setBackground(body);
            LayoutParams lp = new LayoutParams(size, Math.round(size * 1.25f));
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            addView(balloon, lp);
            balloon.setTranslationX(random.nextInt(Math.max(width - size, 1)));
            balloon.setTranslationY(size * 1.5f);

            ObjectAnimator rise = ObjectAnimator.ofFloat(balloon, View.TRANSLATION_Y, size * 1.5f, -(height + size * 1.5f));
            rise.setInterpolator(new DecelerateInterpolator(0.6f));
            rise.setDuration(RISE_MS);
            rise.setStartDelay(random.nextInt(800));
            if (--remaining == 0) {
                rise.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeOut(0);
                    }
                });
            }
            rise.start();
        }
    }

    @Override
    public void stop() {
    }
}
