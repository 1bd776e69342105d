package org.newdawn.tilt.geom;

import org.newdawn.tilt.geom.collide.AABoxCircleCollision;
import org.newdawn.tilt.geom.collide.CircleCapsuleCollision;
import org.newdawn.tilt.geom.collide.CircleCircleCollision;

/**
 * A circle shape
 * 
 */
public class Circle extends Shape {
	/** The x position of the circle centre */
	private float x;
	/** The y position of the circle centre */
	private float y;
	/** The radius of the circle */
	private float rad;
	/** The bounding box of the circle */
	private AABox box = new AABox(0,0,0,0);
	
	/**
	 * Create a circle
	 * 
	 * @param x The x position of the centre of the circle
	 * @param y The y position of the centre of the circle
	 * @param rad The radius of the circle
	 */
	public Circle(float x, float y, float rad) {
		this.x = x;
		this.y = y;
		this.rad = rad;
		updateBox();
	}
	
	/**
	 * Update the bounding box after a change to the circle
	 */
	private void updateBox() {
		// The box corner is at (x - rad, y - rad) with extent 2 * rad. For example, centre (5,5)
		// with radius 1 gives (4,4) and extent 2.
		box.set(x - rad, y - rad, rad*2, rad*2);
	}
	
	/**
	 * Get the bounding box of the circle
	 * 
	 * @return The bounding box of the circle
	 */
	public AABox getBoundingBox() {
		// Returns the circle's own box, which is updated in place on every move or resize, so
		// holders see later changes.
		return box;
	}
	
	/**
	 * Get the x position of the centre of the circle
	 * 
	 * @return The x position of the centre of the circle
	 */
	public float getX() {
		return x;
	}
	
	/**
	 * Get the y position of the centre of the circle
	 * 
	 * @return The y position of the centre of the circle
	 */
	public float getY() {
		return y;
	}

	/**
	 * Get the radius of the circle
	 * 
	 * @return The radius of the circle
	 */
	public float getRadius() {
		return rad;
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#setX(float)
	 */
	public void setX(float x) {
		// Every setter must call updateBox so the bounding box stays in step with the circle.
		this.x = x;
		updateBox();
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#setY(float)
	 */
	public void setY(float y) {
		this.y = y;
		updateBox();
	}

	/**
	 * Set the radius of the circle
	 * 
	 * @param rad The radius of the circle
	 */
	public void setRadius(float rad) {
		// Skips the box rebuild when the radius is unchanged.
		if (this.rad != rad) {
			this.rad = rad;
			updateBox();
		}
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#collides(float, float, org.newdawn.tilt.geom.Shape, boolean, org.newdawn.tilt.geom.CollisionResult)
	 */
	public void collides(float vx, float vy, Shape other, boolean fix, CollisionResult result) {
		// Dispatches on runtime type. The casts select the typed overloads below, and any unknown
		// shape is reported as a miss.
		if (other instanceof AABox) {
			collides(vx, vy, (AABox) other, fix, result);
			return;
		}
		if (other instanceof Circle) {
			collides(vx, vy, (Circle) other, fix, result);
			return;
		}
		if (other instanceof Capsule) {
			CircleCapsuleCollision.collides(vx, vy, this, (Capsule) other, fix, result);
			return;
		}
		result.missed();
	}
	
	/**
	 * Check if this circle collides with another circle
	 * 
	 * @param vx The amount to move on the x axis
	 * @param vy The amount to move on the y axis
	 * @param mover The circle that would be moving
	 * @param fix True if the collision should be fixed
	 * @param result The result into which collision data should be placed
	 */
	public void collides(float vx, float vy, Circle mover, boolean fix, CollisionResult result) {
		// This circle is the stationary shape and mover is the one moving by (vx, vy).
		CircleCircleCollision.collides(vx, vy, this, mover, fix, result);
	}
	
	/**
	 * Check if a moving box collides with this circle
	 * 
	 * @param vx The amount to move on the x axis
	 * @param vy The amount to move on the y axis
	 * @param mover The box that would be moving
	 * @param fix True if the collision should be fixed
	 * @param result The result into which collision data should be placed
	 */
	public void collides(float vx, float vy, AABox mover, boolean fix, CollisionResult result) {
		AABoxCircleCollision.collides(vx, vy, this, mover, fix, result);
	}

	/**
	 * @see org.newdawn.tilt.geom.Shape#inside(float, float)
	 */
	public boolean inside(float x, float y) {
		float dx = x - this.x;
		float dy = y - this.y;
		float disSq = (dx * dx) + (dy * dy);
		
		// Strict: a point exactly on the edge is not inside.
		return (disSq < rad * rad);
	}
	
	/**
	 * Create a copy of this circle
	 * 
	 * @return The circle created
	 */
	public Circle copy() {
		// The copy builds its own bounding box, so later moves of either circle do not affect the
		// other.
		return new Circle(x,y,rad);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[Circle "+x+","+y+"  "+rad+"]";
	}
}
