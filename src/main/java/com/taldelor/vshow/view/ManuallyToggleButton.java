/*
 * A ToggleButton that never flips itself on click, and draws its button drawable and text as one
 * block centred in the content area.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ToggleButton;

import com.taldelor.vshow.util.DisplayUtil;

public class ManuallyToggleButton extends ToggleButton {

	private Drawable buttonDrawable;

	public ManuallyToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.borderlessButtonStyle);
		applyDefaults();
	}

	/**
	 * Removes the pressed-state animator where the API level has it, drops any text transformation
	 * such as capitalisation, and aligns content to the start so that only the shift in onDraw
	 * does the centring.
	 */
	private void applyDefaults() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStateListAnimator(null);
		}
		setTransformationMethod(null);
		setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
	}

	@Override
	public void setButtonDrawable(@Nullable Drawable d) {
		super.setButtonDrawable(d);
		buttonDrawable = d;
	}

	/**
	 * Left empty so clicks leave the checked state alone; the state changes only through
	 * setChecked.
	 */
	@Override
	public void toggle() {}

	@Override
	protected void onDraw(Canvas canvas) {
		float contentRegionWidth = this.getWidth() - getPaddingLeft() - getPaddingRight();
		TransformationMethod transformationMethod = getTransformationMethod();
		CharSequence realText = transformationMethod != null ? transformationMethod.getTransformation(getText(), this) : getText();
		float textWidth = getPaint().measureText(realText.toString());
		float drawableWidth = buttonDrawable != null ? buttonDrawable.getIntrinsicWidth() : 0;
		float gap = textWidth > 0.0f && buttonDrawable != null ? getCompoundDrawablePadding() : 0;
		float totalWidth = drawableWidth + textWidth + gap;
		float displacement;
		// Shifts by half the free width. For example, content 200, drawable 24, gap 8 and text 100
		// give a total of 132, so LTR moves right by 34 and RTL moves by -34.
		if (DisplayUtil.isRtl(getContext())) {
			displacement = totalWidth - contentRegionWidth;
		} else {
			displacement = contentRegionWidth - totalWidth;
		}
		canvas.translate(displacement / 2, 0.0f);
		super.onDraw(canvas);
	}
}
