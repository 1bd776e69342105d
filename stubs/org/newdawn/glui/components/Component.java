package org.newdawn.glui.components;

import org.newdawn.glui.font.BitmapFont;

/**
 * Stand-in for the engine's GUI component (the engine is not available): something placed in a
 * container by a RelativeLayout constant and an offset.
 */
public class Component {
	/** The position on screen, worked out by layout */
	protected int x, y;
	/** The size on screen */
	protected int width, height;
	/** The RelativeLayout constant used to place the component */
	private int layout;
	/** The offset from the layout position */
	private int offsetX, offsetY;

	/**
	 * Record how the component is placed in its container
	 * 
	 * @param layout The RelativeLayout constant
	 * @param offsetX The x offset
	 * @param offsetY The y offset
	 */
	void place(int layout, int offsetX, int offsetY) {
		this.layout = layout;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Work out the position on screen within a container
	 * 
	 * @param font The font of the screen
	 * @param left The x position of the container
	 * @param top The y position of the container
	 * @param w The width of the container
	 * @param h The height of the container
	 */
	void layout(BitmapFont font, int left, int top, int w, int h) {
		x = left + offsetX;
		y = top + offsetY;
		if (layout == RelativeLayout.CENTER) {
			x += (w - width) / 2;
			y += (h - height) / 2;
		}
	}

	/**
	 * Draw the component
	 * 
	 * @param font The font of the screen
	 * @param focus The text field with key focus, or null
	 */
	void render(BitmapFont font, TextField focus) {
	}

	/**
	 * Find the text field at a point on screen
	 * 
	 * @param px The x position
	 * @param py The y position
	 * @return The text field at the point, or null
	 */
	TextField fieldAt(int px, int py) {
		return null;
	}
}
