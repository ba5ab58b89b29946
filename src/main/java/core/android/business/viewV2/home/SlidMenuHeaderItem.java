/*
 * Lays out the side-menu header by hand: a square head picture drawn as two stacked images, a
 * user-name field with a view laid over it, a square panView and a check box under it. computeSize
 * derives all sizes from the screen size and the user-name text height. layoutContent places the
 * children in Rects, and onMeasure and onLayout apply those sizes and Rects. refreshDimensions
 * must have allocated the Rects before layoutContent writes them. The getters expose the inflated
 * children; this class sets no content on them.
 */
package core.android.business.viewV2.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import core.android.business.DimenRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.view.AutoSizeView;

/**
 * 侧滑菜单的头部
 */
public class SlidMenuHeaderItem extends AutoSizeView {
    /** 数据相关 */
    private ImageView headerImgSrc;
    /**
     * Laid out over headerImgSrc at exactly the same bounds.
     */
    private ImageView headerImg;
    private EditText userName;
    private ImageView panView;
    private CheckBox checkBox;

    /** 位置建设相关 */
    private int headerSrcWidth;
    /**
     * Sizes in pixels set by computeSize; both head images are square at 20% of the screen width.
     */
    private int headerSrcHeight;
    private int headerImgWidth;
    private int headerImgHeight;
    private int userNameWidth;
    private int userNameHeight;
    private int panWidth;
    private int panHeight;
    private int checkBoxWidth;
    private int checkBoxHeight;
    /** 左侧空白 */
    private int horizontalMargin;
    /** 间隔 */
    private int gap;
    /**
     * Shares userName's bounds and size, so it lies over the text field.
     */
    private View userNameView;
    private int userNameViewWidth;
    private int userNameViewHeight;


    /**
     * Allocated in refreshDimensions and filled by layoutContent; the two head Rects always
     * receive the same values.
     */
    Rect headerSrcRect;
    Rect headerImgRect;
    Rect userNameRect;
    Rect panRect;
    Rect checkBoxRect;

    public SlidMenuHeaderItem(Context context) {
        super(context);
        initView(context, null);
    }

    public SlidMenuHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's children to it, so the lookups
        // below search that subtree.
        View view = LayoutInflater.from(context).inflate(LayoutRes.navigation_header, this);
        headerImgSrc = (ImageView) view.findViewById(IdRes.user_head_pic_src);
        headerImg = (ImageView) view.findViewById(IdRes.user_head_pic);
        userName = (EditText) view.findViewById(IdRes.user_name);
        userNameView = view.findViewById(IdRes.user_name_view);
        panView = (ImageView) view.findViewById(IdRes.user_pan);
        checkBox = (CheckBox) view.findViewById(IdRes.visible_cbox);

        int padding = (int)getResources().getDimension(DimenRes.padding_10dp);
        // 10dp of padding on every side inside the check box's fixed measured size, which leaves
        // less room for its content.
        checkBox.setPadding(padding, padding, padding, padding);

    }

    @Override
    public void computeSize() {
        // With screenWidth 1080, the head images are 216px and horizontalMargin is (int)64.8 = 64.
        headerSrcWidth = (int) (0.2*screenWidth);
        headerImgWidth = headerSrcWidth;
        headerSrcHeight = headerSrcWidth;
        headerImgHeight = headerImgWidth;
        horizontalMargin = (int)(headerImgWidth*0.3);

        // Only the measured height is used; the UNSPECIFIED height spec gives the field's natural
        // height, which sizes both the name row and panView.
        userName.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));

        userNameViewWidth = (int)(0.3*screenWidth);
        userNameWidth = userNameViewWidth;
        userNameViewHeight = userName.getMeasuredHeight();
        userNameHeight = userNameViewHeight;

        // panView is a square as tall as the user-name field.
        panWidth = userNameHeight;
        panHeight = userNameHeight;

        // Uses integer halves and quarters. With panWidth 120 and horizontalMargin 64: width 60 +
        // 32 = 92 and height 30 + 32 = 62.
        checkBoxWidth = (int) (panWidth/2+horizontalMargin/2);
        checkBoxHeight = (int) (panHeight/4+horizontalMargin/2);


        // Width is the three items plus four horizontal margins, e.g. 216 + 324 + 120 + 256 = 916.
        measuredWidth = headerImgWidth + userNameWidth + panWidth + 4*horizontalMargin;
        // Height is 18% of the screen height but never below 120dp, e.g. 1920 gives (int)345.6 =
        // 345.
        measuredHeight = (int) (0.18*screenHeight);
        int minHeight = (int) getResources().getDimension(DimenRes.layout_120dp);
        measuredHeight =  measuredHeight>minHeight? measuredHeight:minHeight;

        // Works out to horizontalMargin - checkBoxWidth/4 before truncation: (916 - 216 - 324 -
        // 120 - 92) / 4 = 41.
        gap = (measuredWidth - headerImgWidth - userNameWidth - panWidth - checkBoxWidth)/4;
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        // Both head images share one square, starting at horizontalMargin and centred vertically.
        headerSrcRect.left = headerImgRect.left = horizontalMargin;
        headerSrcRect.top = headerImgRect.top = (measuredHeight-headerSrcHeight)/2;
        headerSrcRect.bottom = headerImgRect.bottom = headerSrcRect.top+headerSrcHeight;
        headerSrcRect.right = headerImgRect.right = headerSrcRect.left+headerSrcWidth;

        // The name field starts one gap after the head picture, e.g. 64 + 216 + 41 = 321, and is
        // centred vertically.
        userNameRect.left = headerImgRect.right + gap;
        userNameRect.top = (measuredHeight-userNameHeight)/2;
        userNameRect.bottom = userNameRect.top + userNameHeight;
        userNameRect.right = userNameRect.left + userNameWidth;

        // panView is right-aligned 20dp from the right edge and top-aligned with the name field.
        panRect.left = measuredWidth - panWidth - (int)getResources().getDimension(DimenRes.margin_20dp);
        panRect.top = userNameRect.top;
        panRect.bottom = panRect.top+panHeight;
        panRect.right = panRect.left+panWidth;

        // The check box also ends 20dp from the right edge and sits two gaps below panView.
        checkBoxRect.left = measuredWidth - checkBoxWidth - (int)getResources().getDimension(DimenRes.margin_20dp);
        checkBoxRect.top = panRect.bottom + gap*2;
        checkBoxRect.bottom = checkBoxRect.top+checkBoxHeight;
        checkBoxRect.right = checkBoxRect.left+checkBoxWidth;
    }

    @Override
    public void refreshDimensions() {
        // Creates fresh all-zero Rects; layoutContent sets all four edges of each before onLayout
        // reads them.
        headerSrcRect = new Rect();
        headerImgRect = new Rect();
        userNameRect = new Rect();
        panRect = new Rect();
        checkBoxRect = new Rect();
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public ImageView getHeaderImg() {
        return headerImg;
    }

    public ImageView getHeaderImgSrc() {
        return headerImgSrc;
    }

    public ImageView getPanView() {
        return panView;
    }

    public EditText getUserName() {
        return userName;
    }

    public View getUserNameView() {
        return userNameView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each stacked pair gets identical bounds from a single Rect.
        headerImgSrc.layout(headerSrcRect.left, headerSrcRect.top, headerSrcRect.right, headerSrcRect.bottom);
        headerImg.layout(headerImgRect.left, headerImgRect.top, headerImgRect.right, headerImgRect.bottom);
        userName.layout(userNameRect.left, userNameRect.top, userNameRect.right, userNameRect.bottom);
        userNameView.layout(userNameRect.left, userNameRect.top, userNameRect.right, userNameRect.bottom);
        panView.layout(panRect.left, panRect.top, panRect.right, panRect.bottom);
        checkBox.layout(checkBoxRect.left, checkBoxRect.top, checkBoxRect.right, checkBoxRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is forced EXACTLY to the sizes from computeSize, matching the Rects used in
        // onLayout.
        headerImgSrc.measure(View.MeasureSpec.makeMeasureSpec(headerSrcWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(headerSrcHeight, View.MeasureSpec.EXACTLY));
        headerImg.measure(View.MeasureSpec.makeMeasureSpec(headerImgWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(headerImgHeight, View.MeasureSpec.EXACTLY));
        userName.measure(View.MeasureSpec.makeMeasureSpec(userNameWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(userNameHeight, View.MeasureSpec.EXACTLY));
        userNameView.measure(View.MeasureSpec.makeMeasureSpec(userNameViewWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(userNameViewHeight, View.MeasureSpec.EXACTLY));
        panView.measure(View.MeasureSpec.makeMeasureSpec(panWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(panHeight, View.MeasureSpec.EXACTLY));
        checkBox.measure(View.MeasureSpec.makeMeasureSpec(checkBoxWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(checkBoxHeight, View.MeasureSpec.EXACTLY));
        // Overrides super.onMeasure's result with the computed size; the parent's specs are not
        // consulted.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
