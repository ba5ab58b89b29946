/*
 * Shared base for full-screen gift animations. It puts a translucent dark overlay on screen and,
 * half a second after attach, builds a sender banner (avatar, stretching blink background and
 * label) whose parts animate in one after another. Subclasses play their own scene in start() and
 * release what they created in stop(). This class calls stop() itself whenever the view is
 * detached. fadeOut ends a scene by fading the overlay, notifying the end listener and removing
 * the view from its parent, and a tap on the banner reports the stored user id to the click
 * listener.
 */
package com.taldelor.vshow.view.gift;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Random;

public abstract class AnimatedGiftView extends FrameLayout {
    private String userId;
    private String label;
    private String imageUrl;
    /**
     * Shared with subclasses, which draw their particle sizes, star positions and timing offsets
     * from it.
     */
    protected Random random = new Random();
    private OnUserClickListener userClickListener;
    /**
     * Protected so subclasses can read it; removeSelf invokes it when a fadeOut finishes.
     */
    protected OnAnimationEndListener endListener;


    public AnimatedGiftView(Context context, String userId, String label, String imageUrl) {
        super(context);
        // ARGB color with alpha 0xA0 over black, so whatever lies beneath the overlay stays partly
        // visible.
        setBackgroundColor(0xA0000000);
        this.userId = userId;
        this.label = label;
        this.imageUrl = imageUrl;
    }


    public abstract void start();

    public abstract void stop();

    public interface OnAnimationEndListener {
        void onAnimationEnd(AnimatedGiftView view);
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        this.endListener = listener;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.userClickListener = listener;
    }

    public interface OnUserClickListener {
        void onUserClick(String userId);
    }


    /**
     * Fades the whole overlay from opaque to clear over 500 ms after waiting startOffset ms, then
     * removes it; for example, fadeOut(4000) makes the view vanish about 4.5 s after the call.
     */
    protected void fadeOut(long startOffset) {
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setStartOffset(startOffset);
        aa.setDuration(500);
        startAnimation(aa);

        // Set right after startAnimation. The animation only begins on a later drawn frame, so the
        // end callback is still received.
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeSelf();
            }
        });
    }

    /**
     * Builds the sender banner and starts its three-step animation: avatar pop, blink stretch,
     * label fade. It runs from the delayed runnable in onAttachedToWindow.
     */
    protected void buildLayout() {

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // The top margin is a quarter of the overlay's measured height, for example 400 px on a
        // 1600 px overlay. It is 0 if the overlay has not been measured yet.
        lp.setMargins(0, (int) (getMeasuredHeight() * 0.25), 0, 0);

        final FrameLayout container = new FrameLayout(getContext());
        // Clipping is turned off so the avatar's 1.3x overshoot and its sideways slide can draw
        // past the container's bounds.
        container.setClipChildren(false);
        container.setClipToPadding(false);
        int padding = DisplayUtil.dpToPx(getContext(), 16);
        container.setPadding(padding, padding, padding, padding);
        // The whole banner is the tap target. Without a listener the tap does nothing.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userClickListener != null) {
                    userClickListener.onUserClick(userId);
                }
            }
        });

        // The avatar is a 30 dp square. The same size sets the avatar's layout and the slide
        // distance below.
        final int size = DisplayUtil.dpToPx(getContext(), 30);

        final ImageView blinkView = new ImageView(getContext());
        blinkView.setImageResource(ResourceIds.DrawableRes.ll_bg_blink_text);
        blinkView.setScaleType(ImageView.ScaleType.FIT_XY);
        // All three children start invisible and are revealed one by one by the animation chain,
        // so nothing shows before its turn.
        blinkView.setVisibility(INVISIBLE);
        LayoutParams cp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cp.gravity = Gravity.CENTER;
        container.addView(blinkView, cp);

        final CircleImageView view = new CircleImageView(getContext());
        view.setVisibility(INVISIBLE);
        // The image loads asynchronously. The animation below does not wait for it, so the avatar
        // may appear blank at first.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, view);
        LayoutParams ivLp = new LayoutParams(size, size);
        // With no horizontal gravity the avatar sits at the start edge, while the blink image and
        // the label are centered.
        ivLp.gravity = Gravity.CENTER_VERTICAL;
        container.addView(view, ivLp);

        final TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setGravity(Gravity.CENTER);
        tv.setText(label);
        tv.setVisibility(INVISIBLE);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER;
        container.addView(tv, tp);

        addView(container, lp);


        // Posted so the container has been measured before its width is read for the slide
        // distance.
        container.post(new Runnable() {
            @Override
            public void run() {
                // The distance from the avatar's start-edge position to the container's middle is
                // half the width difference: a 200 px container and a 60 px avatar give 70 px. The
                // value is negated under RTL, where the start edge is on the right.
                int translateTo;
                if (DisplayUtil.isRtl(getContext())) {
                    translateTo = (size - container.getMeasuredWidth()) / 2;
                } else {
                    translateTo = (container.getMeasuredWidth() - size) / 2;
                }
                view.setVisibility(VISIBLE);
                // The scale pops from nearly zero to 1.3 at 330 ms, dips to 0.8 at 440 ms, settles
                // at 1.0 at 670 ms and holds there until 1000 ms.
                Keyframe kf0 = Keyframe.ofFloat(0, 0.001f);
                Keyframe kf1 = Keyframe.ofFloat(.33f, 1.3f);
                Keyframe kf2 = Keyframe.ofFloat(.44f, 0.8f);
                Keyframe kf3 = Keyframe.ofFloat(.67f, 1.0f);
                Keyframe kf4 = Keyframe.ofFloat(1f, 1f);
                // The avatar is held at the middle while it pops, then slides back to its
                // start-edge layout position during the last 330 ms.
                Keyframe tkf0 = Keyframe.ofFloat(0f, translateTo);
                Keyframe tkf1 = Keyframe.ofFloat(.67f, translateTo);
                Keyframe tkf2 = Keyframe.ofFloat(1f, 0f);
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X.getName(), kf0, kf1, kf2, kf3, kf4);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y.getName(), kf0, kf1, kf2, kf3, kf4);
                PropertyValuesHolder pvhT = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X.getName(), tkf0, tkf1, tkf2);

                ObjectAnimator an = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhX, pvhT);
                an.setDuration(1000);
                an.start();
                an.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Moves the pivot from the blink image's center to its start edge (left in
                        // LTR, right in RTL), so the stretch grows outward from the avatar's side.
                        // A 240 px image gets pivot 0 or 240.
                        float pivotX;
                        if (DisplayUtil.isRtl(getContext())) {
                            pivotX = blinkView.getPivotX() + blinkView.getMeasuredWidth() / 2;
                        } else {
                            pivotX = blinkView.getPivotX() - blinkView.getMeasuredWidth() / 2;
                        }
                        blinkView.setVisibility(VISIBLE);
                        blinkView.setPivotX(pivotX);
                        // The horizontal stretch overshoots to 1.1 at 500 ms and to 0.9 at 750 ms,
                        // then settles at 1.0 at 1000 ms.
                        Keyframe kf0 = Keyframe.ofFloat(0, 0.001f);
                        Keyframe kf1 = Keyframe.ofFloat(.5f, 1.1f);
                        Keyframe kf2 = Keyframe.ofFloat(.75f, 0.9f);
                        Keyframe kf3 = Keyframe.ofFloat(1f, 1f);
                        PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofKeyframe(View.SCALE_X.getName(), kf0, kf1, kf2, kf3);
                        ObjectAnimator an1 = ObjectAnimator.ofPropertyValuesHolder(blinkView, pvhX1);
                        an1.setDuration(1000);
                        an1.start();
                        an1.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The label is revealed only after the stretch ends, fading in
                                // over 666 ms.
                                tv.setVisibility(VISIBLE);
                                AlphaAnimation aa = new AlphaAnimation(0, 1);
                                aa.setDuration(666);
                                tv.startAnimation(aa);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });


                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }
        });
    }

    /**
     * Removal is posted while the end listener is called immediately, so the listener still sees
     * the view attached to its parent. The removal itself detaches the view and so triggers
     * stop().
     */
    private void removeSelf() {
        post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(AnimatedGiftView.this);
            }
        });
        if (endListener != null) {
            endListener.onAnimationEnd(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Waits 500 ms after attach before building the banner. The runnable is posted on this
        // view.
        postDelayed(new Runnable() {
            public void run() {
                buildLayout();
            }
        }, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every detach, including the one caused by removeSelf, runs the subclass's cleanup.
        stop();
    }
}
