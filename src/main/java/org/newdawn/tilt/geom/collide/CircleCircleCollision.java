/*
 * Tests two circles for overlap by comparing squared centre distance with the squared sum of
 * radii, and on overlap pushes the mover away from the fixed centre and reports their centre
 * offset as the normal.
 */
package org.newdawn.tilt.geom.collide;

import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.CollisionResult;

public class CircleCircleCollision {
	
	public static void collides(float vx, float vy, Circle fixed, Circle mover, boolean fix, CollisionResult result) {
		float totalRad = fixed.getRadius() + mover.getRadius();
		float r2 = totalRad * totalRad;
		float dx = mover.getX() - fixed.getX();
		float dy = mover.getY() - fixed.getY();
		float d2 = (dx * dx) + (dy * dy);
		// Comparing squares avoids a square root; circles exactly touching count as a hit.
		if (d2 <= r2) {
			float penDepth = 0;
			
			penDepth = Util.moveAway(mover, fixed.getX(), fixed.getY(), totalRad, fix);
			// Measured after moveAway, so when fix is true this offset reflects the pushed
			// position; it is passed on unnormalized.
			float rx = mover.getX() - fixed.getX();
			float ry = mover.getY() - fixed.getY();
			
			result.hit(rx, ry, penDepth);
		} else {
			result.missed();
		}
	}

}
