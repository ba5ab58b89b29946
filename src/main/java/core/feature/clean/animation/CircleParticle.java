/*
 * Draws a stroked circle whose radius and stroke width change linearly over its life. Instances
 * come only from CircleParticleBuilder, whose values the private constructor copies before
 * rewinding elapsed time and creating a STROKE paint. Particle.advance drives interpolate with a
 * fraction t in [0,1], and draw renders the circle with an opacity taken from the base class's
 * currentSize.
 */
package core.feature.clean.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class CircleParticle extends Particle {

    protected float strokeWidth;
    protected float startStroke;
    protected float endStroke;

    protected float radius;
    protected float startRadius;
    protected float endRadius;

    /**
     * Only the builder calls this; radius and strokeWidth stay 0 until the first advance, since
     * interpolate has not run yet.
     */
    private CircleParticle(CircleParticleBuilder builder) {
        this.position = builder.position;
        this.lifetime = builder.lifetime;
        this.color = builder.color;
        this.startSize = builder.startSize;
        this.endSize = builder.endSize;
        this.startStroke = builder.startStroke;
        this.endStroke = builder.endStroke;
        this.startRadius = builder.startRadius;
        this.endRadius = builder.endRadius;

        reset();
        initPaint();
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Stroke and radius use the same t as the base size; e.g. startRadius 10, endRadius 50 and t
     * 0.5 give radius 30.
     */
    @Override
    protected void interpolate(float t) {
        super.interpolate(t);
        strokeWidth = startStroke + (t * (endStroke - startStroke));
        radius = startRadius + (t * (endRadius - startRadius));
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            // Color must be set before alpha, because setColor replaces the paint's alpha with the
            // color's own; currentSize then acts as an opacity fraction, e.g. 0.5 gives alpha 127.
            paint.setColor(color);
            paint.setAlpha((int) (255 * currentSize));

            paint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(position.x, position.y, radius, paint);
        }

    }

    /**
     * Each setter returns this so calls chain, and unset fields stay 0 or null. The three getters
     * let CircleEmitter reapply start values when it reuses a pooled particle.
     */
    public static class CircleParticleBuilder {

        private Point position;
        private float lifetime;
        private int color;
        private float startSize;
        private float endSize;
        private float startStroke;
        private float endStroke;
        private float startRadius;
        private float endRadius;

        public CircleParticleBuilder setPosition(Point position) {
            this.position = position;
            return this;
        }

        public CircleParticleBuilder setLifetime(float lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public CircleParticleBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public CircleParticleBuilder setStartSize(float startSize) {
            this.startSize = startSize;
            return this;
        }

        public CircleParticleBuilder setEndSize(float endSize) {
            this.endSize = endSize;
            return this;
        }

        public CircleParticleBuilder setStartStroke(float startStroke) {
            this.startStroke = startStroke;
            return this;
        }

        public CircleParticleBuilder setEndStroke(float endStroke) {
            this.endStroke = endStroke;
            return this;
        }

        public CircleParticleBuilder setStartRadius(float startRadius) {
            this.startRadius = startRadius;
            return this;
        }

        public CircleParticleBuilder setEndRadius(float endRadius) {
            this.endRadius = endRadius;
            return this;
        }

        public CircleParticle build() {
            return new CircleParticle(this);
        }

        public float getStartStroke() {
            return startStroke;
        }

        public float getStartRadius() {
            return startRadius;
        }

        public float getEndRadius() {
            return endRadius;
        }

    }
}
