/*
 * Lays out one row of an uninstall list by hand: an icon, a title above a size line above an info
 * line, a square uninstall button, a background panel and a divider at the bottom. computeSize
 * derives every child size from the screen width, dimension resources and the measured text
 * heights. layoutContent turns those sizes into the Rect fields, and onMeasure and onLayout force
 * each child to its computed size and Rect. refreshDimensions allocates the Rects, so it has to
 * run before layoutContent writes them; computeSize has to run before onMeasure and layoutContent
 * read the sizes.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import core.android.business.ColorRes;
import core.android.business.DimenRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.view.AutoSizeView;

/**
 * 卸载应用控件
 */
public class UninstallItem extends AutoSizeView {

    /**
     * Child sizes in pixels, written by computeSize and read by onMeasure and layoutContent.
     */
    private int iconWidth;
    private int iconHeight;
    private int titleWidth;
    private int titleHeight;
    private int sizeTextWidth;
    private int sizeTextHeight;
    private int apkInfoWidth;
    private int apkInfoHeight;
    private int buttonWidth;
    private int buttonHeight;
    private int lineWidth;

    /**
     * Background panel size: the full row width and the row height minus the divider.
     */
    private int bgWidth;
    private int bgHeight;

    /**
     * Height of the bottom divider strip; it is also subtracted whenever content is centred
     * vertically.
     */
    private int dividerHeight;

    /** 公共的间隔 */
    private int marginMedium;
    /**
     * Vertical gap between the title and the size line.
     */
    private int marginSmall;
    /**
     * Space above and below the icon; twice this plus the icon height plus the divider gives the
     * row height.
     */
    private int marginLarge;


    /**
     * Children looked up once in initView and reused by every measure and layout pass.
     */
    private ImageView iconView;
    private TextView titleView;
    private TextView sizeView;
    private TextView apkInfoView;
    private Button uninstallButton;
    private View lineView;
    private View bgView;


    /**
     * Target bounds of each child in this view's coordinates: allocated by refreshDimensions,
     * filled by layoutContent, applied in onLayout.
     */
    Rect iconRect;
    Rect titleRect;
    Rect sizeRect;
    Rect apkInfoRect;
    Rect buttonRect;
    Rect lineRect;
    Rect bgRect;

    public UninstallItem(Context context) {
        super(context);

        initView(context);
    }
    public UninstallItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(LayoutRes.uninstall_app_item_auto, this);
        iconView = (ImageView) findViewById(IdRes.iconView);
        uninstallButton = (Button) findViewById(IdRes.uninstallButton);
        titleView = (TextView) findViewById(IdRes.titleTextView);
        sizeView = (TextView) findViewById(IdRes.appSizeTextview);
        apkInfoView = (TextView) findViewById(IdRes.apkInfo);
        lineView = findViewById(IdRes.viewLine);
        bgView = findViewById(IdRes.bg_uninstall);
        // 10dp of horizontal padding on each side; the same 10dp is added again to the icon's left
        // edge and subtracted twice from titleWidth.
        setPadding((int)getResources().getDimension(DimenRes.margin_10dp), 0, (int)getResources().getDimension(DimenRes.margin_10dp), 0);
        setBackgroundColor(getResources().getColor(ColorRes.common_background));
    }


    @Override
    public void computeSize() {
        marginLarge = (int)getResources().getDimension(DimenRes.margin_15dp);
        marginMedium = (int)getResources().getDimension(DimenRes.margin_18dp);
        marginSmall = (int)getResources().getDimension(DimenRes.margin_3dp);

        // Square icon at 13.8% of the screen width, e.g. 1080px gives (int)149.04 = 149.
        iconWidth = (int) (screenWidth*0.138);
        iconHeight = iconWidth;

        buttonWidth = (int) getResources().getDimension(DimenRes.uninstall_size);
        buttonHeight = buttonWidth;

        // The text column gets what is left after the icon, the button, four medium margins and
        // 10dp on each side. With screenWidth 1080, icon 149, button 120, marginMedium 54 and 10dp
        // = 30: 1080 - 149 - 120 - 216 - 60 = 535. layoutContent places only three medium margins
        // between items, so the right edge keeps marginMedium + 10dp, matching the left.
        titleWidth = screenWidth - iconWidth - buttonWidth- marginMedium * 4 - (int)getResources().getDimension(DimenRes.margin_10dp)*2;


        // The width is AT_MOST the text column and the height spec is 0, which is UNSPECIFIED. The
        // measured height is therefore the text's natural height when wrapped to that width.
        apkInfoView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        apkInfoHeight = apkInfoView.getMeasuredHeight();
        apkInfoWidth = titleWidth;


        // The title and size lines are measured against the same column width, because
        // apkInfoWidth equals titleWidth at this point.
        titleView.measure(View.MeasureSpec.makeMeasureSpec(apkInfoWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        titleHeight = titleView.getMeasuredHeight();


        sizeView.measure(View.MeasureSpec.makeMeasureSpec(apkInfoWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        sizeTextHeight = sizeView.getMeasuredHeight();
        sizeTextWidth = titleWidth;

        // The divider spans the full screen width.
        lineWidth = screenWidth;


        dividerHeight =(int)getResources().getDimension(DimenRes.divdeline_height_4dp);
        // Row height depends only on the icon and margins, not on the text heights.
        measuredHeight = iconHeight + marginLarge*2+dividerHeight;

        measuredWidth = screenWidth;

        bgHeight = measuredHeight -  dividerHeight;
        bgWidth = measuredWidth;


    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        // The background fills the row from the top down to where the divider starts.
        bgRect.left = 0;
        bgRect.right = bgRect.left + bgWidth;
        bgRect.top = 0;
        bgRect.bottom = bgRect.top + bgHeight;

        // The icon starts after the 10dp and one medium margin, e.g. 30 + 54 = 84, so its right
        // edge is at 84 + 149 = 233.
        iconRect.left = marginMedium+(int)getResources().getDimension(DimenRes.margin_10dp);
        iconRect.right = iconRect.left + iconWidth;
        // Centred vertically in the area above the divider.
        iconRect.top = (measuredHeight-dividerHeight - iconHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;


        titleRect.left = iconRect.right +  marginMedium;
        titleRect.right = titleRect.left + titleWidth;
        // The three text lines plus marginSmall form one block centred in the area above the
        // divider. A block taller than that area gives a negative top.
        titleRect.top = (measuredHeight - titleHeight - sizeTextHeight - apkInfoHeight - marginSmall-dividerHeight) / 2;
        titleRect.bottom = titleRect.top + titleHeight;


        sizeRect.left = iconRect.right +  marginMedium;
        sizeRect.right = sizeRect.left + sizeTextWidth;
        sizeRect.top = titleRect.bottom + marginSmall;
        sizeRect.bottom = sizeRect.top + sizeTextHeight;

        apkInfoRect.left = iconRect.right +  marginMedium;
        apkInfoRect.right = apkInfoRect.left + apkInfoWidth;
        // The info line sits directly under the size line with no gap.
        apkInfoRect.top = sizeRect.bottom;
        apkInfoRect.bottom = apkInfoRect.top + apkInfoHeight;

        // The button follows the text column after one medium margin and is centred like the icon,
        // e.g. 822 + 54 = 876 to 996.
        buttonRect.left = apkInfoRect.right +  marginMedium;
        buttonRect.right = buttonRect.left + buttonWidth;
        buttonRect.top = (measuredHeight-dividerHeight - buttonHeight) / 2;
        buttonRect.bottom = buttonRect.top + buttonHeight;

        lineRect.left = 0;
        lineRect.right = lineRect.left + lineWidth;
        // The divider takes the last dividerHeight pixels of the row.
        lineRect.bottom = measuredHeight ;
        lineRect.top = lineRect.bottom -dividerHeight;
    }

    /**
     * Creates fresh all-zero Rects; layoutContent writes every edge of each one before onLayout
     * reads them.
     */
    @Override
    public void refreshDimensions() {
        iconRect = new Rect();
        titleRect = new Rect();
        sizeRect = new Rect();
        apkInfoRect = new Rect();
        buttonRect = new Rect();
        lineRect = new Rect();
        bgRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed after super.onLayout, so these explicit bounds are the ones left in
        // effect.
        super.onLayout(changed, l, t, r, b);
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        sizeView.layout(sizeRect.left, sizeRect.top, sizeRect.right, sizeRect.bottom);
        apkInfoView.layout(apkInfoRect.left, apkInfoRect.top, apkInfoRect.right, apkInfoRect.bottom);
        uninstallButton.layout(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom);
        lineView.layout(lineRect.left,lineRect.top,lineRect.right,lineRect.bottom);
        bgView.layout(bgRect.left,bgRect.top,bgRect.right,bgRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured EXACTLY at its computed size, so its measured size matches the
        // Rect it gets in onLayout.
        iconView.measure(View.MeasureSpec.makeMeasureSpec(iconWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(iconHeight, View.MeasureSpec.EXACTLY));
        titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(titleHeight, View.MeasureSpec.EXACTLY));
        sizeView.measure(View.MeasureSpec.makeMeasureSpec(sizeTextWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(sizeTextHeight, View.MeasureSpec.EXACTLY));
        apkInfoView.measure(View.MeasureSpec.makeMeasureSpec(apkInfoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(apkInfoHeight, View.MeasureSpec.EXACTLY));
        uninstallButton.measure(View.MeasureSpec.makeMeasureSpec(buttonWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(buttonHeight, View.MeasureSpec.EXACTLY));
        lineView.measure(View.MeasureSpec.makeMeasureSpec(lineWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dividerHeight, View.MeasureSpec.EXACTLY));
        bgView.measure(View.MeasureSpec.makeMeasureSpec(bgWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(bgHeight,View.MeasureSpec.EXACTLY));
        // Replaces what super.onMeasure recorded with the sizes from computeSize; the parent's
        // specs are not consulted.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


}
