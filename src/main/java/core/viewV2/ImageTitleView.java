/*
 * Lays out a fixed-size square image with a single-line title beneath it and a small icon
 * overlapping the image's top-right corner. Work is split into phases: measureContent computes the
 * sizes, onMeasure applies them, updateSize allocates the rectangles, layoutContent fills them and
 * onLayout places the children. Each later phase uses fields written by an earlier one, so the
 * phases must run in that order.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.view.AutoSizeView;
import core.view.VSImageView;

import static android.view.View.MeasureSpec.makeMeasureSpec;

/**
 * 图 + 文本
 */
public class ImageTitleView extends AutoSizeView {

    public VSImageView imageView;
    public TextView titleView;
    public ImageView iconView;
    /**
     * Raw pixels, not dp. It adds to the measured height and also pulls the icon's right edge
     * inward.
     */
    private int bottomPadding = 10;

    private Rect iconRect;
    private Rect imageRect;
    private Rect textRect;
    private int textHeight; // wrap_content

    private int iconSize;
    private int imageSize;

    public ImageTitleView(Context context) {
        super(context);

        iconView = new ImageView(getContext());
        imageView = new VSImageView(getContext());

        titleView = new TextView(getContext());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.rgb(0, 0, 0));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(13);
        titleView.setPadding(0, dpToPx(2), 0, dpToPx(6));
        titleView.setGravity(Gravity.CENTER);

        addView(imageView);
        addView(titleView);
        addView(iconView);

    }

    @Override
    public void measureContent() {
        // Image and icon sizes are 70 dp and 20 dp. At density 3 they become 210 and 60 px.
        imageSize = (int) ( 70 * getDensity());
        iconSize = (int) (20 * getDensity());

        iconView.measure(makeMeasureSpec(iconSize, View.MeasureSpec.AT_MOST),
                makeMeasureSpec(iconSize, View.MeasureSpec.AT_MOST));

        // getSize(0) is 0, the same as an UNSPECIFIED spec, so the title reports its natural
        // single-line height at the image's width.
        titleView.measure(makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.getSize(0));

        // Saved so that onMeasure can force the title to this exact height and layoutContent can
        // place the text below the image.
        textHeight = titleView.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses imageSize and textHeight from measureContent, which must already have run or both
        // are 0.
        imageView.measure(makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY),
                makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY));
        titleView.measure(makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY),
                makeMeasureSpec(textHeight, View.MeasureSpec.EXACTLY));
        iconView.measure(makeMeasureSpec(iconSize,View.MeasureSpec.EXACTLY),makeMeasureSpec(iconSize,View.MeasureSpec.EXACTLY));
        // Height is image + text + 10. With 210 px image and a 40 px title this gives 260 px. The
        // width comes from measuredWidth.
        setMeasuredDimension(measuredWidth, imageSize + textHeight +bottomPadding);
    }

    @Override
    public void updateSize() {
        // layoutContent writes into these rectangles, so updateSize must run before it.
        imageRect = new Rect();
        textRect = new Rect();
        iconRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        // The image is centered in the free width; with 300 px wide
        // and 210 px image, left is 45.
        imageRect.left = (measuredWidth - imageSize)/2;
        imageRect.right = imageRect.left + imageSize;
        // The image starts 8 px down, leaving room above it for the icon, which starts at 0.
        imageRect.top = 8;
        imageRect.bottom = imageRect.top + imageSize;
        textRect.left = (measuredWidth - imageSize)/2;
        textRect.right = textRect.left + imageSize;
        textRect.top = imageRect.bottom;
        textRect.bottom = textRect.top + textHeight;
        // The icon sits just inside the image's right edge. With width 300, image 210 and icon 60,
        // right = (300 + 210 − 10) / 2 = 250 against the image's right edge of 255, and left =
        // 190.
        iconRect.right = (measuredWidth + imageSize -bottomPadding) / 2;
        iconRect.left = iconRect.right - iconSize;
        iconRect.top = 0;
        iconRect.bottom = iconRect.top + iconSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // iconView was added last, so it draws above the image where the two overlap.
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);

        imageView.layout(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
        titleView.layout(textRect.left, textRect.top, textRect.right, textRect.bottom);
    }
}
