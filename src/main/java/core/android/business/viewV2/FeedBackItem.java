/*
 * Lays out a feedback row by hand: a square image on the left, a title above an explanation in the
 * middle, and a narrow image on the right. computeSize sizes the images from screenWidth and
 * measures the two texts for the remaining column. refreshDimensions allocates the Rect fields,
 * and layoutContent fills them. onMeasure and onLayout then apply those sizes and rects to the
 * children. The row's height comes from the left image plus two 15dp margins, with the text block
 * centered vertically against it.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.android.business.DimenRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.view.AutoSizeView;

public class FeedBackItem extends AutoSizeView {
    /**
     * Children are public and assigned in initViews, so callers set their content directly.
     */
    public ImageView leftImage;
    public TextView titleView;
    public TextView explainView;
    public ImageView rightImage;

    Rect leftImageRect;
    Rect titleRect;
    Rect explainRect;
    Rect rightImageRect;

    private int leftImageWidth;
    private int leftImageHeight;
    private int titleWidth;
    private int titleHeight;
    private int explainWidth;
    private int explainHeight;
    private int rightImageWidth;
    private int rightImageHeight;

    private int marginLarge;
    private int marginXLarge;
    /**
     * Combined title and explanation height, which layoutContent compares with the left image's
     * height.
     */
    private int contentHeight;

    public FeedBackItem(Context context) {
        super(context);
        initViews(context);
    }

    public FeedBackItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.feedback_item, this);
        leftImage = (ImageView) findViewById(IdRes.feedback_item_image_left);
        titleView = (TextView) findViewById(IdRes.feedback_item_titles);
        explainView = (TextView) findViewById(IdRes.feedback_item_explain);
        rightImage = (ImageView) findViewById(IdRes.feedback_item_image_right);
    }


    @Override
    public void computeSize() {
        marginLarge = (int) getResources().getDimension(DimenRes.margin_15dp);
        marginXLarge = (int) getResources().getDimension(DimenRes.margin_18dp);

        // With screenWidth 1080, the left image is 135px square and the right image is 25px wide
        // by 50px tall.
        leftImageWidth = (int) (screenWidth * 0.125);
        leftImageHeight = leftImageWidth;

        rightImageWidth = (int) (screenWidth * 0.024);
        rightImageHeight = rightImageWidth * 2;

        // The text column is the width left after both images and four 18dp gaps.
        titleWidth = screenWidth - leftImageWidth - rightImageWidth - (marginXLarge * 4);
        // A height spec of 0 is UNSPECIFIED, so this gives the natural height of the current text
        // wrapped at titleWidth; the explanation below is measured the same way.
        titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        titleHeight = titleView.getMeasuredHeight();

        explainWidth = titleWidth;
        explainView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        explainHeight = explainView.getMeasuredHeight();

        contentHeight = titleHeight + explainHeight;
        // The text does not grow the row. A text block taller than the image is centered in the
        // row instead.
        measuredHeight = leftImageHeight + (marginLarge * 2);
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {

        leftImageRect.left = marginXLarge;
        leftImageRect.right = leftImageRect.left + leftImageWidth;
        leftImageRect.top = (measuredHeight - leftImageHeight) / 2;
        leftImageRect.bottom = leftImageRect.top + leftImageHeight;

        // Both branches center the text block: the first in the whole row, the second inside the
        // left image's box. With measuredHeight 225, an image of 135 at top 45 and contentHeight
        // 100, the second gives (135 - 100) / 2 + 45 = 62, the same as (225 - 100) / 2.
        if(contentHeight>leftImageHeight){
            titleRect.top = (measuredHeight - contentHeight) / 2;
            titleRect.bottom = titleRect.top + titleHeight;
            titleRect.left = marginXLarge + leftImageRect.right;
            titleRect.right = titleRect.left + titleWidth;
            explainRect.top = titleRect.bottom;
            explainRect.bottom = explainRect.top + explainHeight;
            explainRect.left = marginXLarge + leftImageRect.right;
            explainRect.right = explainRect.left + titleWidth;
        }else
        {
            titleRect.top = (leftImageHeight - titleHeight - explainHeight) / 2 + leftImageRect.top;
            titleRect.bottom = titleRect.top + titleHeight;

            titleRect.left = marginXLarge + leftImageRect.right;
            titleRect.right = titleRect.left + titleWidth;

            explainRect.top = titleRect.bottom;
            explainRect.bottom = explainRect.top + explainHeight;
            explainRect.left = marginXLarge + leftImageRect.right;
            explainRect.right = explainRect.left + titleWidth;
        }

        // The right image sits a fifth of an 18dp gap right of the text column and is centered
        // vertically in the row.
        rightImageRect.left = explainRect.right + (marginXLarge / 5);
        rightImageRect.right = rightImageRect.left + rightImageWidth;
        rightImageRect.top = (measuredHeight - rightImageHeight) / 2;
        rightImageRect.bottom = rightImageRect.top + rightImageHeight;
    }

    @Override
    public void refreshDimensions() {
        // Must run before layoutContent, which writes into these rects.
        leftImageRect = new Rect();
        titleRect = new Rect();
        explainRect = new Rect();
        rightImageRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        leftImage.layout(leftImageRect.left, leftImageRect.top, leftImageRect.right, leftImageRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        explainView.layout(explainRect.left, explainRect.top, explainRect.right, explainRect.bottom);
        rightImage.layout(rightImageRect.left, rightImageRect.top, rightImageRect.right, rightImageRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After super, each child is measured EXACTLY to its computed size, so it matches its
        // layout rect. The row then reports the stored measuredWidth and measuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        leftImage.measure(View.MeasureSpec.makeMeasureSpec(leftImageWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(leftImageHeight, View.MeasureSpec.EXACTLY));
        titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(titleHeight, View.MeasureSpec.EXACTLY));
        explainView.measure(View.MeasureSpec.makeMeasureSpec(explainWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(explainHeight, View.MeasureSpec.EXACTLY));
        rightImage.measure(View.MeasureSpec.makeMeasureSpec(rightImageWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rightImageHeight, View.MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
