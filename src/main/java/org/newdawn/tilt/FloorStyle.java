/*
 * Pairs a floor texture, loaded with linear filtering, with a scale that Floor halves to get
 * texture repeats per unit.
 */
package org.newdawn.tilt;

import java.io.IOException;

import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;

public class FloorStyle {
	private Texture texture; 
	private float scale;
	
	public FloorStyle(String texture, float scale) throws IOException {
		this.texture = TextureLoader.get().getTextureLinear(texture);
		this.scale = scale;
	}
	
	public Texture getTexture() {
		return texture;
	}
	
	public float getTextureScale() {
		return scale;
	}
}
