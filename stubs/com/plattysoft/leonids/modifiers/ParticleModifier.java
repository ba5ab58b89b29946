package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

/**
 * Stand-in for Leonids' ParticleModifier (the particle library is not on Maven Central): changes a
 * particle as its life goes on.
 */
public interface ParticleModifier {
    /** miliseconds: the particle's age. */
    void apply(Particle particle, long miliseconds);
}
