package com.bratelor.fyp.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.bratelor.fyp.DialogFragment.ReminderDialogFragment;
import com.bratelor.fyp.app.R;

import java.util.Calendar;

/**
 * Hosts the reminder date picker, the twin of TimePickerFragment. The picker is kept in a static
 * field so it can be read without this fragment instance.
 */
public class DatePickerFragment extends Fragment {

	public static DatePicker datePicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_datepicker,
				container, false);

		datePicker = (DatePicker) rootView
				.findViewById(R.id.datePickerReminders);

		Calendar c = Calendar.getInstance();
		// Each change asks the reminder dialog to redraw its date and time preview.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int month, int day) {
				ReminderDialogFragment.liveViewDateAndTime();
			}
		});

		return rootView;
	}

}
