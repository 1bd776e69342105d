package org.newdawn.tilt.physics;

import org.newdawn.tilt.geom.Shape;

/**
 * A physics aware body moving in a space
 *
 */
public class DynamicBody extends Body {
	/** The units/s/s we're moving */
	protected float vx, vy;
	/** The scalar for squashing the speed down to something plausible */
	protected float scalar = 0.01f;
	/** The bounce scale */
	protected float bounce;
	/** The friction amount */
	protected float friction;
	/** True if we should be push-able */
	protected boolean pushable = true;
	/** The listener hearing about our events */
	protected DynamicBodyListener listener;
	/** True if we are moving or want to be moving */
	protected boolean moving;
	/** True if we want to collide */
	protected boolean collide;
	/** The old x position */
	private float oldx;
	/** The old y position */
	private float oldy;

	/**
	 * Create a new body to move around in a space
	 * 
	 * @param shape The shape associated with the body
	 */
	public DynamicBody(Shape shape) {
		// Defaults: bounce 0.4, friction 1.
		this(shape, 0.4f, 1);
	}
	
	/**
	 * Create a new body to move around in a space
	 * 
	 * @param shape  The shape associated with the body
	 * @param bounce The scale of elasticity when bouncing
	 * @param friction The scale of friction when bouncing
	 */
	public DynamicBody(Shape shape, float bounce, float friction) {
		super(shape);
		
		this.bounce = bounce;
		this.friction = friction;
		this.collide = true;
	}

	/**
	 * Set the listener that will hear hit events from this body
	 * 
	 * @param listener The listener that will hear hit events from this body
	 */
	public void setListener(DynamicBodyListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Set whether collisions should be checked for this body
	 * 
	 * @param collide True if collisions should be checked
	 */
	public void setCollide(boolean collide) {
		this.collide = collide;
	}
	
	/**
	 * Check if this body is pushable
	 * 
	 * @return True if the body is pushable
	 */
	public boolean pushable() {
		return pushable;
	}
	
	/**
	 * Indicate whether or not this body is pushable
	 * 
	 * @param pushable True if this body is pushable
	 */
	public void setPushable(boolean pushable) {
		this.pushable = pushable;
	}
	
	/**
	 * Get the bounce scalar for this body
	 * 
	 * @return The bounce scalar for this body
	 */
	public float getBounce() {
		return bounce;
	}
	
	/**
	 * Get the friction scalar for this body
	 * 
	 * @return The friction scalar for this body
	 */
	public float getFriction() {
		return friction;
	}
	
	/**
	 * Undo the last move for this body
	 */
	public void undoMove() {
		// Restores the position saved by the latest update; before any update both values are 0.
		shape.setX(oldx);
		shape.setY(oldy);
	}
	
	/**
	 * update this body
	 * 
	 * @param space The space that this body is moving in
	 * @param delta The amount of time that has elapsed since the last frame
	 */
	public void update(Space space, int delta) {
		float gx = space.getGravityX();
		float gy = space.getGravityY();
		
		// The pre-move position is saved so undoMove can return to it.
		oldx = shape.getX();
		oldy = shape.getY();
		
		// Scales milliseconds to simulation time: a delta of 16 gives t = 0.16.
		float t = delta * scalar;
		
		float nx = oldx + (vx * t);
		float ny = oldy + (vy * t);
		
		// The shape is moved before the collision check, so the check sees the new position.
		shape.setX(nx);
		shape.setY(ny);
		
		if (collide) {
			Body other = space.checkForCollision(this);
			if (other == null) {
				moving = true;
				// Gravity is added only on frames without a collision, scaled by t squared: t =
				// 0.16 adds 0.0256 times the gravity.
				vx += gx * (t * t);
				vy += gy * (t * t);
			} else {
				// The listener fires only on the first blocked frame after moving; resting contact
				// on later frames does not repeat it.
				if ((listener != null) && (moving)) {
					listener.hit(other);
				}
				moving = false;
			}
		} else {
			moving = true;
			vx += gx * (t * t);
			vy += gy * (t * t);
		}
	}
	
	/**
	 * Adjust the velocity of this body
	 * 
	 * @param x The change in the x direction
	 * @param y The change in the y direction
	 */
	void adjustVelocity(float x, float y) {
		// Package-private; adds to the velocity rather than replacing it.
		vx += x;
		vy += y;
	}
	/**
	 * Get the velocity in the x direction
	 * 
	 * @return The velocity in the x direction
	 */
	public float getVelocityX() {
		return vx;
	}
	
	/**
	 * Get the velocity in the y direction
	 * 
	 * @return The velocity in the y direction
	 */
	public float getVelocityY() {
		return vy;
	}
	
	/**
	 * Set the current velocity for this body
	 * 
	 * @param x The velocity in the x direction
	 * @param y THe velocity in the y direction
	 */
	public void setVelocity(float x, float y) {
		vx = x;
		vy = y;
	}
	
	/**
	 * Stop this body moving
	 */
	public void stop() {
		vx = 0;
		vy = 0;
	}
	
	/**
	 * Scale the velocity of this body
	 * 
	 * @param f The factor to scale the velocity by
	 */
	public void scaleVelocity(float f) {
		vx *= f;
		vy *= f;
	}
	
	/**
	 * Get the speed of this body
	 * 
	 * @return The speed of this body
	 */
	public float getSpeed() {
		return (float) Math.sqrt((vx * vx) + (vy * vy));
	}
	
	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return "DynBody: "+shape;
	}
}
