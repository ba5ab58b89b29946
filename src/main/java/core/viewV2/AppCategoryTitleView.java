/*
 * Shows a category heading by inflating a layout with one text view and copying the bound item's
 * title into it.
 */
package core.viewV2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;

/**
 * 对应的layout为category_title_item
 */
public class AppCategoryTitleView extends FrameLayout implements BindableView {

    private TextView titleView;

    public AppCategoryTitleView(Context context) {
        super(context);
        initView(context);
    }

    public AppCategoryTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public static AppCategoryTitleView create(Context ctx) {
        AppCategoryTitleView titleview = new AppCategoryTitleView(ctx);
        return titleview;
    }

    private void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.category_title_item, this);
        titleView = (TextView) findViewById(R.id.category_titles);
    }

    @Override
    public void bind(Object data) {
        // data must be a VSCommonItem; any other type throws ClassCastException, and null throws
        // NullPointerException when the title is read.
        VSCommonItem item = (VSCommonItem) data;
        titleView.setText(item.title);
    }

    @Override
    public void setTags(Object tag) {
        // Stored under the R.id.tag_info key, not as the view's plain tag.
        setTag(R.id.tag_info, tag);
    }

    @Override
    public void reset() {

    }
}
