/*
 * A RelativeLayout that first lays out its children the usual way and then lets each TabIndicator
 * child re-place itself horizontally. That second pass puts the indicator at the edges SlideTab
 * writes into it.
 */
package core.view.slidetab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TabContainer extends RelativeLayout {
    public TabContainer(Context context) {
        super(context);
    }

    public TabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The normal layout has to run first, because layoutToBounds keeps the top and bottom it
        // assigns.
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            if (view instanceof TabIndicator) {
                TabIndicator indicator = (TabIndicator) view;
                indicator.layoutToBounds();
            }
        }
    }
}
