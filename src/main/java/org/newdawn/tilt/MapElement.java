package org.newdawn.tilt;

import org.lwjgl.opengl.GL11;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;

/**
 * A base game element
 * 
 *
 */
public abstract class MapElement {
	/** A shape representing no bounds */
	public static final Shape NO_BOUNDS = new Circle(10000,10000,0);
	
	/** The z offset from the map */
	protected float zoffset;

	/**
	 * Get the body used in the world space
	 * 
	 * @return The body used in the world space 
	 */
	public abstract Body getBody();
	
	/**
	 * Get the shape representing the element before any physics
	 * 
	 * @return The shape representing the element before any physics
	 */
	public abstract Shape getShape();
	
	/**
	 * Create the map element
	 * 
	 * @param map The map the element exists in
	 */
	public void create(Map map) {
		// Non-floor elements take their height from the highest floor under their shape. That
		// floor's hit() receives a null ball.
		if (getShape() != null) {
			if (!(this instanceof Floor)) {
				Floor floor = map.getHighestFloor(null, getShape());
				if (floor != null) {
					zoffset = floor.getZ();
				}
			}
		}
		
		// createImpl runs after zoffset is set, so it can use that offset.
		createImpl();
	}
	
	/**
	 * Create the item based on the current geometry state
	 */
	public abstract void createImpl();
	
	/**
	 * Destroy the item
	 */
	public abstract void destroy();
	
	/**
	 * Render the item
	 * 
	 * @param delta The amount change since the last render
	 */
	public void render(int delta, boolean reflection) {
		// The reflection is mirrored in z, so the offset is negated.
		float scale = reflection ? -1 : 1;
		GL11.glTranslatef(0,0,zoffset*scale);
		renderImpl(delta, reflection);
		// Translating back, rather than pushing and popping the matrix, requires renderImpl to
		// leave the matrix as it found it.
		GL11.glTranslatef(0,0,-zoffset*scale);
	}

	/**
	 * Render something after the main stuff
	 * 
	 * @param delta The amount change since the last render
	 */
	public void renderOther(int delta, boolean reflection) {
		float scale = reflection ? -1 : 1;
		GL11.glTranslatef(0,0,zoffset*scale);
		renderOtherImpl(delta, reflection);
		GL11.glTranslatef(0,0,-zoffset*scale);
	}
	
	/**
	 * Render the item
	 * 
	 * @param delta The amount change since the last render
	 */
	public abstract void renderImpl(int delta, boolean reflection);
	
	/**
	 * Render something after the main stuff
	 * 
	 * @param delta The amount change since the last render
	 */
	public abstract void renderOtherImpl(int delta, boolean reflection);

	/**
	 * Update any dynamic content in the item
	 * 
	 * @param emitter The emitter we can use for sprays of particles
	 * @param delta The amount change since the last render
	 * @param x The amount of roll on the board in the x axis
	 * @param y The amount of roll on the board in the Y axis
	 */
	public abstract void update(GlobalEmitter emitter, int delta, float x, float y);
	
	/**
	 * Notification that the item is hit. The return value will
	 * determine if the ball collides with this element
	 * 
	 * @param ball The ball that hit us
	 * @param pen The dephth of penetration
	 * @return True if the ball cannot pass through this location
	 */
	public abstract boolean hit(Ball ball, float pen);
	
	/**
	 * Copy the map element. 
	 * 
	 * @param map The map the copied element should exist in
	 * @return The copied element
	 */
	public abstract MapElement copy(Map map);
}
