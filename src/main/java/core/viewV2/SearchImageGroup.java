/*
 * Shows up to four images from an item's child items in a two-column grid of square cells on a
 * white background, and opens an item's target when its image is tapped. bindData shows one cell
 * per child item, hides the rest and stores each item on its view; onMeasure sizes cells from the
 * available width and counts visible ones to get the row count. onLayout places the visible cells
 * in order, two per row, so hidden cells leave no gaps.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.ActivityDispatcher;
import core.mvp.viewhelper.BindableView;
import core.view.VSImageView;

public class SearchImageGroup extends ViewGroup implements BindableView {

    private final boolean enabled;
    private final String className;
    private VSImageView[] imageViews;
    private View background;
    private int spacing;


    public SearchImageGroup(Context context) {
        this(context, null);
    }

    /**
     * The background is added first and the four image views after it; the attributes are passed
     * on to every image view.
     */
    public SearchImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = false;
        className = getClass().getSimpleName();

        spacing = getResources().getDimensionPixelSize(R.dimen.padding_10dp);

        background = new View(context);
        background.setBackgroundColor(Color.WHITE);
        addView(background);

        imageViews = new VSImageView[4];
        // 不用每次都去找
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new VSImageView(context, attrs);
            imageViews[i].setRatio(1f);
            addView(imageViews[i]);
        }
        // Spacing pads the sides and bottom but not the top; the grid adds its own spacing inside
        // this padding.
        setPadding(spacing, 0, spacing, spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft(), paddingRight = getPaddingRight(), paddingTop = getPaddingTop(), paddingBottom = getPaddingBottom();
        int height = paddingTop + paddingBottom;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
        }
        // Two cells share what is left after padding and three spacings (left, middle, right).
        // With 1080 px and spacing 30 a cell is (1080 - 60 - 90) / 2 = 465, and four visible cells
        // make two rows, so height is 30 + 2 * 465 + 3 * 30 = 1050.
        int size = (width - paddingLeft - paddingRight - spacing*3) / 2;
        int ws = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        int count = 0;
        for (int i = 0; i < 4; i++) {
            if (imageViews[i].getVisibility() != View.GONE) {
                count++;
            }
            // Every cell is measured square whether visible or not; only visible ones count toward
            // rows.
            imageViews[i].measure(ws, ws);
        }
        int rowCount = (int) Math.ceil(count*1d/2d);
        if (rowCount > 0) {
            height += size * rowCount + spacing * (rowCount + 1);
        }
        // set background size
        ws = MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, MeasureSpec.EXACTLY);
        // The background fills the content area inside the padding.
        int hs = MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.EXACTLY);
        background.measure(ws, hs);

        // Width is the spec size whatever its mode; height is computed, and heightMeasureSpec is
        // not consulted.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        background.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        // Cells start one spacing inside the padding, matching the spacings reserved in onMeasure.
        int offsetX = getPaddingLeft() + spacing;
        int offsetY = getPaddingTop() + spacing;
        // Counts only visible cells, so they pack row by row from the top left.
        int id = 0;
        for (int i = 0; i < 4; i++) {
            View iv = imageViews[i];
            if (iv.getVisibility() != GONE) {
                int row = id / 2;
                int col = id % 2;
                int w = iv.getMeasuredWidth();
                int h = iv.getMeasuredHeight();
                int cl = offsetX + (w + spacing) * col;
                int ct = offsetY + (h + spacing) * row;
                iv.layout(cl, ct, cl + w, ct + h);
                id++;
            }
        }
    }

    @Override
    public void bindData(Object data){
        // data must be a VSCommonItem or null; null data or missing child items hide all four
        // cells.
        VSCommonItem commonItem = (VSCommonItem)data;
        int count = 0;
        if (commonItem!=null&&commonItem.items!=null){
            count = Math.min(commonItem.items.length, 4);
        }

        for (int i = 0; i < count; i++) {
            imageViews[i].setVisibility(VISIBLE);
            VSCommonItem item = commonItem.items[i];
            imageViews[i].setImageUrl(item.icon);
            // The item is stored under tag_info for the shared click listener to read back.
            imageViews[i].setTag(R.id.tag_info, item);
            imageViews[i].setOnClickListener(itemClickListener);
        }

        for (int i = count; i < 4; i++) {
            imageViews[i].setVisibility(GONE);
        }
        // The number of visible cells sets the height, so a relayout is needed.
        requestLayout();
    }

    @Override
    public void clear() {
    }

    @Override
    public void setTags(Object data) {
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        // A view with no stored item is ignored.
        Object obj = v.getTag(R.id.tag_info);
        if (obj!=null&& obj instanceof VSCommonItem){
            VSCommonItem item = (VSCommonItem)obj;
            ActivityDispatcher.dispatchAction(item.jump_css,v.getContext(),item,null);
        }
        }
    };
}
