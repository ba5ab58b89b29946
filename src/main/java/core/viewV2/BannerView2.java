/*
 * Draws a white card with a title and a "more" label on one row, a thin divider under them and two
 * side-by-side images, all sized and placed by hand rather than by a layout file. measureContent
 * computes every child size from the inherited width, and onMeasure then forces each child to
 * exactly those sizes. updateSize allocates the rects, layoutContent fills them and onLayout
 * places the children from them; updateSize has to run before layoutContent, since the rects stay
 * null until then. bind loads the pictures from a VSCommonItem, and setTags attaches that item and
 * its entries to the clickable children under R.id.tag_info.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.view.AutoSizeView;
import core.view.VSImageView;

public class BannerView2 extends AutoSizeView implements BindableView {

    public TextView titleView;
    public TextView moreView;
    public View dividerView;
    public View backgroundView;

    public VSImageView image1View;
    public VSImageView image2View;

    /**
     * Child bounds in this view's coordinates, allocated by updateSize and filled by
     * layoutContent.
     */
    Rect titleRect;
    Rect moreTextRect;
    Rect dividerRect;
    Rect image1Rect;
    Rect image2Rect;
    Rect containerRect;

    /**
     * Copies of the measured size, used to size and place backgroundView.
     */
    private int rootWidth;
    private int rootHeight;

    /**
     * Child sizes in pixels, computed by measureContent and reused unchanged by onMeasure and
     * layoutContent.
     */
    private int imageWidth;
    private int imageHeight;
    private int titleWidth;
    private int titleHeight;
    private int moreWidth;
    private int moreHeight;
    private int dividerWidth;
    private int dividerHeight;
    /**
     * The 10dp margin in pixels; every gap and margin in the layout math is a multiple of it.
     */
    private int padding;
    /**
     * Kept so bind can reattach the factory listener to image2View after removing it.
     */
    private View.OnClickListener clickListener;

    public BannerView2(Context context) {
        super(context);
        backgroundView = new View(context);
        backgroundView.setBackgroundColor(getResources().getColor(R.color.common_white));
        titleView = new TextView(context);
        titleView.setText(R.string.recommend);
        titleView.setTextColor(0xff000000);
        moreView = new TextView(context);
        moreView.setTextColor(getResources().getColor(R.color.theme));
        moreView.setText(R.string.more);
        dividerView = new View(context);
        dividerView.setBackgroundColor(getResources().getColor(R.color.common_background));
        image1View = new VSImageView(context);
        image2View = new VSImageView(context);

        // Adding order sets drawing order, so backgroundView goes first and sits beneath the other
        // children.
        addView(backgroundView);
        addView(titleView);
        addView(moreView);
        addView(dividerView);
        addView(image1View);
        addView(image2View);

        image1View.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image2View.setScaleType(ImageView.ScaleType.CENTER_CROP);

        padding = (int) getResources().getDimension(R.dimen.margin_10dp);
        // Top padding is half the side padding, e.g. 20 px sides give a 10 px top.
        setPadding(padding, (int) (((double) padding) * 0.5), padding, padding);
    }

    /**
     * Only moreView and the two images get the listener; the card itself is not made clickable
     * here.
     */
    public static BannerView2 create(Context context, View.OnClickListener listener) {
        BannerView2 item = new BannerView2(context);
        item.clickListener = listener;
        item.moreView.setOnClickListener(listener);
        item.image1View.setOnClickListener(listener);
        item.image2View.setOnClickListener(listener);
        return item;
    }

    @Override
    public void measureContent() {
        this.measuredWidth = width;

        // The two images share the width left after four paddings, so two images plus one gap
        // equal dividerWidth: with width 720 and padding 20 each image is 320 wide, and the images
        // with the 20 px gap between them span 660, the same as dividerWidth = 720 - 60.
        this.imageWidth = (this.measuredWidth - padding * 4) / 2;
        // Image height follows the 0.618 ratio, e.g. 320 wide gives 197 high after truncation.
        this.imageHeight = (int) (((double) this.imageWidth) * 0.618);

        this.dividerWidth = this.measuredWidth - padding * 3;
        this.dividerHeight = (int) getResources().getDimension(R.dimen.margin_1dp);

        // MeasureSpec.getSize(0) is 0, which as a spec means UNSPECIFIED, so the label gets its
        // natural height while its width is capped at the full width.
        moreView.measure(View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        this.moreWidth = moreView.getMeasuredWidth();
        this.moreHeight = moreView.getMeasuredHeight();

        // The title gets only the width left after the more label, so both fit on one row.
        titleView.measure(View.MeasureSpec.makeMeasureSpec(width - moreWidth, MeasureSpec.AT_MOST), View.MeasureSpec.getSize(0));
        this.titleWidth = titleView.getMeasuredWidth();
        this.titleHeight = titleView.getMeasuredHeight();

        // Height adds 3.6 paddings to the row, divider and image; layoutContent uses 2 of them
        // above the row and around the divider, so with padding 20 the image bottom ends 32 px
        // (1.6 paddings) above the card bottom.
        this.measuredHeight = (int) ((double) Math.max(titleHeight, this.moreHeight) + padding * 3.6 + dividerHeight + imageHeight);

        rootWidth = this.measuredWidth;
        rootHeight = measuredHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a size first, and the last call replaces it with the size from
        // measureContent; each child is forced to exactly the size computed there.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.image1View.measure(
                MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY)
        );
        this.image2View.measure(
                MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY)
        );
        this.titleView.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY)
        );
        this.moreView.measure(
                MeasureSpec.makeMeasureSpec(moreWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(moreHeight, MeasureSpec.EXACTLY)
        );
        this.dividerView.measure(
                MeasureSpec.makeMeasureSpec(dividerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY)
        );
        this.backgroundView.measure(
                MeasureSpec.makeMeasureSpec(rootWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rootHeight, MeasureSpec.EXACTLY)
        );
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void updateSize() {
        image1Rect = new Rect();
        image2Rect = new Rect();
        moreTextRect = new Rect();
        titleRect = new Rect();
        dividerRect = new Rect();
        containerRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int left, int top, int right, int bottom) {
        // Title and more label share one row that starts one padding from the top, both as tall as
        // moreHeight; the title starts two paddings in and the label ends two paddings before the
        // right edge.
        titleRect.left = padding * 2;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = padding ;
        titleRect.bottom = titleRect.top + moreHeight;

        moreTextRect.right = measuredWidth - padding * 2;
        moreTextRect.left = moreTextRect.right - moreWidth;
        moreTextRect.top = padding;
        moreTextRect.bottom = moreTextRect.top + moreHeight;

        // Divider and first image start 1.5 paddings in; with padding 20 the images run from 30 to
        // 350 and from 370 to 690, matching the divider's 30 to 690.
        dividerRect.left = (int) (padding * 1.5);
        dividerRect.right = dividerRect.left + dividerWidth;
        dividerRect.top = (int) (titleRect.bottom + ((double) padding) * 0.5);
        dividerRect.bottom = dividerRect.top + dividerHeight;

        image1Rect.left = (int) (padding * 1.5);
        image1Rect.right = image1Rect.left + imageWidth;
        image1Rect.top = (int) (dividerRect.bottom + ((double) padding) * 0.5);
        image1Rect.bottom = image1Rect.top + imageHeight;

        image2Rect.left = image1Rect.right + padding;
        image2Rect.right = image2Rect.left + imageWidth;
        image2Rect.top = image1Rect.top;
        image2Rect.bottom = image1Rect.bottom;

        containerRect.left = 0;
        containerRect.right = titleRect.left + rootWidth;
        containerRect.top = 0;
        containerRect.bottom = containerRect.top + rootHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions come only from the rects filled in layoutContent; nothing here computes them.
        super.onLayout(changed, left, top, right, bottom);

        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        moreView.layout(moreTextRect.left, moreTextRect.top, moreTextRect.right, moreTextRect.bottom);
        dividerView.layout(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
        image1View.layout(image1Rect.left, image1Rect.top, image1Rect.right, image1Rect.bottom);
        image2View.layout(image2Rect.left, image2Rect.top, image2Rect.right, image2Rect.bottom);

        backgroundView.layout(containerRect.left, containerRect.top, containerRect.right, containerRect.bottom);
    }

    @Override
    public void bind(Object obj) {
        // When not null, the items array is expected to hold at least one entry, and an empty
        // array throws at index 0. The second image only responds to taps when a second entry
        // exists, so a reused view bound to one entry keeps no tap handler on an image that wasn't
        // reloaded.
        VSCommonItem homeItem = (VSCommonItem) obj;
        if (homeItem != null && homeItem.items != null) {
            image1View.loadImage(homeItem.items[0].picture, ImageView.ScaleType.FIT_XY);

            if (homeItem.items.length > 1) {
                image2View.loadImage(homeItem.items[1].picture, ImageView.ScaleType.FIT_XY);
                image2View.setOnClickListener(clickListener);
            } else {
                image2View.setOnClickListener(null);
            }
        } else {
            // Once cleared here, image1's create listener is not put back by a later bind.
            image1View.setOnClickListener(null);
            image2View.setOnClickListener(null);
        }


    }

    @Override
    public void release() {

    }

    @Override
    public void setTags(Object obj) {
        // Overwrites the passed item's title with the recommend string, then tags each clickable
        // child with the data for its tap: the whole item on the more label and one entry on each
        // image. The same at-least-one-entry rule as in bind applies.
        VSCommonItem homeItem = (VSCommonItem) obj;
        if (homeItem != null && homeItem.items != null) {
            homeItem.title = getResources().getString(R.string.recommend);
            moreView.setTag(R.id.tag_info, homeItem);
            image1View.setTag(R.id.tag_info, homeItem.items[0]);
            if (homeItem.items.length > 1) {
                image2View.setTag(R.id.tag_info, homeItem.items[1]);
            }
        }
    }

}
