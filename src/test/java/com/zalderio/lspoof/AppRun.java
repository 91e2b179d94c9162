package com.zalderio.lspoof;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalderio.lspoof.services.LocationService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.geocoder.MapsApi;

/**
 * The host's part of a run: the device's state, the maps-api replacement and the main looper.
 */
public final class AppRun {

	/** Sets the device up: mock locations allowed or not, the providers, a current position. */
	public static void setDevice(boolean mockAllowed, boolean gps, boolean network, double lat,
			double lng) throws Exception {
		MapsApi.ensureRunning();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION,
				mockAllowed ? "1" : "0");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		// background tasks run in line, so a run settles when the main looper is idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LSpoofApplication.enableMockFlag = 0;
	}

	/** Lists LocationService among the running services, or lists none. */
	public static void serviceRunning(boolean running) {
		Application app = RuntimeEnvironment.getApplication();
		List<RunningServiceInfo> services = new ArrayList<RunningServiceInfo>();
		if (running) {
			RunningServiceInfo info = new RunningServiceInfo();
			info.service = new ComponentName(app, LocationService.class);
			services.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(services);
	}

	/** Takes every network down. */
	public static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true,
					NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Runs what is due on the main looper. */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of the views that show on the activity's screen, in tree order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
