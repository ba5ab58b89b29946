/*
 * Draws a banner picture inset by a side margin, with a thin divider band above it, using the
 * measure and layout hooks of BaseViewGroup. Binding loads the picture URL, and the click tag is
 * the first entry of the item's list, not the item itself.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BaseViewGroup;
import core.view.VSImageView;

public class ImageBannerView extends BaseViewGroup {
    private int margin;
    public VSImageView imageView;
    public View divider;

    private int contentWidth;
    private int imageHeight;
    private int dividerHeight;
    private Rect imageRect;
    private Rect dividerRect;


    public ImageBannerView(Context context) {
        super(context);
        imageView = new VSImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.common_background));
        addView(imageView);
    }

    public static ImageBannerView create(Context context, View.OnClickListener l){
        ImageBannerView view = new ImageBannerView(context);
        view.setOnClickListener(l);
        return view;
    }

    @Override
    public void measureContent() {
        margin = (int) getResources().getDimension(R.dimen.margin_10dp);
        measuredWidth = width;
        contentWidth = measuredWidth-margin*2;
        // Fixed aspect ratio: with width 1080 and a 30 px margin, contentWidth is 1020 and
        // imageHeight is (int)(1020 * 0.3889) = 396.
        imageHeight = (int)(contentWidth*0.3889f);
        imageView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(imageHeight,MeasureSpec.AT_MOST));

        // The divider is 5 density-independent pixels, converted with the screen density.
        dividerHeight = (int) (5 * density);

        measuredHeight = imageHeight + dividerHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        imageView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight,MeasureSpec.EXACTLY));
        divider.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dividerHeight,MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void updateSize() {
        imageRect = new Rect();
        dividerRect = new Rect();
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        dividerRect.left = margin;
        // The divider starts at the left margin but runs to the full measured width, so it is
        // wider than the image.
        dividerRect.right = measuredWidth;
        dividerRect.top = 0;
        dividerRect.bottom = dividerRect.top + dividerHeight;

        imageRect.left = margin;
        imageRect.right = imageRect.left + contentWidth;
        // The image sits right below the divider, which makes the total height imageHeight +
        // dividerHeight, as measured.
        imageRect.top = dividerRect.bottom;
        imageRect.bottom = imageRect.top + imageHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        divider.layout(dividerRect.left,dividerRect.top,dividerRect.right,dividerRect.bottom);
        imageView.layout(imageRect.left,imageRect.top,imageRect.right,imageRect.bottom);

    }

    @Override
    public void clear() {
        setTag(R.id.tag_info, null);
    }

    @Override
    public void setTags(Object tags) {
        VSCommonItem item = (VSCommonItem) tags;
        // Requires at least one entry in item.items; the click target is that first entry.
        setTag(R.id.tag_info, item.items[0]);
    }

    @Override
    public void bindData(Object data) {
        VSCommonItem item = (VSCommonItem) data;
        imageView.setImageUrl(item.picture);
    }
}
