/*
 * Image view that always measures as a square whose side is 13.8% of the screen width, whatever
 * size the parent asks for.
 */
package core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vshare.market.R;

/**
 * icon image view
 *
 */
public class IconImageView extends ImageView {
    public IconImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setBackgroundColor(getResources().getColor(R.color.load_color));
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = (int)(getResources().getDisplayMetrics().widthPixels * 0.138f);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);

        // The width spec is passed for both dimensions to make the view square; a 1080 px wide
        // screen gives 149 px per side.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }
}
