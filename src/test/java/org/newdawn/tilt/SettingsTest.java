package org.newdawn.tilt;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GLContext;

/**
 * Jobs 5, 6 and 7: the control, video and audio settings, reached through the settings menu
 */
public class SettingsTest {
	@Before
	public void start() {
		Game.start();
		Game.resetPrefs();
		Game.enter(7);
	}

	/**
	 * Click an option and let the state it leads to come up
	 * 
	 * @param x The x position of the option
	 * @param y The y position of the option
	 */
	private void choose(int x, int y) {
		Game.click(x, y);
		Game.settle();
	}

	@Test
	public void controlSettingsAreChangedAndSaved() {
		// Settings rows: y 165 is video (22), 260 is audio (23), 345 is controls (21).
		choose(300, 345);
		assertEquals(21, Game.tilt.getCurrentState());

		// hold + for a second
		Game.point(495, 180);
		Game.button(true);
		Game.run(100);
		Game.button(false);
		Game.click(405, 315);
		Game.click(405, 255);
		Game.click(405, 375);
		assertEquals(0, Configuration.getGlobalValue("centre", 1), 0);
		assertEquals(0, Configuration.getGlobalValue("dragmove", 1), 0);
		assertEquals("no controller works here", -1, Configuration.getGlobalValue("gamepad", -1), 0);

		choose(300, 565);
		assertEquals(7, Game.tilt.getCurrentState());
		assertEquals(0.7f, Configuration.getGlobalValue("sense", 0), 0.02f);
	}

	@Test
	public void videoSettingsResizeOnlyWithinTheDesktop() {
		choose(300, 165);
		assertEquals(22, Game.tilt.getCurrentState());

		Game.click(405, 215);
		assertEquals(700, Display.getDisplayMode().getWidth());
		assertEquals(700, (int) Configuration.getGlobalValue("screensize", 0));
		Game.click(405, 400);
		assertTrue(Display.isFullscreen());
		assertEquals(1, (int) Configuration.getGlobalValue("fullscreen", 0));
		Game.click(405, 155);
		assertFalse(Display.isFullscreen());
		assertEquals(600, Display.getDisplayMode().getWidth());
		assertEquals(0, (int) Configuration.getGlobalValue("fullscreen", 1));

		int desktop = Tilt.originalHeight;
		// Pretend the desktop is 800 high so the larger size is refused, then put the real height
		// back at once so later tests see it.
		Tilt.originalHeight = 800;
		Game.click(405, 340);
		Tilt.originalHeight = desktop;
		// A refused size leaves both the window and the saved size at 600.
		assertEquals(600, Display.getDisplayMode().getWidth());
		assertEquals(600, (int) Configuration.getGlobalValue("screensize", 0));
		assertEquals("Screen size isn't big enough", Game.field(Game.state(22), "message"));

		Game.click(405, 480);
		// The expected antialias value depends on whether the machine running the test has
		// GL_ARB_multisample.
		boolean multisample = GLContext.getCapabilities().GL_ARB_multisample;
		assertEquals(multisample ? 1 : 0, (int) Configuration.getGlobalValue("antialias", 0));
		if (!multisample) {
			assertEquals("No Hardware Smoothing Detected", Game.field(Game.state(22), "message"));
		}
		// the window was made again, so it has to be given the focus again
		Game.focus();
	}

	@Test
	public void audioSettingsAreChangedAndSaved() {
		choose(300, 260);
		assertEquals(23, Game.tilt.getCurrentState());

		Game.click(405, 155);
		Game.click(100, 390);
		assertEquals(0, Configuration.getGlobalValue("musicon", 1), 0);
		// minus pressed past the bottom, from 0.5
		for (int i=0;i<7;i++) {
			Game.click(100, 225);
		}
		// Presses past the bottom keep the volume at 0 instead of going below it.
		assertEquals(0, Configuration.getGlobalValue("musicvolume", 1), 0);
		assertEquals(0.9f, Configuration.getGlobalValue("soundvolume", 1), 0.001f);
	}
}
