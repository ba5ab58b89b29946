/*
 * The constructor adds a white background view, then four VSImageView children with ratio 1. It
 * applies the padding_10dp dimension on the left, right and bottom only. bindData shows one
 * picture per sub-item and hides the rest. onMeasure sizes every picture from the width and counts
 * the visible ones for the height, and onLayout places the visible pictures in visible order over
 * the background. One SearchImageClickListener is shared by every picture.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import core.android.business.DimenRes;
import core.android.business.IdRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.viewhelper.ViewHelper;
import core.android.business.view.VSImageView;

/**
 * Shows up to four square pictures in a two-column grid.
 */
public class SearchImageGroup extends ViewGroup implements ViewHelper{

    private final boolean enabled = false;

    private VSImageView pictures[];

    private View backgroundView;

    private final String className = getClass().getSimpleName();

    private OnClickListener itemClickListener = new SearchImageClickListener(this);

    /**
     * This pixel value is used for the outer padding and also as the gap between and around
     * pictures.
     */
    private int padding;

    public SearchImageGroup(Context context) {
        this(context, null);
    }

    public SearchImageGroup(Context context, AttributeSet attrs) {
        super(context,attrs);
        padding = getResources().getDimensionPixelSize(DimenRes.padding_10dp);

        backgroundView = new View(context);
        backgroundView.setBackgroundColor(Color.WHITE);
        addView(backgroundView);

        int count = 4;
        pictures = new VSImageView[count];
        for (int i = 0;i<pictures.length;i++){
            // Each picture is built with this group's attrs.
            pictures[i] = new VSImageView(context, attrs);
            pictures[i].setRatio(1f);
            addView(pictures[i]);
        }
        setPadding(padding,0,padding,padding);
    }

    @Override
    public void release() {

    }

    @Override
    public void bindData(Object tag) {
        // The tag must be a VSCommonItem. A null tag or a null items array hides every picture.
        VSCommonItem items = (VSCommonItem) tag;
        int items_count  = 0;
        if(items != null && items.items != null){
            items_count = Math.min(items.items.length, 4);
        }

        int index = 0;
        VSCommonItem item;
        for (; index < items_count; index++) {
            pictures[index].setVisibility(VISIBLE);
            item = items.items[index];
            pictures[index].loadUrl(item.icon);
            // Each picture keeps its item under IdRes.tag_info and shares one click listener.
            pictures[index].setTag(IdRes.tag_info,item);
            pictures[index].setOnClickListener(itemClickListener);
        }
        for (; index < pictures.length; index++) {
            pictures[index].setVisibility(GONE);
        }
        requestLayout();
    }

    @Override
    public void setTags(Object tag) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int finalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if(widthMode == MeasureSpec.UNSPECIFIED){

        }
        // Two columns need three gaps. For example, 1080 px wide with 30 px side padding and a 30
        // px gap gives (1080 - 60 - 90)/2 = 465.
        int size = (finalWidth - paddingLeft - paddingRight - padding * 3) / 2;

        int childSpecMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);

        VSImageView picture;
        int visibleItem = 0;
        for (int i = 0; i < pictures.length; i++) {
            picture = pictures[i];
            if(picture.getVisibility() != GONE){
                visibleItem++;
            }
            // Hidden pictures are measured too, but only visible ones count toward rows.
            picture.measure(childSpecMeasureSpec,childSpecMeasureSpec);
        }
        int childViewCount = visibleItem;

        int rowCount = (int) Math.ceil(childViewCount * 1.0/2);
        int finalHeight = paddingTop + paddingBottom;
        if(rowCount > 0){
            // There is a gap above each row and one below the last. Three visible pictures make 2
            // rows: 30 + 3*30 + 2*465 = 1050. With none visible, only the padding remains.
            finalHeight += (rowCount + 1)*padding + rowCount * size;
        }
        // The background covers the area inside the padding, so the gaps show white.
        int finalBackgroundWidth = finalWidth - paddingLeft - paddingRight;
        int finalBackgroundHeight = finalHeight - paddingTop - paddingBottom;

        backgroundView.measure(
        		MeasureSpec.makeMeasureSpec(finalBackgroundWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalBackgroundHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int backgroundRight = r - l - getPaddingRight();
        int backgroundBottom = b - t - getPaddingBottom();
        backgroundView.layout(  getPaddingLeft(),
                                getPaddingTop(),
                                backgroundRight,
                                backgroundBottom);

        VSImageView child;
        int left = getPaddingLeft() + this.padding, top = getPaddingTop() + this.padding;
        int childRight, childBottom, childLeft, childTop;
        int index = 0;
        for (int i = 0; i < pictures.length; i++) {
            child = pictures[i];
            if(child.getVisibility() == GONE){
                continue;
            }

            int viewWidth = child.getMeasuredWidth(),
                    viewHeight = child.getMeasuredHeight();

            // index counts only visible pictures, so a hidden one leaves no hole; the third
            // visible picture goes to row 1, column 0.
            int secondCount = (int) (index / 2);
            int horIndex = (int) (index % 2);
            childLeft = left + horIndex * (padding + viewWidth);
            childTop = top + secondCount * (padding + viewHeight);

            childRight = childLeft + viewWidth;
            childBottom = childTop + viewHeight;

            child.layout(childLeft,childTop,childRight,childBottom);
            index++;
        }

    }
}
