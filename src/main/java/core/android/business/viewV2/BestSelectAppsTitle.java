/*
 * A section header row inflated from a layout, with a title, an optional icon and a "more" button.
 * create puts the caller's click listener on that button. setTags stores the payload on the button
 * under tag_info, where the listener can read it, and clearTags removes it. bindData fills the
 * views from a VSCommonItem.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.viewhelper.ViewHelper;
import core.android.business.preference.VSPref;
import core.android.business.view.VSImageView;

import hugo.weaving.DebugLog;

public class BestSelectAppsTitle extends FrameLayout implements ViewHelper {
    public VSImageView iconView;
    public TextView titleView;
    public TextView moreButton;

	@DebugLog
	public BestSelectAppsTitle(Context context) {
        this(context, null);
    }
    @DebugLog
    public BestSelectAppsTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

	public static BestSelectAppsTitle create(Context context, OnClickListener listener) {
	    BestSelectAppsTitle vi = new BestSelectAppsTitle(context);
        vi.moreButton.setOnClickListener(listener);
		
		return vi;
	}
    public void initViews() {
        LayoutInflater inflate = LayoutInflater.from(getContext());
        inflate.inflate(LayoutRes.item_bestselect_apps_title, this);

        titleView = (TextView) findViewById(IdRes.bst_app_tile_title);
        moreButton = (TextView) findViewById(IdRes.more_item_id);
        iconView = (VSImageView) findViewById(IdRes.bst_app_tile_icon);
    }

    @Override
    public void clearTags() {
        moreButton.setTag(IdRes.tag_info, null);
    }
    @Override
    public void bindData(Object o) {
        VSCommonItem item = (VSCommonItem) o;
        titleView.setText(item.title);

        // A jump_css of 0 hides the button; GONE also frees its space in the row.
        if (item.jump_css == 0) {
            moreButton.setVisibility(GONE);
        } else {
            moreButton.setVisibility(VISIBLE);
        }

        String icon = item.icon;
        // A null or empty icon URL hides the icon instead of loading nothing.
        if (TextUtils.isEmpty(icon)) {
            iconView.setVisibility(GONE);
        } else {
            iconView.loadUrl(icon);
            iconView.setVisibility(VISIBLE);
        }

        // Only css 2014 and 1003 are stored, and each bind of such a header overwrites the value
        // stored by the one before.
        if (item.css==2014 || item.css==1003){
            VSPref.set(getContext(), "SIMILAR_APP_CSS", item.css);
        }
    }
    @Override
    public void setTags(Object o) {
        moreButton.setTag(IdRes.tag_info, o);
    }
}
