/*
 * Shows one section title as a single TextView inset by a margin, with its size and bounds
 * computed in the AutoSizeView hooks. When the item has no title, a fixed fallback text is shown.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.view.AutoSizeView;

public class TitleView extends AutoSizeView implements BindableView {
    /**
     * Resources are ready when fields initialize, because the View superclass constructor has
     * already run.
     */
    private int padding = (int) getResources().getDimension(R.dimen.margin_10dp);
    private TextView titleView;
    private int contentWidth;
    private int contentHeight;
    Rect bounds;

    public TitleView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The inner text has double left padding, which adds to the left margin in layoutContent.
        titleView.setPadding(padding * 2,padding,0,padding);
        titleView.setBackgroundColor(getResources().getColor(R.color.common_white));
        addView(titleView);
        setPadding(padding, padding, padding,padding/2);
    }

    public static TitleView create(Context context) {
        return new TitleView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        titleView.measure(MeasureSpec.makeMeasureSpec(contentWidth,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(contentHeight,MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        titleView.layout(bounds.left,bounds.top,bounds.right,bounds.bottom);
    }

    @Override
    public void bindData(Object data) {
        VSCommonItem item = (VSCommonItem) data;
        if(item.title != null){
            titleView.setText(item.title);
        }else{
            titleView.setText(getResources().getString(R.string.update_guess_you_like));
        }

    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object tags) {

    }

    @Override
    public void measureContent() {
        measuredWidth = width;
        // The text is measured at most full width with unspecified height, only to learn its
        // height.
        titleView.measure(MeasureSpec.makeMeasureSpec(measuredWidth,MeasureSpec.AT_MOST),MeasureSpec.getSize(0));
        // Height is the text height plus a margin above and below; e.g. 50 px text with a 30 px
        // margin gives 110.
        contentHeight = titleView.getMeasuredHeight() + (int) getResources().getDimension(R.dimen.margin_10dp) * 2;
        measuredHeight = contentHeight;
        // Width loses a margin on each side, matching the left offset in layoutContent.
        contentWidth = measuredWidth - (int) getResources().getDimension(R.dimen.margin_10dp) * 2;
    }

    @Override
    public void updateSize() {
        bounds = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int left, int top, int right, int bottom) {
        bounds.left = (int) getResources().getDimension(R.dimen.margin_10dp);
        bounds.right = bounds.left + contentWidth;
        bounds.top = 0;
        bounds.bottom = bounds.top + contentHeight;
    }
}
