/*
 * Lets the user pick a device and a start and end time, then either opens remote playback or
 * queries the device's recordings. onCreate fills both time fields through initeDate, collapses
 * the device list with a first showData call, and wires the buttons and fields to onClick. The
 * picker dialogs write the static startTime and endTime, which CheckTime compares before either
 * search. The record search stores its results in the static data list and the device ID in
 * CommonData.VideoDeviceId, where AcSearchRecordResult reads them. timeMills is derived from
 * startTime just before either target activity starts.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.MeldeRix.adapter.RemoteDevAdapter;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.util.Calendar;
import java.util.List;

public class AcRemoteSearch extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private ArrayAdapter<String> adapter;
	private String deviceId;
	RemoteDevAdapter remoteAdapter;
	public View header;
	public ListView listView;
	/**
	 * Static and shared: initeDate sets the default window, the two picker listeners overwrite it,
	 * and the record search passes both to QueryRecordFiles. iMonth is kept 1-based throughout.
	 */
	static public TDateTime startTime, endTime;
	MyTimePickerDialog startMtd, endMtd;
	private Spinner spType;
	EditText etStart, etEnd;
	public View headRoot;
	public ImageView imgExpand;
	public AppMain appMain;
	/**
	 * Replaced by each record search; AcSearchRecordResult shows this list and indexes into it.
	 */
	public static List<TVideoFile> data;
	/** Epoch milliseconds of startTime, set when a search opens AcRemotePlay (its time bar offset). */
	public static long timeMills;
	final String KEY_NAME = "NAME";
	final String KEY_ID = "ID";
	/**
	 * Starts true so that the first showData call in onCreate takes the collapse branch and the
	 * device list opens empty.
	 */
	boolean isShow = true;

	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search);
		etStart = (EditText) findViewById(R.id.et_start);
		etEnd = (EditText) findViewById(R.id.et_end);
		listView = (ListView) findViewById(R.id.lv_device);
		deviceId = getIntent().getStringExtra("currentId");
		findViewById(R.id.back_btn).setOnClickListener(this);
		etEnd.setOnClickListener(this);
		etStart.setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.record_btn).setOnClickListener(this);
		// Runs after etStart and etEnd are found, since it writes their text. It also sets
		// appMain, which expanding the device list later needs.
		initeDate();
		header = LayoutInflater.from(this).inflate(
				R.layout.layout_device_list_header, null);
		headRoot = header.findViewById(R.id.list_header);
		imgExpand = (ImageView) header.findViewById(R.id.img_expand);
		headRoot.setOnClickListener(this);
		listView.addHeaderView(header);
		remoteAdapter = new RemoteDevAdapter(this);
		listView.setAdapter(remoteAdapter);
		// With isShow true this call collapses the list; a tap on the header (list_header) toggles
		// it afterwards.
		showData();
		spType = (Spinner) findViewById(R.id.sp_event);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.record_event_type));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(adapter);
		spType.setOnItemSelectedListener(this);
		spType.setSelection(0);
	}

	/**
	 * Sets the default window to the last 24 hours: endTime is the current time and startTime is
	 * the same clock time one day earlier. Both fields show year-month-day hour:minute with only
	 * the minute zero-padded, e.g. 9:05.
	 */
	void initeDate() {
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		startTime = new TDateTime();
		endTime = new TDateTime();
		endTime.iYear = (short) year;
		endTime.iMonth = (short) month;
		endTime.iDay = (byte) day;
		endTime.iHour = (byte) hour;
		endTime.iMinute = (byte) minute;
		endTime.iSecond = (byte) mCalendar.get(Calendar.SECOND);
		// Rolling the calendar back a day lets Calendar handle month and year borders, so the
		// first of a month becomes the last day of the previous month.
		mCalendar.add(Calendar.DAY_OF_MONTH, -1);
		startTime.iYear = mCalendar.get(Calendar.YEAR);
		startTime.iMonth = mCalendar.get(Calendar.MONTH) + 1;
		startTime.iDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		startTime.iHour = hour;
		startTime.iMinute = minute;
		startTime.iSecond = mCalendar.get(Calendar.SECOND);
		etStart.setText(new StringBuilder().append(startTime.iYear)
				.append("-").append(startTime.iMonth).append("-")
				.append(startTime.iDay).append(" ").append(hour).append(":")
				.append(String.format("%02d", minute)));
		etEnd.setText(new StringBuilder().append(year).append("-")
				.append(month).append("-").append(day).append(" ").append(hour)
				.append(":").append(String.format("%02d", minute)));
		appMain = (AppMain) getApplicationContext();
	}

	/**
	 * Toggles the device list. When collapsed, it reloads all child nodes from appMain and shows
	 * the expand icon; when expanded, it empties the adapter's list and shows the unexpand icon.
	 */
	public void showData() {
		if (!isShow) {
			isShow = true;
			List<PlayNode> listNode = appMain.getAllChildNodeList();
			remoteAdapter.setNodeList(listNode);
			imgExpand.setImageResource(R.drawable.expand);
		} else {
			isShow = false;
			remoteAdapter.nodeList.clear();
			remoteAdapter.notifyDataSetChanged();
			imgExpand.setImageResource(R.drawable.unexpand);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.et_start: {
			if (startMtd == null) {
				// Built on first tap and reused, so the dialog keeps its last state. It offers
				// years 2000 to the current year.
				startMtd = new MyTimePickerDialog(this,
						R.style.MMTheme_DataSheet, 2000,
						Calendar.getInstance().get(Calendar.YEAR),
						getString(R.string.start_time),
						new MyTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year,
									int monthOfYear, int dayOfMonth,
									int hourOfDay, int minute) {
								startTime.iYear = (short) year;
								// The picker's month is stored unchanged; the search later
								// subtracts 1 for Calendar, so iMonth must stay in the same
								// 1-based form that initeDate writes.
								startTime.iMonth = (short) monthOfYear;
								startTime.iDay = (byte) dayOfMonth;
								startTime.iHour = (byte) hourOfDay;
								startTime.iMinute = (byte) minute;
								// Seconds are zeroed, so a picked start falls on a whole minute.
								startTime.iSecond = 0;
								etStart.setText(new StringBuilder().append(year)
										.append("-").append(monthOfYear)
										.append("-").append(dayOfMonth)
										.append(" ").append(hourOfDay)
										.append(":")
										.append(String.format("%02d", minute)));
							}
						});
			}
			startMtd.show();
		}
			break;
		case R.id.et_end: {
			if (endMtd == null) {
				endMtd = new MyTimePickerDialog(this,
						R.style.MMTheme_DataSheet, 2000,
						Calendar.getInstance().get(Calendar.YEAR),
						getString(R.string.end_time),
						new MyTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateTimeSet(int year,
									int monthOfYear, int dayOfMonth,
									int hourOfDay, int minute) {
								etEnd.setText(new StringBuilder().append(year)
										.append("-").append(monthOfYear)
										.append("-").append(dayOfMonth)
										.append(" ").append(hourOfDay)
										.append(":")
										.append(String.format("%02d", minute)));
								endTime.iYear = (short) year;
								endTime.iMonth = (short) monthOfYear;
								endTime.iDay = (byte) dayOfMonth;
								endTime.iHour = (byte) hourOfDay;
								endTime.iMinute = (byte) minute;
								endTime.iSecond = 0;
							}
						});
			}
			endMtd.show();
		}
			break;
		case R.id.search_btn:
		case R.id.record_btn:
			// Both buttons share the same validation: the window must be increasing and a device
			// must be selected in the adapter.
			if (!CheckTime()) {
				Show.toast(this, R.string.start_big_end);
				return;
			}
			deviceId = remoteAdapter.getSelectedID();
			if (TextUtils.isEmpty(deviceId)) {
				Show.toast(this, R.string.no_device_selected);
				return;
			}
			Calendar start = Calendar.getInstance();
			start.set(startTime.iYear, startTime.iMonth - 1, startTime.iDay,
					startTime.iHour, startTime.iMinute, startTime.iSecond);
			// Calendar.getInstance keeps the current milliseconds, so they are zeroed to make
			// timeMills depend only on startTime.
			start.set(Calendar.MILLISECOND, 0);
			timeMills = start.getTimeInMillis();
			if (v.getId() == R.id.record_btn) {
				// The device's recordings in the window, for AcSearchRecordResult to download.
				data = appMain.getPlayerclient().QueryRecordFiles(deviceId, startTime, endTime);
				CommonData.VideoDeviceId = deviceId;
				startActivity(new Intent(this, AcSearchRecordResult.class).putExtra("deviceName",
						CommonData.getNodeByID(appMain.getNodeList(), deviceId).getName()));
				// Leaves here so the record search never falls through to AcRemotePlay.
				break;
			}
			Intent intent = new Intent(this, AcRemotePlay.class);
			intent.putExtra("title",getIntent().getStringExtra("title"));
			intent.putExtra("currentId", deviceId);
			startActivity(intent);
			break;
		case R.id.list_header:
			showData();
			break;
		}
	}

	/**
	 * Compares year, month and day in turn, and only on the same day compares hour*60+minute;
	 * seconds are ignored. On the same day, 10:30 to 10:30 gives 630 >= 630, so false, while 10:30
	 * to 10:31 gives 630 < 631, so true.
	 */
	private boolean CheckTime() {
		boolean b = true;
		if (startTime.iYear > endTime.iYear)
			b = false;
		else if (startTime.iYear == endTime.iYear) {
			if (startTime.iMonth > endTime.iMonth)
				b = false;
			else if (startTime.iMonth == endTime.iMonth) {
				if (startTime.iDay > endTime.iDay)
					b = false;
				else if (startTime.iDay == endTime.iDay) {
					int start, end;
					start = startTime.iHour * 60 + startTime.iMinute;
					end = endTime.iHour * 60 + endTime.iMinute;
					if (start >= end)
						b = false;
				}
			}
		}
		return b;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
