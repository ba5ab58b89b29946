/*
 * Supplies CircleParticle instances from a shared builder: createParticle builds fresh ones, and
 * onSpawn copies the builder's start radius, start stroke and end radius onto each spawned
 * particle, including ones reused from the pool.
 */
package core.feature.clean.animation;

public class CircleEmitter extends ParticleEmitter<CircleParticle> {

    private CircleParticle.CircleParticleBuilder mBuilder = null;

    public CircleEmitter() {
        super();
    }

    public CircleEmitter(CircleParticle.CircleParticleBuilder builder) {
        super();
        this.mBuilder = builder;
    }

    public void setBuilder(CircleParticle.CircleParticleBuilder builder) {
        this.mBuilder = builder;
    }

    /**
     * With no builder set this returns null, and ParticleEmitter then adds nothing for that spawn
     * interval.
     */
    @Override
    protected CircleParticle createParticle() {
        if (mBuilder != null) {
            return mBuilder.build();
        }
        return null;
    }

    @Override
    protected void onSpawn(CircleParticle particle) {
        if (particle != null) {
            particle.startRadius = mBuilder.getStartRadius();
            particle.startStroke = mBuilder.getStartStroke();
            particle.endRadius = mBuilder.getEndRadius();
        }
    }

}
