package org.newdawn.tilt.balls;

import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.render.texture.Texture;
import org.newdawn.sound.Sound;
import org.newdawn.tilt.Ball;
import org.newdawn.tilt.effect.ParticleEffect;
import org.newdawn.tilt.effect.ParticleProvider;

/**
 * The definition for a ball type.
 * 
 */
public interface BallType extends ParticleEffect {
	/**
	 * Call to prepare GL for rendering this ball type
	 */
	public void preBall();
	
	/**
	 * Call to clean up GL after rendering this ball type
	 */
	public void postBall();
	
	/**
	 * Get the model to use when rendering this ball
	 * 
	 * @return The model used in rendering
	 */
	public ObjModel getModel();

	/**
	 * Get the texture to use when rendering this ball
	 * 
	 * @return The texture used in rendering
	 */
	public Texture getTexture();
	
	/**
	 * Get the scale to apply when rendering this ball
	 * 
	 * @return The scale to apply
	 */
	public float getScale();
	
	/**
	 * Get the name this ball type is afiliated to
	 * 
	 * @return The name of the ball type
	 */
	public String getName();
	
	/**
	 * Update any effect this ball type produces for the given ball
	 * 
	 * @param ball The ball we're looking at
	 * @param provider The particle provider if we want to emit effects
	 * @param engine The particle engine we're emiting into
	 * @param delta The amount of time since the last update
	 */
	public void update(Ball ball, ParticleProvider provider, ParticleEngine engine, int delta);

	/**
	 * Get the sound to be this ball makes on collision
	 * 
	 * @return The sound to use in collision
	 */
	public Sound getHitSound();
	
	/**
	 * Get the amount of energy kept on collision
	 * 
	 * @return The percentage of energy kept on collision
	 */
	public float getBounce();
	
	/**
	 * Get the degrade in speed when moving across solid state
	 * 
	 * @return Speed to apply against 1.0
	 */
	public float getFriction();
	
	/**
	 * Get the degrade in speed when moving through air (downhill)
	 * 
	 * @return Speed to apply against 1.0
	 */
	public float getSpeedFriction();
}
