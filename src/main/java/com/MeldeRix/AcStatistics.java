/*
 * Shows four byte counts, each formatted by changeValue as K or M: the live count held by AppMain,
 * and that count added to the day, month and history totals stored in shared preferences. The
 * clear button opens a confirmation dialog whose positive button calls cleanAllData, which zeroes
 * the three stored totals, their labels and the live count.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.zhongjiaan.R;

public class AcStatistics extends Activity implements View.OnClickListener {
	public static final String STATISTICS = "data_statistics";
	AppMain appMain;
	TextView tv_data, tv_data_today, tv_data_month, tv_data_history;
	Button clearBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_data_statistics);
		appMain = (AppMain) getApplicationContext();
		tv_data = (TextView) findViewById(R.id.tv_data);
		tv_data_today = (TextView) findViewById(R.id.tv_data_today);
		tv_data_month = (TextView) findViewById(R.id.tv_data_month);
		tv_data_history = (TextView) findViewById(R.id.tv_data_history);
		// Each total shown below is its stored value plus this live count; a key not yet stored
		// reads as 0, so that total then shows the live count alone.
		long count = appMain.getDataCount();
		tv_data.setText(changeValue(count));
		tv_data_today.setText(changeValue(SharedPrefsUtil.getLongValue(this, "day_data", 0L) + count));
		tv_data_month.setText(changeValue(SharedPrefsUtil.getLongValue(this, "month_data", 0L) + count));
		tv_data_history.setText(changeValue(SharedPrefsUtil.getLongValue(this, "history_data", 0L) + count));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	public void cleanAllData() {
		SharedPrefsUtil.putValue(this, "day_data", 0);
		SharedPrefsUtil.putValue(this, "month_data", 0);
		SharedPrefsUtil.putValue(this, "history_data", 0);
		tv_data_today.setText(String.valueOf(0));
		tv_data_month.setText(String.valueOf(0));
		tv_data_history.setText(String.valueOf(0));
		// The live count is reset too, so the next time the screen opens it adds nothing back onto
		// the zeroed totals.
		appMain.setDataCount(0L);
	}

	/**
	 * Integer-divides by 1024 to get kilobytes, then switches to megabytes from 1024 K up: 500
	 * bytes gives "0K", 1048576 gives "1M", 2097152 gives 2048 K and "2M", and 1536000 gives 1500
	 * K and "1.5M", with one decimal in the default locale's format.
	 */
	String changeValue(long value) {
		String sValue;
		long lValue = (long) (value / 1024.0);
		if (lValue > 1024) {
			if ((lValue % 1024) == 0) {
				sValue = (lValue / 1024) + "M";
			} else {
				sValue = String.format("%.1f", lValue / 1024.0) + "M";
			}
		} else if (lValue == 1024) {
			sValue = "1M";
		} else {
			sValue = lValue + "K";
		}
		return sValue;
	}

	public void showDeleteDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.delete);
		ab.setMessage(getString(R.string.delete_tips));
		ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				cleanAllData();
			}
		});
		// With a null listener the negative button only closes the dialog.
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}
}
