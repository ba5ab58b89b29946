/*
 * An EditText whose text direction follows the current locale rather than the characters typed.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LocalizedEditText extends EditText {

	public LocalizedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextDirection(TEXT_DIRECTION_LOCALE);
	}
}
