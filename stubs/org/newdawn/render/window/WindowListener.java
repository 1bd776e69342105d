package org.newdawn.render.window;

/**
 * Stand-in for the engine's window listener (the engine is not available): asked before the
 * window closes.
 */
public interface WindowListener {
	/**
	 * Notification that closing the window has been requested
	 * 
	 * @return True if the close should be stopped
	 */
	public boolean closeRequested();
}
