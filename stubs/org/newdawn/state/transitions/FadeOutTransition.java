package org.newdawn.state.transitions;

import org.newdawn.render.util.Color;

/**
 * Stand-in for the engine's fade out (the engine is not available): fades the window to a
 * colour.
 */
public class FadeOutTransition extends Transition {
	/**
	 * Create a fade out
	 * 
	 * @param color The colour to fade to
	 */
	public FadeOutTransition(Color color) {
		super(color);
	}

	/**
	 * @see org.newdawn.state.transitions.Transition#getAlpha(float)
	 */
	protected float getAlpha(float done) {
		return done;
	}
}
