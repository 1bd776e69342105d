package org.newdawn.render.texture;

import java.io.IOException;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Cursor;

/**
 * Stand-in for the engine's cursor loader (the engine is not available): a native cursor made
 * from a TGA image.
 */
public class CursorLoader {
	/** The single instance of the loader */
	private static CursorLoader single = new CursorLoader();

	/**
	 * Get the single instance of the loader
	 * 
	 * @return The cursor loader
	 */
	public static CursorLoader get() {
		return single;
	}

	/**
	 * Make a cursor from an image
	 * 
	 * @param ref The classpath reference of the TGA image
	 * @param hotX The x position of the hotspot
	 * @param hotY The y position of the hotspot, from the bottom of the image
	 * @return The cursor
	 * @throws IOException Indicates the image could not be read
	 * @throws LWJGLException Indicates the cursor could not be made
	 */
	public Cursor getCursor(String ref, int hotX, int hotY) throws IOException, LWJGLException {
		TGAImage image = new TGAImage(ref);
		IntBuffer argb = BufferUtils.createIntBuffer(image.width * image.height);
		// LWJGL wants the bottom row first
		for (int y = image.height - 1; y >= 0; y--) {
			for (int x = 0; x < image.width; x++) {
				int p = ((y * image.width) + x) * 4;
				int r = image.pixels.get(p) & 0xff;
				int g = image.pixels.get(p + 1) & 0xff;
				int b = image.pixels.get(p + 2) & 0xff;
				int a = image.pixels.get(p + 3) & 0xff;
				argb.put((a << 24) | (r << 16) | (g << 8) | b);
			}
		}
		argb.flip();
		return new Cursor(image.width, image.height, hotX, hotY, 1, argb, null);
	}
}
