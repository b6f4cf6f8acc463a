/*
 * A titleless dialog with a NumberPicker from 1 to max, started at the given step. Callers pass
 * the step one-based and receive it zero-based; both buttons dismiss.
 */
package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.MeldeRix.zhongjiaan.R;

/**
 * Picks the PTZ step, 1..max; OK hands the zero-based index (value - 1) to the listener.
 */
public class PtzPickerDialog extends Dialog implements View.OnClickListener {

	public interface OnPTZSetListener {
		/** ptz is zero-based: step 1 is 0. */
		void onPtzSet(int ptz);
	}

	private final NumberPicker picker;
	private final OnPTZSetListener listener;

	public PtzPickerDialog(Context context, int theme, String title, int ptz,
			OnPTZSetListener listener, int max) {
		super(context, theme);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ptz_picker);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		picker = (NumberPicker) findViewById(R.id.np_ptz);
		picker.setMinValue(1);
		picker.setMaxValue(max);
		// Without wrapping, scrolling past max does not jump back to 1.
		picker.setWrapSelectorWheel(false);
		// NumberPicker clamps a value outside 1..max to the nearest end, so a ptz of 0 shows as 1.
		setPtz(ptz);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	/** Shows step ptz (1-based). */
	public void setPtz(int ptz) {
		picker.setValue(ptz);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok && listener != null) {
			picker.clearFocus();
			// Example: picking 3 sends 2.
			listener.onPtzSet(picker.getValue() - 1);
		}
		dismiss();
	}
}
