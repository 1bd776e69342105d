package org.newdawn.render.util;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

/**
 * Stand-in for the engine's 4 component value (the engine is not available).
 */
public class Tuple4 {
	/** The components */
	private float x, y, z, w;

	/**
	 * Create a new value
	 * 
	 * @param x The first component
	 * @param y The second component
	 * @param z The third component
	 * @param w The fourth component
	 */
	public Tuple4(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/**
	 * Get the components as a direct buffer ready to be read by GL
	 * 
	 * @return The flipped buffer holding the four components
	 */
	public FloatBuffer toFloatBuffer() {
		FloatBuffer buffer = BufferUtils.createFloatBuffer(4);
		buffer.put(x).put(y).put(z).put(w);
		buffer.flip();
		return buffer;
	}
}
