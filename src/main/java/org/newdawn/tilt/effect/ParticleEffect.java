package org.newdawn.tilt.effect;

import org.newdawn.render.particles.ParticleEngine;

/**
 * A type of effect that can be emitted and managed. This may well 
 * include the rendering of the particles we've emitted but does not 
 * have to.
 * 
 */
public interface ParticleEffect {

	/**
	 * Called before the particle engine is updated. This should
	 * be used to emit new particles into the simulation.
	 *
	 * @param provider The provider we can use to actually get at 
	 * a free particles
	 * @param engine The engine we're emitting into (and thus can
	 * modify particle data in)
	 * @param delta The amount of time that has passed in 
	 * milliseconds
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta);
	
	/**
	 * Called as the particle engine itself updates. This gives 
	 * the chance for custom effects to take place and things such
	 * as colour change to occur over time.
	 * 
	 * @param index The index of the particle that was updated.
	 * @param life The amount of life left in the particle
	 * @param delta The amount of time that's passed in milliseconds
	 * @param engine The engine we're emitting into
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life);
	
	/**
	 * Check if this particle system has finished emitting
	 * 
	 * @return True if the particle system is done
	 */
	public boolean finished();
}
