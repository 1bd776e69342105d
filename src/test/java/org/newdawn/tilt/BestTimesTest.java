package org.newdawn.tilt;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.lwjgl.input.Mouse;

/**
 * Job 9: best times, sent to the best times server's stand-in
 */
public class BestTimesTest {
	@Test
	public void updateShowsAndSavesScoreAndRank() {
		Game.startWebStandIn();
		Game.start();
		Game.resetPrefs();
		Configuration.setBestTime("maps/level-0-0.svg", 1400);
		final BestTimesState times = (BestTimesState) Game.state(76);
		Game.enter(76);
		assertEquals("Select Update Times to get", Game.field(times, "message"));

		// over "update times", then select it
		Mouse.setCursorPosition(300, 150);
		Game.run(5);
		Game.type(KeyEvent.VK_ENTER);
		// Waits up to 500 frames, 10 ms apart, for the answer, since the stored rank stays -1
		// until it arrives.
		Game.runUntil(new Callable() {
			public Object call() {
				return Boolean.valueOf(Configuration.getGlobalValue("rank", -1) != -1);
			}
		});

		int score = (int) Configuration.getGlobalValue("score", -1);
		assertTrue(score > 0);
		assertEquals(1, (int) Configuration.getGlobalValue("rank", -1));
		assertEquals("Your Online Rank: #1", Game.field(times, "message"));
		assertEquals("Your Online Score: "+score, Game.field(times, "message2"));
	}
}
