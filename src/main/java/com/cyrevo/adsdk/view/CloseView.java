/*
 * Draws a round close button, sized from the smaller of the view's width and height: a dark gray
 * disc inside a thin rim, crossed by a white X.
 */
package com.cyrevo.adsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CloseView extends View {
	
	/**
	 * Left at Paint defaults, so the rim is filled black and drawn without anti-aliasing.
	 */
	private Paint outerPaint = new Paint();
	
	private Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CloseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		innerPaint.setColor(Color.DKGRAY);
		crossPaint.setColor(Color.WHITE);
		crossPaint.setStrokeWidth(3);
	}

	
    @Override
    protected void onDraw(Canvas canvas) {
        final int len = Math.min(getWidth(), getHeight());
        final int cx = len / 2;
        final int cy = len / 2;
        // The radius is two thirds of the half-side, which is about a third of len; for len 60, cx
        // is 30 and r is 20.
        final int r = (cx << 1) / 3;
        canvas.drawCircle(cx, cy, r, outerPaint);
        
        // This circle is drawn over the outer one and is two pixels smaller, so only a 2-pixel
        // ring of the outer circle shows.
        canvas.drawCircle(cx, cy, r - 2, innerPaint);
        
        final int distance = len / 3;
        
        // The X spans the middle third of the square; for len 60 the lines run from (20,20) to
        // (40,40) and from (40,20) to (20,40).
        canvas.drawLine(distance, distance, distance << 1, distance << 1, crossPaint);
        
        canvas.drawLine(distance << 1, distance, distance, distance << 1, crossPaint);
        super.onDraw(canvas);
    }
}
