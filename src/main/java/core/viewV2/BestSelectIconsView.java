/*
 * Lays out a single row of shortcut tiles, each an icon with a label, using fixed widths computed
 * from the view's width. A static ordered table lists the five possible entries. initItems
 * switches entries on or off by language, live URL and preferences, then creates one tile per
 * visible entry. The AutoSizeView hooks measureContent, updateSize and layoutContent fill in the
 * sizes and rectangles that onMeasure and onLayout then apply to the tiles in the table's order.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.feature.stats.StatConfig;
import core.global.AppConfig2;
import core.mvp.viewhelper.ViewHelper;
import core.preference.VSPref;
import core.view.AutoSizeView;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class BestSelectIconsView extends AutoSizeView {
    /**
     * cssType is not used; every constructor builds the same tiles through initItems.
     */
    public BestSelectIconsView(Context context, int cssType) {
        super(context);
        initItems();
    }

    public BestSelectIconsView(Context context, OnClickListener listener) {
        super(context);
        initItems();
    }

    public BestSelectIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems();
    }

    private static class IconInfo {
        int iconRes;
        int labelRes;
        boolean visible;
        int jumpCss;

        public IconInfo(int iconRes, int labelRes, int jumpCss) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.jumpCss = jumpCss;
            this.visible = true;
        }
    }

    public void setOnItemClickListener(OnClickListener listener) {

    }

    /**
     * Keyed by the icon drawable, and a LinkedHashMap, so iterating over values always gives game,
     * app, live, wallpaper, ringtone. It is static, so visibility flags set by one instance are
     * shared by all instances.
     */
    private final static HashMap<Integer, IconInfo> itemInfos = new LinkedHashMap<Integer, IconInfo>(5);

    static {
        itemInfos.put(R.drawable.bst_item_game, new IconInfo(R.drawable.bst_item_game, R.string.dock_game, 121));
        itemInfos.put(R.drawable.bst_item_app, new IconInfo(R.drawable.bst_item_app, R.string.dock_app, 122));
        itemInfos.put(R.drawable.bst_item_live, new IconInfo(R.drawable.bst_item_live, R.string.dock_live, 125));
        itemInfos.put(R.drawable.bst_item_picture, new IconInfo(R.drawable.bst_item_picture, R.string.dock_wallPaper, 124));
        itemInfos.put(R.drawable.bst_item_ringtone, new IconInfo(R.drawable.bst_item_ringtone, R.string.dock_ringtone, 123));
    }

    private IconTextView[] itemViews;
    private OnClickListener itemClickListener;

    private void initItems() {
        itemClickListener = new ViewHelper.ItemClickListener();
        // Ringtone is hidden when the stats language is "id", and live is hidden when no live APK
        // URL is configured.
        itemInfos.get(R.drawable.bst_item_ringtone).visible = !StatConfig.language.equals("id");
        itemInfos.get(R.drawable.bst_item_live).visible = !TextUtils.isEmpty(AppConfig2.liveApkUrl);
        // The unread dot on the live tile is shown only when both preference flags are true.
        // Clicking the live tile clears the second flag.
        boolean liveFirst = VSPref.getBoolean(getContext(), "FIRST_TIME_TO_SHOW_SPLASH") && VSPref.getBoolean(getContext(), "LIVE_IS_FIRST_ONCLICK");
        // Sized for all five entries, but only visible ones are filled and packed from index 0, so
        // trailing slots can stay null.
        itemViews = new IconTextView[itemInfos.size()];
        int index = 0;
        for (IconInfo item : itemInfos.values()) {
            if (item.visible) {
                itemViews[index] = new IconTextView(getContext());
                itemViews[index].imageView.setImageResource(item.iconRes);
                itemViews[index].textView.setText(item.labelRes);
                itemViews[index].setId(R.id.bestselect_icons_id);
                VSCommonItem info = new VSCommonItem();
                info.jump_css = item.jumpCss;
                itemViews[index].setTag(R.id.tag_info, info);
                itemViews[index].setOnClickListener(itemClickListener);
                if (liveFirst && item.labelRes == R.string.dock_live) {
                    itemViews[index].iconView.setVisibility(View.VISIBLE);
                    itemViews[index].iconView.setImageResource(R.drawable.home_dot);
                } else {
                    itemViews[index].iconView.setVisibility(View.GONE);
                }
                // Replaces the listener set a few lines earlier. It handles the live tile, matched
                // by label text against the dock_live string, and then forwards every click to the
                // shared item click listener.
                itemViews[index].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IconTextView textView = (IconTextView) v;
                        if (textView.textView.getText().equals(v.getContext().getResources().getString(R.string.dock_live))) {
                            VSPref.set(getContext(), "LIVE_IS_FIRST_ONCLICK", false);
                            textView.iconView.setVisibility(View.GONE);
                            EventReporter.sendEvent(v.getContext(), "USS_LIVE","looklook");
                        }
                        itemClickListener.onClick(v);
                    }
                });
                addView(itemViews[index]);
                index++;
            }
        }
        setBackgroundColor(getResources().getColor(R.color.common_white));
    }

    private int itemWidth;
    private int itemHeight;
    private int itemSpacing;
    private int itemTopMargin;
    private int contentHeight;
    private double itemWidthExact;

    @Override
    public void measureContent() {
        itemSpacing = (int) getResources().getDimension(R.dimen.margin_6dp);
        itemTopMargin = (int) getResources().getDimension(R.dimen.margin_10dp);

        // The width is divided by the full array length and always reserves five gaps, even if
        // some tiles are hidden. For example, a 720 px width with 12 px spacing gives ceil(660 /
        // 5) = 132 px per tile.
        itemWidthExact = Math.ceil(1.0 * (width - 5 * itemSpacing) / itemViews.length);
        itemWidth = (int) itemWidthExact;
        // The height argument is 0, which is an UNSPECIFIED spec, so the first tile reports its
        // natural height. All tiles then use that height.
        itemViews[0].measure(MeasureSpec.makeMeasureSpec((int) itemWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(MeasureSpec.UNSPECIFIED));
        itemHeight = itemViews[0].getMeasuredHeight();

        // Adds the top margin on both sides, so tiles sit centred vertically in the row.
        contentHeight = itemHeight + itemTopMargin * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Relies on itemWidth and itemHeight from measureContent, and applies them exactly to each
        // visible tile in table order.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int index = 0;
        for (IconInfo item : itemInfos.values()) {
            if (item.visible) {
                itemViews[index].measure(MeasureSpec.makeMeasureSpec((int) itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                index++;
            }
        }

        setMeasuredDimension(width, contentHeight);
    }

    private Rect[] itemRects;

    @Override
    public void updateSize() {
        // Allocates six rectangles, one more than the table can hold, so every visible index has a
        // slot.
        itemRects = new Rect[6];

        for (int i = 0; i != itemRects.length; i++) {
            itemRects[i] = new Rect();
        }
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        // Places tiles left to right starting one spacing in. For example, with 132 px tiles and
        // 12 px spacing, the tiles span 12–144 and 156–288, and so on.
        int visibleMark = itemSpacing;
        int index = 0;
        for (IconInfo item : itemInfos.values()) {
            if (item.visible) {
                itemRects[index].left = visibleMark;
                itemRects[index].right = itemRects[index].left + (int) itemWidth;
                itemRects[index].top = itemTopMargin;
                itemRects[index].bottom = itemRects[index].top + itemHeight;

                visibleMark = itemRects[index].right + itemSpacing;
                index++;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int index = 0;
        for (IconInfo item : itemInfos.values()) {
            if (item.visible) {
                itemViews[index].layout(itemRects[index].left, itemRects[index].top, itemRects[index].right, itemRects[index].bottom);
                index++;
            }
        }
    }

}
