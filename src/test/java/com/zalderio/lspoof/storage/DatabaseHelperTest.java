/*
 * Tests DatabaseHelper on a new helper over Robolectric's application before each test. The tests
 * cover duplicate references, two-digit minutes, which rows are checked, the selected arrays, the
 * map list that leaves out a name, and deletion.
 */
package com.zalderio.lspoof.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private DatabaseHelper db;

	@Before
	public void setUp() {
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@Test
	public void insertPadsMinutesAndRefusesASavedReference() {
		assertTrue(db.insertLocationAddress(1, 2, "Office", "Paris", "5", "Europe/Paris", "1"));
		// A second insert with the saved reference Office returns false and adds no row. Minutes
		// are stored padded: "5" becomes "05", and a timer update of "7" becomes "07".
		assertFalse(db.insertLocationAddress(3, 4, "Office", "Lyon", "12", "Europe/Paris", "1"));
		List<HashMap<String, String>> rows = db.getLocations();
		assertEquals(1, rows.size());
		assertEquals("05", rows.get(0).get("location_duration"));
		assertEquals("Paris", rows.get(0).get("location_name"));
		db.updateTimerLocation("7", "1");
		assertEquals("07", db.getTimerLocation("1").toString());
	}

	@Test
	public void updateChecksTheListedIdsOnlyAndSelectedArraysShareRowOrder() {
		db.insertLocationAddress(1, 10, "A", "Aa", "1", "Europe/Paris", "1");
		db.insertLocationAddress(2, 20, "B", "Bb", "2", "Europe/Paris", "0");
		db.insertLocationAddress(3, 30, "C", "Cc", "3", "Europe/Paris", "0");
		// Row A was inserted checked, yet only ids 2 and 3 come back, so this update unchecks
		// every row it does not list.
		db.updateLocation(new String[] { "2", "3" }, 1);
		assertArrayEquals(new int[] { 2, 3 }, db.getSelectedLocationsIds());
		assertArrayEquals(new Double[] { 2.0, 3.0 }, db.getSelectedLats());
		assertArrayEquals(new Double[] { 20.0, 30.0 }, db.getSelectedLongitude());
		// Durations come back in milliseconds: 2 minutes × 60000 gives 120000. Every selected
		// array follows the same row order.
		assertArrayEquals(new long[] { 120000, 180000 }, db.getSelectedDuration());
		// One string per selected row: latitude, longitude, padded minutes, id, reference, name
		// and zone.
		assertEquals("2.0,20.0,02,2,B,Bb,Europe/Paris", db.getSelectedLocations().get(0));

		db.clearLocations();
		assertEquals(0, db.getSelectedLocationsIds().length);
	}

	@Test
	public void mapLocationsLeaveOutTheNamedPlaceAndDeleteRemovesTheRow() {
		db.insertLocationAddress(1, 10, "A", "Aa", "1", "Europe/Paris", "0");
		db.insertLocationAddress(2, 20, "B", "Bb", "2", "Europe/Paris", "0");
		// The map list leaves out the row whose name is given, here Aa, and keeps the rest.
		assertEquals("Bb", db.getMapLocations("Aa").get(0).get("location_name"));
		assertEquals(1, db.getMapLocations("Aa").size());
		db.deleteLocation("1");
		assertEquals("B", db.getLocations().get(0).get("location_reference"));
		assertEquals(1, db.getLocations().size());
	}
}
