package core.android.business.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.h_2;

/**
 * ImageView that can hold a fixed aspect ratio from its bounded side and loads images by URL.
 */
public class VSImageView extends ImageView {

    protected boolean widthBased = true;
    protected boolean ratioEnabled = false;
    protected float ratio = 1;

    private String currentUrl = null;

    public VSImageView(Context context) {
        super(context);
    }

    public VSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(widthMeasureSpec);
        int height = resolveSize(heightMeasureSpec);

        // Falls back to normal measuring when no ratio is set or the driving side is unbounded
        // (-1) or zero.
        if ((widthBased && width <= 0) || (!widthBased && height <= 0) || !ratioEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int wms;
            int hms;

            if (widthBased) {
                wms = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                // ratio is width/height; width 300 with ratio 1.5 gives height 200. A ratio of 0
                // makes the float division infinite, and the int cast turns it into
                // Integer.MAX_VALUE.
                hms = MeasureSpec.makeMeasureSpec((int)(width / ratio), MeasureSpec.EXACTLY);
            } else {
                // Height-based mode multiplies nothing; width is height / ratio, so height 200
                // with ratio 0.5 gives width 400.
                wms = MeasureSpec.makeMeasureSpec((int)(height / ratio), MeasureSpec.EXACTLY);
                hms = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }

            super.onMeasure(wms, hms);
        }
    }

    /**
     * Once called, ratio mode stays on; nothing here turns it off.
     */
    public void setRatio(float ratio) {
        this.ratioEnabled = true;
        this.ratio = ratio;
    }

    // size of the spec when it is bounded, otherwise -1
    private int resolveSize(int size)
    {
        int specSize=MeasureSpec.getSize(size);
        int specMode = MeasureSpec.getMode(size);
        switch (specMode)
        {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                break;
            default:
                specSize=-1;
                break;
        }
        return specSize;
    }
    public void loadUrl(String url) {
        loadUrl(url, ImageView.ScaleType.FIT_XY);
    }

    public void loadUrl(String url, ImageView.ScaleType scaleType) {
        // Repeating the same URL does nothing, even if a different scaleType is passed;
        // TextUtils.equals also treats two nulls as equal.
        if (!TextUtils.equals(currentUrl, url)) {
            currentUrl = url;
            Context context = getContext();

            if (ImageView.ScaleType.CENTER_CROP == scaleType) {
                //scale center crop
                setScaleType(scaleType);
                h_2.b(context)
                        .a(url)
                        .a(new ColorDrawable(0xFFEAEAEA))
                        .d()
                        .a()
                        .a(this);
            } else if (ImageView.ScaleType.CENTER == scaleType) {
                setScaleType(scaleType);
                h_2.b(context)
                        .a(url)
                        .a(new ColorDrawable(0xFFEAEAEA))
                        .d()
                        .b()
                        .a(this);
            } else {
                // Any scale type other than CENTER_CROP or CENTER falls back to FIT_XY.
                setScaleType(ImageView.ScaleType.FIT_XY);
                h_2.b(context)
                        .a(url)
                        .a(new ColorDrawable(0xFFEAEAEA))
                        .d()
                        .a(this);
            }
        }
    }
}
