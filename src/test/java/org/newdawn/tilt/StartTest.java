/*
 * Starts the game, then checks the first four states it went through, in order, and that the
 * loading list was filled and then fully drained.
 */
package org.newdawn.tilt;

import static org.junit.Assert.*;

import org.junit.Test;
import org.newdawn.state.loading.LoadingList;

/**
 * Job 1: start-up and loading
 */
public class StartTest {
	@Test
	public void startsThroughLoadingAndSplashToMainMenu() {
		Game.start();
		assertEquals("[100, 101, 10, 2]", Game.startStates.subList(0, 4).toString());
		assertTrue("textures were queued for the loading screen", LoadingList.getTotal() > 50);
		assertEquals(0, LoadingList.getLeft());
	}
}
