/*
 * The indicator bar view, whose horizontal edges are set through the public left and right fields.
 * It keeps its vertical placement.
 */
package core.view.slidetab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TabIndicator extends View {

    public int left;

    public int right;

    public TabIndicator(Context context) {
        super(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * It re-lays the view at the stored left and right, keeping its current top and bottom;
     * TabContainer calls this after its normal layout.
     */
    public void layoutToBounds() {
        super.layout(left, getTop(), right, getBottom());
    }

}
