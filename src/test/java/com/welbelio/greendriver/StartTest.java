/*
 * Covers a first start, before the EULA has been accepted. Until the user accepts it, Main holds
 * back everything bound for the servers even with a fix in hand; accepting saves accepted_eula and
 * lets the connection start, while declining saves false and finishes Main.
 */
package com.welbelio.greendriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.welbelio.greendriver.destinations.DestinationActivity;
import com.welbelio.greendriver.utilities.Preferences;

import org.junit.Test;

/** A new user's first start: the EULA comes first. */
public class StartTest extends AppTest {

	@Test
	public void acceptingTheEulaWithAFixHeldConnects() {
		launch();
		assertEquals("EULA", title(dialog()));
		fix(LAT, LON, 0, 0);
		idle(1000);
		// A second of idling with a fix shows nothing is sent while the EULA dialog is up.
		assertTrue("nothing goes out before the EULA is accepted", stubs.received.isEmpty());

		// The car stays parked: the fix held while the EULA showed is the first one.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Preferences.getBoolean(main, "accepted_eula", false));
		// MESSAGEREQ and GPS both go out only after acceptance. The search button then starts
		// DestinationActivity, which it does only once the route server is reached.
		waitUntil(() -> stubs.received("MESSAGEREQ").size() > 0 && stubs.received("GPS").size() > 0);
		main.findViewById(R.id.search).performClick();
		assertEquals(DestinationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void decliningTheEulaQuits() {
		launch();
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// The default of true makes this pass only if declining actually saved false.
		assertFalse(Preferences.getBoolean(main, "accepted_eula", true));
		assertTrue(main.isFinishing());
		assertTrue("stopping a finishing Main tears it down", quietly(() -> controller.pause().stop()));
	}
}
