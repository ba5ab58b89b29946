/*
 * Animates one comment (avatar, nickname, level and text) sliding horizontally across its parent,
 * then removes it from the parent. The Builder copies its values onto a new view and calls show.
 * show binds the data, hides the content, adds the view to the parent and posts startFlying so
 * that measured widths are available. startFlying runs a linear translation whose duration grows
 * with the distance covered; when it ends, the dismiss listener is told and the view removes
 * itself. Detaching from the window drops both listeners and cancels the animation.
 */
package com.taldelor.vshow.view;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;

public class FlyingCommentView extends FrameLayout {

    private String avatarUrl;
    private String nickname;
    private String content;
    private int level;
    private DismissListener dismissListener;
    private View.OnClickListener clickListener;

    private View rootView;
    private ImageView avatarView;
    private TextView nicknameView;
    private LevelView levelView;
    private TextView contentView;

    /**
     * This is non-null once flying has started. It stops startFlying from starting a second
     * animation, and cancelFlying clears it.
     */
    private ViewPropertyAnimator animator;

    public interface DismissListener {
        public void onDismissed(FlyingCommentView commentView);
    }

    public static class Builder {
        private String avatarUrl;
        private String nickname;
        private String content;
        private int level;
        private DismissListener dismissListener;
        private View.OnClickListener clickListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setDismissListener(DismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        /**
         * Each call creates a new view from the builder's current values, so one builder can
         * launch several comments.
         */
        public FlyingCommentView showIn(ViewGroup parent, ViewGroup.LayoutParams lp) {
            FlyingCommentView view = new FlyingCommentView(context);
            view.avatarUrl = avatarUrl;
            view.nickname = nickname;
            view.content = content;
            view.level = level;
            view.dismissListener = dismissListener;
            view.clickListener = clickListener;
            view.show(parent, lp);
            return view;
        }
    }

    public FlyingCommentView(Context context) {
        super(context);
        rootView = inflate(context, ResourceIds.Layout.ll_layout_flying_comment, this);
        avatarView = (ImageView) findViewById(ResourceIds.Id2.user_head);
        nicknameView = (TextView) findViewById(ResourceIds.Id2.user_nickname);
        levelView = (LevelView) findViewById(ResourceIds.Id2.user_level);
        contentView = (TextView) findViewById(ResourceIds.Id2.content_text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listeners are dropped here and cancelFlying removes the animator listener. As a
        // result, a view detached mid-flight neither reports dismissal nor removes itself again.
        dismissListener = null;
        clickListener = null;
        cancelFlying();
    }

    public void show(ViewGroup parent, ViewGroup.LayoutParams lp) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.avatarUrl, avatarView);
        avatarView.setOnClickListener(clickListener);
        nicknameView.setText(nickname);
        levelView.setLevel(level);
        contentView.setText(content);
        //只有在附加到了父VIew上之后, 才能获取自身的宽度以及父VIew的宽度
        rootView.setVisibility(View.INVISIBLE);
        // startFlying is queued on the UI thread, so it runs after the addView below. INVISIBLE
        // keeps the content taking part in layout while it is hidden, so its width can still be
        // measured.
        post(new Runnable() {
            @Override
            public void run() {
                startFlying();
            }
        });
        parent.addView(this, lp);
    }

    /**
     * 开始飞
     */
    private void startFlying() {
        if (animator == null) {
            // The speed is fixed at 60 dp per second. Example: a 1080 px parent, 360 px content
            // and 60 dp = 180 px at 3x density give (1080 + 360) / 180 × 1000 = 8000 ms.
            int velocity = (int) DisplayUtil.dpToPx(getContext(), 60f);
            int duration = (int) (((float)(((ViewGroup) getParent())
                    .getMeasuredWidth()+rootView.getMeasuredWidth())/velocity)*1000f);
            int direction = DisplayUtil.isRtl(getContext()) ? -1 : 1; //-1向右飞, 1向左飞
            rootView.setVisibility(View.VISIBLE);
            // The content starts one parent width past the trailing edge (+width in LTR, -width in
            // RTL) and ends one content width past the other edge. The distance covered is
            // therefore parent width plus content width, which matches the duration formula.
            rootView.setTranslationX(((ViewGroup)getParent()).getMeasuredWidth() * direction);
            animator = rootView.animate();
            animator.translationX(-rootView.getMeasuredWidth() * (float) direction);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener is told before removal, while the view still has its parent.
                    if (dismissListener != null) {
                        dismissListener.onDismissed(FlyingCommentView.this);
                    }
                    ((ViewGroup) getParent()).removeView(FlyingCommentView.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    private void cancelFlying() {
        if (animator != null) {
            // Removing the listener before cancel stops onAnimationEnd from reporting or removing
            // the view. Resetting animator to null lets startFlying run again.
            animator.setListener(null);
            animator.cancel();
            animator = null;
        }
    }
}
