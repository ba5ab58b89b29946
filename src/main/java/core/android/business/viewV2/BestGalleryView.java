/*
 * A banner carousel: a ViewPager fills the layout and a row of indicator dots sits centered above
 * the bottom margin. bindItems keeps only the items that have a picture, gives them to
 * GalleryAdapter, builds one dot per kept item, jumps to the adapter's start position and starts
 * auto-scroll. Auto-scroll is timed by message 0 on the handler, posted 3000 ms ahead;
 * scrollToNext re-posts it while the autoScroll flag is set. pause, resume and clear stop or
 * restart it. onMeasure forces the height to be width × ratio.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import core.android.business.DimenRes;
import core.android.business.DrawableRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.feature.common.NS;
import core.android.business.mvp.viewhelper.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class BestGalleryView extends RelativeLayout implements ViewHelper {
    GalleryAdapter adapter;
    /**
     * Height-to-width factor used by onMeasure: a width of 1080 px gives (int)(1080 × 0.5028) =
     * 543 px; onMeasure replaces values of zero or less with 0.3889.
     */
    public float ratio=0.5028F;
    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    /**
     * Reused across binds and only grown, so it can hold more slots than there are dots shown.
     */
    private ImageView[] dots;
    /**
     * Checked in scrollToNext, so a message that arrives after stopAutoScroll moves no page.
     */
    private boolean autoScroll = false;
    private AutoScrollHandler handler = new AutoScrollHandler(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new GalleryPageListener(this);

    public BestGalleryView(Context context) {
        this(context, null);
    }

    public BestGalleryView(Context context,float r) {
        this(context, null);
        // Set after initViews has run, which is fine because ratio is read only when measuring.
        ratio = r;
    }

    public BestGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Gives the spec size for AT_MOST and EXACTLY and -1 for UNSPECIFIED, so onMeasure can fall
     * back to the screen width.
     */
    private int measureSize(int meausureSpec) {
        int specMode = MeasureSpec.getMode(meausureSpec);
        int specSize = MeasureSpec.getSize(meausureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        return -1;
    }

    private void initViews(Context context) {
        // 图片容器
        viewPager = new ViewPager(context);
        viewPager.setFadingEdgeLength(0);
        viewPager.setSoundEffectsEnabled(false);
        // -1 is MATCH_PARENT for both width and height, so the pager fills the layout.
        addView(viewPager, -1, -1);

        // 点容器
        dotsContainer = new LinearLayout(context);
        dotsContainer.setOrientation(LinearLayout.HORIZONTAL);
        dotsContainer.setGravity(Gravity.CENTER);
        // Full width (-1) and wrap-content height (-2), so the LinearLayout's centre gravity
        // centres the dots horizontally.
        RelativeLayout.LayoutParams dotsContainerParams = new LayoutParams(-1, -2);
        dotsContainerParams.addRule(ALIGN_PARENT_BOTTOM);
        dotsContainerParams.addRule(CENTER_HORIZONTAL);
        dotsContainerParams.bottomMargin = getResources().getDimensionPixelSize(DimenRes.margin_bottom_dot);
        addView(dotsContainer, dotsContainerParams);

        // An adapter with no items is attached at once, so the pager has an adapter before any
        // data is bound.
        adapter = new GalleryAdapter(context, null, null);
        viewPager.setAdapter(adapter);

    }

    // 开始自动滑动
    private void startAutoScroll() {
        autoScroll = true;

        // Dropping pending messages first keeps repeated starts from stacking several timers.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    // 停止自动滑动
    private void stopAutoScroll() {
        autoScroll = false;

        handler.removeCallbacksAndMessages(null);
    }

    // 滑到下一页并安排下一次滑动
    final void scrollToNext() {
        if (autoScroll && adapter.getCount() > 0) {
            int currItem = viewPager.getCurrentItem();
            // Wraps to page 0 after the last one: with a count of 5, item 4 goes to (4 + 1) % 5 =
            // 0.
            int nextItem = (currItem + 1) % adapter.getCount();

            viewPager.setCurrentItem(nextItem, true);

            // Remove, then send, so at most one message 0 is pending.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    // 设置页标
    final void setAnimationDot(int position) {
        // dots stays null until the first bindItems.
        if (dots == null) {
            return;
        }

        for (int i = 0; i < dots.length; i++) {
            if (dots[i] == null) {
                continue;
            }
            if (i == position) {
                dots[i].setImageResource(DrawableRes.dot_shape);
            } else {
                dots[i].setImageResource(DrawableRes.dot_shape_normal);
            }
        }
    }

    @Override
    public void bindData(Object o) {
        // Uses the default css and subcss (null), so full_from is built with "B18".
        bindItems(((VSCommonItem) o).items, new GalleryClickListener(this), null, null);
    }

    @Override
    public void setTags(Object o) {
    }

    @Override
    public void clearTags() {
    }

    public void clear() {
        // Cancels pending scroll messages, then empties the adapter by giving it a null list.
        handler.removeCallbacksAndMessages(null);

        adapter.setItems((List<VSCommonItem>) null);
        adapter.notifyDataSetChanged();
    }

    public void bindItems(VSCommonItem[] items, OnClickListener listener, String css, String subcss) {
        if (items == null) {
            return;
        }

        // Every item that gets a page is stamped with this full_from value.
        String full_from = NS.buildFullFrom(css, (subcss == null) ? "B18" : subcss);

        List<VSCommonItem> allImgaes = new ArrayList<>();
        int count = items.length;

        dotsContainer.removeAllViews();
        // Sized by the raw item count, the largest number of pages possible, so d below always
        // stays in range.
        if (dots == null || dots.length < count) {
            dots = new ImageView[count];
        }

        for (int k = 0; k < count; k++) {
            // Items without a picture get neither a page nor a dot, so the dot index follows the
            // page index, not the item array.
            if (items[k].picture == null) {
                continue;
            }

            items[k].vsFullFrom = full_from;
            allImgaes.add(items[k]);
            int d = allImgaes.size() - 1;

            // Dots are packed by page index; slots past the last page may stay null, and
            // setAnimationDot skips them.
            if (dots[d] == null) {
                dots[d] = new ImageView(getContext());
            }

            dotsContainer.addView(dots[d]);
        }

        // Highlights dot 0 and dims every other non-null slot.
        setAnimationDot(0);

        adapter.setItems(allImgaes);
        adapter.setOnItemClickListener(listener);
        int startIndex = adapter.getStartPosition();
        viewPager.setCurrentItem(startIndex, false);

        viewPager.addOnPageChangeListener(pageChangeListener);
        startAutoScroll();
    }

    public void pause() {
        stopAutoScroll();
    }

    public void resume() {
        startAutoScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureSize(widthMeasureSpec);
        // Covers both the -1 from an UNSPECIFIED spec and a spec of size zero.
        if (widthSize <= 0) {
            widthSize = getResources().getDisplayMetrics().widthPixels;
        }

        if (ratio<=0){ratio=0.3889f;}
        int heightSize = (int)(widthSize*ratio);
        // Both specs are EXACTLY, so the children get exactly widthSize by heightSize whatever the
        // parent offered.
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }
}
