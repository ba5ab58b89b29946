/*
 * A VSImageView with padding on all sides that loads the picture of the VSCommonItem given to
 * bindData and is measured with its width spec on both axes.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import core.android.business.DimenRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.viewhelper.ViewHelper;
import core.android.business.view.VSImageView;

/**
 * 只包含一张图片的view
 * 
 */
public class SinglePictureView extends VSImageView implements ViewHelper{

	public SinglePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyPadding();
	}

	public SinglePictureView(Context context) {
		super(context);
		applyPadding();
	}

	private void applyPadding(){
		final Resources res = getResources();
		// The padding_3dp dimension, truncated to whole pixels, is applied on all four sides.
		int p = (int) res.getDimension(DimenRes.padding_3dp);
		this.setPadding(p, p, p, p);
	}
	
	@Override
	public void release() {
		
	}

	@Override
	public void bindData(Object tag) {
		// The tag must be a VSCommonItem; only its picture is used.
		loadUrl(((VSCommonItem) tag).picture);
	}

	@Override
	public void setTags(Object tag) {
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is measured under the same constraint as the width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	public static SinglePictureView createWithClickListener(Context context,
			OnClickListener listener){
		// Uses the one-argument constructor, so no XML attributes apply.
		SinglePictureView single = new SinglePictureView(context);
		single.setOnClickListener(listener);
		return single;
	}
}
