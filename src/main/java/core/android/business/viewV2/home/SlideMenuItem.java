/*
 * Draws one side-menu entry: an icon, a title, an update count on the right and a divider that
 * starts under the title area. initView reads the title, the icon and two visibility settings from
 * XML attributes. computeSize derives sizes from the screen size and the measured text.
 * layoutContent fills the Rects that refreshDimensions allocates, and onMeasure and onLayout apply
 * them. setRedTxtIsShow and setUpdateDataNum change the count at run time.
 */
package core.android.business.viewV2.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.android.business.DimenRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.StyleableRes;
import core.android.business.view.AutoSizeView;

/**
 * 首页侧滑菜单的item
 */
public class SlideMenuItem extends AutoSizeView {
    private ImageView iconView;
    private TextView titleView;
    private TextView updateNumView;
    private View dividerView;

    /**
     * Icon width; its height is 80% of this, so the icon is not square.
     */
    private int iconSize;
    private int iconHeight;
    private int titleWidth;
    private int titleHeight;
    /**
     * Sizes of the title and count text as measured in computeSize.
     */
    private int countWidth;
    private int countHeight;

    private int dividerWidth;
    private int dividerHeight;
    /** 间隔 */
    private int margin;

    /**
     * Allocated by refreshDimensions, filled by layoutContent and applied in onLayout.
     */
    Rect iconRect;
    Rect titleRect;
    Rect countRect;
    Rect dividerRect;

    public SlideMenuItem(Context context) {
        super(context);
        initView(context, null);
    }

    public SlideMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.navigation_item, this);
        iconView = (ImageView) view.findViewById(IdRes.nav_item_icon);
        titleView = (TextView) view.findViewById(IdRes.nav_item_title);
        updateNumView = (TextView) view.findViewById(IdRes.nav_item_updatenum);
        dividerView = view.findViewById(IdRes.nav_item_divide);

        // Each lookup below returns its default when the attribute is not set: no title, icon id
        // -1, divider visible and count hidden.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.Drawerlayout_item);
        String text = typedArray.getString(StyleableRes.Drawerlayout_item_drawerlayout_title);
        int imageId = typedArray.getResourceId(StyleableRes.Drawerlayout_item_drawerlayout_icon, -1);
        // Divider: 0 (the default) is visible, 1 is invisible but keeps its space, and any other
        // value is gone.
        int visible = typedArray.getInt(StyleableRes.Drawerlayout_item_drawerlayout_visible, 0);
        if (visible == 0) {
            dividerView.setVisibility(View.VISIBLE);
        } else if (visible ==1) {
            dividerView.setVisibility(View.INVISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        // The count is shown only when this attribute is 0; the default of 1 hides it.
        visible = typedArray.getInt(StyleableRes.Drawerlayout_item_drawerlayout_update_visible, 1);
        if (visible==0) {
            updateNumView.setVisibility(View.VISIBLE);
        } else {
            updateNumView.setVisibility(View.INVISIBLE);
        }
        iconView.setImageResource(imageId);
        titleView.setText(text);
        // Recycled after the last read; the TypedArray must not be used after this.
        typedArray.recycle();
    }


    @Override
    public void computeSize() {
        margin = (int) getResources().getDimension(DimenRes.margin_10dp);
        // With screenWidth 1080, iconSize is (int)140.4 = 140 and the icon height is 112.
        iconSize = (int) (0.13*screenWidth);
        iconHeight = (int) (iconSize*0.8);

        // The divider spans 57% of the screen width, e.g. (int)615.6 = 615, and is 1dp high.
        dividerWidth = (int) (screenWidth*0.57);
        dividerHeight = (int) getResources().getDimension(DimenRes.margin_1dp);

        // Natural title size from a single measure pass with an UNSPECIFIED height spec.
        titleView.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        titleWidth = titleView.getMeasuredWidth();
        titleHeight = titleView.getMeasuredHeight();

        updateNumView.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        countWidth = updateNumView.getMeasuredWidth();
        countHeight = updateNumView.getMeasuredHeight();

        // Row width is the icon plus 3.5 margins plus the divider, e.g. 140 + 105 + 615 = 860 with
        // a margin of 30. Height is 9% of the screen height, e.g. (int)172.8 = 172.
        measuredWidth = iconSize+ (int)( 3.5*margin) +dividerWidth;
        measuredHeight = (int) (0.09*screenHeight);
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        // The icon starts three margins in and is centred in the height above the divider. With
        // dividerHeight 3: (172 - 3 - 112) / 2 = 28.
        iconRect.left = margin*3;
        iconRect.top = (measuredHeight -dividerHeight-iconHeight)/2;
        iconRect.bottom = iconRect.top + iconHeight;
        iconRect.right = iconRect.left+iconSize;

        // The title starts two margins after the icon's right edge (3 * margin + iconSize), e.g.
        // 140 + 150 = 290.
        titleRect.left = iconSize+5*margin;
        titleRect.top = (measuredHeight -dividerHeight-titleHeight)/2;
        titleRect.bottom = titleRect.top + titleHeight;
        titleRect.right = titleRect.left + titleWidth;

        // The count ends 20dp from the right edge and is centred in the full height, divider
        // included.
        countRect.left = measuredWidth - countWidth - (int)getResources().getDimension(DimenRes.margin_20dp);
        countRect.top = (measuredHeight -countHeight)/2;
        countRect.bottom = countRect.top + countHeight;
        countRect.right = countRect.left + countWidth;

        // The divider sits half a margin below the icon and starts at the same x as the title.
        dividerRect.top = iconRect.bottom+margin/2;
        dividerRect.bottom = dividerRect.top+dividerHeight;
        dividerRect.left = iconRect.right+margin*2;
        dividerRect.right = dividerRect.left+dividerWidth;

    }
    @Override
    public void refreshDimensions() {
        // Creates fresh all-zero Rects; layoutContent sets every edge of each before onLayout
        // reads them.
        iconRect = new Rect();
        titleRect = new Rect();
        countRect = new Rect();
        dividerRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        updateNumView.layout(countRect.left, countRect.top, countRect.right, countRect.bottom);
        dividerView.layout(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is forced EXACTLY to its computed size so it matches its Rect in onLayout.
        iconView.measure(View.MeasureSpec.makeMeasureSpec(iconSize, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(iconHeight, View.MeasureSpec.EXACTLY));
        titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(titleHeight, View.MeasureSpec.EXACTLY));
        updateNumView.measure(View.MeasureSpec.makeMeasureSpec(countWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(countHeight, View.MeasureSpec.EXACTLY));
        dividerView.measure(View.MeasureSpec.makeMeasureSpec(dividerWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(dividerHeight, View.MeasureSpec.EXACTLY));
        // Overrides super.onMeasure's result with the size from computeSize.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /** 设置 红色文本提示是否显示 */
    public void setRedTxtIsShow(boolean isVisibility) {
        // Uses INVISIBLE rather than GONE to hide the count, matching how initView hides it.
        if (isVisibility) {
            updateNumView.setVisibility(View.VISIBLE);
        } else {
            updateNumView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always shows the count. countWidth keeps the width measured by computeSize, so new text is
     * fitted into that width until computeSize runs again.
     */
    public void setUpdateDataNum(CharSequence content){
        updateNumView.setVisibility(VISIBLE);
        updateNumView.setText(content);
    }
}
