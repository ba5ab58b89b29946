/*
 * Wraps one green Button that fills a vertical linear layout and passes its clicks on to an
 * OpenClickListener. On touch-down the button background switches to a darker green, and on
 * touch-up it returns to the normal green; both backgrounds take their corners from the
 * roundRadius field.
 */
package com.cyrevo.adsdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class OpenView extends LinearLayout implements View.OnClickListener
, View.OnTouchListener
{

	private Button button;
	
	private OpenClickListener clickListener;
	
	/**
	 * Corner radius for the touch-state backgrounds. It stays 0 until setRoundRadius is called,
	 * while the constructor's first background uses a fixed radius of 10.
	 */
	private int roundRadius = 0;
	
	public OpenView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public OpenView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		
		button = new Button(context);
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        button.setTextSize(25);
        button.setGravity(Gravity.CENTER);
        // Fill and stroke share one color, so the 1-pixel border does not show as a separate
        // outline.
        button.setBackgroundDrawable(createRoundedBackground(10, 0xff41b689,0xff41b689, 1));
        
        button.setGravity(Gravity.CENTER);
		
        if(button != null){
        	 
	        button.setOnTouchListener(this);
	        button.setOnClickListener(this);
	        addView(button);
	        
        }
	}
	
	private static GradientDrawable createRoundedBackground(int radius, int color, int strokeColor, int strokeWidth) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        background.setStroke(strokeWidth, strokeColor);
        
        return background;
    }

	@Override
	public void onClick(View v) {
		// Only clicks from the inner button reach the listener, and nothing happens while no
		// listener is set.
		if(button == v) {
			if(clickListener != null) {
				clickListener.onOpenClick();	
			}
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(button == v) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					button.setBackgroundDrawable(createRoundedBackground(roundRadius, 0xff349770,0xff349770, 10));
				} catch (Exception e) {
				}
				break;
			case MotionEvent.ACTION_UP:
				try {
					button.setBackgroundDrawable(createRoundedBackground(roundRadius, 0xff41b689,0xff41b689, 10));
				} catch (Exception e) {
				}
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the Button still handles it and fires
		// onClick on release.
		return false;
	}
	
	/**
	 * Overloads View.setOnClickListener rather than replacing it: it takes an OpenClickListener,
	 * which gets onOpenClick from the inner button.
	 */
	public void setOnClickListener(OpenClickListener listener) {
		clickListener = listener;
	}
	
	public void setRoundRadius(int r) {
		if(button != null) {
			roundRadius = r;
			// Rebuilds the normal background at once with the new radius, so the change shows
			// without waiting for a touch.
			button.setBackgroundDrawable(createRoundedBackground(r, 0xff41b689,0xff41b689, roundRadius));
		}
	}
	
	public void setText(String text) {
		if(button != null) {
			button.setText(text);
		}
	}
	
	public void setTextColor(int textcolor) {
		if(button != null) {
			button.setTextColor(textcolor);
		}
	}
	
	public void setTextSize(float textsize) {
		if(button != null) {
			button.setTextSize(textsize);
		}
	}
}
