/*
 * Robolectric tests for LocationService, which plays the rows inserted with "1" as their last
 * argument, one after another. Each test starts the service with startService and counts the
 * broadcasts with the UPDATE action. waitMinutes moves the main looper's clock forward so that the
 * timed switch to the next place runs. Each place stays for its own minutes, and after the last
 * one the service stops itself. Home, when it has been built, follows each broadcast in its
 * footer, the default time zone and the map camera.
 */
package com.zalderio.lspoof.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalderio.lspoof.AppRun;
import com.zalderio.lspoof.LSpoofApplication;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.activities.Home;
import com.zalderio.lspoof.storage.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	/**
	 * Only broadcasts with this action are counted; any other broadcast intent is ignored.
	 */
	private static final String UPDATE = "com.zalderio.lspoof.action.HOME_LOCATION_UPDATE";

	private Application app;
	private DatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		AppRun.setDevice(true, true, true, 35.68, 139.69);
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app);
	}

	private ServiceController<LocationService> startService() {
		// Creates the service and delivers one start with flags 0 and start id 1. It then calls
		// AppRun.serviceRunning(true) and settles.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class)
				.create().startCommand(0, 1);
		AppRun.serviceRunning(true);
		AppRun.settle();
		return service;
	}

	private void waitMinutes(int minutes) {
		// Advances the paused main looper by the given minutes, running every task that falls due
		// within them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		AppRun.settle();
	}

	private int broadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			count += UPDATE.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void playsCheckedPlacesInOrderThenStopsAndHomeFollows() {
		db.insertLocationAddress(48.8667, 2.3333, "Office", "Paris", "1", "Europe/Paris", "1");
		// New York's last argument is "0", so it is skipped: only Paris (1 minute) and then London
		// (2 minutes) are played.
		db.insertLocationAddress(40.7, -74.0, "Skipped", "New York", "1", "America/New_York", "0");
		db.insertLocationAddress(51.5, -0.12, "Club", "London", "2", "Europe/London", "1");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppRun.settle();
		TextView footer = (TextView) home.findViewById(R.id.footer_textView_location);

		ServiceController<LocationService> service = startService();
		assertEquals(1, broadcasts());
		// The footer shows the reference, Office, while LSpoofApplication holds the name, Paris.
		assertEquals("Office", footer.getText().toString());
		assertEquals("Paris", LSpoofApplication.getLocName());
		assertEquals("Europe/Paris", TimeZone.getDefault().getID());
		assertEquals(48.8667, Home.googleMap.getCameraTarget().latitude, 1e-6);

		waitMinutes(1);
		assertEquals(2, broadcasts());
		assertEquals("Club", footer.getText().toString());
		assertEquals("Europe/London", TimeZone.getDefault().getID());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		// One minute plus two more ends London's two minutes. The service stops itself without a
		// third broadcast.
		waitMinutes(2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(2, broadcasts());
		AppRun.serviceRunning(false);
		service.destroy();
		AppRun.settle();
		// After destroy, Home falls back to the device place that setUp gave (35.68, 139.69),
		// restores the default zone and leaves no row selected.
		assertEquals("Tokyo", footer.getText().toString());
		assertEquals(LSpoofApplication.getDefaultTimeZone(), TimeZone.getDefault().getID());
		assertTrue(db.getSelectedLocations().isEmpty());
	}

	@Test
	public void aSecondStartReplaysTheCheckedPlacesOnce() {
		db.insertLocationAddress(48.8667, 2.3333, "Office", "Paris", "1", "Europe/Paris", "1");
		db.insertLocationAddress(51.5, -0.12, "Club", "London", "2", "Europe/London", "1");
		ServiceController<LocationService> service = startService();
		// A second start while playing replays from the first place, giving one more broadcast. A
		// minute later the count is 3, not 4, so only one sequence is running.
		service.startCommand(0, 2);
		AppRun.settle();
		assertEquals(2, broadcasts());
		waitMinutes(1);
		assertEquals(3, broadcasts());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void noCheckedPlaceFeedsNothingAndStops() {
		// The only row is unchecked, so nothing is broadcast and the service stops itself at once.
		db.insertLocationAddress(48.8667, 2.3333, "Office", "Paris", "1", "Europe/Paris", "0");
		ServiceController<LocationService> service = startService();
		assertEquals(0, broadcasts());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
