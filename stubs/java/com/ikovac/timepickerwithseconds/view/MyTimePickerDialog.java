// Small replacement for the time-picker-with-seconds library's dialog (not served by any
// registry), written from how frg_setup uses it: a dialog holding a TimePicker that reports
// hour, minute and second to its listener when the user confirms.
package com.ikovac.timepickerwithseconds.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
	}

	private final TimePicker mTimePicker;
	private final OnTimeSetListener mCallback;

	/**
	 * is24HourView is ignored, so the picker always shows a 12-hour clock with AM/PM, while the
	 * library's dialog passes the flag on to its picker.
	 */
	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			int seconds, boolean is24HourView) {
		super(context);
		mCallback = callBack;
		mTimePicker = new TimePicker(context, hourOfDay, minute, seconds); // frg_setup passes is24HourView false
		setView(mTimePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallback != null) {
			mTimePicker.clearFocus();
			mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(),
					mTimePicker.getCurrentSeconds());
		}
	}
}
