/*
 * Launches Home under Robolectric on a device set up from system properties, then prints what
 * appears: the visible texts, the map markers and camera, and any dialog still showing or the
 * latest toast. Unset properties fall back to mock locations allowed, both providers on and a
 * position of 40.7128, -74.006. Set gps to false, for example, to see the disabled-provider case.
 */
package com.zalderio.lspoof;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.android.gms.maps.model.Marker;
import com.zalderio.lspoof.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in Robolectric (not a test): sets the device up from the system properties
 * mock, gps, network, lat and lng, starts the launcher activity Home and prints what its screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun.setDevice(Boolean.parseBoolean(System.getProperty("mock", "true")),
				Boolean.parseBoolean(System.getProperty("gps", "true")),
				Boolean.parseBoolean(System.getProperty("network", "true")),
				Double.parseDouble(System.getProperty("lat", "40.7128")),
				Double.parseDouble(System.getProperty("lng", "-74.006")));
		// setup() takes the activity through create, start and resume. settle then drains the main
		// looper, so work posted during start-up has finished before anything is read.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		AppRun.settle();
		System.out.println("== Home screen ==");
		for (String text : AppRun.visibleTexts(home)) {
			System.out.println("  " + text);
		}
		for (Marker marker : Home.googleMap.getMarkers()) {
			System.out.println("  map marker: " + marker.getTitle() + " at " + marker.getPosition());
		}
		System.out.println("  map camera: " + Home.googleMap.getCameraTarget() + " zoom "
				+ Home.googleMap.getCameraZoom());
		// getLatestDialog can return a dialog that was already dismissed, so a dialog is printed
		// only while it is still showing.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
