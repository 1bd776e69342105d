package org.newdawn.tilt.effect;

import org.newdawn.render.particles.ParticleEngine;

/**
 * A particle effect that emits smoke (or fire)
 * 
 */
public class SmokeParticleEffect implements ParticleEffect {
	/** The time until the next particles should be emitted */
	private int countDown;
	/** The x position of the particle emission */
	private int x;
	/** The z position of the particle emission */
	private int z;

	/**
	 * Create a new emitter of smoke
	 * 
	 * @param x The x position of the smoke
	 * @param z The z position of the smoke
	 */
	public SmokeParticleEffect(int x, int z) {
		this.x = x;
		this.z = z;
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
		// The countdown starts at 0, so the first update with a positive delta emits a puff
		// straight away.
		countDown -= delta;
		if (countDown < 0) {
			// At most one puff is emitted per update. Any overshoot past zero is dropped rather
			// than carried over, so long frames emit less smoke.
			countDown = 200;
			// A -1 index means no particle is free, and the puff is then skipped until the next
			// 200 ms tick.
			int index = provider.getParticle(this, 3000);
			if (index != -1) { 
				engine.setSize(index, 0.15f+(float) (Math.random() * 0.2f));
				float xp = (float) (Math.random() * 0.1 - 0.05f);
				float zp = (float) (Math.random() * 0.1 - 0.05f);
				// The puff is offset by at most 0.05 around the tile centre (x + 0.5, z + 0.5), at
				// height 0.25.
				engine.setPos(index, x + 0.5f+xp, 0.25f, z + 0.5f+zp);
				
				float vx = (float) (Math.random() * 0.2 - 0.1f);
				float vy = (float) (Math.random() * 0.3 + 0.2f);
				float vz = (float) (Math.random() * 0.2 - 0.1f);
				engine.setVelocity(index, vx, vy, vz);
			}
		}
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		float l = life + (float) (Math.random() * 20); 
		// Red is life / 100, so it stays at 1 or more for most of the lifetime. Alpha is the
		// engine's remaining life over the 3000 ms it started with.
		engine.setColor(index, l / 100, l / 3500, 0, engine.getLife(index) / 3000.0f);
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#finished()
	 */
	public boolean finished() {
		return false;
	}
}
