/*
 * A horizontally scrolling tab strip that shows one text title per tab, separated by divider
 * views, with an indicator bar under the selected tab. setTabs must run first: it measures the
 * titles, works out the padding, builds the title and divider children, and then posts
 * onPageScrolled for the starting tab. onPageScrolled slides the indicator and scroll position
 * between two neighbouring tabs from a pager offset. It does this by writing the indicator's left
 * and right fields and requesting layout. setSelectPos only changes which title is drawn bold.
 */
package core.view.slidetab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vshare.market.R;

import java.util.ArrayList;
import java.util.List;

public class SlideTab extends HorizontalScrollView {

    /**
     * Holds the title TextViews and divider Views in turn, so tab i is child i*2.
     */
    private LinearLayout titleContent;

    private TabIndicator indicator;

    /**
     * Full width of each tab in pixels, text plus both paddings, filled by getTotalTextViewLen; it
     * gives the indicator its starting width.
     */
    protected List<Float> tabWidths;

    int tabHeight;
    int indicatorHeight;
    /**
     * Left and right padding per title, in pixels, which getTotalTextViewLen may widen so the tabs
     * fill the screen.
     */
    int tabPadding;
    /**
     * Divider width in pixels; setTabs sets it to zero.
     */
    int dividerWidth;

    private List<String> titles;

    public SlideTab(Context context) {
        super(context);
        init();
    }

    public SlideTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化视图
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.slide_tab, this);
        titleContent = (LinearLayout) findViewById(R.id.title_content);
        indicator = (TabIndicator) findViewById(R.id.title_indicate);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(getResources().getColor(R.color.theme));
    }

    /**
     * Only TextView children are reset, so dividers are skipped; re-setting the same text makes
     * each title re-measure and redraw with the changed bold flag.
     */
    public void setSelectPos(int pos) {
        for (int i = 0; i != titleContent.getChildCount(); i++) {
            if (titleContent.getChildAt(i) instanceof TextView) {
                TextView to = (TextView) titleContent.getChildAt(i);
                to.getPaint().setFakeBoldText(false);
                to.setText(to.getText());
            }
        }
        // An out-of-range pos bolds the first tab, since getTabView falls back to index 0.
        TextView to = (TextView) getTabView(pos);
        to.getPaint().setFakeBoldText(true);
        to.setText(to.getText());
    }

    /**
     * The indicator becomes white and the whole strip takes the given colour.
     */
    public void setColorFilter(int color) {
        indicator.setBackgroundColor(Color.WHITE);
        setBackgroundColor(color);
    }

    /**
     * 设置Tab
     * 
     * @param tabs      Tab标签列表
     * @param pos       默认选中的Tab
     * @param listener  标题点击监听
     */
    public void setTabs(List<String> tabs, final int pos, View.OnClickListener listener) {
        if (tabs != null && titleContent != null) {
            int dividerW = 0;
            // titles and dividerWidth must be set and tabWidths emptied before getTotalTextViewLen
            // runs, because it reads the first two and appends to the list.
            titles = tabs;
            tabWidths = new ArrayList<Float>();
            titleContent.removeAllViews();
            tabHeight = (int) getResources().getDimension(R.dimen.slide_tab_height);
            indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
            dividerWidth = dividerW;
            getTotalTextViewLen();
            for (int i = 0; i < tabs.size(); i++) {
                TextView title = (TextView) LayoutInflater.from(getContext()).inflate(
                        R.layout.slide_tab_title_view, this, false)
                        .findViewById(R.id.slide_tab_title_view_title);// 加载标题视图
                title.setText(tabs.get(i));
                title.setTextColor(Color.WHITE);
                // tabPadding here is the value getTotalTextViewLen may have widened.
                title.setPadding(tabPadding, 0, tabPadding, 0);
                title.setGravity(Gravity.CENTER);
                title.setOnClickListener(listener);
                // The tab index is stored as a tag so the shared click listener can tell which
                // title was tapped.
                title.setTag(R.id.tag_info, i);
                titleContent.addView(title);

                // No divider follows the last title, so n tabs give 2n-1 children.
                if (i != tabs.size() - 1) {
                    /**加载标题间分隔条*/
                    View divideLine = new View(getContext());
                    RelativeLayout.LayoutParams liLayoutParams = new RelativeLayout.LayoutParams(dividerWidth, tabHeight);
                    divideLine.setLayoutParams(liLayoutParams);
                    divideLine.setBackgroundColor(getResources().getColor(R.color.slidetab_bg));
                    titleContent.addView(divideLine);
                }

                /**加载指示条*/
                if (i == pos) {
                    title.getPaint().setFakeBoldText(true);
                    // The indicator first takes the selected tab's full width at the bottom right;
                    // the posted onPageScrolled then moves it over the tab.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tabWidths.get(i).intValue(),
                            indicatorHeight);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    indicator.setLayoutParams(layoutParams);
                }
            }
            // This is posted so it runs after layout, when the titles' getLeft and getRight values
            // are real.
            post(new Runnable() {
                @Override
                public void run() {
                    onPageScrolled(pos, 0);
                }
            });
        }
    }

    /**
     * 移动滚动条
     *
     * @param pos 指定滚动位置
     * @param offset 每个tab的偏移量
     */
    public void onPageScrolled(int pos, float offset) {
        // Does nothing before setTabs has run or when there are no tabs.
        if (titles == null || titles.isEmpty() || getChildCount() == 0) {
            return;
        }
        // On the last tab next is the same view, so the offset has no effect.
        View current = getTabView(pos);
        View next = pos + 1 == titles.size() ? current : getTabView(pos + 1);

        // Both edges are interpolated linearly: with current at 0–100, next at 100–250 and offset
        // 0.5, the indicator spans 50–175.
        int indicatorLeft = (int) (current.getLeft() + offset * (next.getLeft() - current.getLeft()));
        int indicatorRight = (int) (current.getRight() + offset
                * (next.getRight() - current.getRight()));
        indicator.left = indicatorLeft;
        indicator.right = indicatorRight;
        // When the indicator sits in a TabContainer, its onLayout applies these edges through
        // layoutToBounds.
        indicator.requestLayout();

        // This scroll value centres a tab in the view: width 400 with a tab at left 300 and width
        // 100 gives 300 - 150 = 150. The two centring values are then blended by offset.
        int scrollPos = current.getLeft() - (getWidth() - current.getWidth()) / 2;
        int nextScrollPos = next.getLeft() - (getWidth() - next.getWidth()) / 2;
        scrollTo((int) (scrollPos + (nextScrollPos - scrollPos) * offset), 0);
    }

    /** 返回指定位置的标题视图，越界时返回第一个 */
    private View getTabView(int index) {
        if (titles == null) {
            return null;
        }
        // Out-of-range indexes map to the first tab, not to null.
        if (index >= titles.size() || index < 0) {
            index = 0;
        }
        return titleContent.getChildAt(index * 2);// 标题与分隔条交替排列，读取tab对应的视图
    }

    /**
     * It measures each title's text with a spare title view's paint and stores the widths in
     * tabWidths. If all tabs at the default padding are narrower than the screen, it widens
     * tabPadding evenly. For example, screen 1080, three titles totalling 300, padding 20: 120 +
     * 300 < 1080, so padding becomes (1080 - 300) / 3 / 2 = 130. Each width then grows by twice
     * the padding, so a 100 px title becomes 360.
     */
    private void getTotalTextViewLen() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Note: getDimension already returns pixels.
        tabPadding = (int) (getResources().getDimension(R.dimen.titlebar_text_horital_padding));

        TextView title = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.slide_tab_title_view, this, false)
                .findViewById(R.id.slide_tab_title_view_title);// 用于测量文字宽度的标题视图
        float totalLen = 0;
        for (int i = 0; i < titles.size(); i++) {
            float len = measureTextWidth(title, titles.get(i));
            totalLen += len;
            tabWidths.add(len);
        }
        // 总宽度小于屏幕宽度时，平均分配左右padding以铺满屏幕
        if (tabPadding * 2 * titles.size() + totalLen + dividerWidth * (titles.size() - 1) < width) {
            tabPadding = (int) ((width - totalLen - dividerWidth * (titles.size() - 1))
                    / (titles.size()) / 2.0f);
        }
        for (int i = 0; i < tabWidths.size(); i++) {
            float f = tabWidths.get(i);
            tabWidths.set(i, f += (tabPadding * 2));
        }
    }

    private float measureTextWidth(TextView textView, String text) {
        return textView.getPaint().measureText(text);
    }

}
