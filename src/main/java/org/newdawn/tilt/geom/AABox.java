package org.newdawn.tilt.geom;

import org.newdawn.tilt.geom.collide.AABoxAABoxCollision;
import org.newdawn.tilt.geom.collide.AABoxCircleCollision;

/**
 * An axis aligned box with its minimum corner at (x,y)
 * 
 */
public class AABox extends Shape {
	/** The x position of the minimum corner */
	private float x;
	/** The y position of the minimum corner */
	private float y;
	/** The width of the box */
	private float width;
	/** The height of the box */
	private float height;
	
	/**
	 * Create a box
	 * 
	 * @param x The x position of the minimum corner
	 * @param y The y position of the minimum corner
	 * @param width The width of the box
	 * @param height The height of the box
	 */
	public AABox(float x, float y, float width, float height) {
		set(x, y, width, height);
	}
	
	/**
	 * Set the position and size of the box
	 * 
	 * @param x The x position of the minimum corner
	 * @param y The y position of the minimum corner
	 * @param width The width of the box
	 * @param height The height of the box
	 */
	public void set(float x, float y, float width, float height) {
		// The width and height are stored without a check, so a negative size gives a box that
		// contains no point.
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#collides(float, float, org.newdawn.tilt.geom.Shape, boolean, org.newdawn.tilt.geom.CollisionResult)
	 */
	public void collides(float vx, float vy, Shape mover, boolean fix, CollisionResult result) {
		// Boxes and circles are handled with this box as the fixed shape; any other mover misses.
		if (mover instanceof AABox) {
			// This box is passed as the fixed shape and the mover second. Other shapes rely on
			// that order.
			AABoxAABoxCollision.collides(vx, vy, this, (AABox) mover, fix, result);
			return;
		}
		if (mover instanceof Circle) {
			AABoxCircleCollision.collides(vx, vy, this, (Circle) mover, fix, result);
			return;
		}
		// Any other mover, such as a capsule, is reported as a miss rather than an error.
		result.missed();
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#setX(float)
	 */
	public void setX(float x) {
		// Only the minimum corner moves. The width is kept, so getX2 moves with it.
		this.x = x;
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#setY(float)
	 */
	public void setY(float y) {
		this.y = y;
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#inside(float, float)
	 */
	public boolean inside(float x, float y) {
		// The minimum edges are inside and the maximum edges outside, so a point on an edge shared
		// by two boxes is inside only one of them.
		return (x >= this.x) && (y >= this.y) && (x < getX2()) && (y < getY2());
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#getX()
	 */
	public float getX() {
		return x;
	}
	
	/**
	 * @see org.newdawn.tilt.geom.Shape#getY()
	 */
	public float getY() {
		return y;
	}
	
	/**
	 * Get the x position of the maximum corner
	 * 
	 * @return The x position of the maximum corner
	 */
	public float getX2() {
		// For x 2 and width 3 this gives 5. The result moves whenever x or width changes.
		return x + width;
	}
	
	/**
	 * Get the y position of the maximum corner
	 * 
	 * @return The y position of the maximum corner
	 */
	public float getY2() {
		return y + height;
	}
	
	/**
	 * Get the width of the box
	 * 
	 * @return The width of the box
	 */
	public float getWidth() {
		return width;
	}
	
	/**
	 * Get the height of the box
	 * 
	 * @return The height of the box
	 */
	public float getHeight() {
		return height;
	}
	
	/**
	 * Set the width of the box
	 * 
	 * @param width The width of the box
	 */
	public void setWidth(float width) {
		this.width = width;
	}
	
	/**
	 * Set the height of the box
	 * 
	 * @param height The height of the box
	 */
	public void setHeight(float height) {
		this.height = height;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[AABox "+x+","+y+" "+width+"x"+height+"]";
	}
}
