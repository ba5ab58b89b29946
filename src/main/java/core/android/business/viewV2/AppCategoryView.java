/*
 * Category row laid out by hand on AutoSizeView: a background, an icon, a name, a count in
 * parentheses and a line along the bottom. computeSize derives sizes from screenWidth and
 * dimensions, refreshDimensions allocates the Rects, layoutContent fills them, and onMeasure and
 * onLayout apply them to the children. bindData loads the icon, name and count from a
 * VSCommonItem.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import core.android.business.DimenRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.viewhelper.ViewHelper;
import core.android.business.view.AutoSizeView;
import core.android.business.view.VSImageView;

public class AppCategoryView extends AutoSizeView implements ViewHelper {
    private VSImageView iconView;
    private TextView nameView;
    private TextView countView;
    private View lineView;
    private View bgView;

    private Rect iconRect;
    private Rect nameRect;
    private Rect countRect;
    private Rect lineRect;
    private Rect bgRect;

    private int iconWidth;
    private int iconHeight;
    private int nameWidth;
    private int nameHeight;
    private int countWidth;
    private int countHeight;
    private int lineWidth;
    private int lineHeight;
    private int bgWidth;
    private int bgHeight;

    private int marginTop;
    private int marginLeft;
    private int marginRight;
    private int countGap;

    public AppCategoryView(Context context) {
        super(context);
        initView(context);
    }

    public AppCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Factory that also attaches the click listener to the whole row.
     */
    public static AppCategoryView create(Context context, OnClickListener listener) {
        AppCategoryView v = new AppCategoryView(context);
        v.setOnClickListener(listener);
        return v;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.item_category_common, this);
        nameView = (TextView) findViewById(IdRes.categoryName);
        iconView = (VSImageView) findViewById(IdRes.categoryIcon);
        countView = (TextView) findViewById(IdRes.categoryNum);
        lineView = findViewById(IdRes.viewLine);
        bgView = findViewById(IdRes.bg);
        // Padding is set here, but children are placed at explicit Rects that ignore padding, so
        // layoutContent adds the same 10 dp to the icon's left edge itself.
        int padding = (int) getResources().getDimension(DimenRes.margin_10dp);
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public void computeSize() {
        marginTop = (int) getResources().getDimension(DimenRes.category_margintop_13dp);
        marginLeft = (int) getResources().getDimension(DimenRes.category_marinleft_22dp);
        marginRight = (int) getResources().getDimension(DimenRes.category_marginright_17dp);
        countGap = (int) getResources().getDimension(DimenRes.margin_5dp);

        // Rounded up: 1080 × 0.111 = 119.88 gives a 120 px square.
        iconWidth = (int) Math.ceil(screenWidth * 0.111);
        iconHeight = iconWidth;

        // A spec of 0 means UNSPECIFIED with size 0 in both dimensions, so the name is measured at
        // its natural size. Widths come from the text present when computeSize runs; bindData does
        // not recompute them.
        int nameSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(0), MeasureSpec.UNSPECIFIED);
        nameView.measure(nameSpec, nameSpec);
        nameWidth = nameView.getMeasuredWidth();
        nameHeight = nameView.getMeasuredHeight();

        int countSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(0), MeasureSpec.UNSPECIFIED);
        countView.measure(countSpec, countSpec);
        countWidth = countView.getMeasuredWidth();
        countHeight = countView.getMeasuredHeight();

        lineWidth = screenWidth;
        lineHeight = (int) getResources().getDimension(DimenRes.margin_1dp);

        measuredWidth = screenWidth;
        // e.g. 120 + 2 × 39 + 3 = 201 px high, at full screen width.
        measuredHeight = iconHeight + marginTop * 2 + lineHeight;

        bgWidth = screenWidth;
        // The background covers the whole row, including the line area.
        bgHeight = measuredHeight;
    }

    @Override
    public void bindData(Object data) {
        VSCommonItem vsCategoryItem = (VSCommonItem) data;
        iconView.loadUrl(vsCategoryItem.icon);
        nameView.setText(vsCategoryItem.title);
        // extra_value is wrapped in parentheses, e.g. 12 becomes "(12)".
        countView.setText("(" + vsCategoryItem.extra_value + ")");
    }

    @Override
    public void layoutContent(boolean changed, int left, int top, int right, int bottom) {
        bgRect.left = 0;
        bgRect.right = bgRect.left + bgWidth;
        bgRect.top = 0;
        bgRect.bottom = bgRect.top + bgHeight;

        iconRect.left = marginLeft + (int) getResources().getDimension(DimenRes.margin_10dp);
        iconRect.right = iconRect.left + iconWidth;
        // Icon, name and count are each centred in the height above the line, e.g. (201 - 120 - 3)
        // / 2 = 39 for the icon.
        iconRect.top = (measuredHeight - iconHeight - lineHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;

        nameRect.left = iconRect.right + marginRight;
        nameRect.right = nameRect.left + nameWidth;
        nameRect.top = (measuredHeight - nameHeight - lineHeight) / 2;
        nameRect.bottom = nameRect.top + nameHeight;

        // The count follows the name after countGap, so its position depends on the measured name
        // width.
        countRect.left = nameRect.right + countGap;
        countRect.right = countRect.left + countWidth;
        countRect.top = (measuredHeight - countHeight - lineHeight) / 2;
        countRect.bottom = countRect.top + countHeight;

        // The line occupies the bottom lineHeight pixels across lineWidth.
        lineRect.left = 0;
        lineRect.right = lineRect.left + lineWidth;
        lineRect.bottom = measuredHeight;
        lineRect.top = lineRect.bottom - lineHeight;
    }

    @Override
    public void reset() {

    }

    @Override
    public void refreshDimensions() {
        iconRect = new Rect();
        nameRect = new Rect();
        countRect = new Rect();
        lineRect = new Rect();
        bgRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed at the Rects after super.onLayout, so layoutContent must already
        // have filled them.
        super.onLayout(changed, left, top, right, bottom);
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        nameView.layout(nameRect.left, nameRect.top, nameRect.right, nameRect.bottom);
        countView.layout(countRect.left, countRect.top, countRect.right, countRect.bottom);
        lineView.layout(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
        bgView.layout(bgRect.left, bgRect.top, bgRect.right, bgRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured EXACTLY at the computed sizes, then setMeasuredDimension replaces
        // what super measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        nameView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.EXACTLY));
        countView.measure(MeasureSpec.makeMeasureSpec(countWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(countHeight, MeasureSpec.EXACTLY));
        lineView.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));
        bgView.measure(MeasureSpec.makeMeasureSpec(bgWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bgHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void setTags(Object params) {
        // Stored under the tag_info key, so the plain tag stays free.
        setTag(IdRes.tag_info, params);
    }
}
