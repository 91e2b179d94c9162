/*
 * Lists the saved locations from the database helper in a ListView and lets the user filter them
 * by typed text, pick some and start the location service with them, delete them, set a duration
 * through a timer dialog, or reset. The constructor builds helpers once. onCreateView binds views
 * and fills the list, and onResume attaches the search watcher. setAdapter rebuilds locationsLists
 * from the database rows and passes a new adapter to SetListAdapter, which shows or hides the
 * list, note, search bar and empty text. setMockLocations and resetLayout both remove this
 * fragment and change the host's header visibility.
 */
package com.zalderio.lspoof.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderio.lspoof.LSpoofApplication;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.activities.Home;
import com.zalderio.lspoof.adapters.ManageLocationAdapter;
import com.zalderio.lspoof.services.LocationService;
import com.zalderio.lspoof.services.LocationTracker;
import com.zalderio.lspoof.storage.DatabaseHelper;
import com.zalderio.lspoof.utils.CommonUtils;
import com.zalderio.lspoof.utils.Locations;
import com.zalderio.lspoof.views.TimerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so the three views wired in onCreateView share the single onClick
 * switch.
 */
public class ManageLocationsFragment extends Fragment implements OnClickListener{

	View myFragmentView;

	// Layout Views
	RelativeLayout addressLayout, includeLayout,listLayout, searchView, searchTextView,searchAutoCompleteView, latlonglayout;
	TextView searchTitle;
	View searchLine;
	ImageView  backView,timer;
	EditText searchTextEditText;
	/**
	 * Backing list for the adapter, cleared and refilled from the latest database read on every
	 * setAdapter call.
	 */
	List<Locations> locationsLists = new ArrayList<Locations>();
	/**
	 * Raw database rows keyed by column names such as location_id and location_is_checked;
	 * replaced whole in setAdapter, and its size decides in afterTextChanged whether filtering is
	 * attempted.
	 */
	ArrayList<HashMap<String, String>> locationList = new ArrayList<HashMap<String, String>>();
	Context con;
	RelativeLayout homeLayout,notelayout,manageLocLayout,refreshLayout,resetLayout,addLocLayout;
	ImageView help,resetImage,searchImageView,refresh;
	TextView noText, noteText,resetText,noteContentText;
	ProgressBar refreshProgress;
	AlarmManager alarm;
	ListView list;
	Home home;
	/**
	 * Activity kept from onCreateView, used for the fragment manager in resetLayout and the window
	 * token in setMockLocations.
	 */
	Activity contextUpdate; 
	Geocoder geoCoder;
	ManageLocationAdapter adapter;
	LocationManager locationManager;
	String provider; 
	NotificationManager notificationManger;
	LSpoofApplication application;
	DatabaseHelper dbHelper;
	LocationTracker tracker;
	CreateLocationFragment createLocationFragment;
	InputMethodManager keyBoard;

	/**
	 * The header views belong to the hosting screen, and this fragment toggles their visibility.
	 * In a constructor every field is still null, so each null check passes and each helper is
	 * created once per instance. createLocationFragment receives the same header views, so its
	 * RefreshMap and ClearMockLocations work on shared UI.
	 */
	public ManageLocationsFragment(Context baseContext, RelativeLayout header_layout, RelativeLayout refreshheader_layout, RelativeLayout manageloc_layout,RelativeLayout addloc_layout, ImageView Help, ImageView refresh, TextView reset){
		con = baseContext;
		this.homeLayout = header_layout;
		this.refreshLayout = refreshheader_layout;
		this.manageLocLayout = manageloc_layout;
		this.resetImage = refresh;
		this.resetText = reset;
		this.addLocLayout = addloc_layout;
		this.help = Help;
		if(home==null)
			home = new Home();
		if(geoCoder==null)
			geoCoder = new Geocoder(con, Locale.getDefault());
		if(locationManager==null)
			locationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
		if(notificationManger==null)
			notificationManger = (NotificationManager)con.getSystemService(con.NOTIFICATION_SERVICE);
		if(application==null)
			application=(LSpoofApplication) con.getApplicationContext();
		if(dbHelper==null)
			dbHelper = new DatabaseHelper(con);
		if(tracker==null)
			tracker = new LocationTracker (con);
		if(createLocationFragment==null)
			createLocationFragment = new CreateLocationFragment(con, homeLayout, refreshLayout,manageLocLayout, addLocLayout, help, resetImage,resetText);

		if(keyBoard==null)
			keyBoard = (InputMethodManager)con.getSystemService(Activity.INPUT_METHOD_SERVICE);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// gets the layout from fragment_manage_locations.xml
		myFragmentView = inflater.inflate(R.layout.fragment_manage_locations,
				container, false);
		// Only the first activity seen is kept; later onCreateView calls reuse it.
		if(contextUpdate==null)
			contextUpdate = getActivity();
		// getting Views by Id
		searchTitle = (TextView)myFragmentView.findViewById(R.id.search_title);
		listLayout = (RelativeLayout)myFragmentView.findViewById(R.id.manage_fragments_layout);
		searchView = (RelativeLayout) myFragmentView.findViewById(R.id.searchView_layout);
		searchTextEditText = (EditText) myFragmentView.findViewById(R.id.search_text);
		searchTextView = (RelativeLayout) myFragmentView.findViewById(R.id.search_layout);
		searchLine = myFragmentView.findViewById(R.id.search_list_line);
		searchAutoCompleteView = (RelativeLayout) myFragmentView.findViewById(R.id.searchText_layout);
		notelayout = (RelativeLayout)myFragmentView.findViewById(R.id.manageLoc_list_note_layout);
		list = (ListView) myFragmentView.findViewById(R.id.maangeLoc_listview);
		noText = (TextView) myFragmentView.findViewById(R.id.manageLoc_no_text);
		noteText = (TextView)myFragmentView.findViewById(R.id.listview_note);
		noteContentText = (TextView)myFragmentView.findViewById(R.id.note_text);


		//set listener
		myFragmentView.findViewById(R.id.setLoc_listview_set).setOnClickListener(this);
		myFragmentView.findViewById(R.id.search_layout).setOnClickListener(this);
		myFragmentView.findViewById(R.id.searchText_layout).setOnClickListener(this);


		//Set Typeface
		application.changeTypefaceLight( searchTitle ,  noText ,  noteText , noteContentText );
		application.changeTypefaceLightEditText(searchTextEditText);
		// Fills the list right away so either the rows or the empty text are correct when the view
		// first appears.
		setAdapter();


		//reset button click
		resetImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				resetLayout();
			}
		});
		resetText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				resetLayout();
			}
		});

		return myFragmentView;
	}

	//Apply TextWatcher
	@Override
	public void onResume() {
		super.onResume();
		// After each edit the text is lowercased with the default locale. Empty text, or no saved
		// rows, reloads the full list; otherwise the adapter filters and the list is redrawn.
		searchTextEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String text = searchTextEditText.getText().toString().toLowerCase(Locale.getDefault());
				// Example: typing "Pa" with three saved rows filters by "pa"; erasing back to ""
				// rereads the database through setAdapter.
				if(text.length() == 0 || locationList.size() == 0 )
					setAdapter();
				else{

					searchLine.setVisibility(View.VISIBLE);
					noText.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					notelayout.setVisibility(View.VISIBLE);
					searchView.setVisibility(View.VISIBLE);
					adapter.filter(text);
					// Passes 1 so that, if locationsLists is empty, the search bar stays visible
					// for further editing.
					SetListAdapter(adapter,1);
				}
			}
		});


	}

	/*
	 * set adapter along with notes at the listview 
	 */
	public void setAdapter(){

		locationList = dbHelper.getLocations();
		locationsLists.clear();
		boolean CheckedPos ;
		for(int i = 0;i < locationList.size();i++){
			
			// Any value containing the character 1 counts as checked: "1" gives true, "0" gives
			// false.
			if(locationList.get(i).get("location_is_checked").contains("1")){
				CheckedPos = true;
			}
			else
				CheckedPos = false;


			// Arguments are copied from the row in this order: reference, name, id, checked flag,
			// duration.
			locationsLists.add(new Locations(locationList.get(i).get("location_reference"),locationList.get(i).get("location_name"),locationList.get(i).get("location_id"),CheckedPos,locationList.get(i).get("location_duration")));

		}

		// A fresh adapter is built on each reload and is given this fragment, the application and
		// the shared dbHelper.
		adapter = new ManageLocationAdapter(con,R.layout.fragment_manage_locations_lists, locationsLists,this,application,dbHelper);

		// 0 marks a plain reload, so an empty list also hides the search bar.
		SetListAdapter(adapter,0);    

	}


	private void SetListAdapter(ManageLocationAdapter adapter,int query){

		if(locationsLists.size() != 0 ){
			// With five or more rows the list height is fixed to a fifth of
			// application.getHeight() (1920 gives 384) and the search bar is shown. With one to
			// four rows neither is changed here, so earlier state remains.
			if(locationsLists.size()>=5){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
				params.height= application.getHeight()/5;
				list.setLayoutParams(params);
				searchView.setVisibility(View.VISIBLE);
			}	
			searchLine.setVisibility(View.VISIBLE);
			noText.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			notelayout.setVisibility(View.VISIBLE);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		else{
			// Only a search (query 1) keeps the search bar when nothing is listed.
			if(query == 1)
				searchView.setVisibility(View.VISIBLE);
			else
				searchView.setVisibility(View.GONE);
			locationsLists.clear();
			list.setVisibility(View.GONE);
			notelayout.setVisibility(View.GONE);
			noText.setVisibility(View.VISIBLE);
			searchLine.setVisibility(View.GONE);
		}
	}



	/*
	 * onclick of reset button
	 */
	public void resetLayout(){

		// Footer falls back to the tracker's coordinates with the placeholder strings "noTitle"
		// and "noLocation".
		home.setFooterText(tracker.getLatitude(), tracker.getLongitude(),"noTitle", "noLocation" );
		// Removes this fragment through the stored activity, then has createLocationFragment
		// refresh its map and clear mock locations before the header views are restored.
		contextUpdate.getFragmentManager().beginTransaction().remove(this).commit();
		createLocationFragment.RefreshMap();
		createLocationFragment.ClearMockLocations();
		homeLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		manageLocLayout.setVisibility(View.VISIBLE);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_layout :
			searchLayout ();
			break;
		case R.id.searchText_layout:
			searchbackLayout();
			break;
		case R.id.setLoc_listview_set:
			setMockLocations();
			break;
		}
	}


	/*
	 * Set the Selected location to Fake location 
	 */
	public void setMockLocations(){

		// Hides the keyboard using the decor view's token, so it works whichever field holds
		// focus.
		keyBoard.hideSoftInputFromWindow(contextUpdate.getWindow().getDecorView().getWindowToken(), 0);

		// Copies the adapter's selected ids into an array for updateLocation.
		String[] locatIdArr = new String[adapter.getSelectedLocationIds().size()];
		for(int i  = 0 ; i < adapter.getSelectedLocationIds().size() ; i++){

			locatIdArr[i] = adapter.getSelectedLocationIds().get(i);
		}

		// With nothing selected the database is left as is, so earlier selections still count.
		if(adapter.getSelectedLocationIds().size() != 0)
			dbHelper.updateLocation(locatIdArr, 1);

		// Network is required first. The check then reads selected locations from the database,
		// not only this pass's picks, so previously marked locations also let the service start.
		if(CommonUtils.isNetConnected(con)){
			if(dbHelper.getSelectedLocations().size() != 0){
				con.startService(new Intent(con, LocationService.class));
				refreshLayout.setVisibility(View.VISIBLE);
				manageLocLayout.setVisibility(View.VISIBLE);
				// Uses getFragmentManager here, while resetLayout goes through contextUpdate.
				getFragmentManager().beginTransaction().remove(this).commit();

				Toast.makeText(con, con.getResources().getString(R.string.fake_loc_success), 2000).show();
			}
			else
				Toast.makeText(con, con.getResources().getString(R.string.set_valid), 2000).show();
		}
		else{
			Toast.makeText(con, con.getResources().getString(R.string.internet_connection), 2000).show();

		}

	}


	private void searchbackLayout(){

		// Reloads the full list before clearing the text; clearing it fires the watcher, which
		// with empty text calls setAdapter again.
		setAdapter();
		searchTextEditText.setText("");
		searchAnimation(searchTextView,R.anim.left_out);
		searchAutoCompleteView.setVisibility(View.GONE);
		keyBoard.hideSoftInputFromWindow(searchTextEditText.getWindowToken(), 0);
	}


	/**
	 * Makes the layout visible, attaches the loaded animation and sets its duration to 300 ms
	 * before starting it.
	 */
	private void searchAnimation(RelativeLayout layout ,int searchAnim){

		layout.setVisibility(View.VISIBLE);

		Animation anim = AnimationUtils.loadAnimation(con,searchAnim);
		layout.setAnimation(anim);

		anim.setDuration(300);
		layout.animate();

		anim.start();

	}

	/*
	 * hide the search title layout and show the search text field with the keyboard
	 */
	private void searchLayout(){
		// INVISIBLE rather than GONE keeps the title's space in the layout while the text field
		// slides in.
		searchTextView.setVisibility(View.INVISIBLE);
		searchAnimation(searchAutoCompleteView, R.anim.left_in);

		// SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
		keyBoard.showSoftInput(searchTextEditText,InputMethodManager.SHOW_IMPLICIT);
	}

	/*
	 * clear the search text and animate the layout back in
	 */
	public void setbackAnimation(RelativeLayout layout ,int searchAnim){
		// Clearing the text fires the watcher added in onResume, which reloads the full list.
		searchTextEditText.setText("");
		layout.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(con,searchAnim);
		layout.setAnimation(anim);
		layout.animate();

		anim.setDuration(300);
		anim.start();
	}

	/*
	 * delete the selected location
	 * @param locationId
	 */
	public void deleteLocation(String locationId){

		// Deletes the row, then reloads the list so the removed location disappears at once.
		dbHelper.deleteLocation(locationId);
		setAdapter();

		// If LocationService is not running the map centres on the tracker's position; otherwise
		// on the application's stored latitude and longitude, which Double.valueOf must be able to
		// parse as numbers.
		if(!application.isMyServiceRunning(con, LocationService.class))
			home.setLocationMap(tracker.getLatitude(), tracker.getLongitude(), "noTitle");
		else
			home.setLocationMap(Double.valueOf(application.getLocLat()), Double.valueOf(application.getLocLongitude()), application.getLocName());
	}

	/*
	 * Set Timer Dialog to set duration
	 * @param locationId
	 */
	public void setTimerDialog(String locationId, DatabaseHelper dbHelper, LSpoofApplication applications){

		// The dialog receives the given helpers and this fragment, and is shown with an empty tag.
		TimerDialog dialog = new TimerDialog(con, locationId, dbHelper, applications, this);
		dialog.show(getFragmentManager(), "");
	}

}
