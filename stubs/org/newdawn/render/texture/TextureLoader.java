package org.newdawn.render.texture;

import java.io.IOException;
import java.util.HashMap;

import org.lwjgl.opengl.GL11;
import org.newdawn.state.loading.LoadingList;

/**
 * Stand-in for the engine's texture loader (the engine is not available): one texture per
 * reference, loaded at once or, with deferred loading on, queued on the LoadingList.
 */
public class TextureLoader {
	/** The single instance of the loader */
	private static TextureLoader single = new TextureLoader();

	/** The textures made so far, by reference */
	private HashMap textures = new HashMap();
	/** True if loading is deferred to the loading list */
	private boolean deferred;
	/** True if textures should be stored in 16 bits */
	private boolean sixteenBit;

	/**
	 * Get the single instance of the loader
	 * 
	 * @return The texture loader
	 */
	public static TextureLoader get() {
		return single;
	}

	/**
	 * Store textures in 16 bits from now on
	 */
	public void set16BitMode() {
		sixteenBit = true;
	}

	/**
	 * Indicate whether textures are queued rather than loaded at once
	 * 
	 * @param deferred True if loading should be deferred
	 */
	public void setDeferredLoading(boolean deferred) {
		this.deferred = deferred;
	}

	/**
	 * Get a texture with linear filtering
	 * 
	 * @param ref The classpath reference of the TGA image
	 * @return The texture
	 * @throws IOException Indicates the image could not be read
	 */
	public Texture getTextureLinear(String ref) throws IOException {
		Texture texture = (Texture) textures.get(ref);
		if (texture == null) {
			texture = new Texture(ref, sixteenBit ? GL11.GL_RGBA4 : GL11.GL_RGBA8);
			if (deferred) {
				LoadingList.add(texture);
			} else {
				texture.load();
			}
			textures.put(ref, texture);
		}
		return texture;
	}
}
