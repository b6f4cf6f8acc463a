/*
 * A dialog built from the progress_Dialog style and show_progress layout; setMessage(int) resolves
 * the resource and goes through setMessage(String), which sets the text and hides the TextView for
 * a null or empty message so no blank line stays.
 */
package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.MeldeRix.zhongjiaan.R;

/**
 * A small busy dialog: a spinning progress bar and a message ("please wait" until one is set;
 * an empty message hides the text).
 */
public class ShowProgress extends Dialog {
	private final TextView tvMessage;

	public ShowProgress(Context context) {
		super(context, R.style.progress_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_progress);
		tvMessage = (TextView) findViewById(R.id.tv_message);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}
}
