package org.newdawn.render.texture;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.state.loading.Loadable;

/**
 * Stand-in for the engine's texture (the engine is not available): a GL texture with linear
 * filtering made from a TGA image, loaded when first needed if its loading was deferred.
 */
public class Texture implements Loadable {
	/** The classpath reference of the image */
	private String ref;
	/** The GL internal format to store the texture in */
	private int format;
	/** The GL texture id, 0 until loaded */
	private int id;
	/** The width of the image */
	private int imageWidth;
	/** The height of the image */
	private int imageHeight;
	/** The width of the image as a fraction of the texture */
	private float width;
	/** The height of the image as a fraction of the texture */
	private float height;

	/**
	 * Create a texture that is not yet loaded
	 * 
	 * @param ref The classpath reference of the image
	 * @param format The GL internal format to store the texture in
	 */
	Texture(String ref, int format) {
		this.ref = ref;
		this.format = format;
	}

	/**
	 * Load the image into a GL texture, unless it is loaded already
	 * 
	 * @throws IOException Indicates the image could not be read
	 */
	public void load() throws IOException {
		if (id != 0) {
			return;
		}
		TGAImage image = new TGAImage(ref);
		int texWidth = 1;
		while (texWidth < image.width) {
			texWidth *= 2;
		}
		int texHeight = 1;
		while (texHeight < image.height) {
			texHeight *= 2;
		}

		id = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, format, texWidth, texHeight, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
		GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, image.width, image.height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, image.pixels);

		imageWidth = image.width;
		imageHeight = image.height;
		width = image.width / (float) texWidth;
		height = image.height / (float) texHeight;
	}

	/**
	 * Enable texturing and bind this texture, loading it first if needed
	 */
	public void bind() {
		if (id == 0) {
			try {
				load();
			} catch (IOException e) {
				throw new RuntimeException("Failed to load texture "+ref, e);
			}
		}
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
	}

	/**
	 * Disable texturing
	 */
	public static void bindNone() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * Get the width of the image in pixels
	 * 
	 * @return The width of the image in pixels
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Get the height of the image in pixels
	 * 
	 * @return The height of the image in pixels
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Get the width of the image in texture coordinates
	 * 
	 * @return The width of the image in texture coordinates
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * Get the height of the image in texture coordinates
	 * 
	 * @return The height of the image in texture coordinates
	 */
	public float getHeight() {
		return height;
	}
}
