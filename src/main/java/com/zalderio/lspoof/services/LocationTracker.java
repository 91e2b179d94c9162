package com.zalderio.lspoof.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's current position: the newest last-known fix of the location providers.
 */
public class LocationTracker {

	private Location location;

	public LocationTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getAllProviders()) {
			Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null && (location == null || fix.getTime() > location.getTime())) {
				location = fix;
			}
		}
	}

	/** @return the latitude, 0 when there is no fix */
	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	/** @return the longitude, 0 when there is no fix */
	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}
