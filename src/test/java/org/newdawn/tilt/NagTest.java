/*
 * Drives three closes through Tilt.closeRequested. The third is held back, counted in gamecount
 * and leads to state 32, whose backdrop map comes from row 5 or below and tilts as frames run. A
 * click there then leads to state 67.
 */
package org.newdawn.tilt;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 10: the nag screen shown when an unregistered player closes the game
 */
public class NagTest {
	@Test
	public void thirdCloseNagsOverARegisteredLevelAndOffersRegistration() {
		Game.start();
		Game.resetPrefs();
		Game.enter(2);

		assertFalse(Game.tilt.closeRequested());
		assertFalse(Game.tilt.closeRequested());
		assertTrue("the third close is held back", Game.tilt.closeRequested());
		assertEquals(3, (int) Configuration.getGlobalValue("gamecount", 0));
		Game.settle();
		assertEquals(32, Game.tilt.getCurrentState());

		Object nag = Game.state(32);
		assertTrue(((Map) Game.field(nag, "map")).getLocY() >= 5);
		// rx is read before frames run, so a changed value shows that the backdrop moved.
		Float tilt = (Float) Game.field(nag, "rx");
		Game.run(10);
		assertFalse("the backdrop tilts", tilt.equals(Game.field(nag, "rx")));
		assertFalse("closing from the nag screen is not held back", Tilt.doClose());

		Game.click(290, 490);
		Game.settle();
		assertEquals(67, Game.tilt.getCurrentState());
	}
}
