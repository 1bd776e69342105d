package org.newdawn.tilt.util;

/**
 * Trigonometry for the game's rendering and animation
 *
 */
public class FastTrig {
	/**
	 * Get the sine of an angle
	 * 
	 * @param radians The angle in radians, any range
	 * @return The sine of the angle
	 */
	public static double sin(double radians) {
		// Math.sin takes any finite angle. NaN or an infinite angle gives NaN.
		return Math.sin(radians);
	}
	
	/**
	 * Get the cosine of an angle
	 * 
	 * @param radians The angle in radians, any range
	 * @return The cosine of the angle
	 */
	public static double cos(double radians) {
		return Math.cos(radians);
	}
}
