package org.newdawn.tilt.effect;

/**
 * An interface describing the position of an entity to which a particle
 * event is attached
 */
public interface Position {

	/**
	 * Get the x position of the entity
	 * 
	 * @return The x position if the entity
	 */
	public int getX();

	/**
	 * Get the y position of the entity
	 * 
	 * @return The y position if the entity
	 */
	public int getY();
	
	/**
	 * Check if the entity should stop emitting
	 * 
	 * @return True if the entity is now done
	 */
	public boolean done();
}
