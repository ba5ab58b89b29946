package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

/** Stand-in for Leonids' ScaleModifier: scale goes linearly from initial to final between two ages. */
public class ScaleModifier implements ParticleModifier {
    private final float initialValue;
    private final float finalValue;
    private final long startTime;
    private final long endTime;

    public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startTime = startMilis;
        this.endTime = endMilis;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        particle.scale = Particle.lerp(initialValue, finalValue, startTime, endTime, miliseconds);
    }
}
