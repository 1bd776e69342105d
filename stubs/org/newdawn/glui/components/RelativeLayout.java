package org.newdawn.glui.components;

/**
 * Stand-in for the engine's GUI layout (the engine is not available): places a component at an
 * offset from the top left or from the centre of its container.
 */
public class RelativeLayout {
	/** Offset from the top left of the container */
	public static final int TOP_LEFT = 0;
	/** Offset from the centred position in the container */
	public static final int CENTER = 1;
}
