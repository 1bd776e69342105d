package org.newdawn.state.transitions;

import org.newdawn.render.util.Color;

/**
 * Stand-in for the engine's fade in (the engine is not available): fades the window in from a
 * colour.
 */
public class FadeInTransition extends Transition {
	/**
	 * Create a fade in
	 * 
	 * @param color The colour to fade from
	 */
	public FadeInTransition(Color color) {
		super(color);
	}

	/**
	 * @see org.newdawn.state.transitions.Transition#getAlpha(float)
	 */
	protected float getAlpha(float done) {
		return 1 - done;
	}
}
