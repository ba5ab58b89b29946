/*
 * Draws text with an outline by pairing this TextView with a second, never-attached TextView that
 * paints the same text with a stroke-style paint in white. Layout params, measuring and layout are
 * forwarded to the outline view so both get the same size and text position. At draw time the
 * outline is drawn first and this view's own fill on top. Its text is copied from this view
 * whenever the two differ.
 */
package com.taldelor.vshow.view.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {
    /**
     * Each constructor creates it with the same context, attributes and style as this view, so it
     * picks up the same text size and font.
     */
    private TextView strokeView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        applyStroke();

    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        applyStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        applyStroke();
    }


    public void applyStroke() {
        TextPaint tp = strokeView.getPaint();
        // Stroke style paints only the glyph outlines, 5 px wide.
        tp.setStrokeWidth(5);
        tp.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(Color.parseColor("#FFFFFF"));
        // Gravity is copied once at construction. Later gravity changes on this view are not
        // forwarded.
        strokeView.setGravity(this.getGravity());
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // View.draw paints in the outline view's own local coordinates, so the bounds only need to
        // give it the same size as this view.
        strokeView.layout(left, top, right, bottom);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence csStroke = strokeView.getText();
        // The text is copied only when it differs, so an unchanged label does not reset the
        // outline view on every frame.
        if (csStroke == null || !csStroke.equals(this.getText())) {
            strokeView.setText(this.getText());
        }
        strokeView.draw(canvas);
        // The fill is drawn last, over the stroke, so the stroke shows only around the glyph
        // edges.
        super.onDraw(canvas);
    }

}
