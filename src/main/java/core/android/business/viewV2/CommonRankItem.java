/*
 * Lays out one ranked app row by hand: an icon with an optional rank badge over its corner, a
 * title, a rating bar beside an info line, an optional intro line and a circular download button,
 * all above a divider. computeSize derives each child's size from screenWidth and dimension
 * resources. refreshDimensions allocates the Rect fields, and layoutContent fills them from those
 * sizes. onMeasure and onLayout then hand the sizes and rects to the children. bindData copies one
 * VSCommonItem into the children, setTags and clearTags attach or drop that item, and the
 * highlighted flag picks the background, icon scale and intro height.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.android.business.ColorRes;
import core.android.business.DimenRes;
import core.android.business.DrawableRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.util.CountTextHelper;
import core.android.business.mvp.viewhelper.ViewHelper;
import core.android.business.view.AutoSizeView;
import core.android.business.view.VSImageView;
import core.android.business.view.VSRatingBar;
import core.android.business.view.downloadbtn.CircleDownloadBtn;

import hugo.weaving.DebugLog;

public class CommonRankItem extends AutoSizeView implements ViewHelper {
    // views
    private final String simpleName = this.getClass().getSimpleName();
    private VSImageView iconView;
    private TextView titleView;
    private VSRatingBar ratingBar;
    private TextView infoView;
    private TextView introView;
    /**
     * Public so the factory methods can attach the shared listener and tag to the button directly;
     * it is assigned in initViews and stays null until then.
     */
    public CircleDownloadBtn downloadButton;
    private ImageView badgeView;
    private View lineView;
    private View backgroundView;

    //视觉属性
    private int iconHeight;
    private int iconWidth;
    private int titleHeight;
    private int titleWidth;
    private int ratingHeight;
    private int ratingWidth;
    private int actionButtonWidth;
    private int actionButtonHeight;
    private int infoHeight;
    private int infoWidth;
    private int introHeight;
    private int introWidth;
    private int lineHeight;
    private int lineWidth;
    private int backgroundHeight;
    private int backgroundWidth;
    private int badgeWidth;
    private int badgeHeight;

    private int marginLarge;
    private int marginXLarge;
    private int marginSmall;
    private int marginTop;

    /**
     * Child bounds in this row's coordinates; refreshDimensions allocates them and layoutContent
     * rewrites them in place, so layoutContent throws a NullPointerException if refreshDimensions
     * has not run first.
     */
    Rect iconRect;
    Rect titleRect;
    Rect infoRect;
    Rect introRect;
    Rect ratingRect;
    Rect downloadRect;
    Rect lineRect;
    Rect backgroundRect;
    Rect badgeRect;

    /**
     * True gives the item_select drawable background, an icon at 13.8% of screen width and an
     * intro line with its measured height; false gives a flat color, a 10% icon and a zero-height
     * intro slot. initViews and computeSize read it, so it must be set before initViews runs.
     */
    private boolean highlighted = true;

    public CommonRankItem(Context context) {
        super(context);
        highlighted = true;
        initViews(context);
    }

    /**
     * Leaves highlighted at its field default of true.
     */
    public CommonRankItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * isBlack is stored before initViews, because initViews reads it to choose the background.
     */
    public CommonRankItem(Context context, boolean isBlack){
        super(context);
        this.highlighted = isBlack;
        initViews(context);
    }

    /**
     * One listener goes on both the row and its download button, so it must tell them apart by the
     * View it receives; the tag set by setTags gives it the item for either view.
     */
    public static CommonRankItem createWithListener(Context context, View.OnClickListener clickListener) {
        CommonRankItem view = new CommonRankItem(context);
        view.setOnClickListener(clickListener);
        view.downloadButton.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Same wiring as createWithListener, with the highlight chosen by isBlack.
     */
    public static CommonRankItem createWithHighlight(Context context, boolean isBlack, View.OnClickListener clickListener) {
        CommonRankItem view = new CommonRankItem(context,isBlack);
        view.setOnClickListener(clickListener);
        view.downloadButton.setOnClickListener(clickListener);
        return view;
    }
    @DebugLog
    private void initViews(Context context) {
        // Inflating into this attaches the layout's children to the row itself, so findViewById on
        // this finds them. The 10dp horizontal padding set below is also subtracted twice from
        // titleWidth in computeSize.
        LayoutInflater.from(context).inflate(LayoutRes.item_rank_commons, this);
        iconView = (VSImageView) findViewById(IdRes.iconVSImageView);
        downloadButton = (CircleDownloadBtn) findViewById(IdRes.download_item_id);
        titleView = (TextView) findViewById(IdRes.titleTextView);
        ratingBar = (VSRatingBar) findViewById(IdRes.llRate);
        infoView = (TextView) findViewById(IdRes.infoTextView);
        introView = (TextView) findViewById(IdRes.introduceTextView);
        lineView = findViewById(IdRes.viewlines);
        backgroundView = findViewById(IdRes.bg_rank);
        badgeView = (ImageView) findViewById(IdRes.superscript);
        setPadding(((int) getResources().getDimension(DimenRes.margin_10dp)), 0,((int) getResources().getDimension(DimenRes.margin_10dp)),0);
        if(highlighted){
            backgroundView.setBackgroundResource(DrawableRes.item_select);
        }else {
            backgroundView.setBackgroundColor(getResources().getColor(ColorRes.common_light_backgroud));
        }
    }

    @Override
    public void computeSize() {
        marginLarge = (int) getResources().getDimension(DimenRes.margin_15dp);
        marginXLarge = (int) getResources().getDimension(DimenRes.margin_18dp);
        marginSmall = (int) getResources().getDimension(DimenRes.margin_3dp);
        marginTop = (int) getResources().getDimension(DimenRes.autoview_margintop_2dp);
        // Example with screenWidth 1080: highlighted gives (int) 149.04 = 149, otherwise (int)
        // 108.0 = 108; the square badge is then half of that, 74 or 54.
        iconWidth = highlighted ? (int) (screenWidth * 0.138) : (int) (screenWidth * 0.1);
        iconHeight = iconWidth;
        badgeWidth = (int) (iconWidth * 0.5);
        badgeHeight = badgeWidth;

        actionButtonWidth = (int) getResources().getDimension(DimenRes.action_button_size);
        actionButtonHeight = actionButtonWidth;

        // The title column is what remains after the icon, the button, four 18dp gaps and 10dp on
        // each side. With, say, screenWidth 1080, icon 149, button 100, 18dp = 54 and 10dp = 30,
        // that is 1080 - 149 - 100 - 216 - 60 = 555.
        titleWidth = screenWidth - iconWidth - actionButtonWidth - (marginXLarge * 4) - (((int) getResources().getDimension(DimenRes.margin_10dp)) * 2);
        // MeasureSpec.getSize(0) is 0, and a spec of 0 means UNSPECIFIED with no size. The height
        // is therefore the text's natural height when wrapped at titleWidth, so titleHeight
        // depends on the text the view holds at this moment.
        titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        titleHeight = titleView.getMeasuredHeight();

        ratingHeight = (int) getResources().getDimension(DimenRes.ratingbar_height);
        ratingWidth = (int) getResources().getDimension(DimenRes.ratingbar_width);
        // Measured with no limit in either direction, so infoHeight is its natural height. The
        // width used for layout is derived separately from the title column.
        infoView.measure(View.MeasureSpec.getSize(0), View.MeasureSpec.getSize(0));
        infoHeight = infoView.getMeasuredHeight();
        // Info sits right of the rating bar with a 10dp gap, so it gets the title column minus
        // those two.
        infoWidth = titleWidth - ratingWidth - ((int) getResources().getDimension(DimenRes.margin_10dp));

        introView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        // The intro is measured in both modes, but its height is kept only when highlighted. A
        // plain row reserves no space for it and lays it out with zero height.
        introHeight = highlighted ? introView.getMeasuredHeight() : 0;
        introWidth = titleWidth;

        lineHeight = (int) getResources().getDimension(DimenRes.divdeline_height_4dp);
        lineWidth = screenWidth;

        // Row height depends only on the icon, two 15dp margins and the divider; the text stack is
        // centered inside it rather than growing it.
        measuredHeight = iconHeight + (marginLarge * 2) + lineHeight;
        measuredWidth = screenWidth;

        // The background stops above the divider, which layoutContent places in the last
        // lineHeight pixels.
        backgroundHeight = measuredHeight - lineHeight;
        backgroundWidth = measuredWidth;
    }

    @Override
    public void bindData(Object data) {
        // Any other type of data throws ClassCastException here.
        VSCommonItem vsCommonItem = (VSCommonItem) data;
        titleView.setText(vsCommonItem.title);
        iconView.loadUrl(vsCommonItem.icon);
        // With a count, the info line reads "count | size" and highlightCount gets the count's
        // length as the prefix length. Without a count it shows the size alone and gets 0.
        if (vsCommonItem.total_count != null && vsCommonItem.total_count.length() > 0) {
            infoView.setText(vsCommonItem.total_count + " | " + vsCommonItem.size);
            CountTextHelper.highlightCount(infoView, vsCommonItem.total_count.length(), infoView.getText().toString());
        } else {
            infoView.setText(vsCommonItem.size);
            CountTextHelper.highlightCount(infoView, 0, infoView.getText().toString());
        }
        ratingBar.setRating(vsCommonItem.rating);
        if (vsCommonItem.description != null && !vsCommonItem.description.equals("")) {
            // The description is parsed as HTML before display.
            introView.setText(Html.fromHtml(vsCommonItem.description));
            introView.setVisibility(View.VISIBLE);
        } else {
            // Hidden here; a later bind that brings a description shows it again.
            introView.setVisibility(View.GONE);
        }
        // Badge codes 11, 12 and 13 pick the first three rank images. Any other code clears the
        // image, so no badge from a previous bind stays visible.
        if (vsCommonItem.badge_css == 11) {
            badgeView.setImageResource(DrawableRes.rank_image_1);
        } else if (vsCommonItem.badge_css == 12) {
            badgeView.setImageResource(DrawableRes.rank_image_2);
        } else if (vsCommonItem.badge_css == 13) {
            badgeView.setImageResource(DrawableRes.rank_image_3);
        } else {
            badgeView.setImageBitmap(null);
        }
        downloadButton.applyState(vsCommonItem.downloadState);

    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {

        // All rects come from the sizes stored by computeSize; changed, l, t, r and b are not
        // read.
        backgroundRect.left = 0;
        backgroundRect.right = backgroundRect.left + backgroundWidth;
        backgroundRect.top = 0;
        backgroundRect.bottom = backgroundRect.top + backgroundHeight;

        iconRect.left = (marginXLarge) + ((int) getResources().getDimension(DimenRes.margin_10dp));
        iconRect.right = iconRect.left + iconWidth;
        // The icon, and later the button, are centered vertically in the part of the row above the
        // divider.
        iconRect.top = (measuredHeight - lineHeight - iconHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;

        // The badge hangs over the icon's top-right corner. For a 149px icon it starts 149 / 5 =
        // 29px left of the icon's right edge and 149 / 6 = 24px above its top, and then extends
        // 74px right and down.
        badgeRect.left = iconRect.right - iconWidth / 5;
        badgeRect.right = badgeRect.left + badgeWidth;
        badgeRect.top = iconRect.top - iconWidth / 6;
        badgeRect.bottom = badgeRect.top + badgeHeight;

        titleRect.left = iconRect.right + marginXLarge;
        titleRect.right = titleRect.left + titleWidth;
        // This first pass centers the title, info and intro stack. The branch below recomputes it
        // using whichever of info and rating is taller.
        titleRect.top = (measuredHeight - titleHeight - infoHeight - introHeight - marginSmall - lineHeight - marginTop) / 2;
        titleRect.bottom = titleRect.top + titleHeight;

        ratingRect.left = iconRect.right + marginXLarge;
        ratingRect.right = ratingRect.left + ratingWidth;
        ratingRect.top = titleRect.bottom + marginSmall;
        ratingRect.bottom = ratingRect.top + ratingHeight;

        infoRect.left = ratingRect.right + ((int) getResources().getDimension(DimenRes.margin_10dp));
        infoRect.right = infoRect.left + infoWidth;
        infoRect.top = titleRect.bottom + marginSmall;
        infoRect.bottom = infoRect.top + infoHeight;

        if(infoHeight>ratingHeight){//infoView与ratingBar在Y方向上居中对齐
            // The shorter element is pushed down by half the height difference, rounded up. For
            // example, infoHeight 41 and ratingHeight 30 give ceil(5.5) = 6px below the info top.
            ratingRect.top = (int) (infoRect.top + Math.ceil((infoHeight-ratingHeight)*1.0/2d));
            ratingRect.bottom = ratingRect.top + ratingHeight;

            titleRect.top = (measuredHeight - titleHeight - infoHeight - introHeight - marginSmall - lineHeight - marginTop) / 2;
            titleRect.bottom = titleRect.top + titleHeight;
        }else{
            infoRect.top = (int) (ratingRect.top + Math.ceil((ratingHeight-infoHeight)*1.0/2d));
            infoRect.bottom = infoRect.top + infoHeight;
            // Here the rating bar is the taller element, so its height replaces infoHeight when
            // centering the stack.
            titleRect.top = (measuredHeight - titleHeight - ratingHeight - introHeight - marginSmall - lineHeight - marginTop) / 2;
            titleRect.bottom = titleRect.top + titleHeight;
        }

        introRect.left = iconRect.right + marginXLarge;
        introRect.right = introRect.left + introWidth;
        // The intro starts below the rating bar's final position, which the branch above may have
        // moved.
        introRect.top = ratingRect.bottom + marginTop;
        introRect.bottom = introRect.top + introHeight;

        // The button sits one 18dp gap right of the title column and is centered vertically above
        // the divider.
        downloadRect.left = (titleRect.right) + marginXLarge;
        downloadRect.right = downloadRect.left + actionButtonWidth;
        downloadRect.top = (measuredHeight - lineHeight - actionButtonHeight) / 2;
        downloadRect.bottom = downloadRect.top + actionButtonHeight;

        lineRect.left = 0;
        lineRect.right = lineRect.left + lineWidth;
        // The divider spans the full width in the last lineHeight pixels of the row.
        lineRect.bottom = measuredHeight;
        lineRect.top = lineRect.bottom - lineHeight;
    }

    @Override
    public void clearTags() {
        // Drops the item that setTags attached, on both the row and the button.
        setTag(IdRes.tag_info, null);
        downloadButton.setTag(IdRes.tag_info, null);
    }

    @Override
    public void refreshDimensions() {
        // Fresh rects replace any earlier ones. layoutContent writes into these, so this must run
        // before it.
        iconRect = new Rect();
        titleRect = new Rect();
        infoRect = new Rect();
        introRect = new Rect();
        ratingRect = new Rect();
        downloadRect = new Rect();
        lineRect = new Rect();
        backgroundRect = new Rect();
        badgeRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After the parent's layout, each child is placed at its rect. The rects are only read
        // here, so layoutContent must already have filled them.
        super.onLayout(changed, l, t, r, b);
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        infoView.layout(infoRect.left, infoRect.top, infoRect.right, infoRect.bottom);
        introView.layout(introRect.left, introRect.top, introRect.right, introRect.bottom);
        ratingBar.layout(ratingRect.left, ratingRect.top, ratingRect.right, ratingRect.bottom);
        downloadButton.layout(downloadRect.left, downloadRect.top, downloadRect.right, downloadRect.bottom);
        lineView.layout(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
        backgroundView.layout(backgroundRect.left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
        badgeView.layout(badgeRect.left, badgeRect.top, badgeRect.right, badgeRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs only reach super. Each child is then measured EXACTLY to its size
        // from computeSize, so its measurement matches its layout rect. The row reports the stored
        // measuredWidth and measuredHeight whatever specs were passed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        iconView.measure(View.MeasureSpec.makeMeasureSpec(iconWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(iconHeight, View.MeasureSpec.EXACTLY));
        titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(titleHeight, View.MeasureSpec.EXACTLY));
        infoView.measure(View.MeasureSpec.makeMeasureSpec(infoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(infoHeight, View.MeasureSpec.EXACTLY));
        ratingBar.measure(View.MeasureSpec.makeMeasureSpec(ratingWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ratingHeight, View.MeasureSpec.EXACTLY));
        introView.measure(View.MeasureSpec.makeMeasureSpec(introWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(introHeight, View.MeasureSpec.EXACTLY));
        lineView.measure(View.MeasureSpec.makeMeasureSpec(lineWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(lineHeight, View.MeasureSpec.EXACTLY));
        downloadButton.measure(View.MeasureSpec.makeMeasureSpec(actionButtonWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(actionButtonHeight, View.MeasureSpec.EXACTLY));
        backgroundView.measure(View.MeasureSpec.makeMeasureSpec(backgroundWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(backgroundHeight, View.MeasureSpec.EXACTLY));
        badgeView.measure(View.MeasureSpec.makeMeasureSpec(badgeWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(badgeHeight, View.MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void setTags(Object data) {
        // Stores the item under tag_info on both the row and the download button, so the shared
        // listener from the factories can read it from whichever view was clicked.
        VSCommonItem app = (VSCommonItem) data;
        setTag(IdRes.tag_info, app);
        downloadButton.setTag(IdRes.tag_info, app);
    }
}
