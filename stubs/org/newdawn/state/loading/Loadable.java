package org.newdawn.state.loading;

import java.io.IOException;

/**
 * Stand-in for the engine's loadable resource (the engine is not available): something queued
 * on the LoadingList to be loaded by the loading state.
 */
public interface Loadable {
	/**
	 * Load the resource
	 * 
	 * @throws IOException Indicates the resource could not be loaded
	 */
	public void load() throws IOException;
}
