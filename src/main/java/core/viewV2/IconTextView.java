/*
 * Lays out a centred square image with a one-line caption below it and an optional small icon
 * right after the caption, using the measure and layout hooks of AutoSizeView. measureContent
 * computes the sizes, updateSize creates the rectangles, layoutContent fills them, and onMeasure
 * and onLayout apply them to the three children.
 */
package core.viewV2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.view.AutoSizeView;

public class IconTextView extends AutoSizeView {
    public ImageView imageView;
    public TextView textView;
    public ImageView iconView;
    private Rect textRect;
    private Rect iconRect;
    private Rect imageRect;
    private int itemWidth;
    private int imageWidth;
    private int imageHeight;
    private int textHeight;
    private int textWidth;
    private int gap;
    private int iconSize;
    public IconTextView(Context context) {
        super(context);
        imageView = new ImageView(context);
        textView = new TextView(context);
        iconView = new ImageView(context);
        textView.setTextColor(getResources().getColor(R.color.subtitle_color));
        textView.setSingleLine();
        // Long captions are cut with an ellipsis at the end instead of wrapping, so the height
        // stays one text line.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setVisibility(GONE);
        addView(imageView);
        addView(textView);
        addView(iconView);
        setBackgroundResource(R.drawable.item_select);
    }

    @SuppressLint("NewApi")
    @Override
    public void measureContent() {
        gap =(int) getResources().getDimension(R.dimen.margin_5dp);
        iconSize = getResources().getDimensionPixelSize(R.dimen.layout_10dp);
        itemWidth = measuredWidth;
        // The image side is 12% of width, e.g. a width of 1000 gives a 120 by 120 image.
        imageWidth = (int)(width *.12);
        imageHeight = imageWidth;
        // A spec of 0 is UNSPECIFIED with size 0, so the caption reports its natural one-line
        // size.
        textView.measure(MeasureSpec.getSize(0), MeasureSpec.getSize(0));
        textHeight = textView.getMeasuredHeight();
        textWidth = Math.min(textView.getMeasuredWidth(), itemWidth);
        // Height is image, gap and caption stacked; the icon adds nothing since it sits beside the
        // caption.
        measuredHeight = textHeight + imageHeight + gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the sizes stored by measureContent, so those fields must be set before this runs.
        imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        // Text width is its natural width clipped to itemWidth, so long text is ellipsized
        // within the edges.
        textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        iconView.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void updateSize() {
        imageRect = new Rect();
        textRect = new Rect();
        iconRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        // Image and caption are centred using (itemWidth - childWidth) / 2, e.g. (300 - 120) / 2 =
        // 90.
        imageRect.left = (itemWidth - imageWidth)/2;
        imageRect.right = imageRect.left + imageWidth;
        imageRect.top = 0;
        imageRect.bottom = imageRect.top + imageHeight;

        textRect.left = (itemWidth - textWidth)/2;
        textRect.right = textRect.left + textWidth;
        textRect.top = imageRect.bottom + gap;
        textRect.bottom  = textRect.top + textHeight;

        // The icon starts at the caption's right edge and its top is at the image bottom, so it
        // overlaps the gap rather than sitting on the caption's top.
        iconRect.left = textRect.right;
        iconRect.right = iconRect.left + iconSize;
        iconRect.top = imageRect.bottom;
        iconRect.bottom = iconRect.top + iconSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        imageView.layout(imageRect.left,imageRect.top,imageRect.right,imageRect.bottom);
        textView.layout(textRect.left,textRect.top,textRect.right,textRect.bottom);
        iconView.layout(iconRect.left,iconRect.top,iconRect.right,iconRect.bottom);
    }
}
