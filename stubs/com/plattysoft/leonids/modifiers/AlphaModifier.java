package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

/** Stand-in for Leonids' AlphaModifier: alpha goes linearly from initial to final between two ages. */
public class AlphaModifier implements ParticleModifier {
    private final int initialValue;
    private final int finalValue;
    private final long startTime;
    private final long endTime;

    public AlphaModifier(int initialValue, int finalValue, long startMilis, long endMilis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startTime = startMilis;
        this.endTime = endMilis;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        particle.alpha = Math.round(Particle.lerp(initialValue, finalValue, startTime, endTime, miliseconds));
    }
}
