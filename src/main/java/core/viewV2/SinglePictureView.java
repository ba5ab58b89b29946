/*
 * Image view with the same padding on all sides whose height is measured under the same constraint
 * as its width. create builds one with a click listener attached, and bindData loads the item's
 * picture URL.
 */
package core.viewV2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.view.VSImageView;

public class SinglePictureView extends VSImageView implements BindableView {
    public SinglePictureView(Context context) {
        super(context);
        applyPadding();
    }

    public SinglePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPadding();
    }

    public static SinglePictureView create(Context context, View.OnClickListener listener) {
        SinglePictureView spv = new SinglePictureView(context);
        spv.setOnClickListener(listener);
        return spv;
    }

    private void applyPadding() {
        int padding = (int) getResources().getDimension(R.dimen.padding_3dp);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec, so both sides are measured under the
        // width's constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void bindData(Object data) {
        // data must be a VSCommonItem; any other type throws ClassCastException.
        VSCommonItem item = (VSCommonItem) data;
        setImageUrl(item.picture);
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object data) {

    }
}
