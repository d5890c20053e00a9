// Small replacement for the time-picker-with-seconds library's view (not served by any registry),
// written from how frg_setup uses it: hour, minute and second wheels, with an AM/PM wheel when the
// clock is not 24-hour.
package com.ikovac.timepickerwithseconds.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout {

	private final NumberPicker npHour, npMinute, npSecond, npAmPm;
	private final boolean is24HourView;

	public TimePicker(Context context, int hourOfDay, int minute, int seconds, boolean is24HourView) {
		super(context);
		this.is24HourView = is24HourView;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		npHour = AddWheel(context, is24HourView ? 0 : 1, is24HourView ? 23 : 12);
		npMinute = AddWheel(context, 0, 59);
		npSecond = AddWheel(context, 0, 59);
		npAmPm = AddWheel(context, 0, 1);
		npAmPm.setDisplayedValues(new String[] { "AM", "PM" });
		if (is24HourView) {
			npAmPm.setVisibility(GONE);
		}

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

	/** hourOfDay is 0..23 whatever the display. */
	public void setCurrentHour(int hourOfDay) {
		if (is24HourView) {
			npHour.setValue(hourOfDay);
		} else {
			npHour.setValue(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
			npAmPm.setValue(hourOfDay < 12 ? 0 : 1);
		}
	}

	/** Returns 0..23 whatever the display. */
	public int getCurrentHour() {
		if (is24HourView) {
			return npHour.getValue();
		}
		return npHour.getValue() % 12 + (npAmPm.getValue() == 1 ? 12 : 0);
	}

	public int getCurrentMinute() {
		return npMinute.getValue();
	}

	public int getCurrentSeconds() {
		return npSecond.getValue();
	}
}
