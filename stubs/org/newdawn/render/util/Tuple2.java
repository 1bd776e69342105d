package org.newdawn.render.util;

/**
 * Stand-in for the engine's 2D vector (the engine is not available). The vector is changed
 * in place by its operations.
 */
public class Tuple2 {
	/** The x component */
	public float x;
	/** The y component */
	public float y;

	/**
	 * Create a new vector
	 * 
	 * @param x The x component
	 * @param y The y component
	 */
	public Tuple2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Set this vector to the value of another
	 * 
	 * @param other The vector to copy
	 */
	public void set(Tuple2 other) {
		set(other.x, other.y);
	}

	/**
	 * Set the components of this vector
	 * 
	 * @param x The x component
	 * @param y The y component
	 */
	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Create a copy of this vector
	 * 
	 * @return The copy
	 */
	public Tuple2 copy() {
		return new Tuple2(x, y);
	}

	/**
	 * Add another vector to this one
	 * 
	 * @param other The vector to add
	 */
	public void add(Tuple2 other) {
		x += other.x;
		y += other.y;
	}

	/**
	 * Subtract another vector from this one
	 * 
	 * @param other The vector to subtract
	 */
	public void sub(Tuple2 other) {
		x -= other.x;
		y -= other.y;
	}

	/**
	 * Scale this vector
	 * 
	 * @param scale The factor to scale by
	 */
	public void scale(float scale) {
		x *= scale;
		y *= scale;
	}

	/**
	 * Get the length of this vector
	 * 
	 * @return The length of this vector
	 */
	public float length() {
		return (float) Math.sqrt(lengthSquared());
	}

	/**
	 * Get the squared length of this vector
	 * 
	 * @return The squared length of this vector
	 */
	public float lengthSquared() {
		return (x * x) + (y * y);
	}

	/**
	 * Make this vector unit length. A zero vector is left as it is.
	 */
	public void normalise() {
		float len = length();
		if (len != 0) {
			scale(1 / len);
		}
	}

	/**
	 * Project this vector onto a unit vector
	 * 
	 * @param unit The unit vector to project onto
	 * @param result The vector to store unit * (this . unit) in
	 */
	public void projectOntoUnit(Tuple2 unit, Tuple2 result) {
		float dot = (x * unit.x) + (y * unit.y);
		result.set(unit.x * dot, unit.y * dot);
	}
}
