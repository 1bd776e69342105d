package org.newdawn.tilt;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 12, what is kept between runs, and the rules it rests on
 */
public class ConfigurationTest {
	/** The reference of the always open level */
	private static final String FIRST = "maps/level-0-0.svg";

	@Before
	public void start() {
		// Start first, so that reset leaves each test with no saved file.
		Game.start();
		Game.resetPrefs();
	}

	@Test
	public void settingsBestTimesBallAndCountersAreKeptForTheNextRun() {
		Configuration.setGlobalValue("musicvolume", 0.3f);
		Configuration.setBestTime(FIRST, 4321);
		Configuration.setBallAvailable(4);
		Configuration.setBallInUse(4);
		// This counts a run, so gamecount is 1 when it is read back below.
		Tilt.checkNag();

		// the next run reads the same file
		Configuration.prefs = new Prefs();
		assertTrue(new File(System.getProperty("user.home"), ".tiltilation/userdat.dat").exists());
		assertEquals(0.3f, Configuration.getGlobalValue("musicvolume", 0), 0);
		assertEquals(4321, Configuration.getBestTime(FIRST));
		assertEquals(4, Configuration.getBallInUse());
		assertEquals(1, (int) Configuration.getGlobalValue("gamecount", 0));
		// Reset so that the values saved here do not reach later tests.
		Game.resetPrefs();
	}

	@Test
	public void bestTimeIsDroppedWhenTheMapVersionChanges() {
		Configuration.setBestTime(FIRST, 4321);
		// as if the time had been set on an older version of the map
		Configuration.prefs.putInt(FIRST+"/version", 0);
		// A best time stored under a different map version reads as 0, and the current version, 1,
		// is stored in its place.
		assertEquals(0, Configuration.getBestTime(FIRST));
		assertEquals(1, Configuration.prefs.getInt(FIRST+"/version", -1));
	}

	@Test
	public void unavailableBallFallsBackToTheStandardBall() {
		// Ball 5 was never made available, so ball 3 is used and that choice is saved.
		Configuration.setBallInUse(5);
		assertEquals(3, Configuration.getBallInUse());
		assertEquals(3, Configuration.prefs.getInt("ball", -1));
	}
}
