package org.newdawn.glui.components;

import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.newdawn.glui.font.BitmapFont;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.util.Color;

/**
 * Stand-in for the engine's GUI text field (the engine is not available): holds the text typed
 * while it has the key focus of its screen.
 */
public class TextField extends Component {
	/** The number of characters shown */
	private int visibleLength;
	/** The number of characters the field takes */
	private int totalLength;
	/** The text in the field */
	private String text = "";
	/** The space between the border and the text */
	private int padX, padY;
	/** The colour of the background, or null */
	private Color background;
	/** The colour of the border, or null */
	private Color border;
	/** The listeners told when the field is activated */
	private ArrayList listeners = new ArrayList();

	/**
	 * Create a text field
	 * 
	 * @param visibleLength The number of characters shown
	 * @param totalLength The number of characters the field takes
	 */
	public TextField(int visibleLength, int totalLength) {
		this.visibleLength = visibleLength;
		this.totalLength = totalLength;
	}

	/**
	 * Check whether a typed character may be added to the field
	 * 
	 * @param c The character typed
	 * @return True if the character is added
	 */
	public boolean validateCharacter(char c) {
		return text.length() < totalLength;
	}

	/**
	 * Get the text in the field
	 * 
	 * @return The text in the field
	 */
	public String getText() {
		return text;
	}

	/**
	 * Set the text in the field
	 * 
	 * @param text The text in the field
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Set the space between the border and the text
	 * 
	 * @param padX The horizontal space
	 * @param padY The vertical space
	 */
	public void setPadding(int padX, int padY) {
		this.padX = padX;
		this.padY = padY;
	}

	/**
	 * Set the colour of the background
	 * 
	 * @param background The colour of the background
	 */
	public void setBackground(Color background) {
		this.background = background;
	}

	/**
	 * Set the colour of the border
	 * 
	 * @param border The colour of the border
	 */
	public void setBorder(Color border) {
		this.border = border;
	}

	/**
	 * Add a listener told when the field is activated
	 * 
	 * @param listener The listener to add
	 */
	public void addListener(ComponentListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tell the listeners the field has been activated
	 */
	void activate() {
		for (int i=0;i<listeners.size();i++) {
			((ComponentListener) listeners.get(i)).componentActivated(this);
		}
	}

	/**
	 * @see org.newdawn.glui.components.Component#layout(BitmapFont, int, int, int, int)
	 */
	void layout(BitmapFont font, int left, int top, int w, int h) {
		// the cells of the fonts are square, so one character's width is also its height
		int cell = font.getWidth("0");
		width = (cell * visibleLength) + (padX * 2);
		height = cell + (padY * 2);
		super.layout(font, left, top, w, h);
	}

	/**
	 * @see org.newdawn.glui.components.Component#render(BitmapFont, TextField)
	 */
	void render(BitmapFont font, TextField focus) {
		Texture.bindNone();
		if (background != null) {
			background.bind();
			quad(GL11.GL_QUADS);
		}
		if (border != null) {
			border.bind();
			quad(GL11.GL_LINE_LOOP);
		}
		String shown = text;
		if ((focus == this) && (text.length() < totalLength)) {
			shown += "_";
		}
		if (shown.length() > visibleLength) {
			shown = shown.substring(shown.length() - visibleLength);
		}
		font.drawString(x + padX, y + padY, shown, Color.white);
	}

	/**
	 * Draw the bounds of the field
	 * 
	 * @param mode The GL primitive to draw them with
	 */
	private void quad(int mode) {
		GL11.glBegin(mode);
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x, y + height);
		GL11.glVertex2f(x + width, y + height);
		GL11.glVertex2f(x + width, y);
		GL11.glEnd();
	}

	/**
	 * @see org.newdawn.glui.components.Component#fieldAt(int, int)
	 */
	TextField fieldAt(int px, int py) {
		if ((px >= x) && (py >= y) && (px < x + width) && (py < y + height)) {
			return this;
		}
		return null;
	}
}
