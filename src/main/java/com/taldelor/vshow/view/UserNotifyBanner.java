/*
 * Plays a short banner showing a user's name and avatar, then removes itself from its parent.
 * Builder.showIn adds a new banner to the parent and calls show, which binds the name and avatar
 * and slides the background in. When that slide ends, showContent slides in the hidden content.
 * When that ends, fadeOut waits, fades the whole banner, removes it and notifies the dismiss
 * listener. Each step starts from the previous animation's end callback, so the chain always runs
 * in the same order.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;

import java.util.Random;

public class UserNotifyBanner extends RelativeLayout {
    /**
     * One of these backgrounds is picked at random for each banner in initView.
     */
    private static final int[] bannerImages = {
            ResourceIds.DrawableRes.ll_bg_top_10_user_1,
            ResourceIds.DrawableRes.ll_bg_top_10_user_2,
            ResourceIds.DrawableRes.ll_bg_top_10_user_3
    };
    private ImageView bgImage;
    private View contentView;

    private String userName;
    private String avatarUrl;

    private DismissListener dismissListener;

    public interface DismissListener {
        public void onDismissed(UserNotifyBanner banner);
    }

    public UserNotifyBanner(Context context) {
        super(context);
        initView();
    }

    public UserNotifyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化视图, 加载布局, 设置显示内容
     */
    private void initView() {
        inflate(getContext(), ResourceIds.Layout.ll_layout_vip_user, this);
        bgImage = (ImageView) findViewById(ResourceIds.Id2.bg_image);
        // nextInt(bannerImages.length) returns 0 to 2, which picks one of the three images.
        bgImage.setImageResource(bannerImages[new Random().nextInt(bannerImages.length)]);
        contentView = findViewById(ResourceIds.Id2.content_view);
        // The content stays GONE until the background slide finishes; showContent then makes it
        // visible.
        contentView.setVisibility(GONE);
    }

    public void show() {
        TextView userNameText = (TextView) findViewById(ResourceIds.Id2.content_text);
        // The string resource is formatted with the user name as its argument.
        userNameText.setText(getContext().getString(ResourceIds.StringRes2.ll_user_into_live_room, userName));
        ImageView userHead = (ImageView) findViewById(ResourceIds.Id2.user_head);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatarUrl, userHead);
        //在进入动画结束后显示内容
        TranslateAnimation bgAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, DisplayUtil.isRtl(getContext()) ? 1f : -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0
        );
        bgAnimation.setInterpolator(new DecelerateInterpolator());
        // The full timeline is a 1000 ms background slide, a 1000 ms content slide, a 1500 ms wait
        // and a 500 ms fade, about 4 seconds in total.
        bgAnimation.setDuration(1000);
        bgAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showContent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bgImage.startAnimation(bgAnimation);
    }

    /**
     * 显示并延时消失
     */
    private void showContent() {
        TranslateAnimation contentAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, DisplayUtil.isRtl(getContext()) ? 1f : -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0
        );
        contentAnimation.setDuration(1000);
        contentAnimation.setInterpolator(new DecelerateInterpolator());
        contentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeOut();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The content is made visible before its animation starts so that the slide is actually
        // drawn.
        contentView.setVisibility(VISIBLE);
        contentView.startAnimation(contentAnimation);
    }

    /**
     * 渐渐的消失自己
     */
    private void fadeOut() {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(500);
        // The start offset holds the fully shown banner for 1500 ms before the 500 ms fade begins.
        fadeOut.setStartOffset(1500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) UserNotifyBanner.this.getParent()).removeView(UserNotifyBanner.this);
                // Removal happens before the listener runs, so the listener receives a banner that
                // is already detached from its parent.
                if (dismissListener != null) {
                    dismissListener.onDismissed(UserNotifyBanner.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(fadeOut);
    }

    /**
     * The Builder has no listener option. Set the listener on the banner that showIn returns,
     * before the fade ends.
     */
    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public static class Builder {
        private Context context;
        private String userName;
        private String avatarUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        /**
         * 展示, 动画播放结束后会自动从parent中移除
         * 并不是自维护, 在动画播放过程中最好不要从其父容器中移除
         */
        public UserNotifyBanner showIn(ViewGroup parent) {
            // The banner is added with the parent's default layout params before show, so its
            // animations run on an attached view.
            UserNotifyBanner banner = new UserNotifyBanner(context);
            banner.userName = userName;
            banner.avatarUrl = avatarUrl;
            parent.addView(banner);
            banner.show();
            return banner;
        }
    }
}
