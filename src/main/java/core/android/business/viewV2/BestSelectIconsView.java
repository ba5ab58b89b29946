/*
 * A single row of shortcut tiles. Each tile is an IconItemView with an icon and a label, tagged
 * with a VSCommonItem whose jump_css comes from JUMP_CSS_CODES, and handled by a shared
 * DefaultClickListener. When AppConfig.region is "id", the three-entry arrays replace the
 * four-entry defaults. Sizing is split across the AutoSizeView hooks: refreshDimensions creates
 * the Rects, computeSize derives the tile width and height, layoutContent fills the Rects, and
 * onLayout and onMeasure apply the results. So refreshDimensions and computeSize must both run
 * before layoutContent, and computeSize before onMeasure.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import core.android.business.ColorRes;
import core.android.business.DimenRes;
import core.android.business.DrawableRes;
import core.android.business.IdRes;
import core.android.business.StringRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.feature.common.AppConfig;
import core.android.business.mvp.viewhelper.DefaultClickListener;
import core.android.business.view.AutoSizeView;

/*
 * 本类提供一行四列布局
 */
public class BestSelectIconsView extends AutoSizeView {

    /**
     * Parallel arrays indexed by tile position: icon, label text and jump code.
     */
    private static final int[] ICON_RES_SELECTED ={DrawableRes.bst_item_game,DrawableRes.bst_item_app,DrawableRes.bst_item_picture,DrawableRes.bst_item_ringtone};
    private static final int[] ICON_RES_DOCK={StringRes.dock_game,StringRes.dock_app,StringRes.dock_wallPaper,StringRes.dock_ringtone};
    /**
     * Only the first activeIconResIds.length codes are used, so in three-tile mode 123 goes
     * unused.
     */
    private static final int[] JUMP_CSS_CODES ={121,122,124,123};
    /**
     * Three-tile set chosen in initItems when the region is "id".
     */
    private final int[] iconResIds = { DrawableRes.bst_item_game, DrawableRes.bst_item_app, DrawableRes.bst_item_picture };
    private final int[] dockResIds = { StringRes.dock_game, StringRes.dock_app, StringRes.dock_wallPaper };
    private int[] activeIconResIds = ICON_RES_SELECTED;
    private int[] activeDockResIds = ICON_RES_DOCK;

	// 边距
	private int margin;
	
	private int verticalPadding;

	// 分别记录每个图标所占有的空间
	private Rect firstBounds, secondBounds, thirdBounds, fourthBounds;

	// 预留控件
    private IconItemView[] itemViews;

	// 每个icon的大小
	private int itemWidth;
	
	private double exactItemWidth;

	private int itemHeight;

	// 本view的高度
	private int totalHeight;

	/**
	 * One DefaultClickListener instance shared by every tile.
	 */
	private OnClickListener clickListener;

	public BestSelectIconsView(Context context , int grawableText) {
		super(context);
		initItems();

	}

	public BestSelectIconsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initItems();
	}

    public BestSelectIconsView(Context context, OnClickListener listener) {
        super(context);
        initItems();

    }


    private void initItems()
	{
        clickListener = new DefaultClickListener();
        if(AppConfig.region.equals("id")){
           activeDockResIds=dockResIds;
           activeIconResIds=iconResIds;
        }
        // The tile count comes from the active icon array, 3 or 4, and the layout code below
        // depends on it.
        itemViews = new IconItemView[activeIconResIds.length];

        for (int i = 0; i != itemViews.length; i++) {
            itemViews[i] = new IconItemView(getContext());
            itemViews[i].iconView.setImageResource(activeIconResIds[i]);
            itemViews[i].labelView.setText(activeDockResIds[i]);
            // Every tile shares this id, so the tag_info payload is what tells the tiles apart.
            itemViews[i].setId(IdRes.bestselect_icons_id);
            VSCommonItem tagCSS = new VSCommonItem();
            tagCSS.jump_css = JUMP_CSS_CODES[i];
            itemViews[i].setTag(IdRes.tag_info, tagCSS);
            itemViews[i].setOnClickListener(clickListener);
            addView(itemViews[i]);
        }
        setBackgroundColor(getResources().getColor(ColorRes.common_white));

    }


	public void setOnItemClickListener(OnClickListener listener) {
	}

	@Override
	public void computeSize() {
		margin = (int) getResources().getDimension(DimenRes.margin_6dp);
		verticalPadding = (int) getResources().getDimension(DimenRes.margin_10dp);

		// Five margins are subtracted whatever the tile count, and ceil rounds up. With
		// screenWidth 1080, margin 18 and four tiles: (1080 − 90) / 4 = 247.5, which gives 248.
		exactItemWidth = Math.ceil((screenWidth - margin * 5) * 1.0 / itemViews.length);
		// The existing comment covers the measure call: tile 0 gets AT_MOST itemWidth and a height
		// spec of 0, which is UNSPECIFIED. Its natural height becomes itemHeight for every tile.
		itemWidth = (int) exactItemWidth;
		// 按照itemWidth计算高度
		itemViews[0].measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
				MeasureSpec.getSize(0));
		// 计算每个 item 高度
		itemHeight = itemViews[0].getMeasuredHeight();
		// Row height is one tile plus verticalPadding above and below.
		totalHeight = itemHeight + verticalPadding * 2;
	}

	@Override
	public void layoutContent(boolean changed, int l, int t, int r, int b) {
		// Each tile starts one margin after the previous right edge. With margin 18 and itemWidth
		// 248 the tiles span 18–266, 284–532, 550–798 and 816–1064.
		firstBounds.left = margin;
		firstBounds.right = firstBounds.left + itemWidth;
		firstBounds.top = verticalPadding;
		firstBounds.bottom = firstBounds.top + itemHeight;

		secondBounds.left = firstBounds.right + margin;
		secondBounds.right = secondBounds.left + itemWidth;
		secondBounds.top = verticalPadding;
		secondBounds.bottom = secondBounds.top + itemHeight;

		thirdBounds.left = secondBounds.right + margin;
		thirdBounds.right = thirdBounds.left + itemWidth;
		thirdBounds.top = verticalPadding;
		thirdBounds.bottom = thirdBounds.top + itemHeight;

		// Filled even when there are only three tiles; onLayout reads it only when a fourth tile
		// exists.
		fourthBounds.left = thirdBounds.right + margin;
		fourthBounds.right = fourthBounds.left + itemWidth;
		fourthBounds.top = verticalPadding;
		fourthBounds.bottom = fourthBounds.top + itemHeight;

	}

	@Override
	public void refreshDimensions() {
		// 初始化
		firstBounds = new Rect();
		// New Rects on each call, so layoutContent works on the objects made by the latest
		// refreshDimensions.
		secondBounds = new Rect();
		thirdBounds = new Rect();
		fourthBounds = new Rect();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		// Tiles are placed from the Rects that layoutContent filled, not from the l, t, r, b
		// arguments.
		itemViews[0].layout(firstBounds.left, firstBounds.top, firstBounds.right, firstBounds.bottom);

		itemViews[1].layout(secondBounds.left, secondBounds.top, secondBounds.right, secondBounds.bottom);

		itemViews[2].layout(thirdBounds.left, thirdBounds.top, thirdBounds.right, thirdBounds.bottom);

		// 部分地区只有三个元素
		if (itemViews.length > 3) {
			itemViews[3].layout(fourthBounds.left, fourthBounds.top, fourthBounds.right, fourthBounds.bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each tile is forced to exactly itemWidth × itemHeight, and the view claims screenWidth ×
		// totalHeight whatever specs it receives.
		if (itemViews != null) {
			for (int i = 0; i < itemViews.length; i++) {
				itemViews[i].measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						itemHeight, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(screenWidth, totalHeight);
		}
	}
}
