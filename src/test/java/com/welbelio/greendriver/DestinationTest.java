/*
 * Opens the destination screen from Main's search button and checks what it does with typed text,
 * contacts and saved history, and what result it hands back. open() builds DestinationActivity
 * from the very intent Main fired. close() tears it down and passes its result code and intent to
 * Main, which then sends the route request. Geocode lookups go to the stub servers, whose records
 * show what was asked. deviceContacts installs an address book for the tests that need contacts,
 * and the last test checks Geocode's string form and resuming a saved destination.
 */
package com.welbelio.greendriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelio.greendriver.destinations.DestinationActivity;
import com.welbelio.greendriver.destinations.Geocode;
import com.welbelio.greendriver.routing.croute.Coord;
import com.welbelio.greendriver.utilities.Preferences;
import com.welbelio.greendriver.views.DestinationListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/** The destination screen, opened from Main, against the geocode server stand-in. */
public class DestinationTest extends AppTest {
	/**
	 * The intent Main fired, against which close() delivers the screen's result.
	 */
	private Intent request;
	/**
	 * Controller of the open screen, kept so close() can drive its lifecycle and read its result.
	 */
	private ActivityController<DestinationActivity> dest;

	/** The device's address book: two contacts with addresses, and the user's own number. */
	private static void deviceContacts() {
		// Replaces the contacts provider. Queries on the postal address URI get two contact rows,
		// and any other URI gets one phone number row.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
				if (uri.equals(StructuredPostal.CONTENT_URI)) {
					MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
							ContactsContract.Contacts.DISPLAY_NAME, StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.STREET,
							StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY });
					c.addRow(new Object[] { 1, "k1", "Centennial Office", "2700 Centennial Blvd\nEugene OR", "2700 Centennial Blvd", "Eugene", "OR", "97401", "USA" });
					// This contact has no formatted address, only the separate street, city,
					// region, postcode and country columns.
					c.addRow(new Object[] { 2, "k2", "Mark Jones", null, "248 Cheshire Ave", "Eugene", "OR", "97401", "USA" });
					return c;
				}
				MatrixCursor me = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				me.addRow(new Object[] { "5415551234" });
				return me;
			}
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String s, String[] a) { return 0; }
			@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	private DestinationActivity open() {
		main.findViewById(R.id.search).performClick();
		// Clicking search must start an activity, and that intent with its extras is what the
		// screen is built from.
		request = shadowOf(main).getNextStartedActivity();
		dest = Robolectric.buildActivity(DestinationActivity.class, request).setup();
		return dest.get();
	}

	/** The screen closes; its result goes back to Main, which comes to the front. */
	private void close() {
		// The result is delivered only after the screen is destroyed, then Main is brought back to
		// the front.
		dest.pause().stop().destroy();
		shadowOf(main).receiveResult(request, shadowOf(dest.get()).getResultCode(), shadowOf(dest.get()).getResultIntent());
		backToMain();
	}

	private static void waitForDialog(AlertDialog before) {
		// dialog() gives the latest dialog, so the wait compares identity with the one shown
		// before. Otherwise a dialog left from an earlier step would pass at once.
		waitUntil(() -> dialog() != before && dialog().isShowing());
	}

	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	private static List<Geocode> shown(DestinationActivity d) {
		return ((DestinationListView) d.findViewById(R.id.destList)).getShownGeocodes();
	}

	private static View row(DestinationActivity d, int i) {
		ListView list = (ListView) d.findViewById(R.id.destList);
		// Builds a fresh row view from the adapter, so clicks on it go through the listeners the
		// adapter sets.
		return list.getAdapter().getView(i, null, list);
	}

	private Geocode pickedPlace() {
		return (Geocode) shadowOf(dest.get()).getResultIntent().getSerializableExtra("geocode");
	}

	@Test
	public void oneResultIsRoutedToAndAnEmptyFieldIsNotSearched() throws Exception {
		launchConnected();
		DestinationActivity d = open();
		// An empty entry sends no geocode request and leaves the screen open.
		type(d, "");
		idle(500);
		assertTrue(stubs.received("GEOCODEREQ").isEmpty());
		assertFalse(d.isFinishing());

		// A single geocode result needs no choice: the screen finishes by itself with RESULT_OK
		// and that place.
		type(d, "Hult");
		waitUntil(() -> d.isFinishing());
		JSONObject req = stubs.received("GEOCODEREQ").get(0).getJSONObject("body");
		assertEquals("Hult", req.getString("destination"));
		assertEquals(LAT, req.getDouble("lat"), 1e-9);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("Hult Center", pickedPlace().getDescriptionTitle());
		close();
		// Main routes to the picked place once the result reaches it.
		waitUntil(() -> stubs.received("ROUTEREQ").size() == 1);
		assertEquals("Hult Center 1 Eugene Center, Eugene OR", stubs.received("ROUTEREQ").get(0).getJSONObject("body").getString("end_desc"));
		// The geocode server's reply also sets the device id.
		assertEquals("stub-geocode-device", Config.DEVICE_ID);
	}

	@Test
	public void severalResultsAskWhichOneAndNoneSaysSo() throws Exception {
		launchConnected();
		DestinationActivity d = open();
		AlertDialog before = dialog();
		// The stub finds nothing for this text, and several places for coffee.
		type(d, "nowhere at all");
		waitForDialog(before);
		assertEquals("No results were found for that address.", message(dialog()));

		before = dialog();
		type(d, "coffee");
		waitForDialog(before);
		assertEquals("Did You Mean", title(dialog()));
		// Item 1 is the second suggestion. The picked place keeps the typed text as its request
		// description.
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(d.isFinishing());
		assertEquals("Coffee House 2510 Willamette St, Eugene OR", pickedPlace().getFullDescription());
		assertEquals("coffee", pickedPlace().getRequestDescription());
	}

	@Test
	public void missingLocationOrGeocodeServerShowErrors() {
		launchConnected();
		// A screen built from a bare intent, not from Main, has no device location, so the lookup
		// fails at once with an error dialog.
		DestinationActivity noFix = Robolectric.buildActivity(DestinationActivity.class,
				new Intent(main, DestinationActivity.class)).setup().get();
		type(noFix, "Hult");
		assertEquals("An error occured while looking up the destination. Device location not found.", message(dialog()));

		// With the servers down, the lookup ends in a message that mentions being offline.
		stubs.stop();
		DestinationActivity d = open();
		AlertDialog before = dialog();
		type(d, "Hult");
		waitForDialog(before);
		assertTrue(message(dialog()).contains("offline"));
	}

	@Test
	public void cruiseKeywordSwitchesMainToCruising() {
		launchConnected();
		routeTo(44.0488, -123.0927, "Hult Center");
		DestinationActivity d = open();
		// Surrounding spaces and the capital letter still match the keyword. The current
		// destination is cleared, the screen is cancelled, and a cruise request is sent.
		type(d, "  Cruise ");
		assertTrue(State.cruisingMode());
		assertNull(main.getDestination());
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		waitUntil(() -> stubs.received("CRUISEREQ").size() == 1);
	}

	@Test
	public void historyKeepsPickedPlacesFavouritesFirstAndCanBeCleared() {
		launchConnected();
		// Each pick is saved to history, and reopening lists the most recent one first.
		for (String place : new String[] { "Hult", "Autzen" }) {
			DestinationActivity d = open();
			type(d, place);
			waitUntil(() -> d.isFinishing());
			close();
		}
		DestinationActivity d = open();
		assertEquals("Autzen Stadium", shown(d).get(0).getDescriptionTitle());
		assertEquals("Hult Center", shown(d).get(1).getDescriptionTitle());
		// Starring a row makes it a favourite, which moves it above the rest.
		row(d, 1).findViewById(R.id.star).performClick();
		assertEquals("Hult Center", shown(d).get(0).getDescriptionTitle());
		close();

		d = open();
		assertEquals("favourites stay first", "Hult Center", shown(d).get(0).getDescriptionTitle());
		// Unstarring the only favourite leaves none. Delete buttons stay hidden until edit mode is
		// turned on.
		row(d, 0).findViewById(R.id.star).performClick();
		assertEquals(0, ((DestinationListView) d.findViewById(R.id.destList)).getNumOfFavorites());
		assertEquals(View.GONE, row(d, 0).findViewById(R.id.delete).getVisibility());
		d.findViewById(R.id.editDestinations).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.clearDestinations).getVisibility());
		// Deleting one of the two rows leaves one.
		row(d, 1).findViewById(R.id.delete).performClick();
		assertEquals(1, shown(d).size());
		d.findViewById(R.id.clearDestinations).performClick();
		assertEquals("Clear Destination History", title(dialog()));
		// Here the negative button is the one that empties the history.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shown(d).isEmpty());
	}

	@Test
	public void typingFiltersHistoryAndContactsByNameListingEachAddressOnce() {
		deviceContacts();
		// A saved place at the address of the contact Centennial Office.
		Geocode saved = new Geocode(new Coord(44.0583, -123.0685), "Autzen", "",
				"2700 Centennial Blvd, Eugene OR, 97401, USA", null);
		// The history count and one geocode string are written into the screen's own preferences
		// before launch, so they are shown as history.
		app().getSharedPreferences("destinations.DestinationActivity", Context.MODE_PRIVATE).edit()
				.putInt("number_of_geocodes", 1).putString("geo1000000", saved.toString()).commit();
		launchConnected();
		DestinationActivity d = open();
		((EditText) d.findViewById(R.id.destEntry)).setText("mark");
		// Typing filters by name, and this text matches only the second contact.
		assertEquals(1, shown(d).size());
		assertTrue(shown(d).get(0).isContact());
		assertEquals("Mark Jones", ((TextView) row(d, 0).findViewById(R.id.toptext)).getText().toString());
		((EditText) d.findViewById(R.id.destEntry)).setText("centennial");
		// The text matches the first contact by name and the saved place by address. They share an
		// address, so only one entry is listed, and it is the saved place.
		assertEquals(1, shown(d).size());
		assertEquals(saved, shown(d).get(0));
		((EditText) d.findViewById(R.id.destEntry)).setText("");
		// An empty filter lists the history alone, without the contacts.
		assertEquals(1, shown(d).size());
	}

	@Test
	public void contactsAreListedAndPickingOneGeocodesItsAddress() throws Exception {
		deviceContacts();
		launchConnected();
		DestinationActivity d = open();
		// The contact button lists both contacts with postal rows. Item 1 has no formatted
		// address, and its street and zip go to the server as separate fields.
		d.findViewById(R.id.contact).performClick();
		assertEquals("Select a Contact", title(dialog()));
		assertEquals(2, shadowOf(dialog()).getAdapter().getCount());
		shadowOf(dialog()).clickOnItem(1);
		waitUntil(() -> d.isFinishing());
		JSONObject req = stubs.received("GEOCODEREQ").get(0).getJSONObject("body");
		assertTrue(req.getBoolean("is_contact"));
		assertEquals("248 Cheshire Ave", req.getString("street"));
		assertEquals("97401", req.getString("zip"));
		// The stub answers a contact lookup with a place of its own.
		assertEquals("Skinner Butte Park", pickedPlace().getDescriptionTitle());
	}

	@Test
	public void noContactsSaysSo() {
		launchConnected();
		// Without deviceContacts the address book holds nothing to list.
		open().findViewById(R.id.contact).performClick();
		assertEquals("No Contacts Found", title(dialog()));
	}

	@Test
	public void eulaDeclineQuitsThroughMainAndCancelReturnsNothing() {
		launchConnected();
		DestinationActivity d = open();
		// Cancel returns RESULT_CANCELED with a result intent that holds no geocode, and Main
		// keeps running.
		d.findViewById(R.id.cancelbutton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		assertNull(shadowOf(d).getResultIntent().getSerializableExtra("geocode"));
		close();
		assertFalse(main.isFinishing());

		d = open();
		d.findViewById(R.id.eulabutton).performClick();
		assertEquals("EULA", title(dialog()));
		// Declining the EULA finishes the screen. The result is delivered by hand without bringing
		// Main forward, and Main then stores the refusal and quits.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(d.isFinishing());
		dest.pause().stop().destroy();
		shadowOf(main).receiveResult(request, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// The default is true, so reading false proves a stored false.
		assertFalse(Preferences.getBoolean(main, "accepted_eula", true));
		assertTrue(main.isFinishing());
	}

	@Test
	public void destinationSavedAtExitIsResumedWithinFiveMinutes() throws Exception {
		// Geocode's string form must round-trip every field, including the request description and
		// segment id. An unparsable string gives a bad geocode.
		Geocode g = new Geocode(new Coord(44.0583, -123.0685), "Autzen Stadium", "2700 Centennial Blvd",
				"Autzen Stadium 2700 Centennial Blvd", "seg-2");
		g.setRequestDescription("autzen");
		Geocode back = new Geocode(g.toString());
		assertEquals(g, back);
		assertEquals("autzen", back.getRequestDescription());
		assertEquals("seg-2", back.getSegmentId());
		assertTrue(new Geocode("garbage").isBadGeocode());

		Preferences.saveString(app(), "last_geocode", g.toString());
		// Six minutes since the last exit is past the five-minute window, so no route is
		// requested.
		Preferences.saveLong(app(), "last_logged_out_time", System.currentTimeMillis() - 6 * 60 * 1000);
		launchConnected();
		idle(1000);
		assertTrue("too old to resume", stubs.received("ROUTEREQ").isEmpty());
		quietly(() -> Main.quitFromChild());

		exited = false;
		Preferences.saveString(app(), "last_geocode", g.toString());
		// Four minutes is inside the window: the saved destination is routed to again, with its
		// request description and segment id.
		Preferences.saveLong(app(), "last_logged_out_time", System.currentTimeMillis() - 4 * 60 * 1000);
		launchConnected();
		waitUntil(() -> stubs.received("ROUTEREQ").size() == 1);
		JSONObject req = stubs.received("ROUTEREQ").get(0).getJSONObject("body");
		assertEquals(44.0583, req.getJSONArray("end").getDouble(0), 1e-9);
		assertEquals("autzen", req.getString("request_desc"));
		assertEquals("seg-2", req.getString("segmentid"));
	}
}
