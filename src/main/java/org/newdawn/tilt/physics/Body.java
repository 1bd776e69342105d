package org.newdawn.tilt.physics;

import org.newdawn.tilt.geom.Shape;

/**
 * A body in a space that others collide with. It does not move itself.
 *
 */
public class Body {
	/** The shape of the body */
	protected Shape shape;
	/** True if the body takes part in collisions */
	private boolean active = true;
	
	/**
	 * Create a new body
	 * 
	 * @param shape The shape of the body
	 */
	public Body(Shape shape) {
		// The shape is held, not copied, so moving the shape moves the body. A new body starts
		// active.
		this.shape = shape;
	}
	
	/**
	 * Get the shape of the body
	 * 
	 * @return The shape of the body
	 */
	public Shape getShape() {
		return shape;
	}
	
	/**
	 * Check if the body takes part in collisions
	 * 
	 * @return True if the body takes part in collisions
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Indicate whether the body takes part in collisions
	 * 
	 * @param active True if the body should take part in collisions
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
}
