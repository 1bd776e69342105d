package org.newdawn.util;

import java.io.PrintStream;

/**
 * Stand-in for the engine's log (the engine is not available): writes messages and stack
 * traces to the stream given to setOutputStream, System.out until then.
 */
public class Log {
	/** The stream the log is written to */
	private static PrintStream out = System.out;

	/**
	 * Set the stream the log is written to
	 * 
	 * @param stream The stream to write to
	 */
	public static void setOutputStream(PrintStream stream) {
		out = stream;
	}

	/**
	 * Log a message
	 * 
	 * @param message The message to write
	 */
	public static void log(String message) {
		out.println(message);
		out.flush();
	}

	/**
	 * Log an exception with its stack trace
	 * 
	 * @param e The exception to write
	 */
	public static void log(Throwable e) {
		e.printStackTrace(out);
		out.flush();
	}
}
