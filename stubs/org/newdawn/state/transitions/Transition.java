package org.newdawn.state.transitions;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;

/**
 * Part of the engine stand-in (the engine is not available): the common type of the fade
 * transitions, a colour drawn over the whole window for a short fixed time.
 */
public abstract class Transition {
	/** The length of a transition in milliseconds */
	private static final int LENGTH = 300;
	/** The colour faded to or from */
	private Color color;
	/** The milliseconds the transition has run */
	private int time;

	/**
	 * Create a transition
	 * 
	 * @param color The colour faded to or from
	 */
	protected Transition(Color color) {
		this.color = color;
	}

	/**
	 * Get the alpha of the overlay
	 * 
	 * @param done The fraction of the transition that has run, 0 to 1
	 * @return The alpha of the colour drawn over the window
	 */
	protected abstract float getAlpha(float done);

	/**
	 * Advance the transition
	 * 
	 * @param delta The milliseconds since the last update
	 */
	public void update(int delta) {
		time += delta;
	}

	/**
	 * Check if the transition has finished
	 * 
	 * @return True if the transition has finished
	 */
	public boolean isComplete() {
		return time >= LENGTH;
	}

	/**
	 * Draw the overlay
	 * 
	 * @param window The window to draw over
	 */
	public void render(LWJGLWindow window) {
		window.enterOrtho();
		Texture.bindNone();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4f(color.r, color.g, color.b, getAlpha(Math.min(1, time / (float) LENGTH)));
		GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex2f(0, 0);
			GL11.glVertex2f(0, window.getHeight());
			GL11.glVertex2f(window.getWidth(), window.getHeight());
			GL11.glVertex2f(window.getWidth(), 0);
		GL11.glEnd();
		window.leaveOrtho();
		GL11.glColor4f(1, 1, 1, 1);
	}
}
