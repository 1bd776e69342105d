package org.newdawn.tilt.effect;

import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.tilt.util.FastTrig;

/**
 * A particle system that emits a trail of purply particles based
 * on an entities position
 * 
 */
public class TrailParticleEffect implements ParticleEffect {
	/** The time till another trail particle should be emitted */
	private int countDown;
	/** The x position of the effect */
	private int x;
	/** The z position of the effect */
	private int z;
	/** The position source of the effect. This is the object we're trailing */
	private Position entity;
	/** The amount of rotation of the spiral */
	private float next;
	
	/**
	 * Create a new trail particle effect
	 * 
	 * @param entity The entity we should trail.
	 */
	public TrailParticleEffect(Position entity) {
		this.entity = entity;
		// x and z are fixed from the entity at construction, and the entity's Y is used as z. Only
		// the height follows the entity later on.
		this.x = entity.getX();
		this.z = entity.getY();
	}

	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
		// Once the entity is done, nothing more is emitted, but finished still returns false.
		if (entity.done()) {
			return;
		}
		
		countDown -= delta;
		// Unlike the other effects, the overshoot is carried over, so one particle is emitted per
		// 5 ms elapsed. For example, delta 16 from 0 emits 4 particles and leaves countDown at 4.
		while (countDown < 0) {
			countDown += 5;
			// A failed request still uses up its 5 ms slot, so particles are never made up later.
			int index = provider.getParticle(this, 1000);
			if (index != -1) { 
				engine.setSize(index, 0.1f);

				engine.setPos(index, x + 0.5f+(float)(FastTrig.cos(next) * 0.2f), entity.getY(), z + 0.5f+(float)(FastTrig.sin(next) * 0.2f));
				engine.setVelocity(index, 0, (float) (Math.random() * 0.5), 0);
				// Advancing 0.4 rad per particle walks around a 0.2 radius circle at the tile
				// centre.
				next += 0.4f;
			}
		}
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		float l = life + (float) (Math.random() * 20); 

		// Magenta, with alpha taken from life over 1000 plus up to 0.02 of jitter.
		engine.setColor(index, 1, 0, 1, l / 1000);
	}

	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#finished()
	 */
	public boolean finished() {
		return false;
	}
}
