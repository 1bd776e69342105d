package org.newdawn.tilt.geom.collide;

import org.newdawn.render.util.Tuple2;
import org.newdawn.tilt.geom.Capsule;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.CollisionResult;

/**
 * A collection of collision strategeries relating to circles and capsules
 *
 */
public class CircleCapsuleCollision {
	
	/** The center point */
	private static Tuple2 center = new Tuple2(0,0);
	
	/** The closest point on the capsule's line */
	private static Tuple2 pt = new Tuple2(0,0);
	
	/**
	 * Collide a circle with a capsule - MTD based
	 * 
	 * @param vx The sweep vector of the mover
	 * @param vy The sweep vector of the mover
	 * @param fixed The fixed shape for colliding
	 * @param mover The shape that's moving that we need to push
	 * @param fix True if we should apply the movement
	 * @param result The result holder for storing collision information in
	 */
	public static void collides(float vx, float vy, Capsule fixed, Circle mover, boolean fix, CollisionResult result) {
		// center and pt are static scratch tuples shared by every call, so calls must not run on
		// several threads at once.
		center.set(mover.getX(), mover.getY());
		
		float dSq = fixed.getLine().distanceSquared(center);
		// The shapes touch at the sum of the radii; squares are compared to avoid a square root.
		// Radii 2 and 3 give 25.
		float radiusSq = fixed.getRadius() + mover.getRadius(); 
		radiusSq *= radiusSq;
		
		if (dSq < radiusSq) {
			// pt becomes the nearest point on the capsule's segment, so the circle is pushed
			// straight away from it.
			fixed.getLine().getClosestPoint(center, pt);

			float penDepth = 0;

			float radius = fixed.getRadius() + mover.getRadius();
			penDepth = Util.moveAway(mover, pt.x, pt.y, radius, fix);
			// The normal is not normalised; it points from the circle centre toward the segment.
			result.hit(pt.x - center.x,pt.y - center.y,penDepth);
			
			return;
		}
		
		result.missed();
	}

	/**
	 * Collide a circle with a capsule - MTD based
	 * 
	 * @param vx The sweep vector of the mover
	 * @param vy The sweep vector of the mover
	 * @param fixed The fixed shape for colliding
	 * @param mover The shape that's moving that we need to push
	 * @param fix True if we should apply the movement
	 * @param result The result holder for storing collision information in
	 */
	public static void collides(float vx, float vy, Circle fixed, Capsule mover, boolean fix, CollisionResult result) {
		center.set(fixed.getX(), fixed.getY());
		
		float dSq = mover.getLine().distanceSquared(center);
		float radiusSq = fixed.getRadius() + mover.getRadius(); 
		radiusSq *= radiusSq;
		
		if (dSq < radiusSq) {
			mover.getLine().getClosestPoint(center, pt);

			float penDepth = 0;

			// The normal runs from the fixed circle's centre to the nearest point on the moving
			// capsule's segment.
			float nx = pt.x - center.x;
			float ny = pt.y - center.y;
			
			float radius = fixed.getRadius() + mover.getRadius();
			penDepth = Util.moveAway(mover, mover.getLine().getX1() - nx, 
									 mover.getLine().getY1() - ny, radius, fix);
			result.hit(nx,ny,penDepth);
		
			return;
		}
		
		result.missed();
	}

}
