package org.newdawn.render.particles;

/**
 * Stand-in for the engine's particle emitter (the engine is not available): sets up and feeds
 * a particle engine.
 */
public interface Emitter {
	/**
	 * Notification that the emitter has been given to an engine
	 * 
	 * @param engine The engine using this emitter
	 */
	public void init(ParticleEngine engine);

	/**
	 * Emit particles before the engine moves them
	 * 
	 * @param delta The milliseconds since the last update
	 * @param engine The engine being updated
	 */
	public void update(int delta, ParticleEngine engine);
}
