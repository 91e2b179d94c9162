/*
 * Main screen: a Google map, a footer showing the current place name and a clock, and two buttons
 * that swap in fragments for creating or managing saved locations. onCreate fills static view and
 * helper fields, builds both fragments once, and registers a receiver for two actions. One action
 * loads a saved location row into LSpoofApplication's static fields; the other returns to the
 * tracker's real position. Footer updates here go through setFooterText, whose GeoCoder task
 * resolves a name off the UI thread, writes the footer, then redraws the map through
 * setLocationMap. onResume picks the tracker or the stored location depending on whether
 * LocationService is running.
 */
package com.zalderio.lspoof.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderio.lspoof.AppConstants;
import com.zalderio.lspoof.LSpoofApplication;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.fragments.CreateLocationFragment;
import com.zalderio.lspoof.fragments.ManageLocationsFragment;
import com.zalderio.lspoof.services.LocationService;
import com.zalderio.lspoof.services.LocationTracker;
import com.zalderio.lspoof.storage.DatabaseHelper;
import com.zalderio.lspoof.utils.CommonUtils;
import com.zalderio.lspoof.utils.ExceptionHandler;
import com.zalderio.lspoof.utils.TagMangerUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Views and helpers live in static fields, so each onCreate overwrites them with the newest
 * activity's objects, and code holding them reaches that instance.
 */
@SuppressLint("NewApi")
public class Home extends FragmentActivity implements OnClickListener, AppConstants {

	/**
	 * Map that setLocationMap clears and redraws each time a GeoCoder task finishes.
	 */
	public static GoogleMap googleMap;
	/**
	 * Collects every marker createMarker adds. googleMap.clear() removes them from the map but not
	 * from this list.
	 */
	List<Marker> markers = new ArrayList<Marker>();

	/**
	 * Last marker added. After setLocationMap it is the green marker for the current position.
	 */
	public static Marker marker;
	public static ImageView reset, help ,close;
	public static ProgressBar loading;
	static DatabaseHelper dbHelper;
	public static LocationTracker tracker;
	public static RelativeLayout createLayout, manageLayout,
			headerRefreshLayout, headerLayout, footerLayout,
			aboutUsLayout, resetLayout;
	static FragmentManager fragmentManager;
	static LocationManager locationManager;
	public static InputMethodManager keyBoard;
	public static String locationName;

	private BroadcastReceiver uiUpdateBroadcastReceiver;
	
	public static Geocoder geocoder;

	public static TextView locationTextView;
	static TextView setLocTextView, manageLocTextView,resetText;

	public static CreateLocationFragment createLocationFragment;
	public static ManageLocationsFragment manageLocationFragment;
	LSpoofApplication application;
	FragmentTransaction fragmentTransaction;
	AlarmManager alarm;
	Thread timeZoneThread;
	/**
	 * Written by the HOME_LOCATION_UPDATE receiver from the last cursor row it reads.
	 */
	Double locLat, locaLongitude;
	String locTitle, locName;
	// Last resolved address, reused when a later lookup fails
	String addressString;

	private ExceptionHandler miCrashHandler;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are built anew below around this activity's views, so none is restored
		// from the saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_home);

		// getMap returns the map at once, so googleMap is set before the padding and click
		// listener are applied below.
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		reset = (ImageView) findViewById(R.id.reset);
		loading = (ProgressBar) findViewById(R.id.progressBar1);
		createLayout = (RelativeLayout) findViewById(R.id.home_set_loc_layout);
		setLocTextView = (TextView) findViewById(R.id.home_set_loc_title);
		manageLocTextView = (TextView) findViewById(R.id.home_manage_loc_title);
		locationTextView = (TextView) findViewById(R.id.footer_textView_location);
		resetLayout = (RelativeLayout) findViewById(R.id.reset_layout);
		aboutUsLayout = (RelativeLayout) findViewById(R.id.footer_sec_layout);
		manageLayout = (RelativeLayout) findViewById(R.id.home_manage_loc_layout);
		headerLayout = (RelativeLayout) findViewById(R.id.home_header_without_refresh_layout);
		headerRefreshLayout = (RelativeLayout) findViewById(R.id.home_header_refresh_layout);
		help = (ImageView) findViewById(R.id.help);
        resetText=(TextView)findViewById(R.id.rest_text);
		
		// All six views route to onClick. The reset icon and the rest_text label both end in
		// resetLayout.
		findViewById(R.id.home_set_loc_layout).setOnClickListener(this);
		findViewById(R.id.footer_sec_layout).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.home_manage_loc_layout).setOnClickListener(this);
		findViewById(R.id.reset).setOnClickListener(this);
		findViewById(R.id.rest_text).setOnClickListener(this);
		
		alarm = (AlarmManager) getBaseContext().getSystemService(
				Context.ALARM_SERVICE);

		miCrashHandler = new ExceptionHandler(this);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		dbHelper = new DatabaseHelper(getBaseContext());
		application = (LSpoofApplication) this.getApplication();
		fragmentManager = getFragmentManager();

		// Both fragments get the same header, button and reset views. They are built once per
		// onCreate and reused by every transaction below.
		createLocationFragment = new CreateLocationFragment(getBaseContext(),
				headerLayout, headerRefreshLayout, manageLayout, createLayout,
				help, reset,resetText);

		manageLocationFragment = new ManageLocationsFragment(getBaseContext(),
				headerLayout, headerRefreshLayout, manageLayout, createLayout,
				help, reset,resetText);

		geocoder = new Geocoder(this, Locale.getDefault());
		tracker = new LocationTracker(getBaseContext());
		application.changeTypefaceRegular(setLocTextView, manageLocTextView);
		application.changeTypefaceMedium(locationTextView);
		keyBoard = (InputMethodManager) getBaseContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The map fills the screen height less 250; for example, 1920 from getHeight gives 1670.
		final int heightMap = LSpoofApplication.getHeight() - 250;

		findViewById(R.id.map).getLayoutParams().height = heightMap;

		Thread.setDefaultUncaughtExceptionHandler(miCrashHandler);

		// EnableMockLocation sets the flag to 1, so later onCreate calls skip the mock-location
		// prompt while the flag keeps that value.
		if (LSpoofApplication.enableMockFlag == 0) {
			EnableMockLocation();
		}

		// SDK_INT above 16 means API 17 or later, where TextClock is available. Older devices get
		// the deprecated DigitalClock instead. Both are centred in the footer with the same
		// colour, size and typeface.
		if (Build.VERSION.SDK_INT > 16) {
			footerLayout = (RelativeLayout) findViewById(R.id.footer_third_layout);
			footerLayout.setGravity(Gravity.CENTER);
			TextClock Timer = new TextClock(Home.this);
			Timer.setTextColor(getResources().getColor(R.color.black_color));
			Timer.setTextSize(15);
			footerLayout.addView(Timer, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			application.changeTypefaceMedium(Timer);
		} else {
			footerLayout = (RelativeLayout) findViewById(R.id.footer_third_layout);
			DigitalClock digitClock = new DigitalClock(this);
			digitClock.setTextColor(getResources().getColor(R.color.black_color));
			digitClock.setTextSize(15);
			footerLayout.setGravity(Gravity.CENTER);
			footerLayout.addView(digitClock, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			application.changeTypefaceMedium(digitClock);
		}

		// Handles two broadcasts. HOME_LOCATION_UPDATE shows a stored location with its time zone;
		// HOME_LOCATION_UI_UPDATE returns the screen to the tracker's real position.
		uiUpdateBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.zalderio.lspoof.action.HOME_LOCATION_UPDATE")) {
					int locationId = intent.getIntExtra("extraLocationId", 0);
					// Each row overwrites the same fields, so with several rows the last one wins.
					// With no rows the values already stored in LSpoofApplication are shown again.
					Cursor cursor = dbHelper.getFakeLocations(locationId);

					if (cursor.moveToFirst()) {
						do {
							locLat = Double.valueOf(cursor.getString(cursor
									.getColumnIndex("location_lat")));
							locaLongitude = Double
									.valueOf(cursor.getString(cursor
											.getColumnIndex("location_long")));
							locTitle = cursor.getString(cursor
									.getColumnIndex("location_reference"));
							locName = cursor.getString(cursor
									.getColumnIndex("location_name"));
							LSpoofApplication
									.setLocLat(cursor.getString(cursor
											.getColumnIndex("location_lat")));
							LSpoofApplication
									.setLocLongitude(cursor.getString(cursor
											.getColumnIndex("location_long")));
							LSpoofApplication.setLocName(locName);
							LSpoofApplication.setLocTitle(locTitle);
							LSpoofApplication
									.setTimeZone(cursor.getString(cursor
											.getColumnIndex("location_timezone")));
						} while (cursor.moveToNext());
					}
					cursor.close();

					// Applies the location's stored time zone through AlarmManager before the
					// footer is refreshed.
					alarm.setTimeZone(LSpoofApplication.getTimeZone());

					setFooterText(Double.valueOf(LSpoofApplication.getLocLat()),
							Double.valueOf(LSpoofApplication.getLocLongitude()),LSpoofApplication.getLocTitle(),LSpoofApplication.getLocName());
							
				}
				if(action.equals("com.zalderio.lspoof.action.HOME_LOCATION_UI_UPDATE"))
				{
					// The sentinels make GeoCoder reverse-geocode the coordinates ("noLocation")
					// and show that result in the footer ("noTitle").
					setFooterText(tracker.getLatitude(),tracker.getLongitude(),"noTitle","noLocation");
					resetLayout();
					
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalderio.lspoof.action.HOME_LOCATION_UPDATE");
		filter.addAction("com.zalderio.lspoof.action.HOME_LOCATION_UI_UPDATE");
		registerReceiver(uiUpdateBroadcastReceiver, filter);
		// The 300 bottom padding keeps map controls and the camera centre clear of the footer
		// overlay.
		googleMap.setPadding(0, 0, 0, 300);
		
		// A map tap dismisses any open fragment and brings both buttons back. The refresh header
		// shows only while LocationService runs.
		googleMap.setOnMapClickListener(new OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				
				if(LSpoofApplication.isMyServiceRunning(getBaseContext(), LocationService.class)){
					headerRefreshLayout.setVisibility(View.VISIBLE);
				}
				else{
					headerRefreshLayout.setVisibility(View.GONE);
				}
				
				createLayout.setVisibility(View.VISIBLE);
				manageLayout.setVisibility(View.VISIBLE);

				fragmentTransaction = fragmentManager.beginTransaction();
				if (createLocationFragment.isAdded()
						&& createLocationFragment != null) {
					fragmentTransaction.remove(createLocationFragment);
				}
				if (manageLocationFragment.isAdded()
						&& manageLocationFragment != null) {
					fragmentTransaction.remove(manageLocationFragment);
				}
				fragmentTransaction.commit();
				
				
			}
		});

	}

	@Override
	protected void onStart() {

		// Reports screen open and close events under the same "MapView" name.
		TagMangerUtils.pushOpenScreenEvent(this, "MapView");

		super.onStart();
	}

	@Override
	protected void onStop() {
		TagMangerUtils.pushCloseScreenEvent(this, "MapView");
		super.onStop();
	}

	/**
	 * Adds a default marker for each row getMapLocations returns for this name. Double.valueOf
	 * throws if a stored coordinate is null or not numeric.
	 */
	public void createMarker(String locName) {
		ArrayList<HashMap<String, String>> locationList = dbHelper
				.getMapLocations(locName);
		for (int i = 0; i < locationList.size(); i++) {
			Double Latitude = Double.valueOf(locationList.get(i).get(
					"location_lat"));
			Double Longitude = Double.valueOf(locationList.get(i).get(
					"location_long"));
			String locationName = locationList.get(i).get(
					"location_name");

			marker = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(Latitude, Longitude))
					.title(locationName));

			markers.add(marker);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		

		// The footer refresh, which depends on the geocoder, is skipped offline; a toast is shown
		// instead.
		if (CommonUtils.isNetConnected(getBaseContext())) {
			getHomePage();
		} else {
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getResources().getString(
							R.string.internet_connection), 2000).show();
		}

	}

	private void getHomePage() {
		
			// With no LocationService running, the footer shows the tracker's real position.
			// Otherwise the stored location and its time zone are reapplied, the user is asked
			// whether to keep it, and any open fragment is closed.
			if(!LSpoofApplication.isMyServiceRunning(getBaseContext(), LocationService.class))
			{
			setFooterText(tracker.getLatitude(),tracker.getLongitude(),"noTitle","noLocation");
		
			}
			else
			{
				alarm.setTimeZone(LSpoofApplication.getTimeZone());
				setFooterText(Double.valueOf(LSpoofApplication.getLocLat()),Double.valueOf(LSpoofApplication.getLocLongitude()),LSpoofApplication.getLocTitle(),LSpoofApplication.getLocName());
				cancelCurrentLocation();
				clearAllFragments();
			}
						
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. Each instance unregisters its own receiver.
		unregisterReceiver(uiUpdateBroadcastReceiver);
	}

	@Override
	public void onBackPressed() {
				

		// Closes whichever fragment is visible, hides its view, and slides its button back in.
		// Only when neither is visible does Back finish the activity.
		fragmentTransaction = fragmentManager.beginTransaction();
		if (createLocationFragment.isVisible()) {
			fragmentTransaction.remove(createLocationFragment);
			fragmentTransaction.commit();
			createLocationFragment.getView().setVisibility(View.GONE);
			createLocationFragment.setbackAnimation(createLayout,
					R.anim.sliding_down);
		} else if (manageLocationFragment.isVisible()) {
			fragmentTransaction.remove(manageLocationFragment);
			fragmentTransaction.commit();
			manageLocationFragment.getView().setVisibility(View.GONE);
			createLocationFragment.setbackAnimation(manageLayout,
					R.anim.sliding_down);
		} else {
		finish();
		}
    }

	private void cancelCurrentLocation() {

		 // "Yes" only closes the dialog, leaving the location active. "No" calls resetLayout
		 // first.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Panel);
			builder.setMessage(R.string.dialog_msg)
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									resetLayout();
									dialog.cancel();
								}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.home_set_loc_layout:
			// Creating or managing locations needs mock locations allowed in system settings.
			// Otherwise only a toast is shown.
			if (isAllowMockLocations()) {
				createLocationLayout();
			} else {
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.enable_mock), 2000).show();
			}
			break;
		case R.id.home_manage_loc_layout:
			if (isAllowMockLocations()) {
				manageLocationLayout();
			} else {
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.enable_mock), 2000).show();
			}
			break;
		case R.id.reset:
			resetLayout();
			break;
		case R.id.footer_sec_layout:

			final Intent abtIntent = new Intent(this, AboutUs.class);
			startActivity(abtIntent);
			break;

		case R.id.help:
			final Intent helpIntent = new Intent(this, Instruction.class);
			startActivity(helpIntent);
			break;
		case R.id.rest_text:
			resetLayout();
			break;
		}

	}

	/**
	 * Used when the service is already running: both fragments are removed and all three header
	 * and button views are shown.
	 */
	public void clearAllFragments() {
		createLayout.setVisibility(View.VISIBLE);
		manageLayout.setVisibility(View.VISIBLE);
		headerRefreshLayout.setVisibility(View.VISIBLE);
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(createLocationFragment);
		fragmentTransaction.remove(manageLocationFragment);
		fragmentTransaction.commit();
		
		

	}

	private void manageLocationLayout() {
		// Both GPS and network providers must be on. If either is off, a dialog offers to open the
		// location settings.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			headerLayout.setVisibility(View.VISIBLE);
			manageLayout.setVisibility(View.GONE);
			createLayout.setVisibility(View.VISIBLE);
			// An IllegalStateException from the transaction is swallowed. The visibility changes
			// above stay in place without the fragment being shown.
			try {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(createLocationFragment);
				fragmentTransaction.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				fragmentTransaction.replace(R.id.home_fragment,
						manageLocationFragment);
				fragmentTransaction.commit();
			} catch (IllegalStateException e) {
			}
		} else {
			buildAlertMessageNoGps();
		}

	}

	/**
	 * Returns to the real position: the footer uses the tracker's coordinates and the open
	 * fragment's view is hidden without removing the fragment. All buttons reappear, the refresh
	 * header is hidden, and ClearMockLocations is called on the create fragment.
	 */
	public void resetLayout() {
		setFooterText(tracker.getLatitude(),tracker.getLongitude(),"noTitle","noLocation");
		if (createLocationFragment.isVisible()) {
			createLocationFragment.getView().setVisibility(View.GONE);
		} else if (manageLocationFragment.isVisible()) {
			manageLocationFragment.getView().setVisibility(View.GONE);
		}		
		headerRefreshLayout.setVisibility(View.GONE);
		createLayout.setVisibility(View.VISIBLE);
		manageLayout.setVisibility(View.VISIBLE);
		headerLayout.setVisibility(View.VISIBLE);
		createLocationFragment.ClearMockLocations();
		
		
	}

	/**
	 * Mirrors manageLocationLayout: hides the create button, keeps the manage button, and replaces
	 * home_fragment with the create fragment.
	 */
	private void createLocationLayout() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			headerLayout.setVisibility(View.VISIBLE);
			createLayout.setVisibility(View.GONE);
			manageLayout.setVisibility(View.VISIBLE);
			try {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				fragmentTransaction.replace(R.id.home_fragment,
						createLocationFragment);
				fragmentTransaction.commit();
			} catch (IllegalStateException e) {
			}

		} else {
			buildAlertMessageNoGps();
		}

	}

	/**
	 * "Yes" opens the system location source settings; "No" just dismisses the dialog.
	 */
	private void buildAlertMessageNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Panel);
		builder.setMessage(R.string.gps_disabled_message)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, final int id) {
								final Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@SuppressWarnings("deprecation")
	public void EnableMockLocation() {
		LSpoofApplication.enableMockFlag = 1;
		if (!isAllowMockLocations()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Panel);
			builder.setMessage(R.string.enable_mock)
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, final int id) {
									final Intent callGPSSettingIntent =new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
									startActivity(callGPSSettingIntent);
								}
					})
					.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * True unless the ALLOW_MOCK_LOCATION secure setting reads "0".
	 */
	public boolean isAllowMockLocations() {
		return !(Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)
				.equals("0"));
	}

	/**
	 * Shows the spinner in place of the footer text, then starts a GeoCoder task. The coordinates
	 * go in both as string params for the lookup and as doubles for the map.
	 */
	public void setFooterText(double latitude,double longitude,String locTitle,String locName) {
		loading.setVisibility(View.VISIBLE);
		locationTextView.setVisibility(View.GONE);
		String[] myTaskParams = { String.valueOf(latitude), String.valueOf(longitude) };
		GeoCoder geoCoder = new GeoCoder(loading, latitude, longitude,
				locTitle, locName);
		geoCoder.execute(myTaskParams);
	}

	/**
	 * Inner, non-static task. It reads the activity's shared geocoder and writes its
	 * addressString, so the last resolved name carries over between tasks.
	 */
	class GeoCoder extends AsyncTask<String, Integer, String> {
		ProgressBar Loading;
		double lat, locLong;
		String locationName,locationTitle;

		public GeoCoder(ProgressBar loading, double latitude, double longitude, String locTitle ,String locName) {
			Loading = loading;
			lat = latitude;
			locLong = longitude;
			locationName=locName;
			locationTitle=locTitle;
		}

		@Override
		protected String doInBackground(String... params) {
		
			if (locationName.contains("noLocation")) {
				try {
					// Reverse geocoding can block on the network, which is why it runs in
					// doInBackground; at most one result is requested.
					List<Address> addresses = geocoder.getFromLocation(
							Double.valueOf(params[0]), Double.valueOf(params[1]),
							1);					
					Log.i("add", "" + addresses);
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						String placeName;
							// A locality containing a space falls back to the country name. A
							// one-word locality is used as is. A null locality throws and is
							// caught, leaving addressString unchanged.
							if (address.getLocality().contains(" "))
								placeName = address.getCountryName();
							else {
								placeName = address.getLocality();
							}
						
						addressString = placeName;
					}
					

				} catch (Exception e) {
	
				}
			
				// After a failed or empty lookup this returns the previous successful name, or
				// null if none has succeeded yet.
				return addressString;
			} else {
				
				return locationName;

			}
		}
			

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the spinner and footer text can be changed here.
			Loading.setVisibility(View.GONE);
			locationTextView.setVisibility(View.VISIBLE);
			// With the "noTitle" sentinel the footer shows the looked-up name; otherwise it shows
			// the saved title.
			if (locationTitle.contains("noTitle")) 
				locationTextView.setText(result);
			else 
				locationTextView.setText(locationTitle);
			
			// The resolved name becomes both the database query for saved markers and the title of
			// the green marker.
			setLocationMap(lat, locLong,result);
		}

	}

	@SuppressWarnings("deprecation")
	public void setLocationMap(Double dbLatitude, Double dbLongitude,
			String locName) {

		// Removes every marker and overlay before the redraw, so repeated calls do not stack
		// markers.
		googleMap.clear();

		// Saved markers matching the name are added first, then a green marker for the current
		// coordinates.
		createMarker(locName);
		marker = googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(dbLatitude, dbLongitude)).title(locName)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

		// Centres the camera on the current coordinates at zoom level 12.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(dbLatitude, dbLongitude), 12);
		googleMap.moveCamera(cameraUpdate);
		googleMap.animateCamera(cameraUpdate);
	}

}
