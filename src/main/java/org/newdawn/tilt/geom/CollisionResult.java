package org.newdawn.tilt.geom;

import org.newdawn.render.util.Tuple2;

/**
 * The result of a collision between 2 shapes. Rather than passing
 * a bunch of data (which is kind of ugly in Java) this class
 * provides a re-usable way of getting some of the information out
 * of a collision without extra object creation on the fly.
 * 
 */
public class CollisionResult {
	/** A tuple used for return information about collisions */
	private Tuple2 normal = new Tuple2(0,0);
	/** True if the objects collided */
	private boolean collides;
	/** Penetration depth of the collision */
	private float penDepth = -1;
	
	/**
	 * Creat a new collision result
	 */
	public CollisionResult() {
		// A new result starts as a miss with penetration depth -1.
		collides = false;
	}
	
	/**
	 * Mark the collision as no hit
	 */
	public void missed() {
		// -1 marks that no depth applies, and is never a real penetration.
		penDepth = -1;
		collides = false;
	}
	
	/**
	 * Mark the objects as having collided
	 * 
	 * @param x The x axis on which the collision occured
	 * @param y The y axis on which the collision occured
	 * @param penDepth The depth 
	 */
	public void hit(float x, float y, float penDepth) {
		collides = true;
		normal.x = x;
		normal.y = y;
		this.penDepth = penDepth;
		// Normalised after storing, so only the direction of (x, y) matters. For example, (3, 4)
		// becomes (0.6, 0.8).
		normal.normalise();
	}
	
	/**
	 * The depth of the collision should the objects have collided (otherwise
	 * completely arbitrary)
	 * 
	 * @return The penetration depth of the collision
	 */
	public float getPenDepth() {
		// Only meaningful when collided() is true.
		return penDepth;
	}
	
	/**
	 * True if the two objects collided
	 * 
	 * @return True if the two objects collided
	 */
	public boolean collided() {
		return collides;
	}
	
	/**
	 * The normal of the obect hit. This should be the vector from
	 * the moving oject to the stationay object. 
	 * 
	 * @return The normal that should be applied to the moving object
	 * in the opposite direction to separate it from the static object it
	 * got stuck inside
	 */
	public Tuple2 getNormal() {
		// The same tuple is overwritten by the next hit, so callers that keep it must copy it.
		return normal;
	}
}
