/*
 * Exercises the Home screen on a device at 35.68, 139.69, with mock locations allowed and both
 * providers on; setUp resets this before each test. The tests cover the start-up map, footer and
 * mock prompt, and the refusals when network, providers or mock permission are missing. They also
 * cover opening and closing both forms, the Tag Manager events and the crash handler. Finally,
 * they stop a running spoof from three places. The tests read static fields of Home and
 * LSpoofApplication, so setUp's reset of enableMockFlag matters.
 */
package com.zalderio.lspoof.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.tagmanager.TagManager;
import com.zalderio.lspoof.AppRun;
import com.zalderio.lspoof.LSpoofApplication;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.services.LocationService;
import com.zalderio.lspoof.storage.DatabaseHelper;
import com.zalderio.lspoof.utils.CommonUtils;
import com.zalderio.lspoof.utils.ExceptionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		AppRun.setDevice(true, true, true, 35.68, 139.69);
	}

	/**
	 * setup() runs create through resume, and settle drains the main looper, so work posted during
	 * start-up, such as filling the footer, has landed before any assertion.
	 */
	private Home start() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppRun.settle();
		return home;
	}

	private static String text(Home home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsMapFooterButtonsAndSavedPlaces() throws Exception {
		// A saved place is stored before start, with last argument "0" where spoofing() uses "1",
		// so Home should draw it as a marker beside the current position. Mock locations are then
		// turned off so the enable-mock prompt appears.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertLocationAddress(48.8667,
				2.3333, "Office", "Paris", "5", "Europe/Paris", "0");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		Home home = start();

		assertEquals("Tokyo", text(home, R.id.footer_textView_location));
		ViewGroup clock = (ViewGroup) home.findViewById(R.id.footer_third_layout);
		assertTrue(clock.getChildAt(0) instanceof TextClock);
		assertEquals("Set Location", text(home, R.id.home_set_loc_title));
		assertEquals("Manage Locations", text(home, R.id.home_manage_loc_title));
		// Markers are expected in this order: the saved place first, then the current position,
		// titled Paris and Tokyo here.
		List<Marker> markers = Home.googleMap.getMarkers();
		assertEquals(2, markers.size());
		assertEquals("Paris", markers.get(0).getTitle());
		assertEquals("Tokyo", markers.get(1).getTitle());
		assertEquals(35.68, Home.googleMap.getCameraTarget().latitude, 1e-6);

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.enable_mock), shadowOf(prompt).getMessage());
		// The positive button should open the developer settings screen, where Android lets the
		// user allow mock locations.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
				shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void mockPromptShowsOnlyOnceAndNotWhenAllowed() {
		// With mock locations already allowed, no prompt is shown, yet start is still expected to
		// set enableMockFlag to 1.
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, LSpoofApplication.enableMockFlag);
	}

	@Test
	public void noNetworkShowsToastInsteadOfFooter() {
		// The networks go down before start, so the footer keeps its current_location text and a
		// toast reports the missing connection.
		AppRun.noNetwork();
		Home home = start();
		assertEquals(home.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(home.getString(R.string.current_location), text(home, R.id.footer_textView_location));
	}

	@Test
	public void providersOffShowGpsDialogWhoseYesOpensLocationSettings() throws Exception {
		// setDevice is called again with only the network provider off. That alone is expected to
		// bring up the gps-disabled dialog from the manage-locations button.
		AppRun.setDevice(true, true, false, 35.68, 139.69);
		Home home = start();
		home.findViewById(R.id.home_manage_loc_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.gps_disabled_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(home).getNextStartedActivity().getAction());
		// The dialog takes the place of the list: after the settings intent, the manage fragment
		// must not have been added.
		assertFalse(Home.manageLocationFragment.isAdded());
	}

	@Test
	public void mockLocationsOffRefuseTheForms() throws Exception {
		Home home = start();
		// The permission is withdrawn after start, so the check has to run at click time, not only
		// at launch.
		Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		home.findViewById(R.id.home_set_loc_layout).performClick();
		assertEquals(home.getString(R.string.enable_mock), ShadowToast.getTextOfLatestToast());
		assertFalse(Home.createLocationFragment.isAdded());
	}

	/**
	 * Opening a form hides its button (GONE). Tapping the map or pressing back should remove the
	 * fragment and show the button again. A second back with nothing open finishes Home.
	 */
	@Test
	public void mapTapAndBackCloseTheFormAndBringTheButtonsBack() {
		Home home = start();
		home.findViewById(R.id.home_set_loc_layout).performClick();
		AppRun.settle();
		assertTrue(Home.createLocationFragment.isVisible());
		assertEquals(View.GONE, home.findViewById(R.id.home_set_loc_layout).getVisibility());

		home.findViewById(R.id.map).performClick();
		AppRun.settle();
		assertFalse(Home.createLocationFragment.isAdded());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_set_loc_layout).getVisibility());

		home.findViewById(R.id.home_manage_loc_layout).performClick();
		AppRun.settle();
		assertTrue(Home.manageLocationFragment.isVisible());
		home.onBackPressed();
		AppRun.settle();
		assertFalse(Home.manageLocationFragment.isAdded());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_manage_loc_layout).getVisibility());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void helpOpensInstruction() {
		Home home = start();
		home.findViewById(R.id.help).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Instruction.class.getName(), next.getComponent().getClassName());
		// The started intent is replayed into a real Instruction, to confirm that it loads the
		// bundled help page.
		Instruction instruction = Robolectric.buildActivity(Instruction.class, next).setup().get();
		assertEquals("file:///android_asset/instruction.html",
				shadowOf((android.webkit.WebView) instruction.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void homePushesOpenAndCloseScreenEvents() {
		// Unlike start(), this does not settle. The openScreen push is expected by the end of
		// setup, and the closeScreen push by the time stop returns.
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		List<Map<String, Object>> pushed = TagManager.getInstance(controller.get()).getDataLayer()
				.getPushed();
		assertEquals("openScreen", pushed.get(pushed.size() - 1).get("event"));
		assertEquals("MapView", pushed.get(pushed.size() - 1).get("screenName"));
		controller.pause().stop();
		assertEquals("closeScreen", pushed.get(pushed.size() - 1).get("event"));
	}

	@Test
	public void homeInstallsTheCrashHandlerWhichHandsOn() {
		final Throwable[] handedOn = new Throwable[1];
		// A lambda is installed as the default handler first and records whatever it receives.
		// That lets the test see ExceptionHandler pass the crash on to the handler it captured
		// when it was built.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		start();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof ExceptionHandler);
		RuntimeException crash = new RuntimeException("crash");
		handler.uncaughtException(Thread.currentThread(), crash);
		assertNotNull(handedOn[0]);
	}

	/**
	 * Puts the app in the middle of a spoof without using the form. It saves a Paris row with last
	 * argument "1", stores the place in LSpoofApplication and lists LocationService as running.
	 * The reset tests call it after start(); the back-to-home test calls it before.
	 */
	private DatabaseHelper spoofing() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertLocationAddress(48.8667, 2.3333, "Office", "Paris", "5", "Europe/Paris", "1");
		LSpoofApplication.setLocLat("48.8667");
		LSpoofApplication.setLocLongitude("2.3333");
		LSpoofApplication.setLocName("Paris");
		LSpoofApplication.setLocTitle("Office");
		LSpoofApplication.setTimeZone("Europe/Paris");
		AppRun.serviceRunning(true);
		return db;
	}

	@Test
	public void resetStopsSpoofingAndReturnsToTheRealPosition() {
		Home home = start();
		DatabaseHelper db = spoofing();
		// The time zone and a notification are set up here so that the reset can be seen undoing
		// both.
		home.getSystemService(android.app.AlarmManager.class).setTimeZone("Europe/Paris");
		CommonUtils.generatNotification(home);
		home.findViewById(R.id.reset).performClick();
		AppRun.settle();

		// Reset is expected to uncheck every saved place and stop LocationService. It should also
		// restore the zone captured in LSpoofApplication.onCreate, clear all notifications, move
		// the footer and camera back to Tokyo, and hide the refresh header.
		assertTrue(db.getSelectedLocations().isEmpty());
		assertEquals(LocationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(LSpoofApplication.getDefaultTimeZone(), TimeZone.getDefault().getID());
		assertTrue(shadowOf(home.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		assertEquals(home.getString(R.string.fake_stop), ShadowToast.getTextOfLatestToast());
		assertEquals("Tokyo", text(home, R.id.footer_textView_location));
		assertEquals(35.68, Home.googleMap.getCameraTarget().latitude, 1e-6);
		assertEquals(View.GONE, home.findViewById(R.id.home_header_refresh_layout).getVisibility());
	}

	@Test
	public void resetFromTheOpenListClosesItAndStopsSpoofing() {
		Home home = start();
		home.findViewById(R.id.home_manage_loc_layout).performClick();
		AppRun.settle();
		DatabaseHelper db = spoofing();
		// rest_text is the reset control inside the open list. Pressing it should close the list
		// as well as stop the spoof.
		home.findViewById(R.id.rest_text).performClick();
		AppRun.settle();
		assertFalse(Home.manageLocationFragment.isAdded());
		assertTrue(db.getSelectedLocations().isEmpty());
		assertEquals(home.getString(R.string.fake_stop), ShadowToast.getTextOfLatestToast());
		assertEquals(35.68, Home.googleMap.getCameraTarget().latitude, 1e-6);
	}

	@Test
	public void backToHomeWhileSpoofingShowsThePlaceAndNoResets() {
		// Spoofing is in place before start, so Home should come up showing the saved title Office
		// and set the default zone to Europe/Paris, and then show the dialog_msg dialog.
		DatabaseHelper db = spoofing();
		Home home = start();
		assertEquals("Office", text(home, R.id.footer_textView_location));
		assertEquals("Europe/Paris", TimeZone.getDefault().getID());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.dialog_msg), shadowOf(ask).getMessage());
		// The negative button is expected to act as a reset: the place is unchecked, fake_stop is
		// shown and the footer goes back to Tokyo.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.settle();
		assertTrue(db.getSelectedLocations().isEmpty());
		assertEquals(home.getString(R.string.fake_stop), ShadowToast.getTextOfLatestToast());
		assertEquals("Tokyo", text(home, R.id.footer_textView_location));
	}
}
