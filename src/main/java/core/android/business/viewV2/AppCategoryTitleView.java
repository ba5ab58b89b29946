/*
 * Header row for a category list. It binds a VSCommonItem's title into one TextView, stores caller
 * data as a keyed tag and holds no other state; create is shorthand for the one-argument
 * constructor.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.viewhelper.ViewHelper;

public class AppCategoryTitleView extends FrameLayout implements ViewHelper {
    private TextView titleView;

    public AppCategoryTitleView(Context context) {
        super(context);
        initView(context);
    }

    public AppCategoryTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public static AppCategoryTitleView create(Context context) {
        return new AppCategoryTitleView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.category_title_item, this);
        titleView = (TextView) findViewById(IdRes.category_titles);
    }

    @Override
    public void bindData(Object data) {
        // data must be a VSCommonItem; any other type fails at the cast with ClassCastException.
        VSCommonItem vsCommonItem = (VSCommonItem) data;
        titleView.setText(vsCommonItem.title);
    }

    @Override
    public void setTags(Object params) {
        // Stored under the tag_info key, so the plain tag and other keyed tags are left untouched.
        setTag(IdRes.tag_info, params);
    }

    /**
     * Nothing to clear; the next bindData overwrites the title.
     */
    @Override
    public void reset() {

    }
}
