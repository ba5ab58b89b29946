/*
 * Horizontal strip of wallpaper thumbnails sized from the screen width. bindData builds one
 * center-cropped ImageView per child item, with a spacer after each. Each thumbnail carries its
 * own child item in tag_info, and a tap records a stats event before the base item-click handling
 * runs.
 */
package core.viewV2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.mvp.viewhelper.BindableView;
import core.mvp.viewhelper.ViewHelper;

public class WallpaperScrollView extends HorizontalScrollView implements BindableView {
    private LinearLayout container;
    private VSCommonItem currentItem;

    public WallpaperScrollView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.home_wallpaper_horizontal, this);
        container = (LinearLayout) findViewById(R.id.layout);
        int padding = (int) getResources().getDimension(R.dimen.margin_10dp);

        setPadding(padding, 0, padding, 0);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void bindData(Object o) {
        VSCommonItem item = (VSCommonItem) o;
        // Rebinding the same item object is skipped. A null item or null children leave the
        // current strip untouched.
        if (item == null || item.items == null || currentItem == item) return;

        currentItem = item;
        container.removeAllViews();

        int margin = (int) getResources().getDimension(R.dimen.home_wallpaper_padding);
        // Thumbnail width is 37% of the screen width minus three margins, and height is 1.3 times
        // that. With 1080 px and a 20 px margin: (1080 − 60) × 0.37 = 377 px wide and 490 px tall.
        int wallpaperWidth = (int) ((getResources().getDisplayMetrics().widthPixels - margin * 3) * 0.37);
        int wallpaperHeight = (int) (wallpaperWidth * 1.3);

        for (int i = 0; i < item.items.length; i++) {
            VSCommonItem sub = item.items[i];
            ImageView img = new ImageView(getContext());
            // The background color shows until Glide finishes loading the icon.
            img.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_background));
            Context ctx = getContext();
            container.addView(img, wallpaperWidth, wallpaperHeight);
            Glide.with(ctx).load(sub.icon).centerCrop().into(img);
            img.setId(i);

            // Unlike ScreenshotView, the tag here is the child item itself.
            img.setTag(R.id.tag_info, sub);
            img.setOnClickListener(new ViewHelper.ItemClickListener() {
                @Override
                public void onClick(View v) {
                    // Stats event HSW001 is sent first, then the base listener handles the click.
                    EventReporter.sendEvent(getContext(), "HSW001", null);
                    super.onClick(v);
                }
            });

            View space = new View(getContext());
            // The spacer is as tall as the thumbnail and follows every item, including the last.
            container.addView(space, margin, wallpaperHeight);
        }
    }

    @Override
    public void clear() {
    }

    @Override
    public void setTags(Object o) {
    }
}
