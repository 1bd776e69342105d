package org.newdawn.tilt.geom.collide;

import org.newdawn.tilt.geom.Shape;

/**
 * Some general util for help in collision
 *
 */
public class Util {

	/**
	 * Move away from a point under the assumption that the movement already
	 * carried the shape in to that point, so we need to move backwards down
	 * the movement vector
	 * 
	 * @param c The shape to be moved
	 * @param x The x coordinate of the point to be moved away from
	 * @param y The y coordinate of the point to be moved away from
	 * @param requiredDistance the distance to be moved away from 
	 * @param fix True if the distance should actually be applied to the shape
	 * @return The depth to resolve the collision
	 */
	public static float moveAway(Shape c, float x, float y, float requiredDistance, boolean fix) {
		// this is just a tiny bit more than required for the
		// case where we travelled directly in the -ve direction
		// normalizing theta
		requiredDistance *= 1.01f;
		
		float dx = c.getX() - x;
		float dy = c.getY() - y;
		
		float distance = (float) Math.sqrt((dx * dx) + (dy * dy));

		// pen is positive when the shape is closer than required. Example: required 10 becomes
		// 10.1; at distance 6 pen is 4.1.
		float pen = requiredDistance - distance;

		if (fix) {
			// The shape moves pen units along the unit direction away from the point. The point
			// must differ from the shape's position, since distance 0 makes these offsets NaN.
			c.setX(c.getX() + ((pen * dx) / distance));
			c.setY(c.getY() + ((pen * dy) / distance));
		}
		
		return pen;
	}
}
