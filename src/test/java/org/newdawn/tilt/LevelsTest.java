package org.newdawn.tilt;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 4: the shipped levels, played through InGameState
 */
public class LevelsTest {
	/** The reference of the always open level */
	private static final String FIRST = "maps/level-0-0.svg";

	@Before
	public void start() {
		Game.start();
		Game.resetPrefs();
	}

	/**
	 * Start playing a level the way the level select does
	 * 
	 * @param x The x position of the level on the grid
	 * @param y The y position of the level on the grid
	 */
	private void playLevel(int x, int y) {
		// The reference is the key under which the best time and version are saved.
		Game.tilt.getInGame().setMap(MapStore.getMapName(x, y), MapStore.getMap(x, y));
		Game.enter(1);
		// "Click To Start", then the banner closes
		Game.type(KeyEvent.VK_ENTER);
		Game.run(60);
	}

	@Test
	public void shippedMapsLoadWithEveryElement() throws Exception {
		MapStore.init();
		// Every kind listed must appear in at least one shipped map, so a new element kind needs a
		// map that uses it.
		Class[] kinds = {Floor.class, CircleFloor.class, CapsuleFloor.class, Bridge.class, Tube.class,
			FallingBridge.class, Roof.class, Block.class, MovingBlock.class, CapsuleBlock.class, Cylinder.class,
			Bumper.class, Bouncer.class, OneWayTile.class, Switch.class, ToggleSwitch.class, WaitPad.class,
			Teleport.class, ShrinkToken.class, SpeedToken.class, PowerPill.class, GravityProducer.class, Fan.class,
			Peg.class, Spikes.class, Fence.class, Fuggle.class, Stud.class, CubitItem.class, ExitItem.class, Ball.class};
		boolean[] found = new boolean[kinds.length];
		ArrayList elements = new ArrayList();
		int maps = 0;
		for (int x=0;x<10;x++) {
			for (int y=0;y<20;y++) {
				Map map = MapStore.getMap(x, y);
				if (map == null) {
					continue;
				}
				maps++;
				assertFalse(map.getName().equals("No Name"));
				assertTrue("fits the window", map.getObjective().length() <= 36);
				assertTrue(map.getTargetTime() > 0);
				assertTrue(map.getVersion() > 0);
				for (int i=0;i<kinds.length;i++) {
					map.getElements(kinds[i], elements);
					found[i] |= !elements.isEmpty();
				}
			}
		}
		// This counts every cell for which getMap gives a map, registered rows included.
		assertEquals(16, maps);
		// The demo cells are rows 0 to 4 with x from 0 to y.
		for (int y=0;y<5;y++) {
			for (int x=0;x<=y;x++) {
				assertNotNull("a level in every demo cell", MapStore.getMap(x, y));
			}
		}
		for (int i=0;i<kinds.length;i++) {
			assertTrue(kinds[i].getName(), found[i]);
		}
	}

	@Test
	public void levelPlayedToCompletionSavesBestTimeAndStar() {
		assertFalse(MapStore.isAccessible(0, 1));
		playLevel(0, 0);

		Game.key(KeyEvent.VK_RIGHT, true);
		// The cap of 1000 frames makes a stuck ball fail the test instead of hanging it.
		for (int i=0;(i<1000) && (Configuration.getBestTime(FIRST) == 0);i++) {
			Game.frame();
		}
		Game.key(KeyEvent.VK_RIGHT, false);

		long best = Configuration.getBestTime(FIRST);
		assertTrue(best > 0);
		// 6000 ms is this level's target, so rolling straight right finishes on target and earns
		// the star.
		assertTrue(best <= 6000);
		// The version is saved next to the best time, under the reference plus "/version".
		assertEquals(1, Configuration.prefs.getInt(FIRST+"/version", -1));
		assertTrue(MapStore.isOnTarget(0, 0));
		assertEquals(1, MapStore.getStarCount());
		assertTrue("the row below is open", MapStore.isAccessible(0, 1) && MapStore.isAccessible(1, 1));
	}

	@Test
	public void takenCubitLeavesItsPlaceClear() {
		playLevel(0, 0);
		Map played = Game.tilt.getInGame().getMap();
		CubitItem cubit = (CubitItem) elements(played, CubitItem.class).get(0);

		Game.key(KeyEvent.VK_RIGHT, true);
		for (int i=0;(i<1000) && (!elements(played, CubitItem.class).isEmpty());i++) {
			Game.frame();
		}
		Game.key(KeyEvent.VK_RIGHT, false);

		assertTrue(elements(played, CubitItem.class).isEmpty());
		// as a block closing or a shrunk ball growing there asks
		assertTrue(played.clear(played.getBall(), cubit.getShape()));
	}

	@Test
	public void movingFloorComesBackToItsStartEveryLoop() throws Exception {
		// the nag screen's backdrop moves its map by the frame's own time
		Map map = MapStore.getMap(1, 1).copy();
		map.create();
		Floor moving = null;
		ArrayList floors = elements(map, Floor.class);
		for (int i=0;i<floors.size();i++) {
			// The floor starting at x 10 is the moving one. If none matches, moving stays null and
			// the final assert throws.
			if (((Floor) floors.get(i)).getShape().getX() == 10) {
				moving = (Floor) floors.get(i);
			}
		}
		// right 2, wait, left 2, wait: 63 frames of 16 ms each, three times over
		GlobalEmitter emitter = new GlobalEmitter();
		// 756 updates make 12096 ms. Only whole loops end with the floor back where it started.
		for (int i=0;i<63*4*3;i++) {
			map.update(emitter, 16, 0, 0);
		}
		assertEquals(10, moving.getShape().getX(), 0.001f);
	}

	/**
	 * Get the elements of one kind in a map
	 * 
	 * @param map The map holding the elements
	 * @param kind The class of the elements
	 * @return The elements found
	 */
	private ArrayList elements(Map map, Class kind) {
		ArrayList result = new ArrayList();
		map.getElements(kind, result);
		return result;
	}

	@Test
	public void ballFallingOffRestartsTheLevel() {
		playLevel(0, 0);
		Map played = Game.tilt.getInGame().getMap();

		Game.key(KeyEvent.VK_LEFT, true);
		// A restart puts a new map in InGameState, so the loop waits for the map object to change.
		for (int i=0;(i<1000) && (Game.tilt.getInGame().getMap() == played);i++) {
			Game.frame();
		}
		Game.key(KeyEvent.VK_LEFT, false);

		assertTrue("fell off", played.getBall().isDead());
		Ball ball = Game.tilt.getInGame().getMap().getBall();
		// The new ball starts at the level's start, 1, 1.
		assertEquals(1, ball.getX(), 0.001f);
		assertEquals(1, ball.getY(), 0.001f);
		assertFalse(ball.isDead());
		assertEquals(1, Game.tilt.getCurrentState());
		// Falling off saves no best time.
		assertEquals(0, Configuration.getBestTime(FIRST));
	}
}
