package org.newdawn.glui.components;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.newdawn.glui.font.BitmapFont;
import org.newdawn.render.window.LWJGLWindow;

/**
 * Stand-in for the engine's GUI screen (the engine is not available): the components laid out
 * over the window, and the text field that takes the typed keys.
 */
public class Screen {
	/** The window the screen covers */
	private LWJGLWindow window;
	/** The font the components draw with */
	private BitmapFont font;
	/** The components on the screen */
	private ArrayList components = new ArrayList();
	/** The text field with key focus, or null */
	private TextField focus;

	/**
	 * Create a screen
	 * 
	 * @param window The window the screen covers
	 * @param font The font the components draw with
	 */
	public Screen(LWJGLWindow window, BitmapFont font) {
		this.window = window;
		this.font = font;
	}

	/**
	 * Add a component to the screen
	 * 
	 * @param component The component to add
	 * @param layout The RelativeLayout constant placing it
	 * @param x The x offset
	 * @param y The y offset
	 */
	public void add(Component component, int layout, int x, int y) {
		component.place(layout, x, y);
		components.add(component);
	}

	/**
	 * Give a text field the key focus
	 * 
	 * @param field The field to take the typed keys
	 */
	public void setKeyFocus(TextField field) {
		focus = field;
	}

	/**
	 * Give no text field the key focus
	 */
	public void clearKeyFocus() {
		focus = null;
	}

	/**
	 * Lay the components out over the window as it is now
	 */
	private void layout() {
		for (int i=0;i<components.size();i++) {
			((Component) components.get(i)).layout(font, 0, 0, window.getWidth(), window.getHeight());
		}
	}

	/**
	 * Draw the components
	 * 
	 * @param delta The milliseconds since the last frame
	 */
	public void render(int delta) {
		layout();
		window.enterOrtho();
		for (int i=0;i<components.size();i++) {
			((Component) components.get(i)).render(font, focus);
		}
		window.leaveOrtho();
	}

	/**
	 * Focus a clicked text field and hand the typed keys to the focused one
	 * 
	 * @param delta The milliseconds since the last update
	 */
	public void update(int delta) {
		layout();
		if (Mouse.isButtonDown(0)) {
			for (int i=0;i<components.size();i++) {
				TextField field = ((Component) components.get(i)).fieldAt(Mouse.getX(), window.getHeight() - Mouse.getY());
				if (field != null) {
					focus = field;
				}
			}
		}

		while (Keyboard.next()) {
			TextField field = focus;
			if ((field == null) || (!Keyboard.getEventKeyState())) {
				continue;
			}
			if (Keyboard.getEventKey() == Keyboard.KEY_BACK) {
				if (field.getText().length() > 0) {
					field.setText(field.getText().substring(0, field.getText().length() - 1));
				}
			} else if (Keyboard.getEventKey() == Keyboard.KEY_RETURN) {
				field.activate();
			} else {
				char c = Keyboard.getEventCharacter();
				// the check may move the focus on, so the character goes to the field it was typed in
				if ((c != Keyboard.CHAR_NONE) && (field.validateCharacter(c))) {
					field.setText(field.getText() + c);
				}
			}
		}
	}
}
