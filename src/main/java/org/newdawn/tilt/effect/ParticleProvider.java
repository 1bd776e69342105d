package org.newdawn.tilt.effect;

/**
 * A provider for particles. This will take care of actually getting
 * the particle in the first plae. Alternate implementations of this could
 * be one global emitter or one emitter per effect.
 * 
 */
public interface ParticleProvider {

	/**
	 * Request a free particle (and flag as active)
	 * 
	 * @param effect The effect requesting the particle use
	 * @param life The lifetime for the particle
	 * @return The particle index (or -1 if not available)
	 */
	public int getParticle(ParticleEffect effect, int life);
}
