/*
 * Base for time-driven particles: advance accumulates elapsed time, turns it into a clamped
 * fraction of lifetime and passes it to interpolate, which subclasses extend. reset rewinds only
 * elapsed, so a pooled particle keeps its other settings.
 */
package core.feature.clean.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public abstract class Particle {

    protected Point position;
    protected float lifetime;
    protected int color;
    protected float startSize;
    protected float endSize;
    protected float elapsed;
    protected float currentSize;
    protected Paint paint;

    protected void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void reset() {
        elapsed = 0;
    }

    public void advance(float delta) {
        elapsed += delta;
        // E.g. lifetime 2 and elapsed 0.5 give t 0.25; past the lifetime t clamps to 1.
        float t = (float) elapsed / lifetime;

        t = t < 0 ? 0 : t;
        t = t > 1 ? 1 : t;

        interpolate(t);
    }

    protected void interpolate(float t) {
        currentSize = startSize + (t * (endSize - startSize));
    }

    public abstract void draw(Canvas canvas);

    /**
     * Strictly greater than 1, so elapsed exactly equal to lifetime still counts as running.
     */
    public boolean isFinished() {
        return (elapsed / lifetime) > 1;
    }

}
