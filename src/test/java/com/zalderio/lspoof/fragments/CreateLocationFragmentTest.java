/*
 * Tests the add-location form, which Home's set-location button opens, in both its address and
 * coordinates modes. setUp places the device at 35.68, 139.69 and opens the form. Each test types
 * into fields, presses save and settles the looper. It then checks the rows saved through
 * DatabaseHelper, field errors, toasts and any started service. Empty fields are refused one at a
 * time in form order, and refused input must leave no row and start no service.
 */
package com.zalderio.lspoof.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.zalderio.lspoof.AppRun;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.activities.Home;
import com.zalderio.lspoof.services.LocationService;
import com.zalderio.lspoof.storage.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreateLocationFragmentTest {

	private Home home;
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.setDevice(true, true, true, 35.68, 139.69);
		app = RuntimeEnvironment.getApplication();
		home = Robolectric.buildActivity(Home.class).setup().get();
		AppRun.settle();
		home.findViewById(R.id.home_set_loc_layout).performClick();
		AppRun.settle();
	}

	/**
	 * Focus is set both on the view and in the activity's shadow before setText, so any code that
	 * reads the current focus finds this field.
	 */
	private EditText type(int id, String text) {
		EditText field = (EditText) home.findViewById(id);
		field.requestFocus();
		shadowOf(home).setCurrentFocus(field);
		field.setText(text);
		return field;
	}

	/**
	 * Settling after the click lets the lookups that save starts finish before the assertions run.
	 */
	private void save(int id) {
		home.findViewById(id).performClick();
		AppRun.settle();
	}

	private String string(int id) {
		return home.getString(id);
	}

	/**
	 * Scans every saved row for the reference typed in the first field; null means no such row was
	 * saved.
	 */
	private Map<String, String> row(String reference) {
		for (HashMap<String, String> row : new DatabaseHelper(app).getLocations()) {
			if (reference.equals(row.get("location_reference"))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * A successful save should end in the same state in both modes. LocationService is started and
	 * exactly one notification is shown. The address_success toast appears, the form is removed
	 * and the refresh header is shown.
	 */
	private void assertSpoofingStarted() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(string(R.string.address_success), ShadowToast.getTextOfLatestToast());
		assertTrue(!Home.createLocationFragment.isAdded());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_header_refresh_layout).getVisibility());
	}

	@Test
	public void addressIsGeocodedSavedCheckedAndSpoofed() {
		type(R.id.addloc_address_reference, "Office");
		type(R.id.addloc_address_name, "Paris");
		type(R.id.addloc_address_duration, "5");
		save(R.id.addloc_address_save);

		Map<String, String> row = row("Office");
		// The geocoded coordinates are compared within 0.01, so only the place is pinned, not the
		// exact digits. The duration typed as 5 is stored zero-padded as "05".
		assertEquals(48.87, Double.parseDouble(row.get("location_lat")), 0.01);
		assertEquals(2.33, Double.parseDouble(row.get("location_long")), 0.01);
		assertEquals("Paris", row.get("location_name"));
		assertEquals("Europe/Paris", row.get("location_timezone"));
		assertEquals("05", row.get("location_duration"));
		// "1" is the same value spoofing() in HomeTest uses for the place being spoofed.
		assertEquals("1", row.get("location_is_checked"));
		assertSpoofingStarted();
	}

	@Test
	public void savedNameAndUnknownAddressAreRefused() {
		// A row with the same reference already exists, so the save must be refused and the old
		// address, Lyon, kept.
		new DatabaseHelper(app).insertLocationAddress(1, 1, "Office", "Lyon", "5", "Europe/Paris", "0");
		type(R.id.addloc_address_reference, "Office");
		type(R.id.addloc_address_name, "Paris");
		type(R.id.addloc_address_duration, "5");
		save(R.id.addloc_address_save);
		assertEquals(string(R.string.loc_add_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals("Lyon", row("Office").get("location_name"));

		// The form is reused after the first refusal, and the duration still holds 5. A new
		// reference with an address that cannot be geocoded should give valid_address and save no
		// row.
		type(R.id.addloc_address_reference, "Nowhere");
		type(R.id.addloc_address_name, "Qwxzzyq");
		save(R.id.addloc_address_save);
		assertEquals(string(R.string.valid_address), ShadowToast.getTextOfLatestToast());
		assertNull(row("Nowhere"));
	}

	@Test
	public void emptyAddressFieldsAreRefusedOneAtATime() {
		// Each save shows only the first empty field's error. Filling that field clears its error,
		// and the next save flags the next empty field.
		save(R.id.addloc_address_save);
		EditText reference = (EditText) home.findViewById(R.id.addloc_address_reference);
		assertEquals(string(R.string.address_ref_empty), reference.getError().toString());

		type(R.id.addloc_address_reference, "Office");
		save(R.id.addloc_address_save);
		assertNull(reference.getError());
		EditText address = (EditText) home.findViewById(R.id.addloc_address_name);
		assertEquals(string(R.string.address_empty), address.getError().toString());

		type(R.id.addloc_address_name, "Paris");
		save(R.id.addloc_address_save);
		EditText duration = (EditText) home.findViewById(R.id.addloc_address_duration);
		assertEquals(string(R.string.duration_empty), duration.getError().toString());
		// None of the three refused saves may have started the service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void typingAnAddressFillsTheSuggestions() {
		// Three letters are enough to fetch suggestions. After settling, the adapter's items are
		// expected to be maps keyed by "description", the shape PlaceJSONParser produces.
		AutoCompleteTextView address = (AutoCompleteTextView) type(R.id.addloc_address_name, "Par");
		AppRun.settle();
		ListAdapter suggestions = address.getAdapter();
		boolean paris = false;
		for (int i = 0; i < suggestions.getCount(); i++) {
			paris |= "Paris, Île-de-France, France".equals(
					((Map<?, ?>) suggestions.getItem(i)).get("description"));
		}
		assertTrue(paris);
	}

	@Test
	public void coordinatesAreReverseGeocodedSavedAndSpoofed() {
		// Pressing the lat-long button swaps the inner layouts: the coordinates layout is shown
		// and the address layout hidden.
		home.findViewById(R.id.addloc_latlong_btn).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.addloc_inner_latlong_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.addloc_inner_address_layout).getVisibility());
		type(R.id.addloc_latlong_reference, "Station");
		type(R.id.addloc_latlong_lat, "35.68");
		type(R.id.addloc_latlong_long, "139.69");
		type(R.id.addloc_latlong_duration, "3");
		save(R.id.addloc_latlong_save);

		Map<String, String> row = row("Station");
		// Reverse geocoding fills in the name and the lookup supplies the time zone. The latitude
		// is stored exactly as typed, "35.68".
		assertEquals("Tokyo, Tokyo, Japan", row.get("location_name"));
		assertEquals("Asia/Tokyo", row.get("location_timezone"));
		assertEquals("35.68", row.get("location_lat"));
		assertEquals("1", row.get("location_is_checked"));
		assertSpoofingStarted();
	}

	@Test
	public void coordinatesFormRefusesEmptyFieldsAndPointsWithoutAddress() {
		// Here the title, not the button, switches the form to coordinates mode.
		home.findViewById(R.id.addloc_latlong_title).performClick();
		save(R.id.addloc_latlong_save);
		assertEquals(string(R.string.latlong_ref_empty),
				((EditText) home.findViewById(R.id.addloc_latlong_reference)).getError().toString());
		type(R.id.addloc_latlong_reference, "Sea");
		save(R.id.addloc_latlong_save);
		assertEquals(string(R.string.lat_empty),
				((EditText) home.findViewById(R.id.addloc_latlong_lat)).getError().toString());
		type(R.id.addloc_latlong_lat, "0");
		save(R.id.addloc_latlong_save);
		assertEquals(string(R.string.long_empty),
				((EditText) home.findViewById(R.id.addloc_latlong_long)).getError().toString());
		type(R.id.addloc_latlong_long, "-30");
		save(R.id.addloc_latlong_save);
		assertEquals(string(R.string.duration_empty),
				((EditText) home.findViewById(R.id.addloc_latlong_duration)).getError().toString());

		// The point 0, -30 passes every empty check but is still refused with lat_valid. Latitude
		// 95, outside the -90 to 90 range, gets the same toast.
		type(R.id.addloc_latlong_duration, "3");
		save(R.id.addloc_latlong_save);
		assertEquals(string(R.string.lat_valid), ShadowToast.getTextOfLatestToast());
		type(R.id.addloc_latlong_lat, "95");
		save(R.id.addloc_latlong_save);
		assertEquals(string(R.string.lat_valid), ShadowToast.getTextOfLatestToast());
		// Neither refusal may leave a row or start the service.
		assertTrue(new DatabaseHelper(app).getLocations().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
