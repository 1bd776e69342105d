package org.newdawn.state.loading;

import java.util.ArrayList;

/**
 * Stand-in for the engine's loading list (the engine is not available): the resources queued
 * for the loading state, in order.
 */
public class LoadingList {
	/** The resources left to load */
	private static ArrayList left = new ArrayList();
	/** The number of resources ever queued */
	private static int total;

	/**
	 * Queue a resource
	 * 
	 * @param item The resource to load later
	 */
	public static void add(Loadable item) {
		left.add(item);
		total++;
	}

	/**
	 * Take the next resource to load
	 * 
	 * @return The next resource, or null when none is left
	 */
	public static Loadable next() {
		if (left.isEmpty()) {
			return null;
		}
		return (Loadable) left.remove(0);
	}

	/**
	 * Get the number of resources left to load
	 * 
	 * @return The number of resources left to load
	 */
	public static int getLeft() {
		return left.size();
	}

	/**
	 * Get the number of resources ever queued
	 * 
	 * @return The number of resources ever queued
	 */
	public static int getTotal() {
		return total;
	}
}
