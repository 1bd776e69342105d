/*
 * Checks that F7, F8 and F9 each switch a game setting on and off again in state 2, and that F9
 * also moves the display between full screen at the original width and the 600 wide window.
 */
package org.newdawn.tilt;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;
import org.lwjgl.opengl.Display;

/**
 * Job 11: the keys that work anywhere
 */
public class KeysTest {
	@Test
	public void functionKeysToggleFrameCapFpsAndFullscreen() {
		Game.start();
		Game.resetPrefs();
		Game.enter(2);

		// resetPrefs saved the frame cap as 0, so the first press turns it on and saves 1.
		Game.type(KeyEvent.VK_F7);
		assertEquals(Boolean.TRUE, Game.field(Game.tilt, "framecap"));
		assertEquals(1, (int) Configuration.getGlobalValue("framecap", 0));
		Game.type(KeyEvent.VK_F7);
		assertEquals(Boolean.FALSE, Game.field(Game.tilt, "framecap"));

		Game.type(KeyEvent.VK_F8);
		assertEquals(Boolean.TRUE, Game.field(Game.tilt, "showFPS"));
		Game.type(KeyEvent.VK_F8);
		assertEquals(Boolean.FALSE, Game.field(Game.tilt, "showFPS"));

		Game.type(KeyEvent.VK_F9);
		assertEquals(1, (int) Configuration.getGlobalValue("fullscreen", 0));
		assertEquals(Tilt.originalWidth, Display.getDisplayMode().getWidth());
		// Focus is given back after each switch of display mode, so the next key reaches the game.
		Game.focus();
		Game.type(KeyEvent.VK_F9);
		assertEquals(0, (int) Configuration.getGlobalValue("fullscreen", 1));
		assertEquals(600, Display.getDisplayMode().getWidth());
		Game.focus();
	}
}
