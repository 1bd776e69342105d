package org.newdawn.tilt;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.newdawn.render.util.Color;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;
import org.newdawn.util.Log;

import standin.WebStandIn;

import com.sun.net.httpserver.HttpServer;

/**
 * The game, started once for all the tests the way Tilt.main starts it, and run a frame at a
 * time as its window's loop runs it
 */
class Game {
	/** The milliseconds each frame takes */
	static int delta = 10;
	/** The game */
	static Tilt tilt;
	/** The web stand-in, once started */
	private static HttpServer web;
	/** The robot giving keys and clicks */
	private static Robot robot;
	/** The states the game went through while starting, in order */
	static ArrayList startStates = new ArrayList();

	/**
	 * Start the game, unless it is started already, and run it to the main menu
	 * 
	 * @return The game
	 */
	static Tilt start() {
		// The game is started once per JVM. Later calls return the same game.
		if (tilt == null) {
			try {
				// as Tilt.main does, the log goes to the file in the user's home
				File dir = new File(System.getProperty("user.home"), ".tiltilation");
				dir.mkdirs();
				Log.setOutputStream(new PrintStream(new FileOutputStream(new File(dir, "tiltilation.log"))));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Reset before Tilt is made, so the game reads empty preferences.
			resetPrefs();
			tilt = new Tilt();
			// Focus is given before init, so states that skip updates while inactive run from the
			// first frame.
			focus();
			tilt.init();
			// longer frames through the splash, which takes seconds to draw under software GL
			delta = 50;
			// Up to 3000 frames of 50 ms to reach state 2, then 40 more frames for its fade in.
			runUntil(2, 3000);
			delta = 10;
			// the player's pointer rests away from the menu rows
			Mouse.setCursorPosition(5, 595);
			run(5);
		}
		return tilt;
	}

	/**
	 * Give the window the input focus, as a desktop's window manager does. Under Xvfb there is
	 * none, and Tilt skips its updates in play, level select, register and nag while the
	 * display is not active.
	 */
	static void focus() {
		try {
			// This works only with LWJGL's Linux display. Anywhere else the missing class ends as
			// a RuntimeException.
			Class display = Class.forName("org.lwjgl.opengl.LinuxDisplay");
			Method getDisplay = display.getDeclaredMethod("getDisplay");
			Method getWindow = display.getDeclaredMethod("getWindow");
			Method setFocus = display.getDeclaredMethod("nSetInputFocus", long.class, long.class, long.class);
			getDisplay.setAccessible(true);
			getWindow.setAccessible(true);
			setFocus.setAccessible(true);
			setFocus.invoke(null, getDisplay.invoke(null), getWindow.invoke(null), new Long(0));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// An update lets the display take in the focus change.
		Display.update();
	}

	/**
	 * Forget every preference, as on a first run
	 */
	static void resetPrefs() {
		// The result is ignored, so a missing file is no error.
		new File(new File(System.getProperty("user.home"), ".tiltilation"), "userdat.dat").delete();
		Configuration.prefs = new Prefs();
		// frames are not held back to 100 a second, so the tests run quicker
		Configuration.setGlobalValue("framecap", 0);
	}

	/**
	 * Run one frame
	 */
	static void frame() {
		tilt.update(delta);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		tilt.render(delta);
		Display.update();
		int state = tilt.getCurrentState();
		// Only changes are recorded, so a run of frames in one state adds one entry.
		if (startStates.isEmpty() || (((Integer) startStates.get(startStates.size() - 1)).intValue() != state)) {
			startStates.add(new Integer(state));
		}
	}

	/**
	 * Run frames until a state is the current one and its fade in is over
	 * 
	 * @param state The id of the state
	 * @param frames The most frames to run
	 */
	static void runUntil(int state, int frames) {
		// Stops as soon as the state is current. The 40 frames after it, 400 ms at delta 10, cover
		// the fade in.
		for (int i=0;(i<frames) && (tilt.getCurrentState() != state);i++) {
			frame();
		}
		if (tilt.getCurrentState() != state) {
			throw new AssertionError("state "+state+" not reached, in "+tilt.getCurrentState());
		}
		run(40);
	}

	/**
	 * Run a number of frames
	 * 
	 * @param frames The number of frames to run
	 */
	static void run(int frames) {
		for (int i=0;i<frames;i++) {
			frame();
		}
	}

	/**
	 * Get the robot that plays the player's part on the X display
	 * 
	 * @return The robot
	 */
	static Robot robot() {
		try {
			if (robot == null) {
				robot = new Robot();
			}
		} catch (AWTException e) {
			throw new RuntimeException(e);
		}
		return robot;
	}

	/**
	 * Move the pointer over a point of the 600 by 600 area that the states lay out in
	 * 
	 * @param x The x position in the area
	 * @param y The y position in the area, down from its top
	 */
	static void point(int x, int y) {
		DisplayMode mode = Display.getDisplayMode();
		// The 600 by 600 area is centred in the display mode. In an 800 by 600 mode, x is shifted
		// by 100 and y by 0, then by the window's position.
		robot().mouseMove(Display.getX() + ((mode.getWidth() - 600) / 2) + x, Display.getY() + ((mode.getHeight() - 600) / 2) + y);
		// Wait until the event is queued, then run frames so the game reads it.
		robot.waitForIdle();
		run(5);
	}

	/**
	 * Press or release the left mouse button
	 * 
	 * @param down True to press the button, false to release it
	 */
	static void button(boolean down) {
		if (down) {
			robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
		} else {
			robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.waitForIdle();
		run(3);
	}

	/**
	 * Click at a point of the 600 by 600 area that the states lay out in
	 * 
	 * @param x The x position in the area
	 * @param y The y position in the area, down from its top
	 */
	static void click(int x, int y) {
		point(x, y);
		button(true);
		button(false);
	}

	/**
	 * Press or release a key on the X display, as a player does
	 * 
	 * @param key The AWT key code
	 * @param down True to press the key, false to release it
	 */
	static void key(int key, boolean down) {
		if (down) {
			robot().keyPress(key);
		} else {
			robot().keyRelease(key);
		}
		robot.waitForIdle();
		run(3);
	}

	/**
	 * Press and release a key
	 * 
	 * @param key The AWT key code
	 */
	static void type(int key) {
		key(key, true);
		key(key, false);
	}

	/**
	 * Start the web stand-in, unless it is started already, and point the game's HTTP proxy at
	 * it, as the game's run configuration does
	 */
	static void startWebStandIn() {
		if (web == null) {
			try {
				// Port 0 lets the system pick a free port, which is read back for the proxy.
				web = WebStandIn.start(0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// The proxy is set only on the first start, and stays in place for the rest of the
			// JVM.
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", ""+web.getAddress().getPort());
		}
	}

	/**
	 * Read a private field of a state, where what it shows is kept
	 * 
	 * @param object The object holding the field
	 * @param name The name of the field
	 * @return The value of the field
	 */
	static Object field(Object object, String name) {
		// getDeclaredField sees only the class's own fields, so the search walks up to the
		// superclasses. A field in a subclass hides one of the same name above it.
		for (Class c = object.getClass();c != null;c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("no field "+name);
	}

	/**
	 * Get a state that Tilt added to the game
	 * 
	 * @param id The id of the state
	 * @return The state
	 */
	static Object state(int id) {
		// The game's states field must be a Map keyed by Integer ids.
		return ((java.util.Map) field(start(), "states")).get(new Integer(id));
	}

	/**
	 * Run frames until a condition holds, as when waiting for a server's answer
	 * 
	 * @param condition The condition to wait for
	 */
	static void runUntil(Callable condition) {
		try {
			// At most 500 frames, each followed by a 10 ms sleep. It returns without error if the
			// condition never holds, so callers assert afterwards.
			for (int i=0;(i<500) && (!((Boolean) condition.call()).booleanValue());i++) {
				frame();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Change to a state as the game's own code does, and run until it is shown
	 * 
	 * @param state The id of the state
	 */
	static void enter(int state) {
		start();
		// the player's pointer rests away from every option
		Mouse.setCursorPosition(5, 595);
		// The cursor is parked before the change, so the new state opens with nothing highlighted.
		tilt.changeToState(state, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
		// the fade out runs first, even when the state is the current one already
		settle();
		if (tilt.getCurrentState() != state) {
			throw new AssertionError("state "+state+" not reached, in "+tilt.getCurrentState());
		}
	}

	/**
	 * Run the game long enough for a change of state, with its fades, to finish. In play Tilt
	 * runs at most 30 ms a frame, so that is allowed for.
	 */
	static void settle() {
		int old = delta;
		// 25 frames of 50 ms give 1250 ms of game time. The old delta is restored afterwards.
		delta = 50;
		run(25);
		delta = old;
	}
}
