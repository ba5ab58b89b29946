/*
 * Abstract base that concrete views extend to get AutoSizeView sizing, overriding only the
 * BindableView hooks they use, since none of those hooks is abstract here.
 */
package core.mvp.viewhelper;

import android.content.Context;
import android.util.AttributeSet;

import core.view.AutoSizeView;

/**
 * Gives AutoSizeView subclasses no-op defaults for the BindableView hooks. Measure and layout defer
 * to the superclass unchanged.
 */
public abstract class BaseViewGroup extends AutoSizeView implements BindableView {
	public BaseViewGroup(Context context) {
		super(context);
	}

	/**
	 * Layout inflation from XML calls this two-argument form, passing the tag's attributes on to
	 * AutoSizeView.
	 */
	public BaseViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void measureContent() {}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void layoutContent(boolean changed, int l, int t, int r, int b) {}

	@Override
	public void updateSize() {}
}
