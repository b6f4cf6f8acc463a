/*
 * Collects a user name, prefilled from the caller's "user" extra, and an e-mail address. On a
 * worker thread it builds a temporary PlayerClient for the server in StreamData.ServerAddress,
 * asks it to reset the password and releases it. The result, a success message or the client's
 * last error, is posted back to the UI thread. There it closes the progress dialog and is shown
 * both in the result line and in a toast.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;

/**
 * Asks the server to reset an account's password; the server mails the new one to the account's
 * e-mail address. The user name comes from the login screen (extra "user").
 */
public class AcForgetPassword extends Activity implements View.OnClickListener {
	private EditText etUser;
	private EditText etEmail;
	private TextView tvResult;
	private ShowProgress progress;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		etUser = (EditText) findViewById(R.id.et_user);
		etEmail = (EditText) findViewById(R.id.et_email);
		tvResult = (TextView) findViewById(R.id.tv_result);
		etUser.setText(getIntent().getStringExtra("user"));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_submit:
			// Both fields are trimmed, so input made only of spaces counts as empty.
			String user = etUser.getText().toString().trim();
			String email = etEmail.getText().toString().trim();
			if (TextUtils.isEmpty(user) || TextUtils.isEmpty(email)) {
				Show.toast(this, R.string.input_not_empty);
				return;
			}
			if (progress == null) {
				progress = new ShowProgress(this);
			}
			progress.show();
			resetThread(user, email);
			break;
		}
	}

	/** The request runs on its own client, since no one is logged in on this screen. */
	private void resetThread(final String user, final String email) {
		new Thread() {
			public void run() {
				// ServerAddress is split as "host:port", e.g. "host:8300" gives host "host" and
				// port 8300.
				String[] temp = StreamData.ServerAddress.split(":");
				PlayerClient playerclient = new PlayerClient();
				// The client is set up with the typed user name and an empty password string.
				playerclient.InitParam(temp[0], Integer.parseInt(temp[1]), user,
						"", StreamData.imsi, Utility.initeLogin(AcForgetPassword.this));
				int ret = playerclient.ResetUserPassword(user, email);
				final String answer = ret > 0 ? getString(R.string.forget_reset_sent)
						: playerclient.GetLastError();
				// Released before the result is posted, since this client belongs to this thread
				// alone and is not kept.
				playerclient.RealseClient();
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						tvResult.setText(answer);
						Show.toast(AcForgetPassword.this, answer);
					}
				});
			}
		}.start();
	}
}
