/*
 * Runs a frame loop on whatever thread calls run. Each pass that finds a valid surface and locks a
 * canvas calls update, lateUpdate and fixedUpdate with the same elapsed seconds, then drawFrame,
 * then posts the canvas. The base constructor fetches the surface holder once, and the loop uses
 * that holder.
 */
package core.feature.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Renders on its own thread through the surface holder; subclasses override the update hooks and
 * drawFrame, and whoever starts _renderThread owns the loop's lifetime and ends it by interrupting _renderThread.
 */
public class SurfaceRenderView extends SurfaceView implements Runnable {

    /**
     * When false, the loop sleeps 10 ms after each posted frame; when true it runs without
     * pausing.
     */
    public boolean throttle = true;
    private final Paint                  _paint  = new Paint();
    protected     Thread                 _renderThread = null;
    protected     SurfaceHolder          _holder   = null;
    private       volatile boolean       _running = false;

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _holder = getHolder();
    }

    public SurfaceRenderView(Context context){
        this(context, null);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void run() {
        long now = System.nanoTime();
        // Starting last at now makes the first delta close to zero.
        long last = now;
        _running = true;
        while (_running && !Thread.currentThread().isInterrupted()) {
            if(!_holder.getSurface().isValid()) continue;
            now = System.nanoTime();
            // Converts nanoseconds to seconds; a gap of 16,000,000 ns gives 0.016.
            float deltaTimeSeconds = (float)(now - last) / 1000000000;
            // last comes from a fresh read, so the time between the two reads is left out of the
            // next delta.
            last = System.nanoTime();
            Canvas canvas = _holder.lockCanvas();
            // lockCanvas may return null; that pass then runs no hooks and the loop tries again.
            if(canvas != null){
                update(deltaTimeSeconds);
                lateUpdate(deltaTimeSeconds);
                fixedUpdate(deltaTimeSeconds);
                drawFrame(canvas);
                _holder.unlockCanvasAndPost(canvas);
                if(!throttle) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restoring the interrupt flag lets the while condition see it and end the
                        // loop.
                        Thread.currentThread().interrupt();
                    }

                }
            }
        }
    }

    protected void update(float deltaTimeSeconds){}

    protected  void lateUpdate(float deltaTimeSeconds){}

    protected void fixedUpdate(float deltaTimeSeconds){}

    protected void drawFrame(Canvas canvas) {}

}
