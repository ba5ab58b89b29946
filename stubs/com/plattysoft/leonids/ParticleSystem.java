package com.plattysoft.leonids;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for Leonids' ParticleSystem (not on Maven Central), under the names the live SDK's gift
 * views call: particles of one drawable are emitted from a point or a view edge into a full-size
 * layer added to the parent, move with speed and acceleration, change by modifiers and die after
 * their time to live.
 */
public class ParticleSystem {
    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private final List<ParticleModifier> modifiers = new ArrayList<>();

    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY;
    private float minSpeed = Float.NaN, maxSpeed;
    private int minAngle = 0, maxAngle = 360;
    private float accelerationX, accelerationY;
    private float minScale = 1f, maxScale = 1f;
    private int minRotation, maxRotation;
    private float minRotationSpeed, maxRotationSpeed;

    private int emitterX1, emitterX2, emitterY1, emitterY2;
    private float particlesPerMs;
    private long emitUntil = -1;
    private float pending;
    private long elapsed;
    private ValueAnimator animator;
    private Layer layer;

    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parentView;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    /** setSpeedRange: speed in px/ms, any direction within the angle range. */
    public ParticleSystem a(float speedMin, float speedMax) {
        minSpeed = speedMin;
        maxSpeed = speedMax;
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        minSpeed = Float.NaN;
        minSpeedX = speedMinX;
        maxSpeedX = speedMaxX;
        minSpeedY = speedMinY;
        maxSpeedY = speedMaxY;
        return this;
    }

    /** setInitialRotationRange (degrees). */
    public ParticleSystem a(int minAngle, int maxAngle) {
        minRotation = minAngle;
        maxRotation = maxAngle;
        return this;
    }

    /** setScaleRange. */
    public ParticleSystem b(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    /** setRotationSpeedRange (degrees per second). */
    public ParticleSystem c(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    /** acceleration in px/ms², angle in degrees (90 = down). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        double rad = Math.toRadians(angle);
        accelerationX = (float) (acceleration * Math.cos(rad));
        accelerationY = (float) (acceleration * Math.sin(rad));
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    public ParticleSystem setFadeOut(long milisecondsBeforeEnd, Interpolator interpolator) {
        modifiers.add(new AlphaModifier(255, 0, timeToLive - milisecondsBeforeEnd, timeToLive));
        return this;
    }

    /** emitWithGravity: keeps emitting from the given edge of the emitter view. */
    public void a(View emitter, int gravity, int particlesPerSecond) {
        setEmitter(emitter, gravity);
        startEmitting(particlesPerSecond, -1);
    }

    /** oneShot: emits this many particles at once from the emitter's centre. */
    public void a(View emitter, int numParticles) {
        setEmitter(emitter, Gravity.CENTER);
        ensureRunning();
        for (int i = 0; i < numParticles && particles.size() < maxParticles; i++) {
            spawn();
        }
    }

    /** updateEmitPoint. */
    public void b(View emitter, int gravity) {
        setEmitter(emitter, gravity);
    }

    /** emit from a point for a time. */
    public void emit(int emitterX, int emitterY, int particlesPerSecond, int emittingTime) {
        emitterX1 = emitterX2 = emitterX;
        emitterY1 = emitterY2 = emitterY;
        startEmitting(particlesPerSecond, emittingTime);
    }

    /** stopEmitting: particles alive finish their life. */
    public void b() {
        emitUntil = 0;
        particlesPerMs = 0;
    }

    /** cancel: stops at once and removes the layer. */
    public void a() {
        b();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        particles.clear();
        if (layer != null) {
            parent.removeView(layer);
            layer = null;
        }
    }

    private void setEmitter(View emitter, int gravity) {
        int[] loc = new int[2];
        int[] parentLoc = new int[2];
        emitter.getLocationInWindow(loc);
        parent.getLocationInWindow(parentLoc);
        int left = loc[0] - parentLoc[0];
        int top = loc[1] - parentLoc[1];
        int w = emitter.getWidth();
        int h = emitter.getHeight();
        int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        emitterX1 = hg == Gravity.LEFT ? left : hg == Gravity.RIGHT ? left + w : hg == Gravity.CENTER_HORIZONTAL ? left + w / 2 : left;
        emitterX2 = hg == Gravity.LEFT ? left : hg == Gravity.RIGHT ? left + w : hg == Gravity.CENTER_HORIZONTAL ? left + w / 2 : left + w;
        emitterY1 = vg == Gravity.TOP ? top : vg == Gravity.BOTTOM ? top + h : vg == Gravity.CENTER_VERTICAL ? top + h / 2 : top;
        emitterY2 = vg == Gravity.TOP ? top : vg == Gravity.BOTTOM ? top + h : vg == Gravity.CENTER_VERTICAL ? top + h / 2 : top + h;
    }

    private void startEmitting(int particlesPerSecond, long emittingTime) {
        particlesPerMs = particlesPerSecond / 1000f;
        ensureRunning();
        emitUntil = emittingTime < 0 ? Long.MAX_VALUE : elapsed + emittingTime;
    }

    private void ensureRunning() {
        if (layer == null) {
            layer = new Layer(parent.getContext());
            parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 1);
            animator.setDuration(Long.MAX_VALUE / 4);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    step(animation.getCurrentPlayTime());
                }
            });
            animator.start();
        }
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void spawn() {
        Particle p = new Particle();
        p.x = range(emitterX1, emitterX2);
        p.y = range(emitterY1, emitterY2);
        if (Float.isNaN(minSpeed)) {
            p.speedX = range(minSpeedX, maxSpeedX);
            p.speedY = range(minSpeedY, maxSpeedY);
        } else {
            float speed = range(minSpeed, maxSpeed);
            double angle = Math.toRadians(range(minAngle, maxAngle));
            p.speedX = (float) (speed * Math.cos(angle));
            p.speedY = (float) (speed * Math.sin(angle));
        }
        p.accelerationX = accelerationX;
        p.accelerationY = accelerationY;
        p.scale = range(minScale, maxScale);
        p.rotation = range(minRotation, maxRotation);
        p.rotationSpeed = range(minRotationSpeed, maxRotationSpeed);
        p.startTime = elapsed;
        particles.add(p);
    }

    private void step(long now) {
        long dt = now - elapsed;
        elapsed = now;
        if (elapsed < emitUntil) {
            pending += particlesPerMs * dt;
            while (pending >= 1 && particles.size() < maxParticles) {
                spawn();
                pending--;
            }
        }
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            long age = elapsed - p.startTime;
            if (age > timeToLive) {
                it.remove();
                continue;
            }
            p.x += p.speedX * dt + 0.5f * p.accelerationX * dt * dt;
            p.y += p.speedY * dt + 0.5f * p.accelerationY * dt * dt;
            p.speedX += p.accelerationX * dt;
            p.speedY += p.accelerationY * dt;
            p.rotation += p.rotationSpeed * dt / 1000f;
            for (ParticleModifier modifier : modifiers) {
                modifier.apply(p, age);
            }
        }
        if (particles.isEmpty() && elapsed >= emitUntil) {
            a();
        } else if (layer != null) {
            layer.invalidate();
        }
    }

    private final class Layer extends View {
        Layer(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (drawable == null) {
                return;
            }
            for (Particle p : particles) {
                int save = canvas.save();
                canvas.translate(p.x, p.y);
                canvas.rotate(p.rotation);
                canvas.scale(p.scale, p.scale);
                drawable.setAlpha(p.alpha);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            }
        }
    }
}
