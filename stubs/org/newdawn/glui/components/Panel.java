package org.newdawn.glui.components;

import java.util.ArrayList;

import org.newdawn.glui.font.BitmapFont;

/**
 * Stand-in for the engine's GUI panel (the engine is not available): a container of
 * components.
 */
public class Panel extends Component {
	/** The components in the panel */
	private ArrayList children = new ArrayList();

	/**
	 * Create a panel
	 * 
	 * @param screen The screen the panel is shown on
	 * @param width The width of the panel
	 * @param height The height of the panel
	 */
	public Panel(Screen screen, int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Add a component to the panel
	 * 
	 * @param component The component to add
	 * @param layout The RelativeLayout constant placing it
	 * @param x The x offset
	 * @param y The y offset
	 */
	public void add(Component component, int layout, int x, int y) {
		component.place(layout, x, y);
		children.add(component);
	}

	/**
	 * @see org.newdawn.glui.components.Component#layout(BitmapFont, int, int, int, int)
	 */
	void layout(BitmapFont font, int left, int top, int w, int h) {
		super.layout(font, left, top, w, h);
		for (int i=0;i<children.size();i++) {
			((Component) children.get(i)).layout(font, x, y, width, height);
		}
	}

	/**
	 * @see org.newdawn.glui.components.Component#render(BitmapFont, TextField)
	 */
	void render(BitmapFont font, TextField focus) {
		for (int i=0;i<children.size();i++) {
			((Component) children.get(i)).render(font, focus);
		}
	}

	/**
	 * @see org.newdawn.glui.components.Component#fieldAt(int, int)
	 */
	TextField fieldAt(int px, int py) {
		TextField found = null;
		for (int i=0;i<children.size();i++) {
			TextField field = ((Component) children.get(i)).fieldAt(px, py);
			if (field != null) {
				found = field;
			}
		}
		return found;
	}
}
