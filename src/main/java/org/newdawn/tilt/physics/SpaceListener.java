package org.newdawn.tilt.physics;

/**
 * A listener for event relating to a game space
 *
 */
public interface SpaceListener {

	/**
	 * Notification that a body has hit another body in the space
	 * 
	 * @param first The first body that was hit
	 * @param second The second body that was hit
	 * @param depth The depth of the collision
	 * @return True if the response has been taken care of
	 */
	public boolean hit(DynamicBody first, Body second, float depth);
}
