/*
 * Checks MapStore's rules on fresh preferences: which grid cells count as existing levels, which
 * open once a level above is completed, and which count as on target. Each test restarts the game
 * and resets preferences first, so best times stored by one test do not carry into the next.
 * Within a test, the assertions depend on the order in which best times are stored.
 */
package org.newdawn.tilt;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of which levels exist, are open and are on target, that the level select rests on
 */
public class MapStoreTest {
	@Before
	public void start() {
		Game.start();
		Game.resetPrefs();
	}

	@Test
	public void levelsExistWithAFileAndOutsideTheRegisteredRows() {
		assertTrue(MapStore.exists(0, 0));
		assertFalse("no file", MapStore.exists(5, 0));
		assertNotNull(MapStore.getMap(0, 5));
		// A map loads at (0, 5), yet exists is false there, so exists asks for more than a map
		// being found.
		assertFalse("a registered row", MapStore.exists(0, 5));
		assertFalse("a secret level before 20 stars", MapStore.exists(3, 0));
	}

	@Test
	public void levelsOpenFromACompletedLevelAbove() {
		assertTrue(MapStore.isAccessible(0, 0));
		assertFalse(MapStore.isAccessible(0, 1));
		assertFalse(MapStore.isAccessible(1, 1));

		// 9000 ms is over this level's 6000 ms target, so completing it opens the row below
		// without a star.
		Configuration.setBestTime("maps/level-0-0.svg", 9000);
		assertTrue(MapStore.isAccessible(0, 1));
		assertTrue(MapStore.isAccessible(1, 1));
		assertFalse(MapStore.isAccessible(0, 2));
		assertFalse(MapStore.isAccessible(2, 2));

		Configuration.setBestTime("maps/level-1-1.svg", 9000);
		assertTrue("from the level up and left", MapStore.isAccessible(2, 2));
		assertFalse(MapStore.isAccessible(0, 2));

		assertFalse(MapStore.isAccessible(3, 0));
		Configuration.setGlobalValue("hidden1", 1);
		assertTrue("a secret level once its entrance is found", MapStore.isAccessible(3, 0));
	}

	@Test
	public void onTargetMeansABestTimeWithinTheTarget() {
		assertFalse(MapStore.isComplete(0, 0));
		assertFalse(MapStore.isOnTarget(0, 0));

		// One millisecond over the 6000 ms target makes the level complete but earns no star.
		Configuration.setBestTime("maps/level-0-0.svg", 6001);
		assertTrue(MapStore.isComplete(0, 0));
		assertFalse(MapStore.isOnTarget(0, 0));
		assertEquals(0, MapStore.getStarCount());

		Configuration.setBestTime("maps/level-0-0.svg", 6000);
		assertTrue(MapStore.isOnTarget(0, 0));
		assertEquals(1, MapStore.getStarCount());
	}
}
