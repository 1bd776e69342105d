package org.newdawn.glui.components;

/**
 * Stand-in for the engine's GUI listener (the engine is not available): hears when a component
 * is activated, e.g. Enter in a text field.
 */
public interface ComponentListener {
	/**
	 * Notification that a component was activated
	 * 
	 * @param source The component activated
	 */
	public void componentActivated(Component source);
}
