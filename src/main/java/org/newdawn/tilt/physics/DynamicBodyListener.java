package org.newdawn.tilt.physics;

/**
 * A listener for events generated when moving about in a space
 *
 */
public interface DynamicBodyListener {

	/**
	 * Notification that this body was hit
	 * 
	 * @param other The body in the space doing the hitting 
	 */
	public void hit(Body other);
}
