/*
 * Base view that turns onDraw into a frame loop: while rendering is on, each draw computes the
 * seconds since the previous draw, runs onUpdate, onAnimate and onEffects with that delta, draws
 * through onDrawContent and invalidates itself to request the next frame. startRendering resets
 * the clock and starts the loop; stopRendering lets it end after the current frame.
 */
package core.feature.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RenderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rendering = false;
    private long lastFrameTime;

    public RenderView(Context context) {
        this(context, null);
    }
    
    public RenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public RenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Computed on every draw but only used while rendering: a 16 ms gap gives 0.016.
        // startRendering resets lastFrameTime so the first frame's delta is not the whole time
        // since the epoch.
        final float secondsPerFrame = (System.currentTimeMillis() - lastFrameTime) * 0.001f;
        lastFrameTime = System.currentTimeMillis();
        
        if(rendering) {
            onUpdate(secondsPerFrame);
            onAnimate(secondsPerFrame);
            onEffects(secondsPerFrame);
        }
        
        // Content is drawn even when not rendering, so a redraw requested by the system still
        // shows the last state without advancing it.
        onDrawContent(canvas);
        
        if(rendering) {
            invalidate();
        }
    }

    protected void onUpdate(float secondsPerFrame) {
        // implement by subclass
    }
    
    protected void onAnimate(float secondsPerFrame) {
        // implement by subclass
    }
    
    protected void onEffects(float secondsPerFrame) {
        // implement by subclass
    }
    
    protected void onDrawContent(Canvas canvas) {
        // implement by subclass
    }
    
    protected void drawBackground(Canvas canvas, int color) {
        paint.setColor(color);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);
    }
    
    public void startRendering() {
        rendering = true;
        lastFrameTime = System.currentTimeMillis();
        invalidate();
    }
    
    public void stopRendering() {
        rendering = false;
    }
}
