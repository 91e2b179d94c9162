package com.zalderio.lspoof.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderio.lspoof.LSpoofApplication;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.activities.Home;
import com.zalderio.lspoof.asyn.GecoderAddressTask;
import com.zalderio.lspoof.services.LocationService;
import com.zalderio.lspoof.services.LocationTracker;
import com.zalderio.lspoof.storage.DatabaseHelper;
import com.zalderio.lspoof.utils.CommonUtils;
import com.zalderio.lspoof.utils.PlaceJSONParser;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateLocationFragment extends Fragment implements
		OnClickListener {
	// stores the latitude for the location
	double latitude;
	// stores the longitude for the location
	double longitude;
	// map layout declaration
	RelativeLayout addLayout;
	// initialize View object
	View myFragmentView;
	// hide or show the touch layout buttons
	RelativeLayout addLocLayout;
	// for the latitude and Longitude layout
	RelativeLayout latlonglayout;
	// for address layout
	RelativeLayout addressLayout;
	// include the layout for address and latlong layout
	RelativeLayout includeLayout;
	// manage locations header layout
	RelativeLayout manageLocLayout;
	// initialize the manageFragment class reference
	ManageLocationsFragment manageFragment;
	// addloc_address_title text view initialize
	TextView addressTitletext;
	//  initialize the TextView
	TextView latlongTitletext;
	//  initialize the TextView
	TextView latDurationText;
	//  initialize the TextView
	TextView durationText;
	// loading progress for adding location by address
	ProgressBar refreshAddressProgress;
	// loading progress for adding location by latitude and longitude
	ProgressBar refreshLatProgress;
	//  to store the address from the autocompletetv
	String addressStrng;
	// stores the latitude 
	String latStrng;
	// stores the Longitude 
	String longStrng;
	// stores the name for the address
	String addressRefStrng;
	// initialize the Radiobutton for address
	RadioButton addressRbtn;
	// initialize the Radiobutton for latlong
	RadioButton latlongRbtn;
	// initialize the get address autocompletetv in addloc_address_name
	AutoCompleteTextView addressNameAutoComplete;
	// initialize the get the address reference in addloc_address_reference 
	EditText addressReferenceEditText;
	// initialize the get the latitude in addloc_latlong_lat
	EditText latEditText;
	// initialize the get the longitude in addloc_latlong_long
	EditText longEditText;
	// to store the latlongReference for the name title 
	String latlongRefStrng;
	// initialize the addloc_latlong_reference to get  the latlongReference
	EditText latlongRefernceEditText;
	// initialize the button ids addloc_address_save
	Button addressBtn;
	// initialize the button ids addloc_latlong_save
	Button latlongBtn;
	// initialize the green view for state changes
	View greenView;
	// initialize the gray view for state changes
	View greyView;
	// initialize the object for notification
	NotificationManager notificationManger;
	Context con;
	// initialize the Footer view ids
	RelativeLayout homeLayout;
	String city;
	int validationerror = 0;
	// vaidation for ui input validation
	String errorMsg;
	// define the context 
	Activity contextUpdate; 
	// for location provider
	LocationManager locationManager;
	// initialize the custom fonts
	LSpoofApplication application;
	// for reset the map to default view
	TextView resetText;
	// reset the map facing view
	ImageView resetImage;
	// reset button click layout
	RelativeLayout resetLayout;
	// refresh layout for hide and show
	RelativeLayout refreshLayout;
	// provider latitude and longitude
	String provider;
	// handles the database store
	DatabaseHelper dbHelper;
	// staks to store the strings of locations
	List<String> locations = new ArrayList<String>();
	public static List<String> Locations = new ArrayList<String>();
	// to get the current location
	LocationTracker tracker;
	// update first fragment home page
	Home home;
	// to check the location stored confirmation
	boolean insertSuccess;
	String responseBody;
	String timeZone;
	// reference for the places autocomplete async task
	DownloadTask placesDownloadTask;
	// download type for the places autocomplete task
	final int PLACES = 0;
	@SuppressWarnings("deprecation")
	FragmentManager fragmentManager;
	 // to hide the keyboard
	InputMethodManager keyBoard;
	// interface for the fetching the timezone and address
	GecoderAddressTask.LoadingTaskFinishedListener finishedListener;
	// fragment initiaization
	FragmentTransaction fragmentTransaction;
	// alarm mangaer for mockup purpose
	AlarmManager alarm;
	// help button, disabled while a lookup runs
	ImageView help;
	// geocoder for creating the geocords
	Geocoder geoCoder;
	String addressDurationStrng;
	EditText addressDurationEditText;
	String locId;
	String locationId;
	String duration;
	Marker marker;

	/**
	 * System services, the database helper and the tracker come from the given context. The views
	 * are only looked up in onCreateView.
	 */
	public CreateLocationFragment(Context context,
			RelativeLayout homeLayout, RelativeLayout refreshLayout,
			RelativeLayout manageLocLayout, RelativeLayout addLocLayout,
			ImageView help, ImageView resetImage, TextView resetText) {
		con = context;
		this.homeLayout = homeLayout;
		this.refreshLayout = refreshLayout;
		this.manageLocLayout = manageLocLayout;
		this.resetImage = resetImage;
		this.resetText = resetText;
		this.addLocLayout = addLocLayout;
		alarm = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
		geoCoder = new Geocoder(con, Locale.getDefault());
		locationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
		notificationManger = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
		application = (LSpoofApplication) con.getApplicationContext();
		dbHelper = new DatabaseHelper(con);
		tracker = new LocationTracker(con);
		home = new Home();
		this.help = help;
		fragmentManager = getFragmentManager();
		keyBoard = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.fragment_create_locations,
				container, false);
		// Set only once, so later calls keep using the first activity this fragment was attached
		// to.
		if (contextUpdate == null) {
			contextUpdate = getActivity();
		}
		// look up the views of the layout
		addLayout = (RelativeLayout) myFragmentView.findViewById(R.id.addLayout);
		includeLayout = (RelativeLayout) myFragmentView.findViewById(R.id.include_address_layout);
		addressTitletext = (TextView) myFragmentView.findViewById(R.id.addloc_address_title);
		refreshAddressProgress = (ProgressBar) myFragmentView.findViewById(R.id.addressprogressBar);
		refreshLatProgress = (ProgressBar) myFragmentView.findViewById(R.id.latprogressBar);
		latlongTitletext = (TextView) myFragmentView.findViewById(R.id.addloc_latlong_title);
		addressNameAutoComplete = (AutoCompleteTextView) myFragmentView.findViewById(R.id.addloc_address_name);
		latDurationText = (TextView) myFragmentView.findViewById(R.id.latlong_duration_text);
		addressReferenceEditText = (EditText) myFragmentView.findViewById(R.id.addloc_address_reference);
		latEditText = (EditText) myFragmentView.findViewById(R.id.addloc_latlong_lat);
		longEditText = (EditText) myFragmentView.findViewById(R.id.addloc_latlong_long);
		latlongDurationEditText = (EditText) myFragmentView.findViewById(R.id.addloc_latlong_duration);
		addressDurationEditText = (EditText) myFragmentView.findViewById(R.id.addloc_address_duration);
		latlongRefernceEditText = (EditText) myFragmentView.findViewById(R.id.addloc_latlong_reference);
		addressBtn = (Button) myFragmentView.findViewById(R.id.addloc_address_save);
		latlongBtn = (Button) myFragmentView.findViewById(R.id.addloc_latlong_save);
		addressRbtn = (RadioButton) myFragmentView.findViewById(R.id.addloc_address_btn);
		addressLayout = (RelativeLayout) myFragmentView.findViewById(R.id.addloc_inner_address_layout);
		latlongRbtn = (RadioButton) myFragmentView.findViewById(R.id.addloc_latlong_btn);
		latlonglayout = (RelativeLayout) myFragmentView.findViewById(R.id.addloc_inner_latlong_layout);
		durationText = (TextView) myFragmentView.findViewById(R.id.duration_text);
		greyView = myFragmentView.findViewById(R.id.addloc_latlong_view);
		greenView = myFragmentView.findViewById(R.id.addloc_address_view);
		application.changeTypefaceLight(addressTitletext, latlongTitletext,durationText, latDurationText,addressNameAutoComplete);
		application.changeTypefaceRegularButton(addressBtn,latlongBtn);
		application.changeTypefaceLightEditText(addressReferenceEditText,latEditText, longEditText, latlongRefernceEditText,latlongDurationEditText,addressDurationEditText);
		myFragmentView.findViewById(R.id.addloc_address_layout).setOnClickListener(this);
		myFragmentView.findViewById(R.id.addloc_latlong_layout).setOnClickListener(this);
		myFragmentView.findViewById(R.id.addloc_address_title).setOnClickListener(this);
		myFragmentView.findViewById(R.id.addloc_latlong_title).setOnClickListener(this);
		myFragmentView.findViewById(R.id.addloc_latlong_btn).setOnClickListener(this);
		myFragmentView.findViewById(R.id.addloc_address_btn).setOnClickListener(this);
		myFragmentView.findViewById(R.id.addloc_address_save).setOnClickListener(this);
		myFragmentView.findViewById(R.id.addloc_latlong_save).setOnClickListener(this);
		// make the address reference field focusable
		addressReferenceEditText.setFocusable(true);
		addressRbtn.setButtonDrawable(getResources().getDrawable(R.drawable.radio_btn_green));
		addressNameAutoComplete.setDropDownBackgroundResource(R.drawable.autocomplete_border);
		resetImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetLayout();
			}
		});
		resetText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetLayout();
			}
		});
		finishedListener = new GecoderAddressTask.LoadingTaskFinishedListener() {

			@Override
			public void onTaskFinished(Address result, String addresss) {
				// addLocations dereferences result without a null check, so a lookup that yields
				// no Address ends up here as the valid_address toast.
				try {
					addLocations(result, addresss);
				} catch (NullPointerException e) {
					Toast.makeText(
							con,
							con.getResources().getString(
									R.string.valid_address), 2500).show();
				}
			}

			@Override
			public void onTaskErrorFinished(String message) {
			}
		};
		// Panning rather than resizing keeps the focused field in view above the keyboard without
		// re-laying out the map screen.
		contextUpdate.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		addressNameAutoComplete.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				Log.i("tester", "tester");
				// A new task starts on every keystroke and the previous one is cancelled, so only
				// the response for the current text reaches the adapter.
				if (placesDownloadTask != null)
					placesDownloadTask.cancel(true);
				placesDownloadTask = new DownloadTask(PLACES);
				String url = getAutoCompleteUrl(s.toString());
				// The thread pool lets a request start without waiting behind the earlier
				// keystrokes' requests.
				placesDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return myFragmentView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both forms are emptied, errors included, so the fragment never comes back with stale
		// input.
		ClearAddressForm();
		ClearLatLongForm();
	}

	/**
	 * Errors are cleared along with the text, so an old error icon does not stay on an empty
	 * field.
	 */
	private void ClearAddressForm() {
		addressNameAutoComplete.setError(null);
		addressReferenceEditText.setError(null);
		addressDurationEditText.setError(null);
		addressNameAutoComplete.setText("");
		addressReferenceEditText.setText("");
		addressDurationEditText.setText("");
	}

	/**
	 * Called when the address lookup finishes. It re-enables the header controls and stores the
	 * geocoded point under the typed name and duration.
	 */
	protected void addLocations(Address result, String address) {
		help.setClickable(true);
		manageLocLayout.setClickable(true);
		refreshAddressProgress.setVisibility(View.GONE);
		latitude = result.getLatitude();
		longitude = result.getLongitude();
		// A latitude of exactly 0 is treated as "no result", so a point on the equator is never
		// stored through the address path.
		if (latitude != 0) {
			// not equal to 0 store the location
			if (LSpoofApplication.isMyServiceRunning(con,
					LocationService.class)) {
				// The stored locations are cleared first only while LocationService is running.
				// Both branches then insert the same row with the same arguments.
				dbHelper.clearLocations();
				// store address in database
				insertSuccess = dbHelper.insertLocationAddress(latitude,
						longitude, addressRefStrng, address,
						addressDurationStrng, result.getCountryName(), "1");
			} else {
				// store address in database
				insertSuccess = dbHelper.insertLocationAddress(latitude,
						longitude, addressRefStrng, address,
						addressDurationStrng, result.getCountryName(), "1");
			}
			if (insertSuccess) {
					closeFragment();
			} else {
				Toast.makeText(con,
						con.getResources().getString(R.string.loc_add_invalid),
						2500).show();
			}
		} else {
			Toast.makeText(con,
					con.getResources().getString(R.string.valid_address), 2500)
					.show();
			closeFragment();
			addressNameAutoComplete.setText("");
			addressReferenceEditText.setText("");
			addressDurationEditText.setText("");
		}
	}

	@Override
	public void onClick(View view) {
		// get the clicked view id
		switch (view.getId()) {

		case R.id.addloc_address_save:// handles the click event for save
										// location in address
			addLocationAddress();
			break;
		case R.id.addloc_latlong_save:// handles the click event for save
										// location using latlong
			addLocationLatLong();
			break;
		case R.id.addloc_address_btn:// handles the click event for address
										// layout
			addAddressLayout();
			break;
		case R.id.addloc_address_title:// handles the click event for address
										// layout
			addAddressLayout();
			break;
		case R.id.addloc_latlong_btn:// handles the click event for latlong
										// layout
			addLatlongLayout();
			break;
		case R.id.addloc_latlong_title:// handles the click event for latlong
										// layout
			addLatlongLayout();
			break;
		}
	}

	// handles the event for add location with latlong
	private void addLocationLatLong() {
		// validates the entered values and inserts the values based the position
		// get the values from the edittext views
		latStrng = latEditText.getText().toString();
		longStrng = longEditText.getText().toString();
		latlongRefStrng = latlongRefernceEditText.getText().toString();
		latlongDurationStrng = latlongDurationEditText.getText().toString();
		// set the exising error message as null
		latEditText.setError(null);
		longEditText.setError(null);
		latlongRefernceEditText.setError(null);
		latlongDurationEditText.setError(null);
		validationerror = 0;// assume that there is no error
		// checks the latlong name length
		if (latlongRefStrng.length() == 0) {
			validationerror = 1;
			// error message assign for the latlong name field
			errorMsg = getResources().getString(R.string.latlong_ref_empty);
			// moves the cursor to the latlong reference edittext
			latlongRefernceEditText.requestFocus();
			latlongRefernceEditText.setError(errorMsg);
			// checks the latitude length
		} else if (latStrng.length() == 0) {
			validationerror = 1;
			// moves the cursor to the latitude edittext
			latEditText.requestFocus();
			// error message assign for the latitude field
			errorMsg = getResources().getString(R.string.lat_empty);
			latEditText.setError(errorMsg);
			// checks the longitude length
		} else if (longStrng.length() == 0) {
			validationerror = 1;
			// error message assign for the longitude field
			errorMsg = getResources().getString(R.string.long_empty);
			// moves the cursor to the longitude edittext
			longEditText.requestFocus();
			longEditText.setError(errorMsg);
		} else if (latlongDurationStrng.length() == 0) {
			validationerror = 1;
			// moves the cursor to the duration edittext
			latlongDurationEditText.requestFocus();
			// error message assign for the duration field
			errorMsg = getResources().getString(R.string.duration_empty);
			latlongDurationEditText.setError(errorMsg);
		}
		// continue only when the validation passed
		if (validationerror == 0) {
			if (CommonUtils.isNetConnected(con)) {
				refreshLatProgress.setVisibility(View.VISIBLE);
				// help stays disabled until onPostExecute re-enables it. This keeps it from being
				// used while the lookup runs.
				help.setClickable(false);
				// logic to handle the latlong to address
				new GecoderLatlongTask().execute();
			} else {
				help.setClickable(false);
				keyBoard.hideSoftInputFromWindow(contextUpdate.getCurrentFocus()
						.getWindowToken(), 0);
				// if there is no internet connection display the error msg
				Toast.makeText(con,
						con.getResources().getString(R.string.internet_connection),
						2500).show();
			}
		}
	}

	// handles the event for add location with address
	private void addLocationAddress() {
		// validates the entered values and inserts the values based the position
		// get the values from the edittext and autocompleteTextview address,
		addressStrng = addressNameAutoComplete.getText().toString();
		addressRefStrng = addressReferenceEditText.getText().toString();
		addressDurationStrng = addressDurationEditText.getText().toString();
		// set the exising error message as null
		addressNameAutoComplete.setError(null);
		addressReferenceEditText.setError(null);
		addressDurationEditText.setError(null);
		validationerror = 0;// assume that there is no error
		// checks the address reference length
		if (addressRefStrng.length() == 0) {
			validationerror = 1;
			// error message assign for the address reference field
			errorMsg = getResources().getString(R.string.address_ref_empty);
			// moves the cursor to the address reference edittext
			addressReferenceEditText.requestFocus();
			addressReferenceEditText.setError(errorMsg);
			// when the address length is 0 assign the error message
		} else if (addressStrng.length() == 0) {
			validationerror = 1;
			// moves the cursor to the address field
			addressNameAutoComplete.requestFocus();
			// error message assign for the address field
			errorMsg = getResources().getString(R.string.address_empty);
			addressNameAutoComplete.setError(errorMsg);
			// checks the duration length
		} else if (addressDurationStrng.length() == 0) {
			validationerror = 1;
			// moves the cursor to the addressDuration edittext
			addressDurationEditText.requestFocus();
			// error message assign for the duration field
			errorMsg = getResources().getString(R.string.duration_empty);
			addressDurationEditText.setError(errorMsg);
		}
		// continue only when the validation passed
		if (validationerror == 0) {
			// checks the network connection whether is is connected or not
			if (CommonUtils.isNetConnected(con)) {
				keyBoard.hideSoftInputFromWindow(contextUpdate.getCurrentFocus()
						.getWindowToken(), 0);
				//passs the address to the asynctask
				String[] myTaskParams = new String[] { addressStrng };
				// displays the progress in layout
				refreshAddressProgress.setVisibility(View.VISIBLE);
				// logic to handle the address to latlong
				help.setClickable(false);
				// The result comes back through finishedListener to addLocations, which hides the
				// progress and re-enables help.
				new GecoderAddressTask(finishedListener, geoCoder, addressStrng)
						.execute(myTaskParams);
			} else {
				// if there is no internet connection display the error msg
				Toast.makeText(con,
						con.getResources().getString(R.string.internet_connection),
						2500).show();
			}
		}
	}

	// close the fragment and start the location service
	private void closeFragment() {
		// remove the fragment if it is visible.
		if (isVisible()) {
			// Removal is skipped when the fragment is not visible. The layouts are still restored
			// and the service is still started below.
			contextUpdate.getFragmentManager().beginTransaction()
					.remove(CreateLocationFragment.this).commit();
		}
		// change the visibility of layout.
		addLocLayout.setVisibility(View.VISIBLE);
		manageLocLayout.setVisibility(View.VISIBLE);
		// start the service to provide the locations.
		con.startService(new Intent(contextUpdate, LocationService.class));
		// clear the address form
		ClearAddressForm();
		refreshLayout.setVisibility(View.VISIBLE);
		CommonUtils.generatNotification(con);
		Toast.makeText(con, con.getResources().getString(R.string.address_success),
				2500).show();
	}

	/**
	 * Stops the location service and resets and removes the network test provider. It does nothing
	 * when the service is not running.
	 */
	public void ClearServiceLocations() {
		// to get the service is running
		if (LSpoofApplication.isMyServiceRunning(con,
				LocationService.class)) {
		// if the service is running stop the service
			// show the toast message stop the current location for service
			Toast.makeText(con,
					con.getResources().getString(R.string.current_loc_stop), 2500)
					.show();
			con.stopService(new Intent(con, LocationService.class));
			// These test provider calls throw IllegalArgumentException when no network test
			// provider exists, so they rely on the running service having added one.
			locationManager.clearTestProviderEnabled(LocationManager.NETWORK_PROVIDER);
			locationManager.clearTestProviderLocation(LocationManager.NETWORK_PROVIDER);
			locationManager.clearTestProviderStatus(LocationManager.NETWORK_PROVIDER);
			locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
		}
	}

	// added layout animation for add location using latlong
	EditText latlongDurationEditText;
	String latlongDurationStrng;
	private void addLatlongLayout() {
		// hides the address layout when latlong layout is opened and visible
		ClearLatLongForm();
		// The latlong form is cleared before it is shown, so it always opens empty.
		setAnimationLayout(latlonglayout, R.anim.slide_up);
		latlongRbtn.setButtonDrawable(getResources().getDrawable(
				R.drawable.radio_btn_green));
		addressRbtn.setButtonDrawable(getResources().getDrawable(
				R.drawable.radio_btn_gray));
		greenView.setBackgroundResource(R.color.add_line_grey);
		greyView.setBackgroundResource(R.color.add_line_green);
		addressLayout.setVisibility(View.GONE);
		addressRbtn.setChecked(false);
	}

	private void ClearLatLongForm() {
		latEditText.setText("");
		longEditText.setText("");
		latlongDurationEditText.setText("");
		latlongRefernceEditText.setText("");
		// set the exising error message as null
		latEditText.setError(null);
		longEditText.setError(null);
		latlongDurationEditText.setError(null);
		latlongRefernceEditText.setError(null);
	}

	/**
	 * Makes the given layout visible and plays the animation resource on it for 200 ms. The
	 * parameter shadows the field of the same name, so passing addressLayout animates that layout.
	 */
	private void setAnimationLayout(RelativeLayout latlonglayout, int slideUp) {
		// location tab opened
		latlonglayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(con, slideUp);
		animation.setDuration(200);
		latlonglayout.setAnimation(animation);
		latlonglayout.animate();
		animation.start();
	}

	// added layout animation for add location using address
	private void addAddressLayout() {
		ClearAddressForm();
		// hides the latlong layout when address layout is opened and visible
		addressRbtn.setButtonDrawable(getResources().getDrawable(
				R.drawable.radio_btn_green));
		latlongRbtn.setButtonDrawable(getResources().getDrawable(
				R.drawable.radio_btn_gray));
		// load the address layout and hide the latlong layout
		setAnimationLayout(addressLayout, R.anim.slide_up);
		latlonglayout.setVisibility(View.GONE);
		greyView.setVisibility(1);
		greenView.setBackgroundResource(R.color.add_line_green);
		greyView.setBackgroundResource(R.color.add_line_grey);
		latlongRbtn.setChecked(false);
	}

	private String getAutoCompleteUrl(String place) {
		// key
		String key = "key=" + LSpoofApplication.googleServerApiKey;
		// place to be searched
		String input = "input=" + Uri.encode(place);
		// place type to be searched
		String types = "types=" + "geocode";
		// sensor flag
		String sensor = "sensor=" + "false";
		// Building the parameters to the web service
		String parameters = input + "&" + types + "&" + sensor + "&" + key;
		// Output format
		String output = "json";
		// Building the url to the web service
		String url = LSpoofApplication.mapsApiPath + "/maps/api/place/autocomplete/"
				+ output + "?" + parameters;
		return url;
	}

	/**
	 * Hides the keyboard, points footer and map at the tracker's position, removes this fragment
	 * and ends the mock session.
	 */
	private void resetLayout() {
		// hide the keyboard and update the footer text
		keyBoard.hideSoftInputFromWindow(addLocLayout.getWindowToken(), 0);
		// The footer returns to the tracker's position with the "noTitle" and "noLocation"
		// markers.
		home.setFooterText(tracker.getLatitude(), tracker.getLongitude(), "noTitle",
				"noLocation");
		// remove this fragment
		contextUpdate.getFragmentManager().beginTransaction()
				.remove(CreateLocationFragment.this).commit();
		homeLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		// update the map to current location
		RefreshMap();
		// to clear the mock area
		ClearMockLocations();
	}

	void RefreshMap() {
		// Get map to refresh
		home.setLocationMap(tracker.getLatitude(), tracker.getLongitude(), "");
	}

	// display the animation on the sub layout
	public void setbackAnimation(RelativeLayout addLocLayout, int slideDown) {
		// display the animation on the hidden sub layout
		addLocLayout.setVisibility(View.VISIBLE);
		// load the animation based on the id
		Animation animation = AnimationUtils.loadAnimation(con, slideDown);
		// 500 ms here, against 200 ms in setAnimationLayout. The set value overrides the duration
		// in the animation resource.
		animation.setDuration(500);
		addLocLayout.setAnimation(animation);
		addLocLayout.animate();
		// start the provided animation
		animation.start();
	}

	/**
	 * Clears the stored locations, stops the service, restores the default time zone and cancels
	 * the status notification, in that order.
	 */
	public void ClearMockLocations() {
		// an invalid time zone id raises IllegalArgumentException
		try {
			keyBoard.hideSoftInputFromWindow(addLocLayout.getWindowToken(), 0);
			// clear the values for storing in database
			dbHelper.clearLocations();
			// show the stop message and stop the location service
			Toast.makeText(con, con.getResources().getString(R.string.fake_stop),
					2500).show();
			con.stopService(new Intent(con, LocationService.class));
			// The device time zone is restored only after the service has stopped. An
			// IllegalArgumentException from here skips the notification cancel.
			String changeTimeZone = LSpoofApplication.getDefaultTimeZone();
			alarm.setTimeZone(changeTimeZone);
			// stop the notification service on current location notification bar
			notificationManger.cancel(1);
		} catch (IllegalArgumentException e) {
			Toast.makeText(con,
					con.getResources().getString(R.string.network_problem), 2500)
					.show();
		}
	}

	/**
	 * Fetches a URL off the UI thread. For PLACES it fills the address field's drop-down from the
	 * Places autocomplete JSON.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {
		private int downloadType = 0;

		public DownloadTask(int type) {
			downloadType = type;
		}

		@Override
		protected String doInBackground(String... url) {
			// Stays "" when the download fails. The JSONObject("") in onPostExecute then throws
			// JSONException, and the previous adapter is kept.
			String data = "";
			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only PLACES is handled. Any other type downloads and then discards the result.
			switch (downloadType) {
			case PLACES:
				// parse the Google Places autocomplete response
				try {
					JSONObject jObject = new JSONObject(result);
					PlaceJSONParser placeJsonParser = new PlaceJSONParser();
					// Shows the "description" value of each parsed map in R.id.listTextView of the
					// autocompletelist row layout.
					String[] layoutString = { "description"
							};
					int[] layoutId = { R.id.listTextView };
					List<HashMap<String, String>> list = placeJsonParser.parse(jObject);
					Log.i("listVlaues", "" + list);
					// Setting the adapter
					SimpleAdapter adapter = new SimpleAdapter(con, list, R.layout.autocompletelist, layoutString, layoutId);
					addressNameAutoComplete.setAdapter(adapter);
				} catch (JSONException error) {
					error.printStackTrace();
				}
				break;

			}
		}
	}

	/**
	 * Reverse-geocodes the typed coordinates and then asks the time zone API for the same point.
	 * The inserted row uses the first address line and the time zone id.
	 */
	private class GecoderLatlongTask extends AsyncTask<String, Void, Address> {
		// fetch the address using latitude and longitude value from google
		// handles it using asynctask and if there any error occurs
		public GecoderLatlongTask() {
		}

		@Override
		protected Address doInBackground(String... params) {
			// stores the addresses
			List<Address> addresses;
			// stores the main address from the google address stack
			Address result = null;
			// gets the geocoder object using the location
			Geocoder geocoder = new Geocoder(con, Locale.getDefault());
			// checks for exception of gecoder from google location
			try {
				// gets the address using the latitude and longitude
				addresses = geocoder.getFromLocation(
						Double.valueOf(latStrng), Double.valueOf(longStrng),
						1);
				// An empty or null list means no address for the point. result then stays null,
				// and onPostExecute shows lat_valid without storing anything.
				if (addresses != null && addresses.size() > 0) {
					// stores the first address on the addresses
					result = addresses.get(0);
					String strAddress = LSpoofApplication.timeZonePath +"location="+latStrng+","+longStrng+"&timestamp="+System.currentTimeMillis() / 1000;
					
					// request the time zone for the given latitude and longitude
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(strAddress);
					try {
						HttpResponse response = httpClient.execute(httpget);
						// fetch the valid response from the google api
						HttpEntity entity = response.getEntity();
						// get the string values for the response
						String responseBody = EntityUtils.toString(entity);
						try {
							// the time zone id is stored as the country name
							JSONObject jsonObj = new JSONObject(responseBody);
							String timeZone = jsonObj.getString("timeZoneId");
							// This overwrites the geocoder's country name with the time zone id,
							// so the row inserted in onPostExecute carries the time zone in that
							// column. If the time zone request or its JSON fails, the geocoder's
							// own country name stays.
							result.setCountryName(timeZone);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					catch (NullPointerException e) {
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				keyBoard.hideSoftInputFromWindow(contextUpdate.getCurrentFocus()
						.getWindowToken(), 0);
			}catch (ArrayIndexOutOfBoundsException e) {
				Looper.loop();
				keyBoard.hideSoftInputFromWindow(contextUpdate.getCurrentFocus()
						.getWindowToken(), 0);
			}
			// null unless the geocoder returned at least one address.
			return result;
		}

		@Override
		protected void onPostExecute(Address result) {
			super.onPostExecute(result);
			try{
				help.setClickable(true);
				manageLocLayout.setClickable(true);
				refreshLatProgress.setVisibility(View.GONE);
				// A null result covers every failure of doInBackground: no address, bad numbers,
				// or an I/O error.
				if (result != null) {
					if (LSpoofApplication.isMyServiceRunning(con,
							LocationService.class)) {
						dbHelper.clearLocations();
						// The strings are parsed again here. doInBackground already parsed them,
						// so reaching this point means they are numeric.
						insertSuccess = dbHelper.insertLocationAddress(
								Double.valueOf(latStrng),
								Double.valueOf(longStrng), latlongRefStrng, result.getAddressLine(0), latlongDurationStrng,result.getCountryName(),
								"1");
					} else {
						insertSuccess = dbHelper.insertLocationAddress(
								Double.valueOf(latStrng),
								Double.valueOf(longStrng), latlongRefStrng, result.getAddressLine(0), latlongDurationStrng,result.getCountryName(),
								"1");
					}
					if (insertSuccess) {
						// closeFragment clears only the address form, so the latlong form is
						// cleared here before it runs.
						ClearLatLongForm();
						refreshLayout.setVisibility(View.VISIBLE);
						keyBoard.hideSoftInputFromWindow(contextUpdate
								.getCurrentFocus().getWindowToken(), 0);
						closeFragment();
					} else {
						keyBoard.hideSoftInputFromWindow(contextUpdate
								.getCurrentFocus().getWindowToken(), 0);
						Toast.makeText(
								con,
								con.getResources()
										.getString(R.string.lat_valid), 2500)
								.show();
					}
				} else {
					keyBoard.hideSoftInputFromWindow(contextUpdate
							.getCurrentFocus().getWindowToken(), 0);
					Toast.makeText(con,
							con.getResources().getString(R.string.lat_valid),
							2500).show();

				}
			}
			catch (NullPointerException e) {
				Toast.makeText(con,
						con.getResources().getString(R.string.lat_valid),
						2500).show();
			}
		}
	}

	// method which gets the url from the Google Places synchronously and returns
	// the data
	private String downloadUrl(String strUrl) throws IOException {
		// Any failure, network or entity read, is swallowed, and the method returns "".
		String addressData = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(strUrl);
		try {
			HttpResponse httpResponse = httpClient.execute(httpget);
			addressData = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
		}
		httpClient.getConnectionManager().shutdown();
		return addressData;
	}
}
