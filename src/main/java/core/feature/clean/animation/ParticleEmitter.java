/*
 * Runs a pooled particle system: advance spawns at most one particle per call once the accumulator
 * passes speed, advances each active particle, then moves finished ones to the pool for reuse.
 * After stop, advance keeps updating existing particles until none remain. Subclasses supply
 * createParticle and may adjust reused particles in onSpawn.
 */
package core.feature.clean.animation;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public abstract class ParticleEmitter<T extends Particle> {

    protected final List<T> active = new ArrayList<T>();
    /**
     * Finished particles are gathered here and removed from active only after the loop, since
     * removing inside the for-each would throw ConcurrentModificationException.
     */
    protected final List<T> finished = new ArrayList<T>();
    protected final List<T> pool = new ArrayList<T>();

    public float speed = 1f;
    protected float spawnAccumulator = 0f;
    protected boolean running = false;

    public void start() {
        if (!running) {
            running = true;
            // Priming the accumulator to speed makes the first spawn happen on the next advance
            // with any positive delta.
            spawnAccumulator = speed;
        }
    }

    public void stop() {
        running = false;
    }

    public void advance(float delta) {
        if (!running && active.size() == 0) {
            return;
        }

        if (running) {
            spawn(delta);
        }
        interpolate(delta);
        removeFinished();
    }

    public void draw(Canvas canvas) {
        for (T particle : active) {
            particle.draw(canvas);
        }
    }

    private void removeFinished() {
        for (T particle : finished) {
            active.remove(particle);
        }
        finished.clear();

    }

    private void interpolate(float delta) {
        for (T particle : active) {
            particle.advance(delta);
            if (particle.isFinished()) {
                finished.add(particle);
                pool.add(particle);
            }
        }

    }

    private void spawn(float delta) {
        // E.g. speed 1, primed at 1, delta 0.4: 1.4 spawns and leaves 0.4; then 0.8, then 1.2
        // spawns and leaves 0.2. A null particle still uses up the interval.
        spawnAccumulator += delta;
        if (spawnAccumulator > speed) {
            spawnAccumulator -= speed;
            T particle = obtainParticle();
            if (particle != null) {
                onSpawn(particle);
                active.add(particle);
            }
        }
    }

    private T obtainParticle() {
        T particle;
        if (pool.size() == 0) {
            // We need to create a new particle.
            particle = createParticle();
        } else {
            // Takes the oldest pooled particle first.
            particle = pool.remove(0);
        }
        if (particle != null) {
            particle.reset();
        }
        return particle;
    }

    protected void onSpawn(T particle) {
    }

    protected abstract T createParticle();

}
