/*
 * Lays out one row of an APK list by hand: an icon on the left, a column of three text lines
 * (title, size, info), then an install image and a selection check box, with a divider along the
 * bottom. measureContent turns the inherited width into pixel sizes for every child, and
 * updateSize creates empty Rects. layoutContent fills those Rects from the sizes, and onMeasure
 * and onLayout then apply the sizes and Rects to the children. layoutContent depends on both
 * earlier steps: it reads the size fields and writes into Rects that exist only once updateSize
 * has run.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.view.AutoSizeView;

public class ApkManagerItem extends AutoSizeView {


    private ImageView iconView;
    private TextView titleView;
    private TextView appSizeView;
    private TextView infoView;
    private CheckBox selectedCheckBox;
    private ImageView installImageView;
    private View lineView;

    //布局控件的宽、高

    private int iconHeight;
    private int iconWidth;
    private int titleHeight;
    private int titleWidth;
    private int appSizeHeight;
    private int appSizeWidth;
    private int infoHeight;
    private int infoWidth;
    private int checkBoxHeight;
    private int checkBoxWidth;
    private int installImageHeight;
    private int installImageWidth;
    private int lineHeight;
    private int lineWidth;

    /**
     * Child bounds in this view's own coordinates, written by layoutContent and read by onLayout.
     */
    Rect iconRect;
    Rect titleRect;
    Rect appSizeRect;
    Rect infoRect;
    Rect installRect;
    Rect checkRect;
    Rect lineRect;

    //边距
    private int padding15;
    private int spacing18;
    private int smallSpacing;
    private int largeSpacing;
    private int padding10;

    public ApkManagerItem(Context context) {
        super(context);
        initView(context);
    }

    public ApkManagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.apk_manager_items, this);
        iconView = (ImageView) findViewById(R.id.iconView);
        selectedCheckBox = (CheckBox) findViewById(R.id.selectedCheckBox);
        installImageView = (ImageView) findViewById(R.id.installImageView);
        titleView = (TextView) findViewById(R.id.titleTextView);
        appSizeView = (TextView) findViewById(R.id.appSizeTextview);

        infoView = (TextView) findViewById(R.id.apkInfo);
        lineView = findViewById(R.id.viewLine);
    }

    @Override
    public void measureContent() {
        //设置边距
        padding15 = (int) getResources().getDimension(R.dimen.margin_15dp);
        spacing18 = (int) getResources().getDimension(R.dimen.margin_18dp);
        smallSpacing = (int) getResources().getDimension(R.dimen.margin_3dp);
        largeSpacing = (int) getResources().getDimension(R.dimen.margin_30dp);
        padding10 = (int) getResources().getDimension(R.dimen.margin_10dp);
        //分别设置所有控件的宽、高
        //先设置图标
        iconWidth = (int) (width * 0.138);
        iconHeight = iconWidth;

        //然后是删除、安装按钮
        installImageWidth = (int) getResources().getDimension(R.dimen.action_button_size);
        installImageHeight = installImageWidth;
        checkBoxWidth = (int) getResources().getDimension(R.dimen.action_button_size);
        checkBoxHeight = checkBoxWidth;

        //接下来是title、appsize、info的宽高
        titleWidth = width - iconWidth - checkBoxWidth - installImageWidth - spacing18 * 4 - largeSpacing;

        // AT_MOST caps the width at the column width. MeasureSpec.getSize(0) is 0, the same value
        // as an UNSPECIFIED spec, so the height becomes the wrapped text's natural height for
        // whatever text the view holds right now.
        infoView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(0));
        infoHeight = infoView.getMeasuredHeight();
        infoWidth = titleWidth;

        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(0));
        titleHeight = titleView.getMeasuredHeight();

        appSizeView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.getSize(0));
        appSizeHeight = appSizeView.getMeasuredHeight();
        appSizeWidth = titleWidth;

        //设置分割线
        lineWidth = width;
        lineHeight = (int) getResources().getDimension(R.dimen.divdeline_height_4dp);
        // The row height is the icon plus padding15 above and below plus the divider, so the icon
        // exactly fills the space above the divider.
        measuredHeight = iconHeight + padding15 * 2 + lineHeight;
        measuredWidth = width - padding10 * 2;
    }


    /**
     * The base class measures first, then every child is re-measured with EXACTLY specs from
     * measureContent's sizes, so the text views take the full column width instead of their
     * AT_MOST result. setMeasuredDimension at the end replaces whatever super.onMeasure recorded.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));

        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

        appSizeView.measure(MeasureSpec.makeMeasureSpec(appSizeWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(appSizeHeight, MeasureSpec.EXACTLY));

        infoView.measure(MeasureSpec.makeMeasureSpec(infoWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(infoHeight, MeasureSpec.EXACTLY));

        installImageView.measure(MeasureSpec.makeMeasureSpec(installImageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(installImageHeight, MeasureSpec.EXACTLY));
        selectedCheckBox.measure(MeasureSpec.makeMeasureSpec(checkBoxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(checkBoxHeight, MeasureSpec.EXACTLY));

        lineView.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    @Override
    public void updateSize() {
        //创建各控件的位置区域
        iconRect = new Rect();
        titleRect = new Rect();
        appSizeRect = new Rect();
        infoRect = new Rect();
        installRect = new Rect();
        checkRect = new Rect();
        lineRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        //先将所有的rect赋值
        //图标
        iconRect.left = spacing18;
        iconRect.right = iconRect.left + iconWidth;
        // Centres the icon in the height above the divider; because measuredHeight is iconHeight +
        // 2 * padding15 + lineHeight, this works out to exactly padding15.
        iconRect.top = (measuredHeight - lineHeight - iconHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;

        //标题
        titleRect.left = iconRect.right + spacing18;
        titleRect.right = titleRect.left + titleWidth;
        // Centres the whole stack of title, smallSpacing, size line and info line above the
        // divider; smallSpacing is counted once because it only separates the title from the size
        // line.
        titleRect.top = (measuredHeight - titleHeight - appSizeHeight - infoHeight - smallSpacing - lineHeight) / 2;
        titleRect.bottom = titleRect.top + titleHeight;

        //应用大小
        appSizeRect.left = iconRect.right + spacing18;

        appSizeRect.right = appSizeRect.left + appSizeWidth;
        appSizeRect.top = titleRect.bottom + smallSpacing;
        appSizeRect.bottom = appSizeRect.top + appSizeHeight;

        //info
        infoRect.left = iconRect.right + spacing18;
        infoRect.right = infoRect.left + infoWidth;
        // Info sits directly under the size line with no gap, matching the single smallSpacing in
        // the centring sum above.
        infoRect.top = appSizeRect.bottom;
        infoRect.bottom = infoRect.top + infoHeight;


        //安装按钮
        installRect.left = infoRect.right;
        installRect.right = installRect.left + installImageWidth;
        installRect.top = (measuredHeight - lineHeight - installImageHeight) / 2;
        installRect.bottom = installRect.top + installImageHeight;


        //选择框
        checkRect.left = installRect.right + largeSpacing;
        checkRect.right = checkRect.left + checkBoxWidth;
        checkRect.top = (measuredHeight - lineHeight - checkBoxHeight) / 2;
        checkRect.bottom = checkRect.top + checkBoxHeight;

        //分割线
        lineRect.left = 0;
        lineRect.right = lineRect.left + lineWidth;
        // The divider is pinned to the bottom edge and is lineHeight tall.
        lineRect.bottom = measuredHeight;
        lineRect.top = lineRect.bottom - lineHeight;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child goes to the absolute Rect from layoutContent; this view's padding plays no
        // part in these coordinates.
        super.onLayout(changed, l, t, r, b);
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        appSizeView.layout(appSizeRect.left, appSizeRect.top, appSizeRect.right, appSizeRect.bottom);
        infoView.layout(infoRect.left, infoRect.top, infoRect.right, infoRect.bottom);
        installImageView.layout(installRect.left, installRect.top, installRect.right, installRect.bottom);
        selectedCheckBox.layout(checkRect.left, checkRect.top, checkRect.right, checkRect.bottom);
        lineView.layout(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
    }

}
