package com.welbelio.greendriver;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.welbelio.greendriver.utilities.Preferences;

import org.junit.Test;

/** A new user's first start: the EULA comes first. */
public class StartTest extends AppTest {

	@Test
	public void acceptingTheEulaStoresItAndStartsGpsUpdates() {
		launch();
		assertEquals("EULA", title(dialog()));
		fix(LAT, LON, 0, 0);
		idle(1000);
		assertTrue("nothing goes out before the EULA is accepted", stubs.received.isEmpty());

		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Preferences.getBoolean(main, "accepted_eula", false));
		fix(LAT + 0.001, LON, 0, 0);
		waitUntil(() -> stubs.received("GPS").size() > 0);
	}

	@Test
	public void decliningTheEulaQuits() {
		launch();
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Preferences.getBoolean(main, "accepted_eula", true));
		assertTrue(main.isFinishing());
		assertTrue("stopping a finishing Main tears it down", quietly(() -> controller.pause().stop()));
	}
}
