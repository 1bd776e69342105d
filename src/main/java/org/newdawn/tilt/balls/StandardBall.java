package org.newdawn.tilt.balls;

import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.render.texture.Texture;
import org.newdawn.sound.Sound;
import org.newdawn.tilt.Ball;
import org.newdawn.tilt.effect.ParticleProvider;

/**
 * The definition of a standard ball
 * 
 */
public class StandardBall implements BallType {
	/** The model used to render this type of ball */
	private ObjModel model;
	/** The texture used to render this type of ball */
	private Texture texture;
	/** The name of this ball */
	private String name;
	/** The sound made on collision */
	private Sound sound;
	/** The bounce energy kept after collision */
	private float bounce = 0.4f;
	/** The friction multipler against 1 the ball experiences */
	private float friction = 1.0f;
	/** The amount of velocity kept by the ball through the air */
	private float speedFriction = 0.995f;
	
	/**
	 * Create a standard ball
	 * 
	 * @param model The model for this ball type
	 * @param texture The texture for the ball type
	 * @param name The name of the ball type
	 * @param sound The sound played on hitting a wall
	 * @param bounce The bounce energy kept after colliding with walls
	 * @param friction The friction against the scene
	 * @param speedFriction The amount of energy lost due to speed
	 */
	public StandardBall(ObjModel model, Texture texture, String name, Sound sound, float bounce, float friction, float speedFriction) {
		// Every constructor argument overwrites the field defaults above, so each ball type must
		// supply its own bounce, friction and speed friction.
		this.texture = texture;
		this.model = model;
		this.name = name;
		this.sound = sound;
		// Bounce is the share of energy kept on collision, so 0.5 keeps half and 1 would keep all
		// of it.
		this.bounce = bounce;
		this.friction = friction;
		// Speed friction below 1 slows the ball through the air. For example, 0.995 keeps 99.5% of
		// the velocity each time it is applied.
		this.speedFriction = speedFriction;
	}
	
	/**
	 * @see org.newdawn.tilt.balls.BallType#preBall()
	 */
	public void preBall() {
	}
	
	/**
	 * @see org.newdawn.tilt.balls.BallType#postBall()
	 */
	public void postBall() {
	}
	
	/**
	 * @see org.newdawn.tilt.balls.BallType#getModel()
	 */
	public ObjModel getModel() {
		return model;
	}
	
	/**
	 * @see org.newdawn.tilt.balls.BallType#getTexture()
	 */
	public Texture getTexture() {
		return texture;
	}
	
	/**
	 * @see org.newdawn.tilt.balls.BallType#getScale()
	 */
	public float getScale() {
		// Standard balls collide at unit size. Subclasses such as BigBall return a different
		// physics scale here.
		return 1;
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#finished()
	 */
	public boolean finished() {
		// A ball type emits nothing through the general effect update, so it always reports itself
		// finished.
		return true;
	}
	
	/**
	 * @see org.newdawn.tilt.balls.BallType#update(org.newdawn.tilt.Ball, org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(Ball ball, ParticleProvider provider, ParticleEngine engine, int delta) {
	}

	/**
	 * @see org.newdawn.tilt.balls.BallType#getName()
	 */
	public String getName() {
		// The name identifies the ball type, so it is expected to be distinct between types.
		return name;
	}

	/**
	 * @see org.newdawn.tilt.balls.BallType#getHitSound()
	 */
	public Sound getHitSound() {
		return sound;
	}

	/**
	 * @see org.newdawn.tilt.balls.BallType#getBounce()
	 */
	public float getBounce() {
		return bounce;
	}
	
	/**
	 * @see org.newdawn.tilt.balls.BallType#getFriction()
	 */
	public float getFriction() {
		return friction;
	}

	/**
	 * @see org.newdawn.tilt.balls.BallType#getSpeedFriction()
	 */
	public float getSpeedFriction() {
		return speedFriction;
	}
}
