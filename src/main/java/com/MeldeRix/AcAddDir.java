/*
 * Creates a new directory or renames an existing one in the device tree, depending on the
 * "isModify" extra. In rename mode, onCreate finds the node by "currentId" and fills in its name.
 * Save runs addDir or modifyDir on a background thread. Each one calls CommonData, reloads the
 * node list on success and posts a result code. hander then shows a message, closes the screen on
 * success and dismisses the progress dialog in every case.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Source.TFileListNode;

public class AcAddDir extends Activity {
	EditText addName;
	private ProgressDialog progressDialog;
	private int currentParent;
	TextView titleName;
	/**
	 * Used for rename results, while 0 and 1 report add results.
	 */
	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;
	AppMain appMain;
	boolean isModify;
	PlayNode  modifyNode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_dir);
		appMain =(AppMain) getApplicationContext();
		addName = (EditText)findViewById(R.id.et_user_alias);
		titleName = (TextView) findViewById(R.id.title_name);
		isModify = getIntent().getBooleanExtra("isModify", false);
		// The looked-up node is kept in modifyNode, which modifyDir later renames.
		if(isModify){
			int deviceId = getIntent().getIntExtra("currentId", 0);
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(), deviceId);
			addName.setText(modifyNode.getName());
			titleName.setText(getString(R.string.modify_user));
		}
		
		progressDialog = new ProgressDialog(this);
		currentParent = getIntent().getIntExtra("currentParent", 0);
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String addDir = addName.getText().toString();
				// An empty name stops here, before the dialog is shown or any thread starts.
				if (TextUtils.isEmpty(addDir)) {
					Show.toast(AcAddDir.this,
							R.string.input_not_empty_directory);
					return;
				}
				if(isModify){
					modifyDir(addDir);
				}else{
					addDir(addDir);
				}
				
			}

		});
	}

	/**
	 * Built on the UI thread with the default constructor, so the worker threads' messages are
	 * handled there.
	 */
	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Show.toast(AcAddDir.this, R.string.add_success);
				AcAddDir.this.finish();
				break;
				
			case 1:
				Show.toast(AcAddDir.this, R.string.add_failed);
				break;
			case SAVE_OK:
				Show.toast(AcAddDir.this, R.string.modify_success);
				AcAddDir.this.finish();
				break;
			case SAVE_ERROE:
				Show.toast(AcAddDir.this, R.string.modify_failed);
				break;
			}
			// Runs after every message, including codes not in the switch, so the dialog never
			// stays up after a result.
			progressDialog.dismiss();
		};
	};

	void addDir(final String addDir) {
		progressDialog.show();
		new Thread() {
			public void run() {
				
				// When no parent matches currentParent, null is passed to AddDirectory as the
				// parent node.
				PlayNode temp = CommonData.GetCurrentParent(
						currentParent,appMain.getNodeList());
				TFileListNode node;
				if (temp == null) {
					node = null;
					Log.w("tag", "\ufffd\u06b8\ufffd\u013f\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd\u013f\u00bc");
				} else {
					node = temp.node;
					Log.w("tag", "\ufffd\ufffdz\ufffd\ufffd\u013f\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd\u013f\u00bc");
				}
				boolean flag = CommonData.AddDirectory(appMain.getPlayerclient(),node, addDir);
				if (flag) {
					// The node list is reloaded before the success message is posted, so the
					// screen closes only after the refresh.
					CommonData.GetDataFromServer(appMain.getPlayerclient(),appMain);
					hander.sendEmptyMessage(0);
				} else {
					hander.sendEmptyMessage(1);
				}
			};
		}.start();
	}
	
	
	void modifyDir(final String addDir){
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// The rename goes through ModifyDeviceName on the stored node; success reloads the
				// tree, the same as an add.
				boolean flag = CommonData.ModifyDeviceName(appMain.getPlayerclient(), modifyNode.node, addDir);
				if (flag) {
					CommonData.GetDataFromServer(appMain.getPlayerclient(),appMain);
					hander.sendEmptyMessage(SAVE_OK);
				} else {
					hander.sendEmptyMessage(SAVE_ERROE);
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
