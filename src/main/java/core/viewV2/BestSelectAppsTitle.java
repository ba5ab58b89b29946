/*
 * Shows a section header: a title, an optional icon, and a "more" link whose click goes through
 * the shared item click handler. The item for that click is whatever setTags last stored on the
 * more view, and clear removes it. bindData also records some css values in preferences.
 */
package core.viewV2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.mvp.view.business.activity.WallpaperActivity;
import core.mvp.viewhelper.BindableView;
import core.mvp.viewhelper.ViewHelper;
import core.preference.VSPref;
import core.view.VSImageView;

import hugo.weaving.DebugLog;

public class BestSelectAppsTitle extends FrameLayout implements BindableView {
    public TextView title;
    public TextView more;
    public VSImageView icon;

    @DebugLog
    public BestSelectAppsTitle(Context context) {
        this(context, null);
    }

    @DebugLog
    public BestSelectAppsTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public static BestSelectAppsTitle create(Context context) {
        BestSelectAppsTitle panel = new BestSelectAppsTitle(context);
        return panel;
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_bestselect_apps_title, this);
        title = (TextView) findViewById(R.id.bst_app_tile_title);
        more = (TextView) findViewById(R.id.more_item_id);
        icon = (VSImageView) findViewById(R.id.bst_app_tile_icon);
    }

    @Override
    public void bindData(Object data) {
        final VSCommonItem item = ((VSCommonItem) data);
        title.setText(item.title);
        // A jump_css of 0 hides the more link; any other value shows it.
        if (item.jump_css == 0) {
            more.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
        }
        more.setOnClickListener(new ViewHelper.ItemClickListener() {
            @Override
            public void onClick(View v) {
                // For css 1008, the click also sends a stats event and opens WallpaperActivity
                // before the shared handling runs.
                if (item.css == 1008) {
                    EventReporter.sendEvent(getContext(), "HSW003", null);
                    WallpaperActivity.start(getContext());
                }
                super.onClick(v);
            }
        });
        String str = item.icon;
        // An empty or null icon URL hides the icon view instead of loading nothing.
        if (TextUtils.isEmpty(str)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageUrl(str);
            icon.setVisibility(View.VISIBLE);
        }
        // Only css 2014 and 1003 are saved under the SIMILAR_APP_CSS preference key; other values
        // leave the stored value unchanged.
        if (item.css == 2014 || item.css == 1003) {
            VSPref.set(getContext(), "SIMILAR_APP_CSS", item.css);
        }
    }

    @Override
    public void clear() {
        more.setTag(R.id.tag_info, null);
    }

    @Override
    public void setTags(Object tag) {
        more.setTag(R.id.tag_info, tag);
    }
}
