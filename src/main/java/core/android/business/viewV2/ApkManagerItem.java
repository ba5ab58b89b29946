/*
 * Row for a package file list, laid out by hand on AutoSizeView: an icon, stacked title, size and
 * info texts, an install button, a checkbox and a divider along the bottom. computeSize derives
 * every size from the inherited screenWidth and dimension resources and sets measuredWidth and
 * measuredHeight. refreshDimensions allocates the Rects, layoutContent fills them from those
 * sizes, and onMeasure and onLayout apply the sizes and Rects to the children. The Rects stay null
 * until refreshDimensions runs, and onLayout needs layoutContent's values already in them.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import core.android.business.DimenRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.view.AutoSizeView;

public class ApkManagerItem extends AutoSizeView {
    private ImageView iconView;
    private ImageView installImage; // 安装按钮
    private TextView sizeText;
    private TextView infoText;
    private CheckBox checkBox;
    private TextView titleText;
    private View lineView;

    private int iconWidth;
    private int iconHeight;
    private int checkBoxWidth;
    private int checkBoxHeight;
    private int installHeight;
    private int installWidth;
    private int infoWidth;
    private int infoHeight;
    private int titleWidth;
    private int titleHeight;
    private int sizeWidth;
    private int sizeHeight;
    private int lineWidth;
    private int dividerHeight;

    /**
     * Child bounds relative to this view, created by refreshDimensions and filled by
     * layoutContent.
     */
    Rect iconRect;
    Rect checkRect;
    Rect installRect;
    Rect infoRect;
    Rect titleRect;
    Rect sizeRect;
    Rect lineRect;

    private int verticalPadding;
    private int horizontalGap;
    private int smallGap;
    private int actionGap;
    private int sideMargin;

    public ApkManagerItem(Context context) {
        super(context);
        initView(context);
    }

    public ApkManagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.apk_manager_items, this);
        iconView = (ImageView) findViewById(IdRes.iconView);
        checkBox = (CheckBox) findViewById(IdRes.selectedCheckBox);
        installImage = (ImageView) findViewById(IdRes.installImageView);
        titleText = (TextView) findViewById(IdRes.titleTextView);
        sizeText = (TextView) findViewById(IdRes.appSizeTextview);
        infoText = (TextView) findViewById(IdRes.apkInfo);
        lineView = findViewById(IdRes.viewLine);
    }

    @Override
    public void computeSize() {
        verticalPadding = (int) getResources().getDimension(DimenRes.margin_15dp);
        horizontalGap = (int) getResources().getDimension(DimenRes.margin_18dp);
        smallGap = (int) getResources().getDimension(DimenRes.margin_3dp);
        actionGap = (int) getResources().getDimension(DimenRes.margin_30dp);
        sideMargin = (int) getResources().getDimension(DimenRes.margin_10dp);

        // The icon is a square 13.8% of screen width, e.g. 149 px on a 1080 px screen, since the
        // cast truncates.
        iconWidth = (int) (screenWidth * 0.138);
        iconHeight = iconWidth;

        installWidth = (int) getResources().getDimension(DimenRes.action_button_size);
        installHeight = installWidth;
        checkBoxWidth = (int) getResources().getDimension(DimenRes.action_button_size);
        checkBoxHeight = checkBoxWidth;
        // The text column takes whatever remains, e.g. 1080 - 149 - 72 - 72 - 4 × 54 - 90 = 481
        // px.
        titleWidth = screenWidth - iconWidth - checkBoxWidth - installWidth - horizontalGap * 4 - actionGap;
        int infoSpec = MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST);
        // MeasureSpec.getSize(0) is 0, and a spec of 0 means UNSPECIFIED mode. Height is therefore
        // unbounded, and the result is the natural height of the current text within titleWidth.
        // These heights reflect the text present when computeSize runs.
        infoText.measure(infoSpec, MeasureSpec.getSize(0));
        infoHeight = infoText.getMeasuredHeight();
        infoWidth = titleWidth;

        int titleSpec = MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST);
        titleText.measure(titleSpec, MeasureSpec.getSize(0));
        titleHeight = titleText.getMeasuredHeight();

        int sizeSpec = MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST);
        sizeText.measure(sizeSpec, MeasureSpec.getSize(0));
        sizeHeight = sizeText.getMeasuredHeight();
        sizeWidth = titleWidth;

        lineWidth = screenWidth;
        dividerHeight = (int) getResources().getDimension(DimenRes.divdeline_height_4dp);

        // Height is the icon plus padding above and below plus the divider, e.g. 149 + 2 × 45 + 12
        // = 251. The width leaves sideMargin on each side.
        measuredHeight = iconHeight + verticalPadding * 2 + dividerHeight;
        measuredWidth = screenWidth - sideMargin * 2;
    }

    @Override
    public void layoutContent(boolean changed, int left, int top, int right, int bottom) {
        iconRect.left = horizontalGap;
        iconRect.right = iconRect.left + iconWidth;
        // Centred in the area above the divider: (251 - 12 - 149) / 2 = 45, which equals
        // verticalPadding.
        iconRect.top = (measuredHeight - dividerHeight - iconHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;

        titleRect.left = iconRect.right + horizontalGap;
        titleRect.right = titleRect.left + titleWidth;
        // Title, size and info plus one smallGap form a block centred above the divider. Only
        // title and size are separated by smallGap; info sits directly below size.
        titleRect.top = (measuredHeight - titleHeight - sizeHeight - infoHeight - smallGap - dividerHeight) / 2;
        titleRect.bottom = titleRect.top + titleHeight;

        sizeRect.left = iconRect.right + horizontalGap;
        sizeRect.right = sizeRect.left + sizeWidth;
        sizeRect.top = titleRect.bottom + smallGap;
        sizeRect.bottom = sizeRect.top + sizeHeight;

        infoRect.left = iconRect.right + horizontalGap;
        infoRect.right = infoRect.left + infoWidth;
        infoRect.top = sizeRect.bottom;
        infoRect.bottom = infoRect.top + infoHeight;

        // The install button starts at the right edge of the text column, and the checkbox follows
        // after actionGap. Both are centred vertically like the icon.
        installRect.left = infoRect.right;
        installRect.right = installRect.left + installWidth;
        installRect.top = (measuredHeight - dividerHeight - installHeight) / 2;
        installRect.bottom = installRect.top + installHeight;

        checkRect.left = installRect.right + actionGap;
        checkRect.right = checkRect.left + checkBoxWidth;
        checkRect.top = (measuredHeight - dividerHeight - checkBoxHeight) / 2;
        checkRect.bottom = checkRect.top + checkBoxHeight;

        // The divider is the bottom dividerHeight pixels, spanning lineWidth from the left edge.
        lineRect.left = 0;
        lineRect.right = lineRect.left + lineWidth;
        lineRect.bottom = measuredHeight;
        lineRect.top = lineRect.bottom - dividerHeight;

    }

    @Override
    public void refreshDimensions() {
        iconRect = new Rect();
        checkRect = new Rect();
        installRect = new Rect();
        infoRect = new Rect();
        titleRect = new Rect();
        sizeRect = new Rect();
        lineRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed at the Rects after super.onLayout, so layoutContent must already
        // have filled them.
        super.onLayout(changed, left, top, right, bottom);

        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        titleText.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        sizeText.layout(sizeRect.left, sizeRect.top, sizeRect.right, sizeRect.bottom);
        infoText.layout(infoRect.left, infoRect.top, infoRect.right, infoRect.bottom);
        installImage.layout(installRect.left, installRect.top, installRect.right, installRect.bottom);
        checkBox.layout(checkRect.left, checkRect.top, checkRect.right, checkRect.bottom);
        lineView.layout(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured EXACTLY at the computed sizes. setMeasuredDimension then replaces
        // what super measured with computeSize's values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        titleText.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        sizeText.measure(MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY));
        infoText.measure(MeasureSpec.makeMeasureSpec(infoWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(infoHeight, MeasureSpec.EXACTLY));
        installImage.measure(MeasureSpec.makeMeasureSpec(installWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(installHeight, MeasureSpec.EXACTLY));
        checkBox.measure(MeasureSpec.makeMeasureSpec(checkBoxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(checkBoxHeight, MeasureSpec.EXACTLY));
        lineView.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
