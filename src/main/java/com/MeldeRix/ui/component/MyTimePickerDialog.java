/*
 * A titleless themed dialog holding a DatePicker limited to whole years from startYear through
 * endYear and a 24-hour TimePicker preset to the current hour and minute. OK reports the picked
 * values to the listener with a one-based month; OK and Cancel both dismiss it.
 */
package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.MeldeRix.zhongjiaan.R;

import java.util.Calendar;

/**
 * Picks a date (within startYear..endYear) and a time of day; OK hands them to the listener.
 */
public class MyTimePickerDialog extends Dialog implements View.OnClickListener {

	public interface OnDateTimeSetListener {
		/** month is 1-12. */
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
	}

	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final OnDateTimeSetListener listener;

	public MyTimePickerDialog(Context context, int theme, int startYear, int endYear, String title,
			OnDateTimeSetListener listener) {
		super(context, theme);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_time_picker);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);

		Calendar limit = Calendar.getInstance();
		// clear zeroes the milliseconds, which set below leaves alone, so the minimum is exactly
		// 00:00:00.000 on 1 January of startYear.
		limit.clear();
		limit.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
		datePicker.setMinDate(limit.getTimeInMillis());
		// The same Calendar is reused; set overwrites every field it names, so the maximum is
		// 23:59:59.000 on 31 December of endYear.
		limit.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
		datePicker.setMaxDate(limit.getTimeInMillis());

		Calendar now = Calendar.getInstance();
		timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(now.get(Calendar.MINUTE));

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok && listener != null) {
			// clearFocus commits a value still being typed into a picker field before it is read.
			datePicker.clearFocus();
			timePicker.clearFocus();
			// getMonth is zero-based, so +1 gives the month the listener expects; March reads 2
			// and is reported as 3.
			listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1,
					datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
		}
		// Every click closes the dialog; with no listener, OK just closes it.
		dismiss();
	}
}
