package org.newdawn.tilt.effect;

import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.tilt.util.FastTrig;

/**
 * A particle system emitting a spiral of yellow particles
 * 
 */
public class SpiralParticleEffect implements ParticleEffect {
	/** The time until the next benfit of particles should be emitted */
	private int countDown;
	/** The x location of the effects emitter */
	private int x;
	/** The z location of the effects emitter */
	private int z;
	/** The amount of rotation for the spiral */
	private float next;
	
	/**
	 * Create a new spiral particle effect
	 * 
	 * @param x The x position of the effects emitter
	 * @param z The z position of the effects emitter
	 */
	public SpiralParticleEffect(int x, int z) {
		this.x = x;
		this.z = z;
	}

	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
		countDown -= delta;
		if (countDown < 0) {
			// Emits at most one particle per 40 ms, and overshoot is dropped.
			countDown = 40;
			int index = provider.getParticle(this, 3000);
			if (index != -1) { 
				engine.setSize(index, 0.2f);

				// Each particle sits 0.3 from the tile centre at angle next. The angle only
				// advances when a particle was actually obtained, so a full pool pauses the spiral
				// instead of skipping steps.
				float xp = (float) FastTrig.cos(next) * 0.3f;
				float zp = (float) FastTrig.sin(next) * 0.3f;
				engine.setPos(index, x + 0.5f+xp, 0, z + 0.5f+zp);
				// Particles start still. Their motion is set entirely in updateParticle.
				engine.setVelocity(index, 0, 0, 0);
				next += 0.6f;
			}
		}
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		engine.setColor(index, 1, 1, 0, (float)engine.getLife(index) / 3000);
		// Upward speed is 1 - life * 0.0003. With 3000 ms left this gives 0.1, rising to 1 at 0,
		// so particles speed up as they age.
		engine.setVelocity(index, 0, 1 - (engine.getLife(index) * 0.0003f), 0);
	}

	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#finished()
	 */
	public boolean finished() {
		return false;
	}
}
