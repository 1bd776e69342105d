package org.newdawn.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the engine's resource loader (the engine is not available): reads resources
 * from the classpath through this class's own class loader.
 */
public class ResourceLoader {
	/**
	 * Get a resource from the classpath
	 * 
	 * @param ref The path of the resource, e.g. "res/version"
	 * @return The stream of the resource
	 * @throws IOException Indicates the resource could not be found
	 */
	public static InputStream getResourceAsStream(String ref) throws IOException {
		InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(ref);
		if (in == null) {
			throw new FileNotFoundException("Resource not found: "+ref);
		}
		return in;
	}
}
