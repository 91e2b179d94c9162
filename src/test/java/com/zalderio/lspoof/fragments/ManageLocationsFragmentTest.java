/*
 * Robolectric tests for the manage-locations screen that Home opens. Each test seeds rows through
 * DatabaseHelper, calls open() to build Home and tap its manage-locations entry, then clicks rows,
 * buttons and dialogs. It then checks views, toasts, database rows and the services the
 * application started or stopped. setUp runs before every test, so each one starts from
 * AppRun.setDevice with the same arguments and a new DatabaseHelper on the Robolectric
 * application.
 */
package com.zalderio.lspoof.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderio.lspoof.AppRun;
import com.zalderio.lspoof.LSpoofApplication;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.activities.Home;
import com.zalderio.lspoof.adapters.ManageLocationAdapter;
import com.zalderio.lspoof.services.LocationService;
import com.zalderio.lspoof.storage.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManageLocationsFragmentTest {

	/**
	 * Pairs of reference and name; the list shows the second column. save(n) reads the first n
	 * entries, so n above five throws ArrayIndexOutOfBoundsException. The search test relies on
	 * "par" matching Paris and Paramaribo.
	 */
	private static final String[][] PLACES = { { "Office", "Paris" }, { "Club", "London" },
			{ "Home", "Madrid" }, { "Gym", "Paramaribo" }, { "Beach", "Nice" } };

	/**
	 * Kept in a field so that a test can recreate Home through it; home must then be read again
	 * from controller.get().
	 */
	private ActivityController<Home> controller;
	private Home home;
	private Application app;
	private DatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		AppRun.setDevice(true, true, true, 35.68, 139.69);
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app);
	}

	private void save(int count) {
		for (int i = 0; i < count; i++) {
			// Row i (from 0) gets latitude 10+i, longitude 20+i and i+1 minutes, with "0" as the
			// last argument. The tests expect ids from 1 in insert order. For example, save(2)
			// gives Paris with id 1 and one minute, and London with id 2 and two minutes, which is
			// why "2" checks London.
			db.insertLocationAddress(10 + i, 20 + i, PLACES[i][0], PLACES[i][1], String.valueOf(i + 1),
					"Europe/Paris", "0");
		}
	}

	/**
	 * setup() takes Home through create, start and resume before the tap. The returned view id is
	 * spelled as it is in R.
	 */
	private ListView open() {
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		AppRun.settle();
		home.findViewById(R.id.home_manage_loc_layout).performClick();
		AppRun.settle();
		return (ListView) home.findViewById(R.id.maangeLoc_listview);
	}

	private View row(ListView list, int position) {
		// Passes no view to reuse, so the test reads and clicks whatever getView builds for that
		// position.
		return list.getAdapter().getView(position, null, list);
	}

	private int timerColour(View row) {
		return ((TextView) row.findViewById(R.id.timer_value)).getCurrentTextColor();
	}

	private void click(int id) {
		View view = home.findViewById(id);
		view.performClick();
		AppRun.settle();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listsSavedPlacesWithMinutesAndCheckbox() {
		// Only id 2 is marked checked. London's row must show a ticked box, its minutes padded to
		// "02" and a black timer, while Paris stays white and unticked. With two places the search
		// bar stays hidden.
		save(2);
		db.updateLocation(new String[] { "2" }, 1);
		ListView list = open();
		assertEquals(2, list.getAdapter().getCount());
		View second = row(list, 1);
		assertEquals("London", ((TextView) second.findViewById(R.id.manageLoc_list_locname)).getText());
		assertEquals("02 mins", ((TextView) second.findViewById(R.id.timer_value)).getText().toString());
		assertTrue(((CheckBox) second.findViewById(R.id.manageLoc_list_checkbox)).isChecked());
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.manageLoc_list_checkbox)).isChecked());
		assertEquals(home.getResources().getColor(R.color.black_color), timerColour(second));
		assertEquals(home.getResources().getColor(R.color.white), timerColour(row(list, 0)));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.searchView_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.manageLoc_no_text).getVisibility());
	}

	@Test
	public void noPlacesShowTheNoLocationsText() {
		// With no rows saved, the list and the note layout are hidden and the no-locations text
		// shows instead.
		ListView list = open();
		assertEquals(View.VISIBLE, home.findViewById(R.id.manageLoc_no_text).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.manageLoc_list_note_layout).getVisibility());
	}

	@Test
	public void fivePlacesCapTheListAndShowTheSearchBar() {
		save(5);
		ListView list = open();
		// Five places cap the list at a fifth of the height LSpoofApplication reports; for
		// example, a height of 1920 gives 384.
		assertEquals(LSpoofApplication.getHeight() / 5, list.getLayoutParams().height);
		assertEquals(View.VISIBLE, home.findViewById(R.id.searchView_layout).getVisibility());
	}

	@Test
	public void searchKeepsMatchingNameOrReferenceAndBackRestores() {
		save(5);
		ListView list = open();
		click(R.id.search_layout);
		// Tapping search_layout shows the text field. Each setText filters the list right away,
		// without AppRun.settle.
		assertEquals(View.VISIBLE, home.findViewById(R.id.searchText_layout).getVisibility());
		EditText search = (EditText) home.findViewById(R.id.search_text);
		search.setText("par");
		assertEquals(2, list.getAdapter().getCount());
		// The match ignores case and also looks at the reference: "CLUB" finds reference Club,
		// whose name is London.
		search.setText("CLUB");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("London", ((TextView) row(list, 0).findViewById(R.id.manageLoc_list_locname)).getText());
		// An empty query gives back all five rows even while the list shows one.
		assertEquals(5, ((ManageLocationAdapter) list.getAdapter()).filter("").size());
		search.setText("zzz");
		// A query that matches nothing shows the no-locations text, while the search bar stays
		// visible so the query can be changed.
		assertEquals(View.VISIBLE, home.findViewById(R.id.searchView_layout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.manageLoc_no_text).getVisibility());

		// Tapping the field's layout clears the text, restores all five rows and hides the field.
		click(R.id.searchText_layout);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.searchText_layout).getVisibility());
	}

	@Test
	public void selectionIsKeptAcrossCheckAndUncheck() {
		save(3);
		ListView list = open();
		View first = row(list, 0);
		View third = row(list, 2);
		// Ticking the checkbox and tapping the row both toggle the same selection. Paris is ticked
		// by its box and then unticked by its row, which leaves only Madrid, id "3".
		first.findViewById(R.id.manageLoc_list_checkbox).performClick();
		third.performClick();
		// Selecting a row shows a toast made of the select_loc text, a space and the name, and
		// turns that row's timer black.
		assertEquals(home.getString(R.string.select_loc) + " Madrid", toast());
		assertEquals(home.getResources().getColor(R.color.black_color), timerColour(third));
		first.performClick();
		ManageLocationAdapter adapter = (ManageLocationAdapter) list.getAdapter();
		assertEquals(Arrays.asList("3"), adapter.getSelectedLocationIds());
		assertEquals(Arrays.asList("Madrid"), adapter.getSelectedLocationNames());
	}

	@Test
	public void setSavesTheCheckedPlacesAndStartsSpoofing() {
		save(3);
		db.updateLocation(new String[] { "1" }, 1);
		ListView list = open();
		// Paris starts checked in the database, so these two taps check London and uncheck Paris.
		// Set must then store only id 2.
		row(list, 1).performClick();
		row(list, 0).performClick();
		click(R.id.setLoc_listview_set);
		assertArrayEquals(new int[] { 2 }, db.getSelectedLocationsIds());
		assertEquals(LocationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(home.getString(R.string.fake_loc_success), toast());
		// A successful Set also closes the fragment and shows Home's refresh header.
		assertFalse(Home.manageLocationFragment.isAdded());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_header_refresh_layout).getVisibility());
	}

	@Test
	public void setRefusesNoSelectionAndNoNetwork() {
		save(2);
		open();
		// With nothing selected Set only shows set_valid. With a row selected but AppRun.noNetwork
		// set, it shows internet_connection, and in neither case is a service started.
		click(R.id.setLoc_listview_set);
		assertEquals(home.getString(R.string.set_valid), toast());
		row((ListView) home.findViewById(R.id.maangeLoc_listview), 0).performClick();
		AppRun.noNetwork();
		click(R.id.setLoc_listview_set);
		assertEquals(home.getString(R.string.internet_connection), toast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void timerDialogChangesTheMinutes() {
		save(2);
		ListView list = open();
		row(list, 1).findViewById(R.id.timer).performClick();
		AppRun.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText minutes = (EditText) dialog.findViewById(R.id.duration_edittext);
		// The dialog opens with the row's stored minutes, already padded: London's "2" shows as
		// "02".
		assertEquals("02", minutes.getText().toString());
		// Clicks the dialog's change button and settles, so each input below goes through the same
		// path.
		Runnable change = () -> {
			dialog.findViewById(R.id.timer_btn).performClick();
			AppRun.settle();
		};
		minutes.setText("");
		change.run();
		// An empty field and a zero are both refused with an error on the field, and the dialog
		// stays open.
		assertEquals(home.getString(R.string.duration_empty), minutes.getError().toString());
		minutes.setText("0");
		change.run();
		assertEquals(home.getString(R.string.valid_timer), minutes.getError().toString());
		minutes.setText("7");
		change.run();
		// "7" is stored padded as "07", the rebuilt row shows "07 mins", a toast confirms the
		// change and the dialog closes.
		assertEquals("07", db.getTimerLocation("2").toString());
		assertEquals("07 mins", ((TextView) row(list, 1).findViewById(R.id.timer_value)).getText().toString());
		assertEquals(home.getString(R.string.timer_update), toast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void turningTheDeviceWithTheTimerOpenRebuildsHome() {
		save(1);
		open();
		row((ListView) home.findViewById(R.id.maangeLoc_listview), 0).findViewById(R.id.timer).performClick();
		AppRun.settle();
		// Recreating Home while the timer dialog is open must still give a Home whose manage
		// screen lists the saved row.
		controller.recreate();
		home = controller.get();
		AppRun.settle();
		click(R.id.home_manage_loc_layout);
		assertEquals(1, ((ListView) home.findViewById(R.id.maangeLoc_listview)).getAdapter().getCount());
	}

	@Test
	public void timerIsRefusedWhileSpoofing() {
		save(1);
		ListView list = open();
		// While AppRun reports the service as running, tapping the timer only shows
		// remove_service.
		AppRun.serviceRunning(true);
		row(list, 0).findViewById(R.id.timer).performClick();
		assertEquals(home.getString(R.string.remove_service), toast());
	}

	@Test
	public void deleteAsksThenRemovesTheRowAndResetsWhenItIsSpoofed() {
		save(2);
		ListView list = open();
		row(list, 0).findViewById(R.id.manageLoc_list_cancel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the location (Paris, not the reference Office). Confirming
		// removes the row from the database and the adapter, and the fragment stays open.
		assertEquals("Do you want to delete the location Paris ?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertEquals(1, db.getLocations().size());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(home.getString(R.string.loc_delete), toast());
		assertTrue(Home.manageLocationFragment.isAdded());

		AppRun.serviceRunning(true);
		// The current spoofed place is set to London at 11 and 21, the coordinates save gave id 2.
		// Deleting the row that is being spoofed must stop LocationService and close the fragment.
		LSpoofApplication.setLocName("London");
		LSpoofApplication.setLocLat("11");
		LSpoofApplication.setLocLongitude("21");
		row(list, 0).findViewById(R.id.manageLoc_list_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		assertTrue(db.getLocations().isEmpty());
		assertEquals(LocationService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(Home.manageLocationFragment.isAdded());
	}
}
