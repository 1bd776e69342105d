package org.newdawn.tilt.geom.collide;

import org.newdawn.render.util.Tuple2;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.CollisionResult;

/**
 * A collection of collision strategeries relating to boxes and circles
 *
 */
public class AABoxCircleCollision {

	/**
	 * Apply the shape collisions by swapping our parameters and processing
	 * 
	 * @param vx The velocity of the mover 
	 * @param vy The velocity of the mover 
	 * @param fixed The fixed shape (circle in this case)
	 * @param mover The shape that will be moved (box)
	 * @param fix True if the movement should be applied
	 * @param result The result holder to put resulting information into
	 */
	public static void collides(float vx, float vy, Circle fixed, AABox mover, boolean fix, CollisionResult result) {
		// The circle's position is saved because the swapped call below may push the circle
		// instead of the box.
		float cx = fixed.getX();
		float cy = fixed.getY();
		
		collides(vx, vy, mover, fixed, fix, result);
		
		// This is how far the swapped call pushed the circle. The circle is put back and the box
		// is moved the opposite way, so only the mover changes.
		float dx = fixed.getX() - cx;
		float dy = fixed.getY() - cy;
		fixed.setX(cx);
		fixed.setY(cy);
		
		if (!result.collided()) {
			return;
		}
		
		mover.setX(mover.getX() - dx);
		mover.setY(mover.getY() - dy);
		
		// The normal was computed from the circle's side, so it is negated for the box. The depth
		// is a magnitude and stays as it is.
		Tuple2 norm = result.getNormal();
		norm.scale(-1);
		
		result.hit(norm.x, norm.y, result.getPenDepth());
	}

	/**
	 * Collide the box with the circle using general MTD for AABoxes
	 * 
	 * @param vx The sweep vector of the circle
	 * @param vy The sweep vector of the circle
	 * @param fixed The static box remaining
	 * @param mover The circle that was moved
	 * @param fix True if the movement should be applied
	 * @param result The result holder where information about the collision will be stored
	 */
	public static void collides(float vx, float vy, AABox fixed, Circle mover, boolean fix, CollisionResult result) {
		// A bounding-box test runs first to reject misses; fix is false so nothing moves here.
		fixed.collides(vx, vy, mover.getBoundingBox(), false, result);
		if (!result.collided()) {
			return;
		}
		
		float cornerOffset = 0.02f;
		
		// top left corner
		if (mover.getX() <= fixed.getX() && mover.getY() <= fixed.getY()) {			
			boolean inside = mover.inside(fixed.getX(), fixed.getY());
			if (inside) {
				float depth = 0;
				
				depth = Util.moveAway(mover, fixed.getX(), fixed.getY(), mover.getRadius(), fix);
				result.hit(-1,-1,depth);
			} else {
				result.missed();
			}
			return;
		}
		
		// bottom left corner
		if (mover.getX() <= fixed.getX() && mover.getY() >= fixed.getY2()) {			
			boolean inside = mover.inside(fixed.getX(), fixed.getY2());
			if (inside) {
				float depth = 0;
				
				depth = Util.moveAway(mover, fixed.getX(), fixed.getY2(), mover.getRadius(), fix);
				result.hit(-1,1,depth);
			} else {
				result.missed();
			}
			return;
		}
		
		// top right corner
		if (mover.getX() >= fixed.getX2() && mover.getY() <= fixed.getY()) {			
			boolean inside = mover.inside(fixed.getX2(), fixed.getY());
			if (inside) {
				float depth = 0;
				
				depth = Util.moveAway(mover, fixed.getX2(), fixed.getY(), mover.getRadius(), fix);
				result.hit(1,-1,depth);
			} else {
				result.missed();
			}
			return;
		}
		
		// bottom right corner
		if (mover.getX() >= fixed.getX2() && mover.getY() >= fixed.getY2()) {			
			boolean inside = mover.inside(fixed.getX2(), fixed.getY2());
			if (inside) {
				float depth = 0;
				
				depth = Util.moveAway(mover, fixed.getX2(), fixed.getY2(), mover.getRadius(), fix);
				result.hit(1,1,depth);
			} else {
				result.missed();
			}
			return;
		}
		
		// project left
		if (mover.getX() <= fixed.getX() && mover.getY() > fixed.getY() && mover.getY() < fixed.getY2()) {		
			float depth = 0;
			
			depth = Util.moveAway(mover, fixed.getX(), mover.getY(), mover.getRadius(), fix);
			result.hit(-1,0,depth);
			return;
		}

		// project up
		if (mover.getY() <= fixed.getY() && mover.getX() > fixed.getX() && mover.getX() < fixed.getX2()) {
			float depth = 0;
			
			depth = Util.moveAway(mover, mover.getX(), fixed.getY(), mover.getRadius(), fix);
			result.hit(0,-1,depth);
			return;
		}

		// project right
		if (mover.getX() >= fixed.getX2() && mover.getY() > fixed.getY() && mover.getY() < fixed.getY2()) {
			float depth = 0;
			
			depth = Util.moveAway(mover, fixed.getX2(), mover.getY(), mover.getRadius(), fix);
			result.hit(1,0,depth);
			return;
		}

		// project down
		if (mover.getY() >= fixed.getY2() && mover.getX() > fixed.getX() && mover.getX() < fixed.getX2()) {
			float depth = 0;
			
			depth = Util.moveAway(mover, mover.getX(), fixed.getY2(), mover.getRadius(), fix);
			result.hit(0,1,depth);
			return;
		}
		
		// if we didn't hit a corner or an edge then
		// we must be inside the box
		result.hit(0, 0, 0);
	}
}
