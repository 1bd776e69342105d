package org.newdawn.tilt;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 2: the main menu
 */
public class MenuTest {
	@Before
	public void start() {
		Game.start();
		Game.resetPrefs();
	}

	@Test
	public void keyboardSelectsNewGame() {
		// the menu keeps the row last hovered until it is entered with the pointer away
		Game.enter(2);
		Game.enter(2);
		Game.type(KeyEvent.VK_DOWN);
		Game.type(KeyEvent.VK_ENTER);
		Game.settle();
		assertEquals(8, Game.tilt.getCurrentState());
	}

	@Test
	public void hoverHighlightsAndClickSelects() {
		Game.enter(2);
		MouseOverArea[] rows = (MouseOverArea[]) Game.field(Game.state(2), "boxes");
		// y 300 is the settings row (state 7) and y 390 the registration row (state 67).
		Game.point(300, 300);
		Game.run(20);
		assertEquals(0.25f, rows[1].getValue(), 0.001f);
		assertEquals(0, rows[0].getValue(), 0);

		Game.click(300, 300);
		Game.settle();
		assertEquals(7, Game.tilt.getCurrentState());

		Game.enter(2);
		Game.click(300, 390);
		Game.settle();
		assertEquals(67, Game.tilt.getCurrentState());
	}

	@Test
	public void fourthRowQuitsUnregistered() {
		// two closes have been counted already, so this one is nagged instead of ending the game
		Configuration.setGlobalValue("gamecount", 2);
		Game.enter(2);
		Game.point(300, 460);
		Game.type(KeyEvent.VK_ENTER);
		Game.settle();
		assertEquals(32, Game.tilt.getCurrentState());
		// The close that was nagged is counted too.
		assertEquals(3, (int) Configuration.getGlobalValue("gamecount", 0));
	}
}
