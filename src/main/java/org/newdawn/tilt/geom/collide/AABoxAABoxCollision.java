package org.newdawn.tilt.geom.collide;

import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.CollisionResult;

/**
 * Strategeries for collisions between two boxes
 *
 */
public class AABoxAABoxCollision {
	
	/**
	 * Collide the boxes using MTD algorithm
	 * 
	 * @param vx The x component of the velocity
	 * @param vy The y component of the velocity
	 * @param fixed The box remaining static in the collision
	 * @param mover The box that will be moved
	 * @param fix True if the movement should be applied
	 * @param result The result holder to store resulting information in
	 */
	public static void collides(float vx, float vy, AABox fixed, AABox mover, boolean fix, CollisionResult result) {
		// Boxes overlap on x when either left edge lies inside the other's span; edges that only
		// touch (x equal to the other's x2) do not count.
		boolean xhit = ((fixed.getX() >= mover.getX()) && (fixed.getX() < mover.getX2()));
		xhit |= ((mover.getX() >= fixed.getX()) && (mover.getX() < fixed.getX2()));
		
		boolean yhit = ((fixed.getY() >= mover.getY()) && (fixed.getY() < mover.getY2()));
		yhit |= ((mover.getY() >= fixed.getY()) && (mover.getY() < fixed.getY2()));
		
		if (!xhit || !yhit) {		
			result.missed();
			return;
		}

		float nx=0;
		float ny=0;
		
		float highestTime = 0;
		float finalDx = 0;
		float finalDy = 0;
		
		float penDepth = 0;
		
		// A face is accepted only if depth divided by speed is below this ratio.
		float step = 10;
		
		// the mover is higher up than the fixed and moving down
		if ((mover.getY() < fixed.getY2()) && (vy < 0)) {
			float dy = (fixed.getY2() - mover.getY());
			float amnt = dy / (-vy);
			
			// Each later face wins only with a larger depth/speed ratio, so the face needing the
			// longest back-track is used. Example: dy = 3, vy = -1.5 gives 2, which is accepted.
			if ((amnt > highestTime) && (amnt < step)) {
				highestTime = amnt;
				finalDy = dy;
				finalDx = 0;
				
				ny = 1;
				nx = 0;
				penDepth = dy;
			}
		}
		
		// the mover is lower that the fixed and moving up
		if ((mover.getY2() > fixed.getY()) && (vy > 0)) {
			float dy = (mover.getY2() - fixed.getY());
			float amnt = dy / (vy);
			
			if ((amnt > highestTime) && (amnt < step)) {
				highestTime = amnt;
				finalDy = -dy;
				finalDx = 0;
				
				ny = -1;
				nx = 0;
				penDepth = dy;
			}
		}
		
		// the mover is to the left of the fixed and moving right
		if ((mover.getX2() > fixed.getX()) && (vx > 0)) {
			float dx = (mover.getX2() - fixed.getX());
			float amnt = dx / (vx);
			
			if ((amnt > highestTime) && (amnt < step)) {
				highestTime = amnt;
				finalDx = -dx;
				finalDy = 0;
				
				nx = -1;
				ny = 0;
				penDepth = dx;
			}
		}
		
		// the mover is to the right of the fixed box and moving left
		if ((mover.getX() < fixed.getX2()) && (vx < 0)) {
			float dx = (fixed.getX2() - mover.getX());
			float amnt = dx / (-vx);
			
			if ((amnt > highestTime) && (amnt < step)) {
				highestTime = amnt;
				finalDx = dx;
				finalDy = 0;
				
				nx = 1;
				ny = 0;
				
				penDepth = dx;
			}
		}
		
		// penDepth stays 0 when no face qualified, for instance with zero velocity; a hit is still
		// reported then.
		if (penDepth != 0) {
			if (fix) {
				// Only one of finalDx and finalDy is ever nonzero, so the mover is pushed along a
				// single axis.
				mover.setY(mover.getY() + finalDy);
				mover.setX(mover.getX() + finalDx);
			}
			
			result.hit(nx,ny,penDepth);
		} else {
			result.hit(1,1, mover.getX() - fixed.getX());
		}
	}
}
