/*
 * Builds a horizontally scrolling strip of text tabs with an indicator bar under the current tab.
 * setTabs must run first. It stores the titles, computes each tab's width through
 * getTotalTextViewLen, fills titleContent with tab TextViews that alternate with separator Views,
 * and sizes the indicator to the current tab. After that, updateIndicatorOffset slides the
 * indicator and the scroll position between two neighbouring tabs as a fraction changes, and
 * setSelectPos moves the bold text to one tab. textPadding, separatorWidth and tabWidths are
 * shared state: setTabs writes them and then reads them while it builds the tabs.
 */
package core.android.business.view.slidetab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.android.business.ColorRes;
import core.android.business.DimenRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 可定制的标签
 *
 */
public class SlideTab extends HorizontalScrollView {

    /**
     * Width in pixels of each separator View placed between tabs. setTabs sets it to 0 before the
     * widths are computed, so the width sum and the real separators use the same value.
     */
    int separatorWidth;
    /**
     * Left and right padding of each tab's text. It is first read from a dimension and may then be
     * enlarged by getTotalTextViewLen before any tab is created.
     */
    int textPadding;
    /**
     * 滑动指示条的高度
     */
    int indicatorHeight;

    /**
     * 标签之间分割线高度
     */
    int tabHeight;
    /**
     * 每一个标签的宽度
     */
    protected List<Float> tabWidths;
    private TabIndicator indicator;
    private List<String> titles;
    private LinearLayout titleContent;

    public SlideTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlideTab(Context context) {
        super(context);
        initView();
    }

    /**
     * 获取文字所占的宽度
     *
     * @param textView 用于测量的文本控件
     * @param label    要测量的文字
     * @return 文字宽度
     */
    private float measureTextWidth(TextView textView, String label) {
        Paint paint = textView.getPaint();
        return paint.measureText(label);
    }

    /**
     * Returns the tab TextView for a position. Positions outside 0..size-1 fall back to tab 0, and
     * null comes back only while no titles have been set.
     */
    private View getTabView(int position) {
        if (titles == null) {
            return null;
        }
        if (position >= titles.size() || position < 0) {
            position = 0;
        }
        // 标签与分割线交替排列
        return titleContent.getChildAt(2 * position);
    }

    /**
     * Inflates the tab layout into this view, which supplies the row that holds the tabs and the
     * indicator view.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(LayoutRes.slide_tab, this);

        titleContent = (LinearLayout) findViewById(IdRes.title_content);
        indicator = (TabIndicator) findViewById(IdRes.title_indicate);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(getResources().getColor(ColorRes.theme));
    }

    /**
     * 计算每个标签的宽度，策略为：1.如果文字与默认左右间距的总长度小于屏幕宽度，则加大左右间距以填满屏幕宽度
     * 2.否则使用默认的左右间距。
     */
    private void getTotalTextViewLen() {
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        textPadding = (int) getResources().getDimension(DimenRes.titlebar_text_horital_padding);
        float totalLen = 0;
        // A throwaway title view from the same layout as the real tabs is inflated only for its
        // Paint, so measured widths match the tabs' text style. It is never attached to the
        // hierarchy.
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.slide_tab_title_view, this, false);
        TextView textView = (TextView) view.findViewById(IdRes.slide_tab_title_view_title);
        for (int i = 0; i < titles.size(); i++) {
            float width = measureTextWidth(textView, titles.get(i));
            totalLen += width;
            // Widths are appended, so tabWidths must be empty on entry; setTabs creates a new list
            // just before calling this.
            tabWidths.add(width);
        }
        // For example, three titles measuring 60, 80 and 100 px, a default padding of 20 and
        // separatorWidth 0 on a 1080 px screen give 240 + 120 + 0 < 1080. textPadding then becomes
        // (1080 - 240 - 0) / 3 / 2 = 140, and the widths become 340, 360 and 380, which sum to the
        // screen width. The int cast can leave the sum a few pixels short.
        if (totalLen + (textPadding * 2 * titles.size()) + (separatorWidth * (titles.size() - 1)) < screenWidth) {
            textPadding = (int) ((screenWidth - totalLen - (separatorWidth * (titles.size() - 1))) / titles.size() / 2);
        }
        // Padding is added only once the final textPadding is known, so each entry ends up as text
        // width plus two paddings.
        for (int i = 0; i < tabWidths.size(); i++) {
            float itemLen = tabWidths.get(i);
            tabWidths.set(i, itemLen + (textPadding * 2));
        }
    }

    /**
     * Takes a position and a fraction from 0 to 1 toward the next tab. It returns without effect
     * until tabs exist.
     */
    public void updateIndicatorOffset(int position, float positionOffset) {
        if (titles == null || getChildCount() == 0) {
            return;
        }
        View view0 = getTabView(position);
        // On the last tab there is no next tab, so both ends use the same view and the fraction no
        // longer moves anything.
        View view1 = position + 1 == titles.size() ? view0 : getTabView(position + 1);
        int left0 = view0.getLeft();
        int left1 = view1.getLeft();
        // Linear interpolation. For example, left0 100, left1 300 and offset 0.25 give 150. The
        // right edge is interpolated the same way, so the indicator's width also blends between
        // the two tab widths.
        int indicatorLeft = (int) (positionOffset * (left1 - left0) + left0);
        int right0 = view0.getRight();
        int right1 = view1.getRight();
        int indicatorRight = (int) (positionOffset * (right1 - right0) + right0);
        indicator.indicatorLeft = indicatorLeft;
        indicator.indicatorRight = indicatorRight;
        // The indicator's bounds are written straight into its fields; requestLayout asks for a
        // new layout pass so the change can take effect.
        indicator.requestLayout();
        // Each scroll target puts that tab's centre at this view's centre: the tab's left minus
        // half the leftover width. For example, a 1080 px view and a tab at left 900 that is 200
        // wide give 900 - 440 = 460. The two targets are then interpolated like the indicator.
        int padding0 = (getWidth() - view0.getWidth()) / 2;
        int viewLeft0 = view0.getLeft() - padding0;
        int padding1 = (getWidth() - view1.getWidth()) / 2;
        int viewLeft1 = view1.getLeft() - padding1;
        int left = (int) (positionOffset * (viewLeft1 - viewLeft0) + viewLeft0);
        scrollTo(left, 0);
    }

    /**
     * 设置每个标签布局,及布局的点击事件
     *
     * @param listener 标签的点击事件
     */
    public void setTabs(List<String> titles, int current, android.view.View.OnClickListener listener) {
        // A null title list, or a layout without the tab row, leaves the strip unchanged.
        if (titles == null || titleContent == null) {
            return;
        }
        this.titles = titles;
        // A fresh width list and an emptied row make repeated calls rebuild from scratch instead
        // of appending.
        tabWidths = new ArrayList<>();
        titleContent.removeAllViews();
        tabHeight = (int) getResources().getDimension(DimenRes.slide_tab_height);
        // 2 dp converted to pixels, e.g. 6 px at density 3.
        indicatorHeight = (int) (2.0f * getResources().getDisplayMetrics().density);
        separatorWidth = 0;
        // Must run after separatorWidth is set and before the loop, because the loop uses the
        // textPadding and tabWidths it produces.
        getTotalTextViewLen();
        for (int i = 0; i < titles.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(LayoutRes.slide_tab_title_view, this, false);
            TextView textView = (TextView) view.findViewById(IdRes.slide_tab_title_view_title);
            textView.setText(titles.get(i));
            textView.setTextColor(Color.WHITE);
            textView.setPadding(textPadding, 0, textPadding, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(listener);
            // The one listener passed in is set on every tab; the index stored under tag_info is
            // what tells the tabs apart.
            textView.setTag(IdRes.tag_info, i);
            titleContent.addView(textView);
            // No separator follows the last tab, so children run tab, separator, tab, and
            // getTabView relies on this order.
            if (i != titles.size() - 1) {
                View separator = new View(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(separatorWidth, tabHeight);
                separator.setLayoutParams(layoutParams);
                separator.setBackgroundColor(getResources().getColor(ColorRes.slidetab_bg));
                titleContent.addView(separator);
            }
            // Only the tab at current is bolded and sizes the indicator to its width. A current
            // outside the range bolds no tab and leaves the indicator's params as they were.
            if (i == current) {
                TextPaint textPaint = textView.getPaint();
                textPaint.setFakeBoldText(true);
                RelativeLayout.LayoutParams indicatorParam = new RelativeLayout.LayoutParams(tabWidths.get(i).intValue(),
                        indicatorHeight);
                indicatorParam.addRule(12);
                indicatorParam.addRule(11);
                indicator.setLayoutParams(indicatorParam);
            }
        }
        // Scrolling to the current tab is posted, so it runs later on the UI thread, after this
        // method has returned.
        post(new ScrollToTabTask(this, current));
    }

    public void setColorFilter(int color) {
        // The indicator is always white whatever colour is passed; only the strip's background
        // takes the colour.
        indicator.setBackgroundColor(Color.WHITE);
        setBackgroundColor(color);
    }

    public void setSelectPos(int position) {
        // Clears bold on every tab, skipping separators because they are not TextViews. Re-setting
        // the same text makes each view redraw with the changed paint.
        for (int i = 0; i != titleContent.getChildCount(); i++) {
            if (titleContent.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) titleContent.getChildAt(i);
                TextPaint textPaint = textView.getPaint();
                textPaint.setFakeBoldText(false);
                textView.setText(textView.getText());
            }
        }
        // A position out of range bolds tab 0 through getTabView, and setTabs must have run first.
        TextView textView = (TextView) getTabView(position);
        TextPaint textPaint = textView.getPaint();
        textPaint.setFakeBoldText(true);
        textView.setText(textView.getText());
    }

}
