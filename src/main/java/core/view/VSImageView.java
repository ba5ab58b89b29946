/*
 * Image view that loads a picture from a URL with Glide and can size itself to a set aspect ratio.
 * loadImage skips the request when the URL equals the last one, picks a scale type with a matching
 * Glide transform, and shows a solid color placeholder with a cross-fade. Measuring follows the
 * ratio only after setRatio, with the width fixed by default.
 */
package core.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class VSImageView extends ImageView {
    protected boolean widthFixed = true;
    protected boolean ratioSet = false;
    protected float ratio = 1;
    /**
     * Last URL passed to loadImage; it is stored before loading starts.
     */
    private String currentUrl = null;

    public VSImageView(Context context) {
        super(context);
    }

    public VSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void setImageUrl(String url) {
        loadImage(url, ScaleType.FIT_XY);
    }

    public void loadImage(String url,ScaleType mScaleType){
        // TextUtils.equals treats two nulls as equal, so repeated calls with the same URL, or null
        // after null, leave the current image and request alone.
        if (!TextUtils.equals(currentUrl, url)) {
            currentUrl = url;
            Context context = getContext();
            if (ScaleType.CENTER_CROP == mScaleType) {
                setScaleType(mScaleType);
                Glide.with(context).load(url).placeholder(new ColorDrawable(-1381654)).crossFade().centerCrop().into(this);
            } else if (ScaleType.CENTER == mScaleType) {
                setScaleType(mScaleType);
                Glide.with(context).load(url).placeholder(new ColorDrawable(-1381654)).crossFade().fitCenter().into(this);
            } else {
                // Any other scale type, including null, falls back to FIT_XY with no Glide
                // transform.
                setScaleType(ScaleType.FIT_XY);
                Glide.with(context).load(url).placeholder(new ColorDrawable(-1381654)).crossFade().into(this);

            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = resolveSpecSize(widthMeasureSpec);
        int specHeight = resolveSpecSize(heightMeasureSpec);

        // Without setRatio, or with an unspecified or zero fixed side, measuring is left to the
        // superclass.
        if ((widthFixed && specWidth <= 0) || (!widthFixed && specHeight <= 0) || !ratioSet) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // TODO: consider the padding and margin
            int newWidthSpec = widthMeasureSpec;
            int newHeightSpec = heightMeasureSpec;
            if (widthFixed) {
                newWidthSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
                // Example: a width of 200 with ratio 2 gives an exact height of 100.
                newHeightSpec = MeasureSpec.makeMeasureSpec((int) (specWidth / ratio), MeasureSpec.EXACTLY);
            } else {
                // Width is derived as height multiplied by ratio, the inverse of the operation on
                // the other branch.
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
                // -1 marks an unspecified size so onMeasure falls back to default measuring.
                result = -1;
                break;
        }

        return result;
    }
}
