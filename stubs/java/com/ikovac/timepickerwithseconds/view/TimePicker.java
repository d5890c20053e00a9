// Small replacement for the time-picker-with-seconds library's view (not served by any registry),
// written from how frg_setup uses it (a 12-hour clock): hour, minute, second and AM/PM wheels.
package com.ikovac.timepickerwithseconds.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout {

	private final NumberPicker npHour, npMinute, npSecond, npAmPm;
	/**
	 * The clock is always 12-hour, and there is no setIs24HourView to switch the hour wheel to
	 * 0..23 as the library's picker has.
	 */
	public TimePicker(Context context, int hourOfDay, int minute, int seconds) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		npHour = AddWheel(context, 1, 12);
		npMinute = AddWheel(context, 0, 59);
		npSecond = AddWheel(context, 0, 59);
		npAmPm = AddWheel(context, 0, 1);
		npAmPm.setDisplayedValues(new String[] { "AM", "PM" });

		setCurrentHour(hourOfDay);
		npMinute.setValue(minute);
		npSecond.setValue(seconds);
	}

	private NumberPicker AddWheel(Context context, int min, int max) {
		NumberPicker np = new NumberPicker(context);
		np.setMinValue(min);
		np.setMaxValue(max);
		np.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		addView(np);
		return np;
	}

	/** hourOfDay is 0..23. */
	public void setCurrentHour(int hourOfDay) {
		npHour.setValue(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
		npAmPm.setValue(hourOfDay < 12 ? 0 : 1);
	}

	/** Returns 0..23. */
	public int getCurrentHour() {
		return npHour.getValue() % 12 + (npAmPm.getValue() == 1 ? 12 : 0);
	}

	public int getCurrentMinute() {
		return npMinute.getValue();
	}

	public int getCurrentSeconds() {
		return npSecond.getValue();
	}
}
