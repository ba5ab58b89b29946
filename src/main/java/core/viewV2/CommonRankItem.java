/*
 * Builds one ranked-app row and positions every child by hand instead of leaving it to the
 * inflated layout: an icon with an optional corner badge, a title, a rating bar beside a
 * count/size line, an optional description, a circular download button and a bottom divider.
 * measureContent derives each child size from the row width and from dimension resources.
 * onMeasure forces those sizes on the children, layoutContent turns them into rects and onLayout
 * applies the rects, so the rects created by updateSize must exist before either layout step runs.
 * bind fills the children from a VSCommonItem, and setTags and clear attach or drop that item on
 * the row and its button. The selectable flag changes the background, the icon scale and whether
 * the description takes any space.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.util.TextHighlighter;
import core.view.AutoSizeView;
import core.view.VSImageView;
import core.view.VSRatingBar;
import core.view.downloadbtn.CircleDownloadBtn;

import hugo.weaving.DebugLog;

public class CommonRankItem extends AutoSizeView implements BindableView {

    private final String tag = getClass().getSimpleName();
    /**
     * Pixel sizes of each child, computed by measureContent and read by onMeasure and
     * layoutContent; they stay 0 until measureContent runs.
     */
    private int iconWidth;
    private int iconHeight;
    private int titleWidth;
    private int titleHeight;
    private int ratingHeight;
    private int ratingWidth;
    private int buttonWidth;
    private int buttonHeight;
    private int infoWidth;
    private int infoHeight;
    private int introWidth;
    private int introHeight;
    private int dividerWidth;
    private int dividerHeight;
    private int backgroundWidth;
    private int backgroundHeight;
    private int superscriptWidth;
    private int superscriptHeight;

    /**
     * Dimension resources cached as whole pixels, truncated by the int cast in measureContent.
     */
    private int margin15dp;
    private int margin18dp;
    private int margin3dp;
    private int topMargin2dp;

    /**
     * Child bounds relative to this row; null until updateSize allocates them, then rewritten in
     * place by each layoutContent call.
     */
    Rect iconRect;
    Rect titleRect;
    Rect infoRect;
    Rect introRect;
    Rect ratingRect;
    Rect buttonRect;
    Rect dividerRect;
    Rect backgroundRect;
    Rect superscriptRect;

    /**
     * Fixed at construction: it picks the background in initView, the icon scale in measureContent
     * and whether the description gets any height.
     */
    private boolean selectable = true;
    private VSImageView iconView;
    private TextView titleView;
    private TextView infoView;
    private TextView introView;
    private VSRatingBar ratingBar;
    /**
     * Public so that create can attach the click listener to it directly.
     */
    public CircleDownloadBtn downloadButton;
    private View dividerView;
    private View backgroundView;
    private ImageView superscriptView;


    public CommonRankItem(Context context) {
        super(context);
        selectable = true;
        initView(context);
    }

    /**
     * selectable is assigned before initView because initView reads it to choose the background.
     */
    public CommonRankItem(Context context, boolean selectable) {
        super(context);
        this.selectable = selectable;
        initView(context);
    }

    /**
     * When inflated from XML, selectable keeps its field default of true.
     */
    public CommonRankItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * One listener serves both the row and its download button, and setTags later gives both views
     * the same item under tag_info.
     */
    public static CommonRankItem create(Context context, boolean selectable, View.OnClickListener listener){
        CommonRankItem item = new CommonRankItem(context, selectable);
        item.setOnClickListener(listener);
        item.downloadButton.setOnClickListener(listener);
        return  item;
    }

    public static CommonRankItem create(Context context, View.OnClickListener listener) {
        CommonRankItem item = new CommonRankItem(context);
        item.setOnClickListener(listener);
        item.downloadButton.setOnClickListener(listener);
        return item;
    }

    @DebugLog
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_rank_commons, this);
        iconView = (VSImageView) findViewById(R.id.iconVSImageView);
        downloadButton = (CircleDownloadBtn) findViewById(R.id.download_item_id);
        titleView = (TextView) findViewById(R.id.titleTextView);
        ratingBar = (VSRatingBar) findViewById(R.id.llRate);
        infoView = (TextView) findViewById(R.id.infoTextView);
        introView = (TextView) findViewById(R.id.introduceTextView);
        dividerView = findViewById(R.id.viewlines);
        backgroundView = findViewById(R.id.bg_rank);
        superscriptView = (ImageView) findViewById(R.id.superscript);
        // Children are placed with layout() in coordinates relative to this view, and layout()
        // does not apply padding, so layoutContent adds the same 10dp offset by hand.
        int padding10 = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        setPadding(padding10, 0, padding10, 0);
        // A selectable row gets the item_select drawable as its background; otherwise it gets a
        // flat colour.
        if (selectable) {
            backgroundView.setBackgroundResource(R.drawable.item_select);
        } else {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.common_light_backgroud));
        }
    }

    @Override
    public void measureContent() {
        margin15dp = (int) getResources().getDimension(R.dimen.margin_15dp);
        margin18dp = (int) getResources().getDimension(R.dimen.margin_18dp);
        margin3dp = (int) getResources().getDimension(R.dimen.margin_3dp);
        topMargin2dp = (int) getResources().getDimension(R.dimen.autoview_margintop_2dp);
        // The icon is 13.8% of the row width when selectable and 10% otherwise, so a 1000px row
        // gives a 138px or 100px square icon and a 69px or 50px badge.
        iconWidth = selectable ? (int) (width * 0.138) : (int) (width * 0.1);
        iconHeight = iconWidth;
        superscriptWidth = (int) (iconWidth * 0.5);
        superscriptHeight = superscriptWidth;
        buttonWidth = (int) getResources().getDimension(R.dimen.action_button_size);
        buttonHeight = buttonWidth;
        // The text column gets what remains after the icon, the button, four 18dp gaps and the two
        // 10dp paddings; with a 1000px row, a 120px button and 18px and 10px margins that is
        // 1000-138-120-72-20 = 650px.
        titleWidth = width - iconWidth - buttonWidth - margin18dp * 4 - (int) getResources().getDimension(R.dimen.margin_10dp) *2;
        // This measure only finds the natural height. The width is capped at titleWidth so long
        // titles wrap, and getSize of UNSPECIFIED yields 0, which as a spec means UNSPECIFIED with
        // no height limit.
        titleView.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST),
                MeasureSpec.getSize(MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();
        ratingHeight = (int) getResources().getDimension(R.dimen.ratingbar_height);
        ratingWidth = (int) getResources().getDimension(R.dimen.ratingbar_width);
        // The info line is measured unbounded to get its single-line height; its width is then set
        // to what is left after the rating bar and a 10dp gap.
        infoView.measure(
                MeasureSpec.getSize(MeasureSpec.UNSPECIFIED),
                MeasureSpec.getSize(MeasureSpec.UNSPECIFIED));
        infoHeight = infoView.getMeasuredHeight();
        infoWidth = titleWidth - ratingWidth - (int) getResources().getDimension(R.dimen.margin_10dp);
        introView.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST),
                MeasureSpec.getSize(MeasureSpec.UNSPECIFIED));
        // Without selectable the description gets zero height, so it takes no room even when bind
        // makes it visible.
        introHeight = selectable ? introView.getMeasuredHeight() : 0;
        introWidth = titleWidth;
        dividerHeight = (int) getResources().getDimension(R.dimen.divdeline_height_4dp);
        dividerWidth = width;
        // Row height depends only on the icon: the icon plus 15dp above and below plus the
        // divider, so text never grows the row.
        measuredHeight = iconHeight + margin15dp * 2 + dividerHeight;
        measuredWidth = width;
        // The background covers everything above the divider.
        backgroundHeight = measuredHeight - dividerHeight;
        backgroundWidth = measuredWidth;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After super runs, every child is measured EXACTLY to its precomputed size, so its own
        // layout params play no part; setMeasuredDimension then replaces whatever super recorded.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        iconView.measure(
                MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        titleView.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        infoView.measure(
                MeasureSpec.makeMeasureSpec(infoWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(infoHeight, MeasureSpec.EXACTLY));
        ratingBar.measure(
                MeasureSpec.makeMeasureSpec(ratingWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ratingHeight, MeasureSpec.EXACTLY));
        introView.measure(
                MeasureSpec.makeMeasureSpec(introWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(introHeight, MeasureSpec.EXACTLY));
        dividerView.measure(
                MeasureSpec.makeMeasureSpec(dividerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
        downloadButton.measure(
                MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        backgroundView.measure(
                MeasureSpec.makeMeasureSpec(backgroundWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(backgroundHeight, MeasureSpec.EXACTLY));
        superscriptView.measure(
                MeasureSpec.makeMeasureSpec(superscriptWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(superscriptHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void updateSize() {
        // Fresh empty rects. layoutContent fills them and onLayout reads them, so calling either
        // before this throws a NullPointerException.
        iconRect = new Rect();
        titleRect = new Rect();
        infoRect = new Rect();
        introRect = new Rect();
        ratingRect = new Rect();
        buttonRect = new Rect();
        dividerRect = new Rect();
        backgroundRect = new Rect();
        superscriptRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        backgroundRect.left = 0;
        backgroundRect.right = backgroundRect.left + backgroundWidth;
        backgroundRect.top = 0;
        backgroundRect.bottom = backgroundRect.top + backgroundHeight;
        // The icon starts after the hand-added 10dp padding plus an 18dp gap and is centred
        // vertically in the area above the divider.
        iconRect.left = margin18dp + (int) (getResources().getDimension(R.dimen.margin_10dp));
        iconRect.right = iconRect.left + iconWidth;
        iconRect.top = (measuredHeight - dividerHeight - iconHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;
        // The badge overlaps the icon's top-right corner: it starts a fifth of the icon width left
        // of the icon's right edge and a sixth of it above the icon's top. A 138px icon gives a
        // 69px badge moved 27px in and 23px up.
        superscriptRect.left = iconRect.right - iconWidth / 5;
        superscriptRect.right = superscriptRect.left + superscriptWidth;
        superscriptRect.top = iconRect.top - iconWidth / 6;
        superscriptRect.bottom = superscriptRect.top + superscriptHeight;
        titleRect.left = iconRect.right + margin18dp;
        titleRect.right = titleRect.left + titleWidth;
        // The title top centres the stacked block (title, info line, description, the 3dp and 2dp
        // gaps) in the space above the divider; it is recomputed below using whichever of the info
        // line and the rating bar is taller.
        titleRect.top = (measuredHeight - titleHeight - infoHeight - introHeight - margin3dp - dividerHeight - topMargin2dp) / 2;
        titleRect.bottom = titleRect.top + titleHeight;
        ratingRect.left = iconRect.right + margin18dp;
        ratingRect.right = ratingRect.left + ratingWidth;
        ratingRect.top = titleRect.bottom + margin3dp;
        ratingRect.bottom = ratingRect.top + ratingHeight;
        infoRect.left = ratingRect.right + (int)getResources().getDimension(R.dimen.margin_10dp);
        infoRect.right = infoRect.left + infoWidth;
        infoRect.top = titleRect.bottom + margin3dp;
        infoRect.bottom = infoRect.top + infoHeight;
        // Whichever of the info line and the rating bar is shorter is centred on the taller one,
        // with the offset rounded up: with a 40px info line and a 30px rating bar, the rating bar
        // moves down ceil(10/2) = 5px.
        if (infoHeight > ratingHeight) {
            ratingRect.top = (int) (infoRect.top + Math.ceil((infoHeight - ratingHeight) * 1.0 / 2));
            ratingRect.bottom = ratingRect.top + ratingHeight;
            titleRect.top = (measuredHeight - titleHeight - infoHeight - introHeight - margin3dp - dividerHeight - topMargin2dp) / 2;
            titleRect.bottom = titleRect.top + titleHeight;
        } else {
            infoRect.top = (int) (ratingRect.top + Math.ceil((ratingHeight - infoHeight) * 1.0 / 2));
            infoRect.bottom = infoRect.top + infoHeight;
            titleRect.top = (measuredHeight - titleHeight - ratingHeight - introHeight - margin3dp - dividerHeight - topMargin2dp) / 2;
            titleRect.bottom = titleRect.top + titleHeight;
        }
        introRect.left = iconRect.right + margin18dp;
        introRect.right = introRect.left + introWidth;
        // The description sits 2dp below the rating bar and keeps zero height when the row is not
        // selectable.
        introRect.top = ratingRect.bottom + topMargin2dp;
        introRect.bottom = introRect.top + introHeight;
        // The button follows the text column after an 18dp gap and is centred vertically above the
        // divider.
        buttonRect.left = titleRect.right + margin18dp;
        buttonRect.right = buttonRect.left + buttonWidth;
        buttonRect.top = (measuredHeight - dividerHeight - buttonHeight) / 2;
        buttonRect.bottom = buttonRect.top + buttonHeight;
        dividerRect.left = 0;
        dividerRect.right = dividerRect.left + dividerWidth;
        // The divider fills the bottom dividerHeight pixels across the full width.
        dividerRect.bottom = measuredHeight;
        dividerRect.top = dividerRect.bottom - dividerHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child is then laid out at its rect; these calls come after super.onLayout, so they
        // set the final positions.
        super.onLayout(changed, l, t, r, b);
        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        infoView.layout(infoRect.left, infoRect.top, infoRect.right, infoRect.bottom);
        introView.layout(introRect.left, introRect.top, introRect.right, introRect.bottom);
        ratingBar.layout(ratingRect.left, ratingRect.top, ratingRect.right, ratingRect.bottom);
        downloadButton.layout(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom);
        dividerView.layout(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
        backgroundView.layout(backgroundRect.left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
        superscriptView.layout(superscriptRect.left, superscriptRect.top, superscriptRect.right, superscriptRect.bottom);
    }

    @Override
    public void bind(Object object) {
        // The object must be a VSCommonItem, or the cast throws ClassCastException.
        VSCommonItem item = (VSCommonItem) object;
        titleView.setText(item.title);
        iconView.setImageUrl(item.icon);
        // With a count, the line reads the count, " | " and the size, and the highlighter receives
        // the count's length; without one, only the size is shown and the highlighter receives 0.
        if (item.total_count != null && item.total_count.length() > 0){
            infoView.setText(item.total_count + " | " + item.size);
            TextHighlighter.highlight(infoView, item.total_count.length(), infoView.getText().toString());
        }else {
            infoView.setText(item.size);
            TextHighlighter.highlight(infoView, 0, infoView.getText().toString());
        }

        ratingBar.setRating(item.rating);
        // The description is parsed as HTML; a null or empty description hides the view.
        if (item.description != null && !item.description.equals("")) {
            introView.setText(Html.fromHtml(item.description));
            introView.setVisibility(VISIBLE);
        } else {
            introView.setVisibility(GONE);
        }
        // Badge codes 11, 12 and 13 select the three rank images; any other code clears the image,
        // so a row that was bound earlier with a badge does not keep it.
        if(item.badge_css == 11) {
            superscriptView.setImageResource(R.drawable.rank_image_1);
        }else if(item.badge_css == 12){
            superscriptView.setImageResource(R.drawable.rank_image_2);
        }else if(item.badge_css == 13){
            superscriptView.setImageResource(R.drawable.rank_image_3);
        }else {
            superscriptView.setImageBitmap(null);
        }
        downloadButton.updateState(item.downloadState);
    }

    @Override
    public void clear() {
        // Drops the item stored under tag_info on both the row and its button, undoing setTags.
        setTag(R.id.tag_info, null);
        downloadButton.setTag(R.id.tag_info, null);
    }

    @Override
    public void setTags(Object object) {
        VSCommonItem item = (VSCommonItem) object;
        setTag(R.id.tag_info, item);
        downloadButton.setTag(R.id.tag_info, item);
    }

}
