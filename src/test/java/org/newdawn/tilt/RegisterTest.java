package org.newdawn.tilt;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Job 8: registration, refused by the registration server's stand-in
 */
public class RegisterTest {
	@Test
	public void typedKeyIsPostedAndRefused() {
		Game.startWebStandIn();
		Game.resetPrefs();
		final RegisterState register = (RegisterState) Game.state(67);
		Game.enter(67);

		// letters are not taken, and each full field hands on to the next
		Game.type(KeyEvent.VK_A);
		int[] digits = {KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8};
		// Sixteen digits cycling 1 to 8 fill the four fields of four: 1234, 5678, 1234, 5678.
		for (int i=0;i<16;i++) {
			Game.type(digits[i % 8]);
		}
		assertEquals("1234", ((RegisterState.RegTextField) Game.field(register, "field1")).getText());
		assertEquals("5678", ((RegisterState.RegTextField) Game.field(register, "field4")).getText());

		Game.type(KeyEvent.VK_ENTER);
		// The key is the four fields joined with dashes.
		assertEquals("1234-5678-1234-5678", Game.field(register, "key"));
		Game.runUntil(new Callable() {
			public Object call() {
				return Game.field(register, "failed");
			}
		});
		// the refusal came from the server as its first line, not from a failure to reach it
		assertEquals("failed", Game.field(register, "line1"));
		assertEquals("Failed to Register", Game.field(register, "message"));
		// A refused key saves nothing under r3.
		assertNull(Configuration.prefs.getString("r3", null));
	}
}
