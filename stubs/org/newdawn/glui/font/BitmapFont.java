package org.newdawn.glui.font;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;

/**
 * Stand-in for the engine's bitmap font (the engine is not available): draws each character as
 * a quad from a grid of 16 cells a row on its texture. Every character is one cell wide.
 */
public class BitmapFont {
	/** The texture holding the character grid */
	private Texture texture;
	/** The width of a character on screen */
	private int cellWidth;
	/** The height of a character on screen */
	private int cellHeight;

	/**
	 * Create a font with 16 by 16 cells
	 * 
	 * @param image The classpath reference of the character grid image
	 * @throws IOException Indicates the image could not be read
	 */
	public BitmapFont(String image) throws IOException {
		this(image, 16, 16);
	}

	/**
	 * Create a font
	 * 
	 * @param image The classpath reference of the character grid image
	 * @param cellWidth The width of a character on screen
	 * @param cellHeight The height of a character on screen
	 * @throws IOException Indicates the image could not be read
	 */
	public BitmapFont(String image, int cellWidth, int cellHeight) throws IOException {
		this.texture = TextureLoader.get().getTextureLinear(image);
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	/**
	 * Create a font with proportional widths; this stand-in reads no width data and draws
	 * every character one cell wide
	 * 
	 * @param image The classpath reference of the character grid image
	 * @param widthData The reference of the character width data, not read
	 * @param cellWidth The width of a character on screen
	 * @param cellHeight The height of a character on screen
	 * @throws IOException Indicates the image could not be read
	 */
	public BitmapFont(String image, String widthData, int cellWidth, int cellHeight) throws IOException {
		this(image, cellWidth, cellHeight);
	}

	/**
	 * Get the width of a piece of text on screen
	 * 
	 * @param text The text to measure
	 * @return The width in pixels
	 */
	public int getWidth(String text) {
		return cellWidth * text.length();
	}

	/**
	 * Draw a piece of text
	 * 
	 * @param x The x position of the top left of the text
	 * @param y The y position of the top left of the text
	 * @param text The text to draw
	 * @param color The colour to draw in
	 */
	public void drawString(int x, int y, String text, Color color) {
		// the glyphs are blended over the scene, and the blend state is put back afterwards
		GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		texture.bind();
		color.bind();
		float cellU = texture.getWidth() / 16;
		float cellV = texture.getHeight() / 16;

		GL11.glBegin(GL11.GL_QUADS);
		for (int i=0;i<text.length();i++) {
			int c = text.charAt(i) & 0xff;
			float u = (c % 16) * cellU;
			float v = (c / 16) * cellV;
			int left = x + (i * cellWidth);

			GL11.glTexCoord2f(u, v);
			GL11.glVertex2f(left, y);
			GL11.glTexCoord2f(u, v + cellV);
			GL11.glVertex2f(left, y + cellHeight);
			GL11.glTexCoord2f(u + cellU, v + cellV);
			GL11.glVertex2f(left + cellWidth, y + cellHeight);
			GL11.glTexCoord2f(u + cellU, v);
			GL11.glVertex2f(left + cellWidth, y);
		}
		GL11.glEnd();
		GL11.glPopAttrib();
	}
}
