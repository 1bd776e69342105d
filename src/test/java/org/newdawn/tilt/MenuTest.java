package org.newdawn.tilt;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * Job 2: the main menu
 */
public class MenuTest {
	@Test
	public void keyboardSelectsNewGame() {
		Game.enter(2);
		Game.type(KeyEvent.VK_DOWN);
		Game.type(KeyEvent.VK_ENTER);
		Game.run(80);
		assertEquals(8, Game.tilt.getCurrentState());
	}
}
