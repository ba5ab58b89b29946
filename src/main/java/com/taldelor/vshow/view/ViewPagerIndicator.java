/*
 * Draws one indicator image per ViewPager page in a centered horizontal row and keeps the current
 * page's image selected. setViewPager rebuilds the images and registers a page listener whose
 * onPageSelected updates the selection. Switching pagers or detaching from the window unregisters
 * that listener. A pager with a single page gets no images unless setShowSinglePage(true) was
 * called first.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;

/**
 * 箭头指示器
 * 请勿在xml中进行引用使用Java代码设置ViewPager
 */
public class ViewPagerIndicator extends LinearLayout {
    private ViewPager viewPager;
    /**
     * The padding around each image, 4 dp converted to pixels. It is also used in the minimum
     * height.
     */
    private int dotPadding;
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int i) {
            setCurrentItem(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * 只有一页时是否显示, 默认不显示
     */
    private boolean showSinglePage;

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dotPadding = DisplayUtil.dpToPx(getContext(), 4);
        // Example: a 12 px tall drawable with 8 px padding (4 dp at 2x) gives a minimum height of
        // 12 + 4 × 8 = 44 px.
        Drawable arrowDrawable = DisplayUtil.getDrawable(getContext(), ResourceIds.BackgroundRes.ll_bg_gift_indicator);
        //设置最小高度为Indicator高度 + Padding
        setMinimumHeight(arrowDrawable.getIntrinsicHeight() + dotPadding * 4);
    }

    /**
     * 只有一页时是否显示
     */
    public void setShowSinglePage(boolean show) {
        // This is read only in setViewPager, so it must be set before the pager is attached to
        // take effect.
        this.showSinglePage = show;
    }

    public void setViewPager(ViewPager viewPager) {
        // Passing the pager that is already attached does nothing, so nothing is rebuilt or
        // registered again.
        if (this.viewPager != viewPager) {
            //取消之前的Listener
            if (this.viewPager != null) {
                this.viewPager.removeOnPageChangeListener(pageListener);
            }
            //删除所有数据
            removeAllViews();
            //设置viewPager
            this.viewPager = viewPager;
            // The pager must already have an adapter. Example: a three-page adapter builds three
            // images. A one-page adapter builds none unless showSinglePage is true. A zero-page
            // adapter passes the check but adds no images.
            if (viewPager != null && (viewPager.getAdapter().getCount() != 1 ||
                    showSinglePage)) {
                //填充数据
                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    ImageView image = new ImageView(getContext());
                    image.setImageResource(ResourceIds.BackgroundRes.ll_bg_gift_indicator);
                    image.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
                    addView(image);
                }
                //设置当前Item
                setCurrentItem(viewPager.getCurrentItem());
                //增加PageListener
                viewPager.addOnPageChangeListener(pageListener);
            }
        }
    }

    /**
     * Selects only the child at index item, so the image can reflect the current page through its
     * selected state. An out-of-range index leaves no child selected.
     */
    private void setCurrentItem(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //释放资源
        if (viewPager != null) {
            // After detaching, the pager reference is dropped. Calling setViewPager again with the
            // same pager therefore rebuilds the images and registers the listener again.
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
