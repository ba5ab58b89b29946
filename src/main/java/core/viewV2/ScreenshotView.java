/*
 * Horizontally scrolling strip of app screenshots. bindData rebuilds one ImageView per child item,
 * each followed by a spacer. A tap writes the tapped index into the parent item's
 * adapter_sub_position and then forwards the view to the listener given at construction.
 */
package core.viewV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;

public class ScreenshotView extends HorizontalScrollView implements BindableView {

    private VSCommonItem currentItem;
    View.OnClickListener itemClickListener;
    HorizontalScrollView scrollView;
    LinearLayout container;

    public ScreenshotView(Context context, View.OnClickListener itemClickListener) {
        super(context);
        this.itemClickListener = itemClickListener;
        LayoutInflater.from(context).inflate(R.layout.appgame_detail_screenshot, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.detail_screenshot_scrollview);
        container = (LinearLayout) findViewById(R.id.screen_shot_layout);
        int padding = (int) getResources().getDimension(R.dimen.margin_10dp);
        // Bottom padding is half the others. For example, 20 px becomes 10 px.
        setPadding(padding, padding, padding, padding / 2);
    }

    public static ScreenshotView create(Context context, View.OnClickListener itemClickListener) {
        ScreenshotView view = new ScreenshotView(context, itemClickListener);
        view.setHorizontalScrollBarEnabled(false);
        return view;
    }

    @Override
    public void bindData(Object o) {
        final VSCommonItem item = (VSCommonItem) o;
        // Binding the same item object again is a no-op, so changes made to it in place are not
        // redrawn. A null item or null children also return early.
        if (item == null || item.items == null || currentItem == item) return;

        currentItem = item;
        container.removeAllViews();
        int margin = (int) getResources().getDimension(R.dimen.common_margin);
        int size = getResources().getDimensionPixelSize(R.dimen.screenshot_height);
        // Each screenshot is followed by a common_margin-wide spacer, including the last one, so
        // the strip ends with a gap.
        for (int i = 0; i < item.items.length; i++) {
            VSCommonItem sub = item.items[i];
            ImageView img = new ImageView(getContext());
            Context ctx = getContext();
            container.addView(img, ViewGroup.LayoutParams.WRAP_CONTENT, size);
            Glide.with(ctx).load(sub.picture).into(img);
            // The view id doubles as the child index, which the click handler reads back.
            img.setId(i);
            // The tag holds the parent item, not the child. Listeners get the position from
            // adapter_sub_position, which is set just before the click is forwarded.
            img.setTag(R.id.tag_info, item);
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = v.getId();
                    item.adapter_sub_position = idx;
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });

            View space = new View(getContext());
            container.addView(space, margin, size);
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object o) {

    }
}
