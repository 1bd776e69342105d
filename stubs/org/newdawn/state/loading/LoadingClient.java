package org.newdawn.state.loading;

import java.io.IOException;

/**
 * Stand-in for the engine's loading client (the engine is not available): hears how the
 * loading state got on.
 */
public interface LoadingClient {
	/**
	 * Notification that a resource failed to load
	 * 
	 * @param element The resource that failed
	 * @param e The failure
	 */
	public void loadingFailed(Loadable element, IOException e);

	/**
	 * Notification that every queued resource is loaded
	 */
	public void loadingCompleted();
}
