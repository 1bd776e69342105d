package org.newdawn.tilt;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 3: the level select
 */
public class LevelSelectTest {
	/** The level select state */
	private Object select;

	@Before
	public void start() {
		Game.start();
		Game.resetPrefs();
		select = Game.state(8);
	}

	/**
	 * Hover over a level token
	 * 
	 * @param x The x position of the level on the grid
	 * @param y The y position of the level on the grid
	 * @return The title and text shown for it
	 */
	private String hover(int x, int y) {
		// Tokens sit in a triangle: each row moves 32 left and 32 down, each column 64 right. For
		// example, (0, 1) is at 268, 134 and (0, 5) at 140, 262, the points clicked in the next
		// test.
		Game.point(300 - ((y + 1) * 32) + (x * 64) + 32, 102 + (y * 32));
		return Game.field(select, "maintext")+": "+Game.field(select, "text");
	}

	@Test
	public void hoverShowsNameAndState() {
		Game.enter(8);
		assertEquals("First Roll: can you complete on target?", hover(0, 0));
		assertEquals("Switchback: complete the level above to unlock", hover(0, 1));
		assertEquals("Unavailable in Demo: Click to View, Register to Play", hover(0, 5));
		assertEquals("0", Game.field(select, "starCountMessage"));

		// 2000 ms is within this level's 6000 ms target (see MapStoreTest), so it gives a star and
		// opens the row below.
		Configuration.setBestTime("maps/level-0-0.svg", 2000);
		Game.enter(8);
		assertEquals("First Roll: click to play", hover(0, 0));
		assertEquals("Switchback: can you complete on target?", hover(0, 1));
		assertEquals("1", Game.field(select, "starCountMessage"));
	}

	@Test
	public void clickPlaysOpenLevelsAndShowsDemoRowsLocked() {
		Game.enter(8);
		hover(0, 1);
		Game.click(268, 134);
		Game.settle();
		// The level below is still locked, so the click leaves the level select up.
		assertEquals(8, Game.tilt.getCurrentState());

		hover(0, 5);
		Game.click(140, 262);
		Game.settle();
		// A demo-locked row still opens the game state, but only to show the level as locked.
		assertEquals(1, Game.tilt.getCurrentState());
		assertEquals("Full Circle", Game.tilt.getInGame().getMap().getName());
		assertEquals("Locked", Game.field(Game.tilt.getInGame(), "secondLine"));

		Game.enter(8);
		Game.click(300, 102);
		Game.settle();
		assertEquals(1, Game.tilt.getCurrentState());
		assertEquals("First Roll", Game.tilt.getInGame().getMap().getName());
		assertEquals("Click To Start", Game.field(Game.tilt.getInGame(), "instruction"));
	}

	@Test
	public void fifteenStarsUnlockABallThatTheChooserTakes() {
		Game.enter(8);
		Game.click(170, 500);
		// With no stars yet, the chooser click leaves ball 3 in use.
		assertEquals("a locked ball", 3, Configuration.getBallInUse());

		// every demo level completed on target
		for (int y=0;y<5;y++) {
			// Rows 0 to 4 with x up to y make 1+2+3+4+5 = 15 levels, hence the 15 stars.
			for (int x=0;x<=y;x++) {
				// The target time is in seconds and best times are in ms. A best time equal to the
				// target still counts as on target.
				Configuration.setBestTime(MapStore.getMapName(x, y), (long) (MapStore.getMap(x, y).getTargetTime() * 1000));
			}
		}
		Game.enter(8);
		assertEquals("15", Game.field(select, "starCountMessage"));
		Object message = Game.field(select, "currentEvent");
		assertEquals("You unlocked the", Game.field(message, "line1"));
		assertEquals(Ball.renderers[1].getName()+"!", Game.field(message, "line2"));
		// the message slides in, shows and slides out
		for (int i=0;i<5;i++) {
			Game.settle();
		}
		Game.click(170, 500);
		assertEquals(1, Configuration.getBallInUse());
		assertEquals(1, Configuration.prefs.getInt("ball", -1));
	}

	@Test
	public void keyboardNavigatesAndBackReturnsToMenu() {
		Configuration.setBestTime("maps/level-0-0.svg", 2000);
		Game.enter(8);
		// a hover hands the selection back to the pointer, which then rests away
		hover(0, 0);
		Game.point(5, 5);
		Game.type(KeyEvent.VK_DOWN);
		Game.type(KeyEvent.VK_DOWN);
		Game.type(KeyEvent.VK_RIGHT);
		assertEquals("Floor Show", Game.field(select, "maintext"));
		Game.type(KeyEvent.VK_ENTER);
		Game.settle();
		assertEquals("Floor Show", Game.tilt.getInGame().getMap().getName());

		Game.enter(8);
		Game.click(300, 555);
		Game.settle();
		assertEquals(2, Game.tilt.getCurrentState());
	}
}
