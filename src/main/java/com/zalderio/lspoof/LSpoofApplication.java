package com.zalderio.lspoof;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.TimeZone;

/**
 * Application class: the typefaces, the Google web services addresses and the place being
 * spoofed, shared by every screen.
 */
public class LSpoofApplication extends Application {

	/** 0 until Home has shown the mock-location prompt once. */
	public static int enableMockFlag = 0;

	/**
	 * Base address of the Google Maps web services; the system property lspoof.mapsApi points it
	 * elsewhere.
	 */
	public static String mapsApiPath = System.getProperty("lspoof.mapsApi",
			"https://maps.googleapis.com");

	/** Key for the Google Places and Time Zone APIs. */
	public static String googleServerApiKey = "";

	/** Time Zone API prefix; callers append "location=LAT,LNG&timestamp=T". */
	public static String timeZonePath = mapsApiPath + "/maps/api/timezone/json?key="
			+ googleServerApiKey + "&";

	/** The device's own time zone id, as it was when the app started. */
	private static String defaultTimeZone;

	/** The place being spoofed, as Home's receiver stores it. */
	private static String locLat, locLongitude, locName, locTitle, timeZone;

	private Typeface regular, medium, light;

	@Override
	public void onCreate() {
		super.onCreate();
		defaultTimeZone = TimeZone.getDefault().getID();
		regular = Typeface.create("sans-serif", Typeface.NORMAL);
		medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		light = Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	public void changeTypefaceRegular(TextView... views) {
		for (TextView view : views) {
			view.setTypeface(regular);
		}
	}

	public void changeTypefaceMedium(TextView... views) {
		for (TextView view : views) {
			view.setTypeface(medium);
		}
	}

	public void changeTypefaceLight(TextView... views) {
		for (TextView view : views) {
			view.setTypeface(light);
		}
	}

	public void changeTypefaceLightEditText(EditText... views) {
		changeTypefaceLight(views);
	}

	public void changeTypefaceRegularButton(Button... views) {
		changeTypefaceRegular(views);
	}

	/** The screen height in pixels. */
	public static int getHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** Whether the given service is among the running services. */
	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static String getDefaultTimeZone() {
		return defaultTimeZone;
	}

	public static String getLocLat() {
		return locLat;
	}

	public static void setLocLat(String lat) {
		locLat = lat;
	}

	public static String getLocLongitude() {
		return locLongitude;
	}

	public static void setLocLongitude(String longitude) {
		locLongitude = longitude;
	}

	public static String getLocName() {
		return locName;
	}

	public static void setLocName(String name) {
		locName = name;
	}

	public static String getLocTitle() {
		return locTitle;
	}

	public static void setLocTitle(String title) {
		locTitle = title;
	}

	public static String getTimeZone() {
		return timeZone;
	}

	public static void setTimeZone(String zone) {
		timeZone = zone;
	}
}
