package org.newdawn.tilt;

public class Configuration {
	/** User preferences */
	public static Prefs prefs = new Prefs();
	
	/**
	 * Initialise the configuration
	 */
	public static void init() {
	}
	
	/**
	 * Remove a map from the configuration
	 * 
	 * @param map The name of the map to be removed
	 */
	public static void remove(String map) {
		prefs.data.remove(map);
		prefs.save();
	}
	
	/**
	 * Get the ball that is currently being used in the game
	 * 
	 * @return The ball that is currently being used in the game
	 */
	public static int getBallInUse() {
		// Ball 3 is the default and is always available; any stored ball that is not available is
		// reset to 3 and saved.
		int inUse = prefs.getInt("ball",3);
		if (!isBallAvailable(inUse)) {
			setBallInUse(3);
			return 3;
		}
		
		return inUse;
	}
	
	/**
	 * Set the ball to be used in the game
	 * 
	 * @param inUse The index of the selected ball
	 */
	public static void setBallInUse(int inUse) {
		prefs.putInt("ball",inUse);
	}
	
	/**
	 * Check if a ball is available to play
	 * 
	 * @param index The ball index 
	 * @return True if that ball is available
	 */
	public static boolean isBallAvailable(int index) {
		// Index 3 counts as available even without a stored flag, so the default ball can never be
		// locked.
		if (index == 3) {
			return true;
		}
		
		return prefs.getInt("ball"+index,0) != 0;
	}
	
	/**
	 * Record a ball as being available
	 * 
	 * @param index The ball index to record as being available
	 */
	public static void setBallAvailable(int index) {
		prefs.putInt("ball"+index,1);
	}
	
	/**
	 * Set the best time for a particular map
	 * 
	 * @param map The name of the map
	 * @param best The best time 
	 */
	public static void setBestTime(String map, long best) {
		Map data = MapStore.getMap(map);
		int currentVersion = data.getVersion();
		
		// The map version is stored next to the time, so a best time recorded for an older version
		// of the map can be detected.
		prefs.putInt(map+"/version",currentVersion);
		prefs.putLong(map+"/best",best);
	}
	
	/**
	 * Get the best time for a particular map
	 * 
	 * @param map The name of the map
	 * @return The best recorded time for the map
	 */
	public static long getBestTime(String map) {
		Map data = MapStore.getMap(map);
		int currentVersion = data.getVersion();
		int storedVersion = prefs.getInt(map+"/version",-1);
		
		// When the map version changes, or no version has been stored yet (-1), the best time is
		// reset to 0, which also writes the current version.
		if (currentVersion != storedVersion) {
			setBestTime(map,0);
		}
		
		return prefs.getLong(map+"/best",0);
	}

	/**
	 * Get a global value from the configuration
	 * 
	 * @param key The key for the value we want to get hold of
	 * @param def The default value if we can't find the key
	 * @return The value associated with the given key
	 */
	public static float getGlobalValue(String key, float def) {
		// The "global_" prefix keeps these keys apart from the per-map and ball keys in the same
		// preferences.
		return prefs.getFloat("global_"+key,def);
	}
	
	/**
	 * Set a global value in the configuration
	 * 
	 * @param key The key for the value we're looking to set
	 * @param value The value associated with the key
	 */
	public static void setGlobalValue(String key, float value) {
		prefs.putFloat("global_"+key,value);
	}
}
