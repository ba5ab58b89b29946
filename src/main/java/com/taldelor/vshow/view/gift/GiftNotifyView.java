/*
 * Shows up to three gift banners in this layout, one per sender. addGift records a PendingGift
 * keyed by sender and, when a slot is free, inflates a banner that slides in after its first
 * layout. Combo counts queue on the gift and play one at a time, each animation end removing the
 * count it showed. When the queue empties, a two-second Timer sends a message to the handler,
 * which slides the banner out and then frees its map entry and slot.
 */
package com.taldelor.vshow.view.gift;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;
import com.taldelor.vshow.manager.ImageLoaderManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class GiftNotifyView extends RelativeLayout
{
    private final Context context;
    /**
     * Banner positions: index 0 at the top, 1 centered and 2 at the bottom; null marks a free
     * slot.
     */
    private GiftViews[] slots = new GiftViews[3];
    /**
     * Gifts by sender name; an entry stays here until its banner's slide-out ends.
     */
    private HashMap<String, PendingGift> gifts = new HashMap<String, PendingGift>();
    private OnGiftClickListener giftClickListener;

    public interface OnGiftClickListener {
        void onGiftClick(String uname);
    }

    public GiftNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        giftClickListener = listener;
    }

    public void addGift(String uname, String nick, String userHeadUrl, String giftName, String giftImageUrl, int combo) {
        // With three senders tracked, every new gift is dropped, even one from a sender already
        // present.
        if (gifts.size() == 3) {
            return;
        }

        PendingGift gift;
        // A sender whose banner is sliding out gets a fresh entry, so the old banner finishes
        // leaving undisturbed.
        if (gifts.containsKey(uname) && !gifts.get(uname).dismissed) {
            gift = gifts.get(uname);
        } else {
            gift = new PendingGift();
        }
        gift.userId = uname;
        gift.nickname = nick;
        gift.avatarUrl = userHeadUrl;
        gift.giftName = giftName;
        gift.giftImageUrl = giftImageUrl;

        // Replaces the queue with just this count, discarding any counts still waiting.
        LinkedList<Integer> comboCounts = new LinkedList<Integer>();
        comboCounts.add(combo);
        gift.comboCounts = comboCounts;

        // When no slot is free the gift stays here without views, and showCombo then does nothing
        // for it.
        gifts.put(uname, gift);

        // A sender whose banner is already on screen keeps it; a free slot is only taken for a
        // sender without a banner.
        if (gift.views == null) {
            for (int i = 0; i < 3; i++) {
                if (slots[i] == null) {
                    showGift(gift, i);
                    break;
                }
            }
        }
    }

    public void setUserGiftCombo(String uname, int count) {
        if (!gifts.containsKey(uname)) {
            return;
        }
        PendingGift gift = gifts.get(uname);
        if (gift.dismissed) {
            return;
        }

        // Counts queue behind the one playing; only an empty queue starts playback here. For
        // example, with 3 playing, adding 4 makes the size 2, and 4 shows 500 ms after 3's
        // animation ends.
        gift.comboCounts.add(count);
        if (gift.comboCounts.size() == 1) {
            showCombo(0, gift);
        }
    }

    private void showCombo(long delay, final PendingGift gift) {
        final GiftViews views = gift.views;
        if (gift.comboCounts.size() == 0) {
            return;
        }

        // Only read here; the count is removed when its animation ends.
        final int comboCount = gift.comboCounts.getFirst();
        if (views != null) {
            Timer timer = gift.timer;
            // Cancelling the pending dismissal keeps the banner up while combos play.
            if (timer != null) {
                timer.cancel();
            }

            final Animation comboAnimation = AnimationUtils.loadAnimation(context, ResourceIds.Anim.ll_combo_show);
            comboAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Drops the count just shown, then plays the next after 500 ms or, with none
                    // left, schedules the dismissal.
                    gift.comboCounts.removeFirst();
                    if (gift.comboCounts.size() > 0) {
                        showCombo(500, gift);
                    } else {
                        scheduleDismiss(gift);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The delay lets slide-in, which also lasts 500 ms, finish before the first count
            // appears.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    views.comboView.setText(getContext().getString(ResourceIds.StringRes2.ll_gift_combo_count, String.valueOf(comboCount)));
                    views.comboView.startAnimation(comboAnimation);
                }
            }, delay);
        }
    }

    public boolean hasGift(String uname) {
        return gifts.containsKey(uname);
    }

    private void showGift(final PendingGift gift, int slot) {
        GiftViews views = new GiftViews();
        // Inflated without a parent; its layout params are given at addView.
        views.root = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceIds.Layout.ll_layout_gift_notification, null);

        views.avatar = (ImageView) views.root.findViewById(ResourceIds.Id2.gift_userhead);
        views.nameView = (TextView) views.root.findViewById(ResourceIds.Id2.gift_username);
        views.infoView = (TextView) views.root.findViewById(ResourceIds.Id2.gift_info);
        views.giftImage = (ImageView) views.root.findViewById(ResourceIds.Id2.gift_image);
        views.comboView = (TextView) views.root.findViewById(ResourceIds.Id2.gift_text_combo);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftClickListener != null) {
                    giftClickListener.onGiftClick(gift.userId);
                }
            }
        };
        views.avatar.setOnClickListener(clickListener);
        views.nameView.setOnClickListener(clickListener);

        ImageLoader.getInstance().displayImage(gift.avatarUrl, views.avatar);
        ImageLoader.getInstance().displayImage(gift.giftImageUrl, views.giftImage, ImageLoaderManager.getInstance().getGiftDisplayOptions());

        views.nameView.setText(gift.nickname);
        views.infoView.setText(getContext().getString(ResourceIds.StringRes2.ll_send_a_gift, gift.giftName));

        slots[slot] = views;
        gift.views = views;

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Slot 0 goes to the top, odd slot 1 to the vertical center and slot 2 to the bottom.
        switch (slot) {
            case 0:
                params.addRule(ALIGN_PARENT_TOP);
                break;
            default:
                if (slot % 2 == 1) {
                    params.addRule(CENTER_VERTICAL);
                } else {
                    params.addRule(ALIGN_PARENT_BOTTOM);
                }
                break;
        }
        addView(views.root, params);

        // Waits for the first layout so the banner is measured before sliding; the listener
        // removes itself so it runs once, and that removal call needs API 16.
        views.root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                gift.views.root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                slideIn(gift);
            }
        });
    }

    private void scheduleDismiss(PendingGift gift) {
        if (gift.timer != null) {
            gift.timer.cancel();
        }
        // The Timer fires on its own thread, so it only sends a message and the view work happens
        // in handleMessage.
        gift.timer = new Timer();

        final PendingGift peGift = gift;
        gift.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = peGift;
                handler.sendMessage(msg);
            }
        }, 2000);
    }

    /**
     * Created by the field initializer, so it runs on the constructing thread; message 1 means
     * dismiss the gift in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PendingGift gift = (PendingGift) msg.obj;
                    dismissGift(gift);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void dismissGift(final PendingGift gift) {
        // Set at once so combos are ignored and a new gift from the same sender gets a new entry
        // while this banner leaves.
        gift.dismissed = true;

        // The banner's measured width is the slide distance: right for RTL, otherwise left.
        float width = gift.views.root.getMeasuredWidth();

        Animation outAnim = new TranslateAnimation(0, DisplayUtil.isRtl(getContext()) ? width : -width, 0, 0);
        outAnim.setDuration(300);
        outAnim.setInterpolator(new AccelerateInterpolator());

        gift.views.root.startAnimation(outAnim);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A newer entry for the same sender may have replaced this one, so only this exact
                // object is removed.
                if (gifts.get(gift.userId) == gift) {
                    gifts.remove(gift.userId);
                }
                for (int i = 0; i < 3; i++) {
                    // The slot is found by identity of the views object, and its banner is taken
                    // off screen.
                    if (slots[i] == gift.views) {
                        GiftNotifyView.this.removeView(gift.views.root);
                        slots[i] = null;
                        break;
                    }
                }
            }
        });
    }

    private void slideIn(final PendingGift gift) {
        // Starts one full banner width to the side, left or right in RTL, and reaches its place in
        // 500 ms.
        Animation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                !DisplayUtil.isRtl(getContext()) ? -1 : 1,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        inAnim.setDuration(500);
        gift.views.root.startAnimation(inAnim);

        Animation giftShowAnim = AnimationUtils.loadAnimation(context, ResourceIds.Anim.ll_gift_image_show);
        gift.views.giftImage.startAnimation(giftShowAnim);
        showCombo(500, gift);
    }

    /**
     * Per-sender state; views stays null until the gift gets a slot.
     */
    private static final class PendingGift {
        public String userId;
        public String nickname;
        public String avatarUrl;
        public String giftName;
        public String giftImageUrl;
        public LinkedList<Integer> comboCounts;
        public boolean dismissed;
        public Timer timer;
        GiftViews views;
    }

    private static final class GiftViews {
        public RelativeLayout root;
        public ImageView avatar;
        public TextView nameView;
        public TextView infoView;
        public ImageView giftImage;
        public TextView comboView;
    }

}
