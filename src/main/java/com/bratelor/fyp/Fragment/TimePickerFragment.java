/*
 * Hosts a TimePicker, kept in a static field, that starts at the current hour in the device's 12-
 * or 24-hour style and calls ReminderDialogFragment.liveViewDateAndTime() after every change.
 */
package com.bratelor.fyp.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.bratelor.fyp.DialogFragment.ReminderDialogFragment;
import com.bratelor.fyp.app.R;

import java.util.Calendar;

public class TimePickerFragment extends Fragment {

	/**
	 * Static, so it holds the picker from the most recently created view; getTimePicker returns
	 * this shared field.
	 */
	public static TimePicker timePicker;

	public TimePicker getTimePicker() {
		return timePicker;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_timepicker,
				container, false);

		timePicker = (TimePicker) rootView
				.findViewById(R.id.timePickerReminders);

		// Each change asks the reminder dialog to redraw its date and time preview.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker timePicker, int hour, int min) {
				ReminderDialogFragment.liveViewDateAndTime();
			}
		});

		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

		Calendar c = Calendar.getInstance();
		// Only the hour is set; the minute keeps the picker's own default.
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));

		return rootView;
	}

}
