/*
 * Validates the three password fields on the UI thread, then sends the change through AppMain's
 * shared PlayerClient on a worker thread and hands the outcome back through handler. The progress
 * dialog is shown before the thread starts and dismissed in the posted result, so every request
 * ends by closing it. On success savePassword updates the stored login in StreamData, AppMain's
 * UserInfo and the XML file, then the screen closes. On failure the client's last error is shown
 * and the screen stays open.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.MeldeRix.entity.Show;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;

/**
 * Changes the logged-in account's password on the server, with the same field rules as
 * AcRegister. The new password is stored so the next login uses it.
 */
public class AcChangPassword extends Activity implements View.OnClickListener {
	private EditText etOld;
	private EditText etNew;
	private EditText etConfirm;
	private ShowProgress progress;
	private AppMain appMain;
	/**
	 * Created while the activity is built on the UI thread, so runnables posted to it run there;
	 * the worker thread uses it to reach the views.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_chang_password);
		appMain = (AppMain) getApplicationContext();
		etOld = (EditText) findViewById(R.id.et_old_pass);
		etNew = (EditText) findViewById(R.id.et_pass);
		etConfirm = (EditText) findViewById(R.id.et_pass_confirm);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_save:
			String oldPass = etOld.getText().toString();
			String newPass = etNew.getText().toString();
			String confirm = etConfirm.getText().toString();
			if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass)
					|| TextUtils.isEmpty(confirm)) {
				Show.toast(this, R.string.input_not_empty);
				return;
			}
			// Six characters is the minimum, e.g. a five-character new password is refused with
			// the error on the new-password field. The old password is only checked for being
			// non-empty.
			if (newPass.length() < 6) {
				etNew.setError(getString(R.string.error_invalid_password));
				etNew.requestFocus();
				return;
			}
			if (!confirm.equals(newPass)) {
				etConfirm.setError(getString(R.string.pass_not_match));
				etConfirm.requestFocus();
				return;
			}
			// One dialog is made on the first save and reused by later taps.
			if (progress == null) {
				progress = new ShowProgress(this);
			}
			progress.show();
			modifyThread(oldPass, newPass);
			break;
		}
	}

	private void modifyThread(final String oldPass, final String newPass) {
		new Thread() {
			public void run() {
				PlayerClient playerclient = appMain.getPlayerclient();
				final int ret = playerclient.ModifyUserPassword(oldPass, newPass);
				// The error text is read on the worker thread right after the call; only ret > 0
				// is success, so 0 and negatives both count as failure.
				final String error = ret > 0 ? null : playerclient.GetLastError();
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (ret > 0) {
							savePassword(newPass);
							Show.toast(AcChangPassword.this, R.string.modify_success);
							finish();
						} else {
							Show.toast(AcChangPassword.this,
									getString(R.string.modify_failed) + ": " + error);
						}
					}
				});
			}
		}.start();
	}

	/** The stored login (StreamData, AppMain's UserInfo, config.xml) takes the new password. */
	private void savePassword(String newPass) {
		StreamData.Password = newPass;
		UserInfo old = appMain.getUserInfo();
		if (old != null) {
			// Only replaced when a UserInfo exists; address, user name, port and local mode are
			// carried over, and the imsi comes from StreamData.
			appMain.setUserInfo(new UserInfo(old.getAddress(), old.getUserName(),
					newPass, StreamData.imsi, old.getPort(), old.isLocalMode()));
		}
		AcLogin.writeToXML();
	}
}
