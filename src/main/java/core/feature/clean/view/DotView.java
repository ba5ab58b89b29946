/*
 * Draws a filled anti-aliased circle centred in the view, its diameter equal to the shorter side.
 * The colour comes from the dotView styleable (red when attributes are given without it, the
 * paint's default black when there are no attributes) or from setColor.
 */
package core.feature.clean.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vshare.market.Attrs;

public class DotView extends View {
    
    private Paint paint = null;
    public DotView(Context context) {
        this(context, null);
    }
    
    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public DotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initPaint must run before readAttributes, which sets the colour on the paint it creates.
        initPaint();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, Attrs.Styleables.dotView);
        final int color = ta.getColor(0, Color.RED);
        ta.recycle();
        paint.setColor(color);
    }
    
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Half the shorter side: an 80 by 50 view draws a circle of radius 25 centred at (40, 25).
        int radius = Math.min(width, height) >> 1; 
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width >> 1, height >> 1, radius, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }
}
