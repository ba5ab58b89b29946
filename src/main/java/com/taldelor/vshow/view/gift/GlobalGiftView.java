/*
 * A banner that announces a gift sent from one user to another, slides once across its parent, and
 * then removes itself. GlobalGiftViewBuilder copies the image URL, names and listeners into a new
 * view, and build() calls show(). show() loads the image, fills the HTML-formatted message, adds
 * the view to the parent while hidden, and posts slideAcross so it runs once widths are measured.
 * The slide moves at a constant 60 dp per second over the parent's width plus the banner's width.
 * When it ends, the finish listener is told and the view is removed from its parent; detaching
 * cancels the slide without that callback.
 */
package com.taldelor.vshow.view.gift;

import android.animation.Animator;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;

public class GlobalGiftView extends FrameLayout {
    private View contentView;
    private TextView notifyText;
    private ImageView giftImage;

    private String imageUrl;
    private String senderName;
    private String receiverName;
    private String giftName;
    private OnAnimationFinishedListener listener;
    private OnClickListener clickListener;

    /**
     * Non-null from the moment a slide starts until cancelSlide clears it; the null check in
     * slideAcross relies on this.
     */
    private ViewPropertyAnimator slideAnimator;

    public static class GlobalGiftViewBuilder {
        private Context context;
        private String imageUrl;
        private String senderName;
        private String receiverName;
        private String giftName;
        private OnAnimationFinishedListener listener;
        private OnClickListener clickListener;

        public GlobalGiftViewBuilder(final Context context) {
            this.context = context;
        }

        public GlobalGiftViewBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public GlobalGiftViewBuilder setSenderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        public GlobalGiftViewBuilder setReceiverName(String receiverName) {
            this.receiverName = receiverName;
            return this;
        }

        public GlobalGiftViewBuilder setGiftName(String giftName) {
            this.giftName = giftName;
            return this;
        }

        public GlobalGiftViewBuilder setListener(OnAnimationFinishedListener listener) {
            this.listener = listener;
            return this;
        }

        public GlobalGiftViewBuilder setClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * The returned view is already attached to parent with lp and has its slide scheduled.
         */
        public GlobalGiftView build(ViewGroup parent, ViewGroup.LayoutParams lp) {
            GlobalGiftView view = new GlobalGiftView(context);
            view.imageUrl = imageUrl;
            view.senderName = senderName;
            view.receiverName = receiverName;
            view.giftName = giftName;
            view.listener = listener;
            view.clickListener = clickListener;
            view.show(parent, lp);
            return view;
        }
    }

    public GlobalGiftView(Context context) {
        super(context);
        // Because a root is passed, inflate attaches the layout to this view and returns this view
        // itself. contentView's visibility, translation and measured width therefore apply to the
        // whole banner.
        contentView = inflate(context, ResourceIds.Layout.ll_layout_global_gift, GlobalGiftView.this);
        giftImage = (ImageView) findViewById(ResourceIds.Id2.gift_image);
        notifyText = (TextView) findViewById(ResourceIds.Id2.notify_text);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancelSlide removes the animator listener before cancelling, so a view detached by other
        // code does not report onFinished or try to remove itself a second time.
        listener = null;
        clickListener = null;
        cancelSlide();
    }

    /**
     * 显示礼物
     * 
     * @param parent    父容器
     * @param lp    布局宽高
     */
    public void show(ViewGroup parent, ViewGroup.LayoutParams lp) {
        ImageLoader.getInstance().displayImage(imageUrl, giftImage);

        String text = getContext().getString(ResourceIds.StringRes2.ll_someone_send_a_gift, senderName, receiverName,
                giftName);
        // Html.fromHtml turns markup in the formatted resource string into spans, so the names can
        // be styled.
        notifyText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        contentView.setOnClickListener(clickListener);

        // Hidden until slideAcross has moved it past the parent's edge, so it does not appear for
        // a frame at its laid-out position.
        contentView.setVisibility(View.INVISIBLE);
        // The runnable is posted before addView, but it runs later on the UI thread. By then the
        // view is attached and measured, and slideAcross needs getParent() and both measured
        // widths.
        post(new Runnable() {
            @Override
            public void run() {
                slideAcross();
            }
        });
        parent.addView(this, lp);
    }

    public static interface OnAnimationFinishedListener {
        void onFinished(GlobalGiftView view);
    }
    
    /**
     * 从父容器的一侧滑入，再从另一侧完全滑出
     * 
     * <ul>
     * <li>每秒移动60dp距离，以父容器宽度加上自身宽度计算出移动所需的时间</li>
     * <li>所移动的方向依据 DisplayUtil.isRtl 的结果来，或左或右</li>
     * <li>匀速移动</li>
     * </ul>
     */
    private void slideAcross() {
        // Guards against starting a second slide while one is already running.
        if (slideAnimator == null) {
            int slideSpeed = DisplayUtil.dpToPx(getContext(), 60f);  // 动画的移动速度
            int distance = ((ViewGroup) getParent()).getMeasuredWidth() + contentView.getMeasuredWidth();
            // Example: at density 2, slideSpeed is 120 px. With a parent 1080 px wide and a banner
            // 600 px wide, distance is 1680 px, and 1680 / 120 * 1000 gives a duration of 14000
            // ms.
            int duration = (int) ((float) distance / slideSpeed * 1000);
            int direction = DisplayUtil.isRtl(getContext()) ? -1 : 1;  // 1表示从右到左，-1表示从左到右

            // 从一侧移入，向另一侧移出
            contentView.setVisibility(View.VISIBLE);
            // With direction 1 and a 1080 px parent, the banner starts at +1080 (just past the
            // right edge) and ends at -600 (fully past the left edge). In RTL the signs flip and
            // it travels left to right.
            contentView.setTranslationX(direction * ((ViewGroup)getParent()).getMeasuredWidth());
            slideAnimator = contentView.animate();
            slideAnimator.translationX(-direction * contentView.getMeasuredWidth()); // 向另一侧全部移出
            slideAnimator.setDuration(duration);
            slideAnimator.setInterpolator(new LinearInterpolator());
            slideAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener is told before removal, so inside onFinished the view is still
                    // attached to its parent.
                    if (listener != null) {
                        listener.onFinished(GlobalGiftView.this);
                    }
                    ((ViewGroup) getParent()).removeView(GlobalGiftView.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            slideAnimator.start();
        }
    }

    /**
     * 取消滑动效果
     */
    private void cancelSlide() {
        if (slideAnimator != null) {
            slideAnimator.setListener(null);
            slideAnimator.cancel();
            slideAnimator = null;
        }
    }
    
}
