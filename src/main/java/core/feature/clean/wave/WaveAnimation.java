/*
 * Draws a white filled sine wave that drifts sideways: each update fades opacity up toward 50,
 * advances the phase and rebuilds the path, and draw fills it. The path spans width pixel columns
 * and closes along the bottom edge at height, both set by setSize.
 */
package core.feature.clean.wave;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class WaveAnimation {
    private Path path = new Path();
    private int amplitude = 20; // 振幅
    private float offset = 0;
    private float step = 0.3f; // 步进
    private int alpha = 0;
    private float phase = 0; // 相位
    private int width = 0, height = 0;
    private final Paint paint;

    public WaveAnimation() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    public void update(float delta) {
        if (alpha < 50) {
            alpha++;
        }
        // Phase is in degrees, 80 per unit of delta, and resets to 0 once it reaches 360.
        phase += 80 * delta;
        if (phase >= 360) {
            phase = 0;
        }
        buildPath();
    }

    /**
     * 填充所有点到paths
     */
    private void buildPath() {
        path.reset();
        int y = 0;
        for (int i = 0; i < width; i++) {
            // A step of 0.3 degrees per pixel makes one wave period 1200 px wide; offset moves the
            // wave's middle line down.
            y = (int) (amplitude * Math.sin(((i * step) + phase) * Math.PI
                    / 180) + offset);

            if (i == 0) {
                path.moveTo(i, y);
            }

            path.quadTo(i, y, i + 1, y);
        }
        // Closing through the bottom corners fills the area under the curve.
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
    }

    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.drawPath(path, paint);
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

}
