/*
 * A bottom dialog that shows the gift catalogue in a paged grid of four columns with a page
 * indicator. Both the charge button and a tap on any gift call DownloadDialog.launchOrPrompt with
 * the owning activity. onCreate inflates the layout and then calls loadGifts, which asks GiftCache
 * for the list and fills the pager on the first successful result; the gifts field records that
 * this has happened. GiftDialogBuilder copies its ids into a new dialog and shows it inside
 * build(), so the dialog is already on screen when build returns.
 */
package com.taldelor.vshow.view.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import b.a.a.a.a_2;
import b.a.a.a.j;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.entity.Gift;
import com.taldelor.vshow.manager.GiftCache;
import com.taldelor.vshow.manager.ImageLoaderManager;
import com.taldelor.vshow.view.BottomDialog;
import com.taldelor.vshow.view.DownloadDialog;
import com.taldelor.vshow.view.GridViewPager;
import com.taldelor.vshow.view.ViewPagerIndicator;

import java.util.List;

public class GiftDialog extends BottomDialog {
    /**
     * Kept separately from the dialog's own context because DownloadDialog.launchOrPrompt is given
     * an Activity.
     */
    private Activity activity;
    private String userId;
    private String source;
    private String sessionId;
    private String roomId;

    private TextView diamondCountText;
    
    /**
     * 礼物的列表
     */
    private List<Gift> gifts;

    public GiftDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.ll_dialog_gift);
        // Must follow setContentView, because loadGifts looks up the pager and indicator by id in
        // the inflated layout.
        loadGifts();

        diamondCountText = (TextView) findViewById(ResourceIds.Id2.gift_diamond_count_text);
        findViewById(ResourceIds.Id2.gift_btn_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadDialog.launchOrPrompt(activity);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * 载入礼物
     */
    private void loadGifts() {
        final GridViewPager gridPager = (GridViewPager) findViewById(ResourceIds.Id2.gift_layout);
        GridViewPager.GridConfig config = new GridViewPager.GridConfig.GridConfigBuilder()
                .setNumColumns(4).build();
        gridPager.setConfiguration(config);
        final ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(ResourceIds.Id2.pager_indicator);
        GiftCache.getInstance().fetchGifts(new GiftCache.GiftListCallback() {
            @Override
            public void onSuccess(List<Gift> gifts) {
                // Only the first successful result is applied. If gifts is already set, or
                // isDismissed() reports the dialog has closed while the request was pending, a
                // later result is dropped so the adapter, click listener and indicator are not
                // rebuilt.
                if (GiftDialog.this.gifts != null || isDismissed()) {    // 重复
                    return;
                }

                GiftDialog.this.gifts = gifts;
                GiftAdapter adapter = new GiftAdapter(getContext());
                adapter.a(gifts);
                gridPager.setGridAdapter(adapter, 8);
                gridPager.setOnItemClickListener(new GridViewPager.ItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup container, View view, int position) {
                        GiftDialog.this.onGiftClick(position);
                    }
                });
                // The indicator is bound only after the pager has its adapter, and only on
                // success, so after an error it stays unbound.
                indicator.setViewPager(gridPager);
            }

            @Override
            public void onError(int code, String errorMsg) {
                // A failure only logs the message and code. The grid stays empty and gifts stays
                // null, so a later success can still fill it.
                Logger.e("get gifts failed. %s(%d)", errorMsg, code);
            }
        }, true);
    }

    private void onGiftClick(int position) {
        DownloadDialog.launchOrPrompt(activity);
    }

    
    /**
     * Binds one grid cell per gift. The gift's vcoin, as a decimal string, is passed to the holder
     * with the price text id, and its avatar URL is loaded into the icon view with the shared gift
     * display options.
     */
    private static class GiftAdapter extends a_2<Gift> {
        public GiftAdapter(Context context) {
            super(context, ResourceIds.Layout.ll_item_gift_2);
        }

        @Override
        protected void a(j holder, int position, Gift gift) {
            holder.a(ResourceIds.Id2.gift_price_text, String.valueOf(gift.vcoin));
            ImageView iv = holder.d(ResourceIds.Id2.gift_icon_iv);
            ImageLoader.getInstance().displayImage(gift.avatar, iv, ImageLoaderManager.getInstance().getGiftDisplayOptions());
        }
    }

    
    /**
     * Any id that is not set stays null on the dialog.
     */
    public static class GiftDialogBuilder {
        private Activity activity;
        private String userId;
        private String source;
        private String sessionId;
        private String roomId;

        public GiftDialogBuilder(final Activity activity) {
            this.activity = activity;
        }

        public GiftDialogBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public GiftDialogBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public GiftDialogBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public GiftDialogBuilder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        /**
         * Returns a dialog that is already showing, because show() is called here after the fields
         * are copied.
         */
        public GiftDialog build() {
            GiftDialog dialog = new GiftDialog(activity);
            dialog.userId = userId;
            dialog.roomId = roomId;
            dialog.source = source;
            dialog.sessionId = sessionId;
            dialog.show();
            return dialog;
        }
    }

}
