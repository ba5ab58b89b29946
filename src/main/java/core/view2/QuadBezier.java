/*
 * Evaluates the y coordinate of a quadratic Bézier curve defined by three points, as an
 * interpolator.
 */
package core.view2;

import android.graphics.PointF;

/**
 * QuadBezier interpolator
 */
public class QuadBezier {
    private PointF start = new PointF(0, 0);
    private PointF control = new PointF(0, 1.5f);
    private PointF end = new PointF(1, 1);

    public QuadBezier(PointF p0, PointF p1, PointF p2) {
        if (p0 == null || p1 == null || p2 == null) {
            throw new IllegalArgumentException("p0 == null || p1 == null || p2 == null !");
        }
        this.start = p0;
        this.control = p1;
        this.end = p2;
    }

    // y value of the quadratic curve at parameter t
    public float interpolate(float t) {
        // Example: t = 0.5 weights the start, control and end y values by 0.25, 0.5 and 0.25,
        // while t = 0 gives start.y and t = 1 gives end.y.
        return ((1 - t) * (1 - t) * start.y) + (2 * t * (1 - t) * control.y) + (t * t * end.y);
    }
}
