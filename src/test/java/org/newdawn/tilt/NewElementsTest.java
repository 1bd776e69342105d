package org.newdawn.tilt;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * A ball meeting the capsule wall, the bumper and the bridge, in maps loaded by MapLoader and
 * played as InGameState plays them
 */
public class NewElementsTest {
	/** The emitter the map is updated with */
	private GlobalEmitter emitter;

	@Before
	public void start() throws Exception {
		Game.start();
		Game.resetPrefs();
		emitter = new GlobalEmitter();
	}

	/**
	 * Load a map and make the copy that is played
	 * 
	 * @param ref The reference of the map file
	 * @return The map being played
	 * @throws Exception Indicates the map failed to load
	 */
	private Map play(String ref) throws Exception {
		Map map = MapLoader.loadMap(ref, 0, 0).copy();
		map.create();
		return map;
	}

	/**
	 * Tilt the board to the right until the ball is turned back
	 * 
	 * @param map The map being played
	 * @return The ball's speed along x just before it was turned back
	 */
	private float rollRightUntilBounce(Map map) {
		for (int i=0;i<1000;i++) {
			float before = map.getBall().getVelocityX();
			map.update(emitter, 5, 0, 10);
			// The first step that leaves x speed negative is the bounce. The speed from the step
			// before it is returned.
			if (map.getBall().getVelocityX() < 0) {
				return before;
			}
		}
		fail("the ball was never turned back");
		// This is only reached after fail, which throws.
		return 0;
	}

	@Test
	public void capsuleBlockIsASolidWall() throws Exception {
		Map map = play("maps/capsuleblock.svg");
		float before = rollRightUntilBounce(map);
		// the standard ball's bounce, then its rolling friction for the step
		assertEquals(-0.4f * 0.995f * before, map.getBall().getVelocityX(), 0.0005f);
		assertTrue("kept out of the wall", map.getBall().getX() < 6 - 0.25f - 0.4f);
	}

	@Test
	public void bumperKicksTheBallBack() throws Exception {
		Map map = play("maps/bumper.svg");
		float before = rollRightUntilBounce(map);
		assertTrue("kicked back harder than it came", -map.getBall().getVelocityX() > before);
		assertTrue("kept out of the bar", map.getBall().getX() < 5.9f - 0.4f);
	}

	@Test
	public void bridgeCarriesTheBallOverAGap() throws Exception {
		Map map = play("maps/bridge.svg");
		// Death is checked on every step, so a fall is reported with the x where it happened.
		for (int i=0;(i<1000) && (map.getBall().getX() < 8);i++) {
			map.update(emitter, 5, 0, 10);
			assertFalse("fell at "+map.getBall().getX(), map.getBall().isDead());
		}
		assertTrue(map.getBall().getX() >= 8);
	}
}
