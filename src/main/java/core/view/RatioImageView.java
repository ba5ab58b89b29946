/*
 * Image view that derives one side from the other using a width-to-height ratio. The ratio and the
 * fixed side come from XML attributes or from setRatio. onMeasure then replaces the parent specs
 * with exact ones when the fixed side has a known size, and otherwise measures as a plain image
 * view.
 */
package core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vshare.market.Attrs;

public class RatioImageView extends ImageView {
    protected boolean widthFixed = true;
    protected boolean ratioSet = false;
    protected float ratio = 1;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Views created in code without attributes keep a 1:1 ratio with ratioSet false, so
        // measuring falls through to the superclass.
        if (null == context || null == attrs) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, Attrs.Styleables.RatioImageView);
        // Indexes 0, 1 and 2 of the styleable are read as ratio width, ratio height and fit mode;
        // fit mode 0 fixes the width, and any other value fixes the height.
        int ratioWidth = array.getInt(0, 1);
        int ratioHeight = array.getInt(1, 1);
        int fitWidth = array.getInt(2, 0);
        widthFixed = fitWidth == 0;

        float newRatio = ratioWidth * 1f / ratioHeight;

        try {
            ratio = Math.abs(newRatio);
        } catch (Exception e) {
            ratio = 1;
        }

        // The ratio is only switched on when both parts are positive, e.g. 16 and 9 give about
        // 1.778.
        if (ratioWidth > 0 && ratioHeight > 0) {
            setRatio(ratio);
        }
        array.recycle();
    }

    /**
     * set image view scale ratio
     *
     * @param ratio scale ratio
     */
    public void setRatio(float ratio) {
        this.ratioSet = true;
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = resolveSpecSize(widthMeasureSpec);
        int specHeight = resolveSpecSize(heightMeasureSpec);

        // An unspecified fixed side resolves to -1, and it falls through here just as a zero size
        // does.
        if ((widthFixed && specWidth <= 0) || (!widthFixed && specHeight <= 0) || !ratioSet) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // TODO: consider the padding and margin
            int newWidthSpec = widthMeasureSpec;
            int newHeightSpec = heightMeasureSpec;
            if (widthFixed) {
                newWidthSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
                // Example: an exact width of 300 with a 16:9 ratio gives a height of 300 / 1.778 =
                // 168.75, truncated to 168.
                newHeightSpec = MeasureSpec.makeMeasureSpec((int) (specWidth / ratio), MeasureSpec.EXACTLY);
            } else {
                // Width is derived by multiplying height by the ratio, the inverse of the operation
                // used for height on the other branch.
                newWidthSpec = MeasureSpec.makeMeasureSpec((int) (specHeight * ratio), MeasureSpec.EXACTLY);
                newHeightSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
            }

            super.onMeasure(newWidthSpec, newHeightSpec);
        }
    }

    private int resolveSpecSize(int spec) {
        int result = 0;
        int size = MeasureSpec.getSize(spec);
        int specMode = MeasureSpec.getMode(spec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = size;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = -1;
                break;
        }

        return result;
    }
}
