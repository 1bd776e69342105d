/*
 * Receives each response line and failure signals from PostConnection.
 */
package org.newdawn.tilt.reg;

public interface PostListener {
	public void reportLine(String line);
	public void failed();
}
