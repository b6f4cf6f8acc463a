/*
 * Preselects one of two radio buttons from the incoming "stream" extra, then returns the button
 * tapped as the result and finishes at once.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.MeldeRix.zhongjiaan.R;

/**
 * Lets AcAddApDevice's user choose the stream a new device plays. Gets and returns extra
 * "stream": 1 the sub stream, 0 the main stream.
 */
public class AcStreamSelect extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_stream_select);
		RadioButton rbMain = (RadioButton) findViewById(R.id.rb_main_stream);
		RadioButton rbSub = (RadioButton) findViewById(R.id.rb_sub_stream);
		// A missing extra defaults to 1, so the sub stream is checked; any value other than 1
		// checks the main stream.
		if (getIntent().getIntExtra("stream", 1) == 1) {
			rbSub.setChecked(true);
		} else {
			rbMain.setChecked(true);
		}
		rbMain.setOnClickListener(this);
		rbSub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view but the sub button maps to 0; the result is sent even when the tapped button
		// was already checked.
		int stream = (v.getId() == R.id.rb_sub_stream) ? 1 : 0;
		setResult(RESULT_OK, new Intent().putExtra("stream", stream));
		finish();
	}
}
