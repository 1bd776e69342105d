package org.newdawn.tilt.effect;

import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.tilt.util.FastTrig;

/**
 * A particle system emitting a single splash of particles
 * 
 */
public class SplashParticleEffect implements ParticleEffect {
	/** The x location of the effects emitter */
	private float x;
	/** The z location of the effects emitter */
	private float z;
	/** True if we should emit the emitters */
	private boolean first = true;
	/** The time left until the effect is finished */
	private int countDown= 1200;
	
	
	/**
	 * Create a new splash particle effect
	 * 
	 * @param x The x position of the effects emitter
	 * @param z The z position of the effects emitter
	 */
	public SplashParticleEffect(int x, int z) {
		// The half-unit offset places the splash at the centre of the tile.
		this.x = x + 0.5f;
		this.z = z + 0.5f;
	}

	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
		// The burst happens on the first update only. Later updates just run down the countdown.
		if (first) {
			first = false;
			// 12 directions are spaced 2π / 12 ≈ 0.524 rad apart. Each direction gets an outer
			// particle at 0.3 and an inner one at 0.2, so up to 24 particles are emitted.
			int count = 12;
			float step = (float) (Math.PI * 2 / count);
			for (int i=0;i<count;i++) {
				// If the pool is exhausted, this particle is skipped, but the inner one below is
				// still requested.
				int index = provider.getParticle(this, 1000);
				if (index != -1) { 
					engine.setSize(index, (float) (Math.random() * 0.15f + 0.2f));

					float xo = (float) (FastTrig.cos(i * step) * 0.3f + Math.random() * 0.1f);
					float zo = (float) (FastTrig.sin(i * step) * 0.3f + Math.random() * 0.1f);
					engine.setPos(index, x + xo, 0, z + zo);
					
					// Horizontal velocity equals the offset, so particles fly outward from the
					// centre. The inner ring rises faster (3.4 to 3.7 versus 3.0 to 3.2).
					engine.setVelocity(index, xo, 3.0f + (float) (Math.random() * 0.2f), zo);
				}
				
				index = provider.getParticle(this, 1000);
				
				if (index != -1) { 
					engine.setSize(index, (float) (Math.random() * 0.15f + 0.2f));

					float xo = (float) (FastTrig.cos(i * step) * 0.2f + Math.random() * 0.1f);
					float zo = (float) (FastTrig.sin(i * step) * 0.2f + Math.random() * 0.1f);
					engine.setPos(index, x + xo, 0, z + zo);
					
					engine.setVelocity(index, xo, 3.4f + (float) (Math.random() * 0.3f), zo);
				}
			}
		}
		
		// finished turns true once more than 1200 ms of delta has passed, which outlasts the 1000
		// ms particle life.
		countDown -= delta;
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		float l = life + (float) (Math.random() * 100); 

		engine.setColor(index, 0.2f, 0, 0, l / 1000);
		// Gravity is scaled by delta, so a 16 ms update lowers the vertical velocity by 0.144.
		engine.adjustVelocity(index, 0, -0.009f * delta, 0);
		// Particles shrink by 0.00001 per millisecond.
		engine.adjustSize(index, -0.00001f * delta);
	}

	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#finished()
	 */
	public boolean finished() {
		return countDown < 0;
	}
}
