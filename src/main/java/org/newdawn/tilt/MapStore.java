package org.newdawn.tilt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.newdawn.util.Log;
import org.newdawn.util.ResourceLoader;

/**
 * A simple store and loader of maps
 */
public class MapStore {
	/** The value to render the map grid */
	private static final int EASY = 15;
	
	/** The only instance of this store */
	private static MapStore single;
	/** True while the secret levels are unlocked by star count and discovery */
	private static boolean override = true;
	
	/** A map from map references to loaded maps */
	private HashMap maps = new HashMap();
	
	/** The resource references of the maps by grid position */
	private static String[][] keys = new String[EASY+5][EASY+5];
	
	/**
	 * Build the map references and load all available maps
	 */
	public static void init() throws IOException {
		// The reference grid is 20 by 20, but only x below 10 and y below 20 are scanned for files
		// by the constructor and starCount.
		for (int x=0;x<EASY+5;x++) {
			for (int y=0;y<EASY+5;y++) {
				String key = "maps/level-"+x+"-"+y+".svg";
				keys[x][y] = key;
			}
		}
	
		// init() must run before any static lookup, because getMap and the other lookups
		// dereference the single instance.
		single = new MapStore();
	}
	
	/**
	 * Stop treating the secret levels as hidden
	 */
	public static void override() {
		// Clearing the flag makes isHidden false everywhere, so the four secret cells then follow
		// the normal existence and completion rules.
		override = false;
	}
	
	/**
	 * Get a map from within the store
	 *
	 * @param ref The reference id for the relevant map in the SVG data
	 * @return The map loaded from the SVG file
	 */
	public static Map getMap(String ref) {
		return single.get(ref);
	}
	
	/**
	 * Get the number of maps completed on target
	 *
	 * @return The number of maps completed on target
	 */
	public static int getStarCount() {
		return single.starCount();
	}
	
	/**
	 * Check if we have enough stars
	 * 
	 * @param x The xposition
	 * @param y The yposition
	 * @return True if we have enough stars
	 */
	public static boolean hasEnoughStars(int x, int y) {
		if ((x == 3) && (y == 0)) {
			return getStarCount() >= 20;
		}
		if ((x == 3) && (y == 1)) {
			return getStarCount() >= 30;
		}
		if ((x == 4) && (y == 1)) {
			return getStarCount() >= 40;
		}
		if ((x == 4) && (y == 2)) {
			return getStarCount() >= 50;
		}
		
		return false;
	}
	
	/**
	 * Check if a secret area has been discovered
	 * 
	 * @param x The xposition
	 * @param y The yposition
	 * @return True if the secret is discovered
	 */
	private static boolean isDiscovered(int x, int y) {
		if ((x == 3) && (y == 0)) {
			return Configuration.getGlobalValue("hidden1", 0f) != 0;
		}
		if ((x == 3) && (y == 1)) {
			return Configuration.getGlobalValue("hidden2", 0f) != 0;
		}
		if ((x == 4) && (y == 1)) {
			return Configuration.getGlobalValue("hidden3", 0f) != 0;
		}
		if ((x == 4) && (y == 2)) {
			return Configuration.getGlobalValue("hidden4", 0f) != 0;
		}
		
		return false;
	}
	
	/**
	 * Check if the area is hidden
	 * 
	 * @param x The xposition
	 * @param y The yposition
	 * @return True if the secret is hidden
	 */
	private static boolean isHidden(int x, int y) {
		if ((x == 3) && (y == 0)) {
			return override;
		}
		if ((x == 3) && (y == 1)) {
			return override;
		}
		if ((x == 4) && (y == 1)) {
			return override;
		}
		if ((x == 4) && (y == 2)) {
			return override;
		}
		
		return false;
	}
	
	/**
	 * Check if a map exists
	 * 
	 * @param x The xposition
	 * @param y The yposition
	 * @return True if the map exists
	 */
	public static boolean exists(int x, int y) {
		// Without the "r3" preference, rows above 4 are reported as absent.
		if (Configuration.prefs.getString("r3",null) == null) {
			if (y > 4) {
				return false;
			}
		}
		// A hidden secret cell counts as existing once the star threshold is met, even before its
		// map file is checked.
		if (isHidden(x,y)) {
			return hasEnoughStars(x,y);
		}
		
		String ref = keys[x][y];
		return getMap(ref) != null;
	}
	
	/**
	 * Get the map at a given position
	 * 
	 * @param x The xposition
	 * @param y The yposition
	 * @return The map reference
	 */
	public static String getMapName(int x, int y) {
		return keys[x][y];
	}
	
	/**
	 * Get the map at a given position
	 * 
	 * @param x The xposition
	 * @param y The yposition
	 * @return The map at the position
	 */
	public static Map getMap(int x, int y) {
		// Only negative x is guarded. A negative y, or either coordinate at 20 or above, throws
		// ArrayIndexOutOfBoundsException.
		if (x < 0) {
			return null;
		}
		
		String ref = keys[x][y];
		return getMap(ref);
	}
	
	/**
	 * Retrieve the availability status of a given tile
	 * 
	 * @param x The x coordinate of the tile
	 * @param y The y coordiante of the tile
	 * @return True if the tile is available, i.e. accessible
	 */
	public static boolean isAccessible(int x, int y) {
		if (!TiltController.ALL) {
			if (y > 4) {
				return false;
			}
		}
		
		// The origin cell is always open and is the entry point of the grid.
		if ((x == 0) && (y == 0)) {
			return true;
		}
		
		if (isHidden(x,y)) {
			return isDiscovered(x,y);
		}
		// Rows above 8 open from the cell directly above or the one up and right. Lower rows open
		// from the cell above or the one up and left.
		if (y > 8) {
			// isComplete builds the reference string itself, so out-of-grid neighbours such as x-1
			// = -1 simply yield false instead of throwing.
			return isComplete(x,y-1) || isComplete(x+1,y-1);
		}
		return isComplete(x-1,y-1) || isComplete(x,y-1);
	}

	/**
	 * Retrieve the completion status of a given tile
	 * 
	 * @param x The x coordinate of the tile
	 * @param y The y coordiante of the tile
	 * @return True if the tile is completed (i.e. we've got the 
	 * high score for it)
	 */
	public static boolean isComplete(int x, int y) {
		if (!TiltController.ALL) {
			if (y > 4) {
				return false;
			}
		}
		// make sure the map exists and has a high score
		String ref = "maps/level-"+x+"-"+y+".svg";
		Map map = getMap(ref);
		if (map == null) {
			return false;
		}
		
		long score = Configuration.getBestTime(ref);
		// A best time of zero means no recorded completion.
		return score != 0;
	}
	
	/**
	 * Retrieve the completion status of a given tile
	 * 
	 * @param x The x coordinate of the tile
	 * @param y The y coordiante of the tile
	 * @return True if the tile has been completed at task
	 */
	public static boolean isOnTarget(int x, int y) {
		if (!TiltController.ALL) {
			if (y > 4) {
				return false;
			}
		}
		
		String ref = keys[x][y];
		Map map = getMap(ref);
		
		if (map == null) {
			return false;
		}
		
		long score = Configuration.getBestTime(ref);
		if (score == 0) {
			return false;
		}
		
		// The target time is in seconds and the best time in milliseconds. For example, a 12.5 s
		// target accepts any best time up to 12500.
		return map.getTargetTime()*1000 >= score;
	}
	
	/**
	 * Create the map store
	 */
	private MapStore() throws IOException {
		Log.log("Map Store Initialised");
	
		for (int x=0;x<10;x++) {
			for (int y=0;y<20;y++) {
				String ref = keys[x][y];
				// Existence is probed through the ResourceLoader class's own class loader, so only
				// maps on that classpath are loaded.
				InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(ref);
				boolean exists = in != null;
				if (exists) {
					in.close();
					Map map = MapLoader.loadMap(ref, x, y);
					maps.put(ref, map);
				}
			}
		}
	}
	
	/**
	 * Retrieve on-target map count
	 * 
	 * @return The number of maps completed on target
	 */
	private int starCount() {
		int count = 0;
		
		for (int x=0;x<10;x++) {
			for (int y=0;y<20;y++) {
				if (isOnTarget(x,y)) {
					count++;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Replaces the cached map for the cell with a fresh parse, so later getMap calls return the
	 * new instance.
	 */
	public static void reloadMap(int x, int y) throws IOException {
		String ref = keys[x][y];
		Map map = MapLoader.loadMap(ref, x, y);
		single.maps.put(ref, map);
	}
	
	/**
	 * Retrieve a map from the shared store
	 *
	 * @param ref The reference to the map to retrieve
	 * @return The map requested from the store
	 */
	private Map get(String ref) {
		return (Map) maps.get(ref);
	}
	
}
