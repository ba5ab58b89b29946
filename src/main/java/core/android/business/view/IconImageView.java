package core.android.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import core.android.business.ColorRes;

/**
 * Square icon view whose size follows the screen width and ignores its parent's constraints.
 */
public class IconImageView extends ImageView {

    public IconImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        // Only the code-built constructor sets the scale type and placeholder background;
        // instances inflated from XML keep their XML attributes.
        setBackgroundColor(getResources().getColor(ColorRes.load_color));
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Both sides are 13.8% of the screen width; on a 1080px-wide screen that is 149px.
        int spec = MeasureSpec.makeMeasureSpec((int)(screenWidth * 0.138f), MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

}
