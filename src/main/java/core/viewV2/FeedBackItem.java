/*
 * Lays out one feedback row by hand: a square image on the left, a title above an explanation in
 * the middle and a narrow image on the right. measureContent sizes everything from the row width,
 * onMeasure forces those sizes on the children, layoutContent computes their rects and onLayout
 * applies them, so updateSize must have allocated the rects first. The children are public so that
 * callers fill in their content directly.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.view.AutoSizeView;

public class FeedBackItem extends AutoSizeView {
    /**
     * Child sizes in pixels, set by measureContent and zero until it runs.
     */
    private int leftImageWidth;
    private int leftImageHeight;
    private int titleWidth;
    private int titleHeight;
    private int explainWidth;
    private int explainHeight;
    private int rightImageWidth;
    private int rightImageHeight;

    private int margin15dp;
    private int margin18dp;
    /**
     * Combined title and explanation height, used to decide how the text block is centred.
     */
    private int contentHeight;

    Rect leftImageRect;
    Rect titleRect;
    Rect explainRect;
    Rect rightImageRect;

    public ImageView leftImage;
    public TextView titleView;
    public TextView explainView;
    public ImageView rightImage;

    public FeedBackItem(Context context) {
        super(context);
        initView(context);
    }

    public FeedBackItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.feedback_item, this);
        leftImage = (ImageView) findViewById(R.id.feedback_item_image_left);
        titleView = (TextView) findViewById(R.id.feedback_item_titles);
        explainView = (TextView) findViewById(R.id.feedback_item_explain);
        rightImage = (ImageView) findViewById(R.id.feedback_item_image_right);
    }

    @Override
    public void measureContent() {
        margin15dp = (int) getResources().getDimension(R.dimen.margin_15dp);
        margin18dp = (int) getResources().getDimension(R.dimen.margin_18dp);
        // With a 1000px row, the left image is 125px square and the right image is 24px wide and
        // 48px tall.
        leftImageWidth = (int) (width * 0.125);
        leftImageHeight = leftImageWidth;
        rightImageWidth = (int) (width * 0.024);
        rightImageHeight = rightImageWidth * 2;

        // The text column gets what remains after both images and four 18dp gaps, for example
        // 1000-125-24-72 = 779px with 18px margins.
        titleWidth = width - leftImageWidth - rightImageWidth - margin18dp * 4;
        // The width is capped so the text wraps; the zero height spec is UNSPECIFIED, which yields
        // the natural wrapped height.
        titleView.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST),
                MeasureSpec.getSize(MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();

        // The explanation shares the title's width.
        explainWidth = titleWidth;
        explainView.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST),
                MeasureSpec.getSize(MeasureSpec.UNSPECIFIED));
        explainHeight = explainView.getMeasuredHeight();
        contentHeight = titleHeight + explainHeight;
        // Row height is the left image plus 15dp above and below, whatever the text height.
        measuredHeight = leftImageHeight + margin15dp * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured EXACTLY to its precomputed size, and the row reports
        // measuredWidth and measuredHeight in place of whatever super recorded.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        leftImage.measure(
                MeasureSpec.makeMeasureSpec(leftImageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(leftImageHeight, MeasureSpec.EXACTLY));
        titleView.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

        explainView.measure(
                MeasureSpec.makeMeasureSpec(explainWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(explainHeight, MeasureSpec.EXACTLY));

        rightImage.measure(
                MeasureSpec.makeMeasureSpec(rightImageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rightImageHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void updateSize() {
        leftImageRect = new Rect();
        titleRect = new Rect();
        explainRect = new Rect();
        rightImageRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        // The left image is inset 18dp and centred vertically.
        leftImageRect.left = margin18dp;
        leftImageRect.right = leftImageRect.left + leftImageWidth;
        leftImageRect.top = (measuredHeight - leftImageHeight) / 2;
        leftImageRect.bottom = leftImageRect.top + leftImageHeight;

        // Text taller than the image is centred in the whole row; otherwise it is centred on the
        // image. A 125px image with a 40px title and a 30px explanation puts the title 27px below
        // the image top.
        if (contentHeight > leftImageHeight) {
            titleRect.top = (measuredHeight - contentHeight) / 2;
            titleRect.bottom = titleRect.top + titleHeight;

            titleRect.left = margin18dp + leftImageRect.right;
            titleRect.right = titleRect.left + titleWidth;

            // The explanation starts right under the title with no gap.
            explainRect.top = titleRect.bottom;
            explainRect.bottom = explainRect.top + explainHeight;
            explainRect.left = margin18dp + leftImageRect.right;
            explainRect.right = explainRect.left + titleWidth;
        } else {
            titleRect.top = leftImageRect.top + (leftImageHeight - titleHeight - explainHeight) / 2;
            titleRect.bottom = titleRect.top + titleHeight;

            titleRect.left = margin18dp + leftImageRect.right;
            titleRect.right = titleRect.left + titleWidth;

            explainRect.top = titleRect.bottom;
            explainRect.bottom = explainRect.top + explainHeight;
            explainRect.left = margin18dp + leftImageRect.right;
            explainRect.right = explainRect.left + titleWidth;
        }
        // The right image sits a fifth of 18dp (integer division) past the text column and is
        // centred vertically.
        rightImageRect.left = explainRect.right + margin18dp / 5;
        rightImageRect.right = rightImageRect.left + rightImageWidth;
        rightImageRect.top = (measuredHeight - rightImageHeight) / 2;
        rightImageRect.bottom = rightImageRect.top + rightImageHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children are placed at the rects from layoutContent, after super.onLayout, so these
        // positions are final.
        leftImage.layout(leftImageRect.left, leftImageRect.top, leftImageRect.right, leftImageRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        explainView.layout(explainRect.left, explainRect.top, explainRect.right, explainRect.bottom);
        rightImage.layout(rightImageRect.left, rightImageRect.top, rightImageRect.right, rightImageRect.bottom);
    }

}
