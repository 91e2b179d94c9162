/*
 * Dialog fragment for editing one saved location's timer duration. onCreateDialog builds a
 * title-less custom dialog and prefills the field from DatabaseHelper for the given LocationId.
 * onClick sends the close button to dismiss and the timer button to setTimerValidation. When the
 * text is neither empty nor zero, setTimerValidation calls setTimer, which saves the value,
 * refreshes the ManageLocationsFragment list and shows a toast. Every collaborator arrives through
 * the constructor and must be set before the dialog is created.
 */
package com.zalderio.lspoof.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderio.lspoof.LSpoofApplication;
import com.zalderio.lspoof.R;
import com.zalderio.lspoof.fragments.ManageLocationsFragment;
import com.zalderio.lspoof.storage.DatabaseHelper;

public class TimerDialog extends DialogFragment implements View.OnClickListener {

	TextView titleText, durationHint;
	EditText durationtext;
	/**
	 * Static, so every instance reads the Context passed to the most recently constructed
	 * TimerDialog.
	 */
	static Context con;
	int validationerrror;
	Button changeBtn;
	String LocationId;
	LSpoofApplication theApplication;
	DatabaseHelper helper;
	InputMethodManager keyBoard;
	ManageLocationsFragment manageFragment;

	public TimerDialog(Context con, String LocationId,
			DatabaseHelper helper, LSpoofApplication theApplication,
					   ManageLocationsFragment newManageFragment) {
		this.LocationId = LocationId;
		this.con = con;
		this.theApplication = theApplication;
		this.helper = helper;
		this.manageFragment = newManageFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
		// Window features must be requested before setContentView adds content, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.fragment_timer_dialog);
		dialog.show();
		titleText = (TextView) dialog.findViewById(R.id.timer_title);
		durationtext = (EditText) dialog.findViewById(R.id.duration_edittext);
		durationHint = (TextView) dialog.findViewById(R.id.duration_text);
		dialog.findViewById(R.id.timer_btn).setOnClickListener(this);
		dialog.findViewById(R.id.timerdialog_close).setOnClickListener(this);
		keyBoard = (InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyBoard.showSoftInput(durationtext, InputMethodManager.SHOW_IMPLICIT);
		changeBtn = (Button) dialog.findViewById(R.id.timer_btn);
		// Prefills the field with the duration currently stored for this location.
		durationtext.setText(helper.getTimerLocation(LocationId));
		theApplication.changeTypefaceLightEditText(durationtext);
		theApplication.changeTypefaceLight(durationHint);
		theApplication.changeTypefaceRegular(titleText);
		theApplication.changeTypefaceRegularButton(changeBtn);
		keyBoard.hideSoftInputFromWindow(durationtext.getWindowToken(), 0);
		return dialog;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timerdialog_close:
			dismiss();
			break;

		case R.id.timer_btn:
			setTimerValidation();
			break;

		default:
			break;
		}

	}

	/**
	 * @method setTimerValidation
	 * 
	 */
	private void setTimerValidation() {
		// Reset on each attempt, with the old error cleared, so a failure from a previous tap
		// doesn't block saving or linger on screen.
		validationerrror = 0;
		durationtext.setError(null);
		if (TextUtils.isEmpty(durationtext.getText().toString())) {
			durationtext.setError(con.getResources().getString(
					R.string.duration_empty));
			validationerrror = 1;
		} else if (Integer.valueOf(durationtext.getText().toString()) == 0) {
			durationtext.setError(con.getResources().getString(
					R.string.valid_timer));
			validationerrror = 1;
		}
		if (validationerrror == 0) {
			setTimer();
			dismiss();
			// Runs after dismiss, so it hides the keyboard through the activity's window rather
			// than the dialog's.
			keyBoard.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * @method setTimer
	 * 
	 */
	private void setTimer() {
		helper.updateTimerLocation(durationtext.getText().toString(),
				LocationId);
		// Rebuilds the list in the managing fragment so it shows the new duration.
		manageFragment.setAdapter();
		keyBoard.toggleSoftInput(0, 0);
		Toast.makeText(
				con,
				con.getResources().getString(R.string.timer_update),
				2000).show();

	}

}
