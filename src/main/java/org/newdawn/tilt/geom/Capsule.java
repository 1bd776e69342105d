package org.newdawn.tilt.geom;

import org.newdawn.render.util.Tuple2;
import org.newdawn.tilt.geom.collide.CircleCapsuleCollision;

/**
 * A capsule, a round ended line segment, with constant radius all the
 * way from start through end. 
 * 
 */
public class Capsule extends Shape {
	/** The centre line of the capsule */
	private Line line;
	/** The radius of the capsule around the line */
	private float radius;
	
	/** The first point of the line */
	private Tuple2 p1;
	/** The second point of the line */
	private Tuple2 p2;

	/** A temporary point used in position tests */
	private Tuple2 temp = new Tuple2(0,0);
	
	/**
	 * Create a new capsule
	 * 
	 * @param p1 The first point on the centre line of the capsule
	 * @param p2 The second point on the centre line of the capsule
	 * @param radius The radius around the line
	 */
	public Capsule(Tuple2 p1, Tuple2 p2, float radius) {
		// The Line keeps these same point objects. Moving p1 and p2 in place therefore moves the
		// line too.
		line = new Line(p1,p2);
		this.radius = radius;
		this.p1 = p1;
		this.p2 = p2;
	}
	
	/**
	 * Get the centreline of the capsule
	 * 
	 * @return The centre line of the capsule
	 */
	public Line getLine() {
		return line;
	}
	
	/**
	 * Get the radius of the capsule
	 * 
	 * @return The radius of the capsule
	 */
	public float getRadius() {
		return radius;
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#collides(float, float, org.newdawn.tilt.geom.Shape, boolean, org.newdawn.tilt.geom.CollisionResult)
	 */
	public void collides(float vx, float vy, Shape other, boolean fix, CollisionResult result) {
		// Only circle movers are handled. Any other shape is reported as a miss.
		if (other instanceof Circle) {
			CircleCapsuleCollision.collides(vx, vy, this, (Circle) other, fix, result);
			return;
		}
		
		result.missed();
	}

	/**
	 * @see org.newdawn.tilt.geom.Shape#setX(float)
	 */
	public void setX(float x) {
		// Both endpoints shift by the same delta, so the line's stored vector and length stay
		// valid. The capsule's position is p1.
		float dx = x - p1.x;
		p1.x += dx;
		p2.x += dx;
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#setY(float)
	 */
	public void setY(float y) {
		float dy = y - p1.y;
		p1.y += dy;
		p2.y += dy;
	}

	/**
	 * @see org.newdawn.tilt.geom.Shape#inside(float, float)
	 */
	public boolean inside(float x, float y) {
		// temp is reused on every call, which avoids allocation but makes concurrent calls on one
		// capsule clash.
		temp.x = x;
		temp.y = y;
		// A point exactly at the radius counts as inside, whereas Circle.inside uses a strict
		// test.
		return line.distanceSquared(temp) <= (radius * radius);
	}	
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#getX()
	 */
	public float getX() {
		return p1.x;
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#getY()
	 */
	public float getY() {
		return p1.y;
	}
}
