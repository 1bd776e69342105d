package org.newdawn.tilt.geom;

/**
 * A shape in 2D space
 * 
 */
public abstract class Shape {
	/**
	 * Check if the moving shape collides with this shape
	 * 
	 * @param vx The amount to move on the xaxis
	 * @param vy The amount to move on the y axis
	 * @param mover The shape that would be moving
	 * @param fix True if we should move the moving shape to fix the collision (otherwise, just return result)
	 * @param result The result into which collision data should be placed
	 */
	public abstract void collides(float vx, float vy, Shape mover, boolean fix, CollisionResult result);
	
	/**
	 * Set the x position of this shape
	 * 
	 * @param x The x position of the shape
	 */
	public abstract void setX(float x);
	
	/**
	 * Set the y position of this shape
	 * 
	 * @param y The y position of the shape
	 */
	public abstract void setY(float y);
	
	/**
	 * Test if the point specified is inside the shape
	 * 
	 * @param x The x position to test
	 * @param y The y position to test
	 * @return True if the point is inside the shape
	 */
	public abstract boolean inside(float x, float y);
	
	/**
	 * Get the x position of the shape
	 * 
	 * @return The x position of the shape
	 */
	public abstract float getX();
	
	/**
	 * Get the y position of the shape
	 * 
	 * @return The y position of the shape
	 */
	public abstract float getY();
}
