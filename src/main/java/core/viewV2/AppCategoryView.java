/*
 * Draws one category row by hand: an icon, the category name, its count in parentheses, a
 * background filling the row and a divider along the bottom. measureContent derives sizes from the
 * inherited width and from the texts' natural sizes, updateSize creates empty Rects, and
 * layoutContent fills them. onMeasure and onLayout then apply those sizes and Rects to the
 * children. bind sets the text that measureContent measures, so the name and count widths match
 * the bound item only if measuring happens after binding.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.view.AutoSizeView;
import core.view.VSImageView;

public class AppCategoryView extends AutoSizeView implements BindableView {

    private VSImageView iconView;
    private TextView nameView;
    private TextView countView;
    private View lineView;
    private View bgView;

    //间距
    private int marginTop13;
    private int marginLeft22;
    private int marginRight17;
    private int marginLeft5;

    //布局控件的宽、高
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

    Rect iconRect;
    Rect nameRect;
    Rect countRect;
    Rect lineRect;
    Rect bgRect;

    public AppCategoryView(Context context) {
        super(context);
        initView(context);
    }

    public AppCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The listener is attached to the row itself, not to any child view.
     */
    public static AppCategoryView create(Context ctx, View.OnClickListener listener) {
        AppCategoryView appCategoryView = new AppCategoryView(ctx);
        appCategoryView.setOnClickListener(listener);
        return appCategoryView;
    }


    private void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.item_category_common, this);
        nameView = (TextView) findViewById(R.id.categoryName);
        iconView = (VSImageView) findViewById(R.id.categoryIcon);
        countView = (TextView) findViewById(R.id.categoryNum);
        lineView = findViewById(R.id.viewLine);
        bgView = findViewById(R.id.bg);
        // Left and right padding of margin_10dp; because onLayout places children at explicit
        // coordinates, layoutContent adds the same dimension to the icon position by hand.
        setPadding((int)getResources().getDimension(R.dimen.margin_10dp),0,(int)getResources().getDimension(R.dimen.margin_10dp),0);
    }

    @Override
    public void measureContent() {
        //设置间距
        marginTop13 = (int) getResources().getDimension(R.dimen.category_margintop_13dp);
        marginLeft22 = (int) getResources().getDimension(R.dimen.category_marinleft_22dp);
        marginRight17 = (int) getResources().getDimension(R.dimen.category_marginright_17dp);
        marginLeft5 = (int) getResources().getDimension(R.dimen.margin_5dp);

        //分别设置所有控件的宽高
        iconWidth = (int) Math.ceil(width * 0.111);
        iconHeight = iconWidth;

        //将name与count设置为文本长度
        nameView.measure(MeasureSpec.getSize(0), MeasureSpec.getSize(0));
        nameWidth = nameView.getMeasuredWidth();
        nameHeight = nameView.getMeasuredHeight();

        countView.measure(MeasureSpec.getSize(0), MeasureSpec.getSize(0));
        countWidth = countView.getMeasuredWidth();
        countHeight = countView.getMeasuredHeight();

        lineWidth = width;
        lineHeight = (int) getResources().getDimension(R.dimen.margin_1dp);

        measuredWidth = width;
        // The height is the icon plus marginTop13 above and below plus the divider, so the icon's
        // centred top lands exactly at marginTop13.
        measuredHeight = iconHeight + marginTop13 * 2 + lineHeight;
        // The background covers the whole row, including the divider's strip.
        bgWidth = width;
        bgHeight = measuredHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, then every child is measured with EXACTLY specs from
        // measureContent, and setMeasuredDimension replaces the base class's result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        nameView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.EXACTLY));
        countView.measure(MeasureSpec.makeMeasureSpec(countWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(countHeight, MeasureSpec.EXACTLY));
        lineView.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));
        bgView.measure(MeasureSpec.makeMeasureSpec(bgWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bgHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    @Override
    public void updateSize() {
        //创建各控件的位置区域
        iconRect = new Rect();
        nameRect = new Rect();
        countRect = new Rect();
        lineRect = new Rect();
        bgRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {

        //背景部分
        bgRect.left = 0;
        bgRect.right = bgRect.left + bgWidth;
        bgRect.top = 0;
        bgRect.bottom = bgRect.top + bgHeight;

        //图标
        iconRect.left = marginLeft22 + (int) getResources().getDimension(R.dimen.margin_10dp);
        iconRect.right = iconRect.left + iconWidth;
        iconRect.top = (measuredHeight - iconHeight - lineHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;

        //名称
        nameRect.left = iconRect.right + marginRight17;
        nameRect.right = nameRect.left + nameWidth;
        // The name and count are each centred on their own height above the divider, so texts of
        // different heights share one vertical centre with the icon.
        nameRect.top = (measuredHeight - nameHeight - lineHeight) / 2;
        nameRect.bottom = nameRect.top + nameHeight;

        //个数
        countRect.left = nameRect.right + marginLeft5;
        countRect.right = countRect.left + countWidth;
        countRect.top = (measuredHeight - countHeight - lineHeight) / 2;
        countRect.bottom = countRect.top + countHeight;

        //分割线
        lineRect.left = 0;
        lineRect.right = lineRect.left + lineWidth;
        lineRect.bottom = measuredHeight;
        lineRect.top = lineRect.bottom - lineHeight;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        nameView.layout(nameRect.left, nameRect.top, nameRect.right, nameRect.bottom);
        countView.layout(countRect.left, countRect.top, countRect.right, countRect.bottom);
        lineView.layout(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
        bgView.layout(bgRect.left, bgRect.top, bgRect.right, bgRect.bottom);
    }

    @Override
    public void bind(Object data) {
        VSCommonItem vsCommonItem = (VSCommonItem) data;
        iconView.setImageUrl(vsCommonItem.icon);
        nameView.setText(vsCommonItem.title);
        // An extra_value of 12 shows as "(12)"; the widths used for layout change only when
        // measureContent runs again.
        countView.setText("(" + vsCommonItem.extra_value + ")");

    }

    @Override
    public void reset() {

    }

    @Override
    public void setTags(Object tag) {
        setTag(R.id.tag_info, tag);
    }
}
