package org.newdawn.render.util;

import org.lwjgl.opengl.GL11;

/**
 * Stand-in for the engine's colour (the engine is not available). The shared constants are
 * ordinary mutable objects.
 */
public class Color {
	/** White */
	public static Color white = new Color(1, 1, 1, 1);
	/** Black */
	public static Color black = new Color(0, 0, 0, 1);
	/** Blue */
	public static Color blue = new Color(0, 0, 1, 1);
	/** Green */
	public static Color green = new Color(0, 1, 0, 1);
	/** Yellow */
	public static Color yellow = new Color(1, 1, 0, 1);

	/** The red component */
	public float r;
	/** The green component */
	public float g;
	/** The blue component */
	public float b;
	/** The alpha component */
	public float a;

	/**
	 * Create an opaque colour
	 * 
	 * @param r The red component
	 * @param g The green component
	 * @param b The blue component
	 */
	public Color(float r, float g, float b) {
		this(r, g, b, 1);
	}

	/**
	 * Create a colour
	 * 
	 * @param r The red component
	 * @param g The green component
	 * @param b The blue component
	 * @param a The alpha component
	 */
	public Color(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	/**
	 * Make this the current GL colour
	 */
	public void bind() {
		GL11.glColor4f(r, g, b, a);
	}
}
