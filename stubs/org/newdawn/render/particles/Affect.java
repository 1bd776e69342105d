package org.newdawn.render.particles;

/**
 * Stand-in for the engine's particle affect (the engine is not available): changes each live
 * particle as the engine updates.
 */
public interface Affect {
	/**
	 * Change a live particle
	 * 
	 * @param index The index of the particle
	 * @param delta The milliseconds since the last update
	 * @param engine The engine being updated
	 * @param life The life left in the particle in milliseconds
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life);
}
