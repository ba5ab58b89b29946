/*
 * Shows a list of titles as TextView rows one 30 dp high and, when there is more than one, scrolls
 * them with a Scroller. setData builds a row per item and starts a one-row scroll plus a delayed
 * message to ScrollerHandler. advanceScroll scrolls again and moves the first item to the end,
 * rebinding every row. computeScroll applies the Scroller position on each frame.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import core.android.business.ColorRes;
import core.android.business.data.base.VSCommonItem;

import java.util.List;

public class ScrollerView<T extends VSCommonItem> extends LinearLayout {

	private List<T> items;
	
	ScrollerClickListener<T> clickListener;

    private ScrollerHandler scrollHandler = new ScrollerHandler(this);

    private Scroller scroller;

	public ScrollerView(Context context) {
		this(context, null);
	}

	public ScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
        ensureScroller();
    }


    /**
	 * 绑定
	 * @param position
	 */
	private void bindItemView(int position) {
		// Creates a row when position has no child yet; otherwise it reuses the holder from the
		// child's tag. Positions must therefore be bound in ascending order.
		ScrollerItemHolder holder;
		if(position >= getChildCount()) {
			holder = new ScrollerItemHolder();
			TextView tv = new TextView(getContext() );
			tv.setTextColor(ContextCompat.getColor(getContext(),ColorRes.home_ads_dialog_textcolor));
			tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			tv.setMaxLines(2);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextSize(14);
			holder.textView = tv;
			tv.setTag(holder);

			addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(getContext(), 30));
		}else{
			View convertView = getChildAt(position);
			holder = (ScrollerItemHolder) convertView.getTag();
		}
		
		// An empty title skips both setText and the listener, so a reused row keeps its old title
		// and click target.
		final T item = (T) items.get(position);

		if(!TextUtils.isEmpty(item.title) ) {
            holder.textView.setText(item.title);

            holder.textView.setOnClickListener(new ScrollerItemClickListener(this,item));
        }
	}

    /**
     * 确保scroller不为空
     */
    private void ensureScroller(){
        if(scroller == null)
            scroller = new Scroller(getContext());
    }

	/**
	 * Reorders the very list given to setData, so that list must allow remove and add. Every row
	 * is then rebound.
	 */
	private void rotateItems(){
		T t = items.get(0);
		items.remove(0);
		items.add(t);
		for (int i=0;i<items.size();i++) {
			bindItemView(i);
		}
	}

	/**
	 * Nothing happens for a null list or a single item.
	 */
	final void advanceScroll(){
		if(items != null && items.size() > 1) {
			smoothScrollByOffset(0, dpToPx(getContext(), 30));
			rotateItems();
		}
	}
	
	public int dpToPx(Context context, float dp){  //dp转px
		DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
		// Rounds to the nearest pixel: 30 dp at density 2.75 is 82.5, plus 0.5, giving 83.
		int density =  (int) (dp * dm.density + 0.5f);//四舍五入
		return density;
	}

    /**
     * 计划自动滚屏
     */
    public void scheduleAutoScroll(){
        // Clearing first leaves one queued message, sent after 3000 ms.
        scrollHandler.removeCallbacksAndMessages(null);
        scrollHandler.sendEmptyMessageDelayed(0,3000);
    }

    /**
     * 滚屏
     */
    public void smoothScrollByOffset(int dx,int distance) {
        // The scroll always starts at y 0 and moves distance pixels over 500 ms, so the offset
        // never exceeds one row.
        scroller.startScroll(scroller.getFinalX(), 0, dx, distance,500);
        invalidate();
    }

    /**
     * 停止自动发起滚屏请求
     */
    public void cancelAutoScroll(){
        scrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void computeScroll() {
        // While the animation runs, the view scrolls to the current point and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

	/**
	 * 设置点击监听
	 * @param listener
	 */
	public void setClickListener(ScrollerClickListener<T> listener){
		this.clickListener = listener;
	}

	/**
	 * 设置数据
	 * @param list
	 */
	public void setData(List<T> list){
		// A null list leaves the existing rows. An empty list removes the rows and leaves the
		// scroll alone.
		this.items = list;
		if(this.items != null){
			removeAllViews();
			int cnt = 0;
			if(items.size() > 0)
				cnt = items.size();
			for (int i = 0; i < cnt; i++) {
				bindItemView(i);
			}
			if(items.size() > 1) {
				// Writes into the existing layout params, so the view must already have them.
				getLayoutParams().height = dpToPx(getContext(), 30);
				scheduleAutoScroll();
				smoothScrollByOffset(0, dpToPx(getContext(), 30));
			}else if(items.size() == 1){
				// A single item stops the timer and resets the Scroller's end point to the origin.
				scroller.setFinalY(0);
				scroller.setFinalX(0);
				cancelAutoScroll();
			}

		}
	}
}
