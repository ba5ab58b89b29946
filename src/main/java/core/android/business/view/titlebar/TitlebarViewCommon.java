/*
 * Title bar variant that sets the back and search icons and puts a single title TextView into the
 * base bar's middle container. setTitle accepts either a string resource id or a plain string.
 */
package core.android.business.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import core.android.business.DrawableRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;

public class TitlebarViewCommon extends TitlebarView {

    public TextView titleView;

    public TitlebarViewCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the base constructor has bound the icons and middle container, which
        // initTitle needs.
        initTitle();
    }

    public TitlebarViewCommon(Context context) {
        super(context);
        initTitle();
    }

    private void initTitle() {
        setLeftImg(DrawableRes.back_onclick);
        setRightImg(DrawableRes.titlebar_search);
        // Inflated without attaching; only the title TextView is taken from it and added to the
        // middle container.
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.titlebar_common_title_view, this, false);
        titleView = (TextView) view.findViewById(IdRes.titlebar_common_title_view_title);
        setMidContainerView(titleView);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
