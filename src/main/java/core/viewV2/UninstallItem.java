/*
 * Lays out one row of an uninstall list: an app icon on the left, a column of title, size and
 * extra-info text, an uninstall button on the right, and a divider strip along the bottom under a
 * background block. The children come from the uninstall_app_item_auto layout but are sized and
 * placed by hand. measureContent computes every size from the inherited width, and onMeasure
 * forces each child to exactly those sizes. updateSize allocates the rects that layoutContent
 * fills and onLayout applies; updateSize has to run before layoutContent, since the rects stay
 * null until then.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.view.AutoSizeView;

public class UninstallItem extends AutoSizeView {
    /**
     * Spacing in pixels, read from dimension resources in measureContent.
     */
    private int verticalMargin;
    private int horizontalGap;
    private int smallGap;

    private int iconHeight;
    private int iconWidth;

    private TextView titleView;
    private int titleWidth;
    private int titleHeight;

    private TextView sizeView;
    private int sizeTextWidth;
    private int sizeTextHeight;

    private TextView apkInfoView;
    private int apkInfoWidth;
    private int apkInfoHeight;

    private int buttonWidth;
    private int buttonHeight;

    private View lineView;
    private int lineWidth;
    private int dividerHeight;

    private View backgroundView;
    private int backgroundWidth;
    private int backgroundHeight;

    Rect iconRect;
    Rect titleRect;
    Rect sizeRect;
    Rect apkInfoRect;
    Rect buttonRect;
    Rect lineRect;
    Rect backgroundRect;

    private ImageView iconView;
    private Button uninstallButton;


    /**
     * Both constructors run initViews, so the row works whether it is built in code or from XML.
     */
    public UninstallItem(Context context) {
        super(context);
        initViews(context);
    }

    public UninstallItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.uninstall_app_item_auto, this);
        iconView = (ImageView) findViewById(R.id.iconView);
        uninstallButton = (Button) findViewById(R.id.uninstallButton);
        titleView = (TextView) findViewById(R.id.titleTextView);
        sizeView = (TextView) findViewById(R.id.appSizeTextview);
        apkInfoView = (TextView) findViewById(R.id.apkInfo);
        lineView = findViewById(R.id.viewLine);
        backgroundView = findViewById(R.id.bg_uninstall);

        // Side padding of 10dp; the extra margin_10dp terms in measureContent and layoutContent
        // match this amount.
        setPadding(
                (int) getResources().getDimension(R.dimen.margin_10dp),
                0,
                (int) getResources().getDimension(R.dimen.margin_10dp),
                0);
        setBackgroundColor(getResources().getColor(R.color.common_background));
    }


    @Override
    public void measureContent() {
        this.verticalMargin = (int) getResources().getDimension(R.dimen.margin_15dp);
        this.horizontalGap = (int) getResources().getDimension(R.dimen.margin_18dp);
        this.smallGap = (int) getResources().getDimension(R.dimen.margin_3dp);

        // Icon side is 13.8% of the width, e.g. 720 px gives 99 px.
        this.iconWidth = (int) (((double)width) * 0.138);
        this.iconHeight = iconWidth;

        this.buttonWidth = (int) getResources().getDimension(R.dimen.uninstall_size);
        this.buttonHeight = buttonWidth;
        // The text column gets what is left after the icon, the button, four gaps and two 10dp
        // margins: with width 720, icon 99, button 60, gap 36 and margin 20 it is 377, and the row
        // reads 20+36, icon 99, 36, text 377, 36, button 60, 36+20, totalling 720.
        this.titleWidth = width - iconWidth - buttonWidth - horizontalGap * 4 - (int) getResources().getDimension(R.dimen.margin_10dp) * 2;

        // apkInfo is measured first, with the column width as a cap and an unspecified height
        // (getSize(0) is 0, the UNSPECIFIED spec); only the heights are kept, and all three text
        // views are later forced to the full column width.
        apkInfoView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        this.apkInfoHeight = apkInfoView.getMeasuredHeight();
        this.apkInfoWidth = this.titleWidth;

        titleView.measure(View.MeasureSpec.makeMeasureSpec(apkInfoWidth, MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        this.titleHeight = titleView.getMeasuredHeight();

        sizeView.measure(View.MeasureSpec.makeMeasureSpec(apkInfoWidth, MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        this.sizeTextHeight = sizeView.getMeasuredHeight();
        this.sizeTextWidth = titleWidth;

        lineWidth = width;
        dividerHeight = (int) getResources().getDimension(R.dimen.divdeline_height_4dp);

        // Height comes from the icon alone: the icon, a vertical margin above and below, plus the
        // divider strip. The text column isn't counted, so a column taller than the icon plus both
        // margins gets a negative top in layoutContent.
        measuredHeight = iconHeight + verticalMargin * 2 + dividerHeight;
        measuredWidth = width;

        // The background covers everything except the divider strip at the bottom.
        backgroundHeight = measuredHeight - dividerHeight;
        backgroundWidth = measuredWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        iconView.measure(
                MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY)
        );
        titleView.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY)
        );
        sizeView.measure(
                MeasureSpec.makeMeasureSpec(sizeTextWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sizeTextHeight, MeasureSpec.EXACTLY)
        );
        apkInfoView.measure(
                MeasureSpec.makeMeasureSpec(apkInfoWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(apkInfoHeight, MeasureSpec.EXACTLY)
        );
        uninstallButton.measure(
                MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY)
        );
        lineView.measure(
                MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY)
        );
        backgroundView.measure(
                MeasureSpec.makeMeasureSpec(backgroundWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(backgroundHeight, MeasureSpec.EXACTLY)
        );
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void updateSize() {
        iconRect = new Rect();
        titleRect = new Rect();
        sizeRect = new Rect();
        apkInfoRect = new Rect();
        buttonRect = new Rect();
        lineRect = new Rect();
        backgroundRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int left, int top, int right, int bottom) {
        backgroundRect.left = 0;
        backgroundRect.right = backgroundRect.left + backgroundWidth;
        backgroundRect.top = 0;
        backgroundRect.bottom = backgroundRect.top + backgroundHeight;

        iconRect.left = horizontalGap + (int) getResources().getDimension(R.dimen.margin_10dp);
        iconRect.right = iconRect.left + iconWidth;
        // Icon, text column and button are each centred in the height above the divider; for the
        // icon this puts its top exactly at verticalMargin.
        iconRect.top = (measuredHeight - dividerHeight - iconHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;

        titleRect.left = iconRect.right + horizontalGap;
        titleRect.right = titleRect.left + titleWidth;
        // The text block is title, smallGap, size, then apkInfo directly below with no gap, and
        // this whole block is centred.
        titleRect.top = (measuredHeight - titleHeight - sizeTextHeight - apkInfoHeight - smallGap - dividerHeight) / 2;
        titleRect.bottom = titleRect.top + titleHeight;

        sizeRect.left = iconRect.right + horizontalGap;
        sizeRect.right = sizeRect.left + sizeTextWidth;
        sizeRect.top = titleRect.bottom + smallGap;
        sizeRect.bottom = sizeRect.top + sizeTextHeight;

        apkInfoRect.left = iconRect.right + horizontalGap;
        apkInfoRect.right = apkInfoRect.left + apkInfoWidth;
        apkInfoRect.top = sizeRect.bottom ;
        apkInfoRect.bottom = apkInfoRect.top + apkInfoHeight;

        // The button starts one gap after the text column, leaving a gap plus the 10dp margin to
        // the right edge, mirroring the icon side.
        buttonRect.left = apkInfoRect.right + horizontalGap;
        buttonRect.right = buttonRect.left + buttonWidth;
        buttonRect.top = (measuredHeight - dividerHeight - buttonHeight) / 2;
        buttonRect.bottom = buttonRect.top + buttonHeight;

        lineRect.left = 0;
        lineRect.right = lineRect.left + lineWidth;
        // The divider fills the last dividerHeight pixels, right under the background.
        lineRect.bottom = measuredHeight;
        lineRect.top = lineRect.bottom - dividerHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        iconView.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        sizeView.layout(sizeRect.left, sizeRect.top, sizeRect.right, sizeRect.bottom);
        apkInfoView.layout(apkInfoRect.left, apkInfoRect.top, apkInfoRect.right, apkInfoRect.bottom);
        uninstallButton.layout(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom);
        lineView.layout(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
        backgroundView.layout(backgroundRect.left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
    }
}
