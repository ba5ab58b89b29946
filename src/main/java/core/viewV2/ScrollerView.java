/*
 * Shows a list of items as single-line text rows 30 dp high and, when there are two or more,
 * advances them every three seconds with a 500 ms scroll animation. A Handler message loop calls
 * advance, which starts a Scroller animation of one row from offset 0 and rotates the list so the
 * first item moves to the end, then rebinds every row; computeScroll drives the animation frame by
 * frame. Rows are created on demand and reused through a holder kept in each TextView's tag.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 自动向上滚动轮换显示的文字列表
 */
public class ScrollerView<T extends VSCommonItem> extends LinearLayout {

    private Scroller scroller;

    /**
     * This is the caller's list itself; rotation removes and appends on it, so the list given to
     * setData must be mutable and is reordered in place.
     */
    private List<T> items;

    private AutoScrollHandler scrollHandler;
    private OnItemClickListener<T> clickListener;

    public ScrollerView(Context context) {
        this(context, null);
    }

    public ScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollHandler = new AutoScrollHandler(this);
        ensureScroller();
    }


    private void ensureScroller(){
        if (scroller == null){
            scroller = new Scroller(getContext());
        }
    }

    /**
     * Null data leaves rows and scrolling untouched. With two or more items the view is cut to one
     * 30 dp row, so its layout params must already exist, and scrolling starts with an immediate
     * first step; with one item any animation is cancelled and the offset reset; with none only
     * the rows are removed.
     */
    public void setData(List<T> data){
        items = data;
        if (data != null){
            removeAllViews();
            int size = data.size() > 0 ? data.size() : 0;
            for (int i = 0; i < size; i++ ){
                bindItemView(i);
            }

            if (data.size() > 1){
                getLayoutParams().height = dp2px(getContext(), 30f);

                startAutoScroll();
                scrollByAnimated(0, dp2px(getContext(), 30f));
            }else if (data.size() == 1){
                scroller.setFinalY(0);
                scroller.setFinalX(0);
                scroller.forceFinished(true);
                scrollTo(0, 0);
                stopAutoScroll();
            }
        }
    }

    /**
     * 轮换一下View，搞成最新的数据，其实数据只有size个，但是VIEW一直都在滚动
     */
    private void rotateItems(){
        // Reached only with at least two items; afterwards every row is rebound, so row 0 shows
        // the former second item.
        T item = items.get(0);
        items.remove(0);
        items.add(item);
        for (int i =0; i< items.size(); i++){
            bindItemView(i);
        }
    }

    private void bindItemView(final int i){

        ItemHolder holder;
        // Rows past the current child count are created; existing rows reuse the holder stored in
        // their tag.
        if (i >= getChildCount()){
            holder = new ItemHolder();
            TextView textView = new TextView(getContext());
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.home_ads_dialog_textcolor));
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setMaxEms(12);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(14f);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.home_scrollview_detail_2);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, rightDrawable, null);

            holder.textView = textView;
            textView.setTag(holder);
            addView(textView, LayoutParams.MATCH_PARENT, dp2px(getContext(), 30f));
        }else{
            holder = (ItemHolder) getChildAt(i).getTag();
        }

        final T item = items.get(i);
        // An item with an empty title leaves the row's previous text and click listener in place.
        if (!TextUtils.isEmpty(item.title)){
            holder.textView.setText(item.title);
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets null as the view, along with the item captured when the
                    // row was bound.
                    if (ScrollerView.this.clickListener != null)
                        ScrollerView.this.clickListener.onItemClick(null, item);
                }
            });
        }
    }

    public void startAutoScroll(){
        // Pending steps are cleared first, so repeated calls never leave two loops running.
        scrollHandler.removeCallbacksAndMessages(null);
        scrollHandler.sendEmptyMessageDelayed(0, 3000);
    }

    public void stopAutoScroll(){
        scrollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * dp和px转换
     */
    public int dp2px(Context context, float f) {
        // Adding 0.5 before truncating rounds the result; density 2.75 times 30 dp is 82.5, giving
        // 83 px.
        return (int) (context.getResources().getDisplayMetrics().density * f + 0.5f);
    }

    public void scrollByAnimated(int dx, int dy){
        // Each step animates from vertical offset 0 down by dy while rotateItems changes what each
        // row shows; the horizontal start reuses the scroller's last final x.
        scroller.startScroll(scroller.getFinalX(), 0, dx, dy, 500);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current position and redraws until
        // computeScrollOffset reports the animation done.
        if (scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private static class AutoScrollHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a detached view alive.
         */
        private WeakReference<ScrollerView> viewRef ;

        public AutoScrollHandler(ScrollerView scrollerView) {
            viewRef = new WeakReference<ScrollerView>(scrollerView);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has been collected, get() returns null and the caught
            // NullPointerException ends the loop, since the next message is never sent.
            try {
                viewRef.get().advance();
                removeMessages(0);
                sendEmptyMessageDelayed(0, 3000);
            } catch (NullPointerException e){
            }

        }
    }

    private void advance() {
        if (items == null || items.size() <= 1)
            return;

        scrollByAnimated(0, dp2px(getContext(), 30f));
        rotateItems();
    }

    private static class ItemHolder{
        TextView textView;
    }

    public interface OnItemClickListener<T>{
        void onItemClick(View view, T data);
    }

    public void setClickListener(OnItemClickListener<T> listener){
        this.clickListener = listener;
    }

}
