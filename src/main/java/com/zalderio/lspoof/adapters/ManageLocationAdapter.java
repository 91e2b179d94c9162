/*
 * Binds location records to list rows, each with a checkbox, a name, a timer value and timer and
 * delete icons. Selection lives in each record's selected flag and is mirrored in two static lists
 * of ids and names; the constructor seeds those lists from records already flagged. A tap on the
 * checkbox or on the row goes through setLocation, which updates the flag, both lists and the row
 * colours together. filter rebuilds the displayed list in place from a copy taken at construction.
 * Timer and delete actions are handed to the fragment, and both depend on whether LocationService
 * is running.
 */
package com.zalderio.lspoof.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderio.lspoof.LSpoofApplication;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.fragments.ManageLocationsFragment;
import com.zalderio.lspoof.services.LocationService;
import com.zalderio.lspoof.storage.DatabaseHelper;
import com.zalderio.lspoof.utils.Locations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Code for implementing list view on Manage locations Screen and fragment. */

public class ManageLocationAdapter extends ArrayAdapter<Locations> {

	private static final String TAG = "ManageLocationAdapter";

	/**
	 * Static, so it is shared by every adapter; each constructor reassigns it from the fragment's
	 * application context, and getView uses it to inflate new rows.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * The same list object passed to the superclass, so whatever filter puts here is what the
	 * adapter displays.
	 */
	private List<Locations> locationList;

	/**
	 * Snapshot of every record at construction; filter searches this copy, so records cleared from
	 * the displayed list can come back.
	 */
	private ArrayList<Locations> totalList;

	ManageLocationsFragment locationsFragment;
	
	/**
	 * Static and replaced by each new adapter; setLocation adds and removes entries in both lists
	 * together.
	 */
	public static List<String> selectedLocationIdsList, selectedLocationNameList;

	Context context;

	CheckBox chkBox;

	LSpoofApplication theApplication;

	DatabaseHelper helper;

	/**
	 * locId is captured by the timer click before it goes to the fragment; duration is overwritten
	 * on every bind.
	 */
	String locId, duration;

	/**
	 * @param mContext
	 *            The context of the class call.
	 * @param fragmentManageLocationsLists
	 *            The layout of the list view of the Manage locations Work.
	 * @param listItem
	 *            All the list of the favorite locations.
	 * @param fragmentLocationFragment
	 *            The call of the fragment interface.
	 * @param application
	 *            The call of the LspoofApplication.
	 * @param dbHelper
	 *            The call of the DatabaseHelper.
	 */
	public ManageLocationAdapter(Context mContext, int fragmentManageLocationsLists, List<Locations> listItem,
			ManageLocationsFragment fragmentLocationFragment, LSpoofApplication application, DatabaseHelper dbHelper) {

		super(mContext, fragmentManageLocationsLists, listItem);

		locationList = listItem;

		this.totalList = new ArrayList<Locations>();

		this.totalList.addAll(listItem);

		this.locationsFragment = fragmentLocationFragment;

		// Uses the fragment's activity rather than mContext, so the fragment must be attached when
		// the adapter is built.
		this.context = locationsFragment.getActivity().getApplicationContext();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		theApplication = application;

		helper = dbHelper;
		
		selectedLocationIdsList = new ArrayList<String>();
		
		selectedLocationNameList = new ArrayList<String>();

		// Carries earlier selections into the static lists, e.g. records A (selected), B, C
		// (selected) give ids [A, C] and their names in the same order.
		for (Locations locations : locationList) {
			if (locations.getLocSelected() == true) {
				selectedLocationIdsList.add(locations.getLocId());
				selectedLocationNameList.add(locations.getLocName());
			}
		}
	}

	/* View holder to hold the items in it. */
	public static class ViewHolder {

		TextView locationName, timerText;

		ImageView timer, delete;

		CheckBox selectedLocation;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final View selectedView;
		// Rows are inflated once and their child views are cached in the tag; a recycled row skips
		// the lookups. Listeners are still reattached on every call because they capture the
		// current position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_manage_locations_lists, null);
			holder = new ViewHolder();
			holder.locationName = (TextView) convertView.findViewById(R.id.manageLoc_list_locname);
			holder.timerText = (TextView) convertView.findViewById(R.id.timer_value);
			holder.delete = (ImageView) convertView.findViewById(R.id.manageLoc_list_cancel);
			holder.timer = (ImageView) convertView.findViewById(R.id.timer);
			holder.selectedLocation = (CheckBox) convertView.findViewById(R.id.manageLoc_list_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copies let the anonymous listeners below reach this row's view, timer text and
		// checkbox.
		selectedView = convertView;
		final TextView seletedTimerTxt = holder.timerText;
		final CheckBox selectedLocationCheckBox = holder.selectedLocation;

		/* Set checkbox tick from Manage location Screen. */
		holder.selectedLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chkBox = (CheckBox) v;
				// Android toggles the checkbox before its click listener runs, so isChecked
				// already holds the new state.
				if (chkBox.isChecked()) {
					setLocation(selectedView, seletedTimerTxt, position, true);
				} else {
					setLocation(selectedView, seletedTimerTxt, position, false);
				}
			}
		});

		/* Set checkbox tick selected from Manage Location Screen fragment. */
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.select_loc) + " "
								+ locationList.get(position).getLocName(), 2000).show();
				// setChecked does not fire the checkbox's click listener, so a row tap flips the
				// box itself and then calls setLocation with the new state.
				if (selectedLocationCheckBox.isChecked()) {
					selectedLocationCheckBox.setChecked(false);
					setLocation(selectedView, seletedTimerTxt, position, false);
				} else {
					selectedLocationCheckBox.setChecked(true);
					setLocation(selectedView, seletedTimerTxt, position, true);
				}
			}
		});

		/* List view. */
		Locations locations = locationList.get(position);

		holder.locationName.setText(locations.getLocName());
		duration = locations.getDuration();
		holder.timerText.setText(duration + " " + context.getResources().getString(R.string.mins));
		holder.selectedLocation.setTag(position);
		
		// Change Typeface for Timer Text
		theApplication.changeTypefaceLight(holder.locationName, holder.timerText);

		// Handle if checkbox is selected previously.
		holder.selectedLocation.setChecked(locations.getLocSelected());
		// Colours are reapplied from the record's flag on every bind because a recycled row keeps
		// the previous record's colours. Unselected rows draw the timer text in white on white, so
		// the value shows only on selected rows.
		if (holder.selectedLocation.isChecked()) {
			convertView.setBackgroundColor(locationsFragment.getResources().getColor(R.color.top_bg_color_withoutTransperant));
			holder.timerText.setTextColor(locationsFragment.getResources().getColor(R.color.black_color));
		} else {
			convertView.setBackgroundColor(locationsFragment.getResources().getColor(R.color.white));
			holder.timerText.setTextColor(locationsFragment.getResources().getColor(R.color.white));
		}

		/* Set timer from Manage Location Screen fragment. */
		holder.timer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				locId = locationList.get(position).getLocId();
				// Timers can be set only while LocationService is stopped; otherwise a toast is
				// shown and nothing changes.
				if (!LSpoofApplication.isMyServiceRunning(context, LocationService.class)) {

					locationsFragment.setTimerDialog(locId, helper, theApplication);
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.remove_service), 2000)
							.show();
				}
			}
		});

		/* Delete list items. */
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(locationsFragment.getActivity(),
						android.R.style.Theme_Holo_Light_Panel);
				builder.setMessage("Do you want to delete the location " + locationList.get(position).getLocName() + " ?")
						.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// When the service is running and the name from
								// LSpoofApplication.getLocName() contains this record's name, the
								// fragment's layout is also reset after the delete; in every other
								// case only the record is deleted.
								if (LSpoofApplication.isMyServiceRunning(context, LocationService.class)) {
									if (LSpoofApplication.getLocName().contains(locationList.get(position).getLocName())) {
										locationsFragment.deleteLocation(locationList.get(position).getLocId());
										locationsFragment.resetLayout();
									} else {
										locationsFragment.deleteLocation(locationList.get(position).getLocId());
									}
									Toast.makeText(context, context.getResources().getString(R.string.loc_delete), 2000)
											.show();
								} else {
									locationsFragment.deleteLocation(locationList.get(position).getLocId());
									Toast.makeText(context, context.getResources().getString(R.string.loc_delete), 2000)
											.show();
								}
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancelling leaves the record and the selection lists untouched.
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		return convertView;
	}

	/**
	 * @method setLocation()
	 * @param selectedView
	 *            The list view position which is selected.
	 * @param seletedTimerTxt
	 *            The list seleted text view.
	 * @param position
	 *            The position of the view.
	 * @param enableFakeLocation
	 *            When enabling the service.
	 */
	private void setLocation(View selectedView, TextView seletedTimerTxt, int position, boolean enableFakeLocation) {
		Log.i(TAG, "Location Id: " + locationList.get(position).getLocId() + " Status: " + enableFakeLocation);
		// true appends the id and name and marks the record, giving the row the selected
		// background and black timer text. false removes the first matching id and name, which
		// does nothing if they are absent.
		if (enableFakeLocation) {
			selectedLocationIdsList.add(locationList.get(position).getLocId());
			selectedLocationNameList.add(locationList.get(position).getLocName());
			locationList.get(position).setLocSelected(true);
			selectedView.setBackgroundColor(locationsFragment.getResources().getColor(R.color.top_bg_color_withoutTransperant));
			seletedTimerTxt.setTextColor(locationsFragment.getResources().getColor(R.color.black_color));
		} else {
			selectedLocationIdsList.remove(locationList.get(position).getLocId());
			selectedLocationNameList.remove(locationList.get(position).getLocName());
			locationList.get(position).setLocSelected(false);
			selectedView.setBackgroundColor(locationsFragment.getResources().getColor(R.color.white));
			seletedTimerTxt.setTextColor(locationsFragment.getResources().getColor(R.color.white));
		}
	}

	/**
	 * @method filter()
	 * @param charText
	 * @return The list
	 */
	// implement filter
	public List<Locations> filter(String charText) {
		// Lower-cases with the default locale and keeps records whose name or title contains the
		// query, e.g. "Par" becomes "par" and matches the name "Paris". An empty query restores
		// every record. The displayed list is changed in place and returned, and this method does
		// not notify observers itself.
		charText = charText.toLowerCase(Locale.getDefault());
		locationList.clear();
		if (charText.length() != 0) {
			for (Locations loc : totalList) {
				if (loc.getLocName().toLowerCase(Locale.getDefault()).contains(charText)
						|| loc.getLocTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
					locationList.add(loc);
				}
			}
		} else {
			locationList.addAll(totalList);
		}
		return locationList;
	}
	
	/**
	 * Returns the live static list rather than a copy, so later selections show up in it and
	 * changes made by callers affect the adapter.
	 */
	public List<String> getSelectedLocationIds() {
		return selectedLocationIdsList;
	}
	
	public List<String> getSelectedLocationNames() {
		return selectedLocationNameList;
	}
}
