package org.newdawn.tilt.geom;

import org.newdawn.render.util.Tuple2;

/**
 * A line segment between two points in 2D space
 * 
 */
public class Line {
	/** The first point on the line */
	private Tuple2 p1;
	/** The second point on the line */
	private Tuple2 p2;
	/** A tuple used to keep a vector between p1 and p2 so we can compute on the fly */
	private Tuple2 vec;
	
	/** The length of the line squared */
	private float lenSquared;

	/**
	 * Create a new line between the two points
	 * 
	 * @param p1 The first point on the line
	 * @param p2 The second point on the line
	 */
	public Line(Tuple2 p1, Tuple2 p2) {
		this.p1 = p1;
		this.p2 = p2;
		
		// vec and lenSquared are computed once here. They stay correct only if p1 and p2 are never
		// moved independently, as Capsule does when it shifts both.
		vec = p2.copy();
		vec.sub(p1);
		
		// For example, a line from (0,0) to (3,4) has length 5 and lenSquared 25.
		lenSquared = vec.length();
		lenSquared *= lenSquared;
	}
	
	/**
	 * Get the x position of the start of the line
	 * 
	 * @return The x position of the start of the line
	 */
	public float getX() {
		return getX1();
	}
	
	/**
	 * Get the y position of the start of the line
	 * 
	 * @return The y position of the start of the line
	 */
	public float getY() {
		return getY1();
	}
	
	/**
	 * Get the x position of the first point on the line
	 * 
	 * @return The x position of the first point on the line
	 */
	public float getX1() {
		return p1.x;
	}
	
	/**
	 * Get the y position of the first point on the line
	 * 
	 * @return The y position of the first point on the line
	 */
	public float getY1() {
		return p1.y;
	}
	
	/**
	 * Get the x position of the second point on the line
	 * 
	 * @return The x position of the second point on the line
	 */
	public float getX2() {
		return p2.x;
	}
	
	/**
	 * Get the y position of the second point on the line
	 * 
	 * @return The y position of the second point on the line
	 */
	public float getY2() {
		return p2.y;
	}
	
	/**
	 * Get the distance from the closest point on the line
	 * to the point provided
	 * 
	 * @param p3 The point to test
	 * @return The distance from the line to the point in question
	 */
	public float distance(Tuple2 p3) {
		return (float) Math.sqrt(distanceSquared(p3));
	}

	/**
	 * Get the squared distance from the closest point on the line
	 * to the point provided
	 * 
	 * @param p3 The point to test
	 * @return The squared distance from the line to the point in question
	 */
	public float distanceSquared(Tuple2 p3) {
		// closest is a shared scratch tuple, so one Line cannot serve concurrent or nested
		// queries.
		getClosestPoint(p3, closest);
		closest.sub(p3);
		
		float result = closest.lengthSquared();
		
		return result;
	}

	/**
	 * Scratch tuples are reused across calls to avoid allocating on every distance query.
	 */
	private Tuple2 loc = new Tuple2(0,0);
	private Tuple2 v = new Tuple2(0,0);
	private Tuple2 v2 = new Tuple2(0,0);
	private Tuple2 proj = new Tuple2(0,0);
	private Tuple2 temp = new Tuple2(0,0);
	private Tuple2 closest = new Tuple2(0,0); 
	private Tuple2 other = new Tuple2(0,0);
	
	/**
	 * Get the closes point on this line to the point given
	 * 
	 * @param p3 The point to find the closes point to
	 * @param result The tuple into which to store the result
	 */
	public void getClosestPoint(Tuple2 p3, Tuple2 result) {
		loc.set(p3);
		loc.sub(p1);
		
		v.set(vec);
		v2.set(vec);
		v2.scale(-1);
		v.normalise();
		
		// Projects p1→p3 onto the unit direction. For example, with a line (0,0)-(10,0) and p3 at
		// (4,3), proj is (4,0).
		loc.projectOntoUnit(v, proj);

		// because the squareRoot won't have occured we use the 
		// squared length
		if ((proj.lengthSquared() > vec.lengthSquared()) && (proj.x * vec.x + proj.y * vec.y > 0)) {
			result.set(p2);
			return;
		}
		
		// proj becomes an absolute point on the infinite line.
		proj.add(p1); 
		
		other.set(proj);
		other.sub(p2);
		// If that point is farther from p2 than the segment's length, it lies before p1, so p1 is
		// the closest point.
		if (other.lengthSquared() > vec.lengthSquared()) {
			result.set(p1);
			return;
		}
		
		result.set(proj);
	}
	
	/**
	 * Check if this line touches/intersects the circle given
	 * 
	 * @param circle The circle to test against
	 * @return True if the circle and line intersect
	 */
	public boolean touches(Circle circle) {
		temp.x = circle.getX();
		temp.y = circle.getY();
		float dis = distanceSquared(temp);
		
		// Strict: a circle that only just reaches the line does not count as touching.
		return dis < circle.getRadius() * circle.getRadius();
	}
}
