/*
 * Lists scanned Wi-Fi networks, lets the user join one whose SSID starts with the device prefix,
 * then searches that network for a device and opens AcAddApDevice with the first one found.
 * ThreadSearchAPDevice scans in the background on create and on the refresh button, then fills the
 * adapter. A tap on an item checks the prefix, connects through WifiAdmin unless already on that
 * network, and then runs ThreadSearchDevice. The scan list, the SSID saved in tempSSID and the
 * single progress dialog pd are fields shared by these steps, so a scan must have filled list
 * before any item can be tapped.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MeldeRix.adapter.ApAdapter;
import com.MeldeRix.entity.Show;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.SearchDeviceInfo;
import com.MeldeRix.utils.Utils;
import com.MeldeRix.utils.WifiAdmin;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TSearchDev;

import java.util.ArrayList;
import java.util.List;

public class AcApList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ListView listView;
	ApAdapter adapter;

	private AppMain appMain;
	private WifiAdmin wifiAdmin;
	private List<ScanResult> list;

	public ShowProgress pd;

	/**
	 * tempSSID holds the SSID that was current at the last scan and is passed on as the "ssid"
	 * extra when a device is found.
	 */
	String title,tempSSID = "";

	/**
	 * Only SSIDs whose first two characters equal this prefix are treated as device access points.
	 */
	public static final String SSID_FLAG = "MV";
	public static final String AP_PASS = "";
	public static final WifiAdmin.WifiCipherType WIFI_TYPE = WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS;
	
	private Dialog asyncDialog;
	/**
	 * Static, so it keeps the cipher type from the latest scan across instances of this activity.
	 */
	public static WifiAdmin.WifiCipherType current_wifi_type;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Every message first closes the progress dialog; what 0 finishes this screen with
		// RESULT_OK, and what 1 only shows the failure toast.
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Show.toast(AcApList.this, R.string.set_ok);
				if (asyncDialog != null)
					asyncDialog.dismiss();
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				Show.toast(AcApList.this, R.string.set_fail);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_list);
		appMain = (AppMain) getApplicationContext();

		listView = (ListView) findViewById(R.id.lvLive);
		listView.setOnItemClickListener(this);
		adapter = new ApAdapter(AcApList.this);
		listView.setAdapter(adapter);

		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.menu_btn1).setOnClickListener(this);

		// The first scan runs at once, and its onPreExecute creates wifiAdmin before anything else
		// uses it.
		new ThreadSearchAPDevice().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			AcApList.this.finish();
			break;
		case R.id.menu_btn1:
			// Refresh reruns the scan, which clears the old list in onPreExecute before scanning
			// again.
			new ThreadSearchAPDevice().execute();
			break;
		case R.id.btn_async_cancel:
			if (asyncDialog != null)
				asyncDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes the list from the last scan, the same list that onPostExecute gave to
		// the adapter.
		final ScanResult info = list.get(position);

		// SSIDs shorter than the prefix cannot match it
		String sub_ssid = info.SSID.length() >= 2 ? info.SSID.substring(0, 2) : "";
		// Length must exceed 2, so "MV1234" passes but a bare "MV" is rejected even though its
		// prefix matches.
		if (info.SSID.length() > 2 && SSID_FLAG.equals(sub_ssid)) {
			// Already joined to this access point, so the device search starts without
			// reconnecting.
			if (info.SSID.equals(wifiAdmin.getSSID())) {
				Show.toast(AcApList.this, "\ufffd\ufffd\ufffd\ufffdAP\ufffd\u8c78\ufffd\u0279\ufffd");
				new ThreadSearchDevice().execute();
			} else {
				// The callbacks show the dialog when the connect starts and dismiss it on failure
				// or completion; only a connected result starts the device search.
				wifiAdmin.connect(info.SSID, AP_PASS, WIFI_TYPE,
						new WifiAdmin.ConnectCallBack() {
							@Override
							public void conectedStart() {
								showProgressDialog("\ufffd\ufffd\ufffd\ufffdAP\ufffd\u8c78");
							}

							@Override
							public void conectedFailed() {
								pd.dismiss();
								Show.toast(AcApList.this,
										R.string.connect_ap_device_failed);
							}

							@Override
							public void conected(boolean connected) {
								pd.dismiss();
								if (connected) {
									Show.toast(AcApList.this, "\ufffd\ufffd\ufffd\ufffdAP\ufffd\u8c78\ufffd\u0279\ufffd");
									new ThreadSearchDevice().execute();
								} else {
									Show.toast(AcApList.this,
											R.string.connect_ap_device_failed);
								}
							}
						});
			}
		} else {
			Show.toast(AcApList.this, "");
		}

	}

	/**
	 * Scans for access points off the UI thread and records the current SSID and cipher type
	 * alongside the results.
	 */
	public class ThreadSearchAPDevice extends
			AsyncTask<Void, Void, List<ScanResult>> {

		@Override
		protected List<ScanResult> doInBackground(Void... params) {

			list = wifiAdmin.getScanResultList();

			tempSSID = wifiAdmin.getSSID();
			current_wifi_type = wifiAdmin.getCipherType();
			return list;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getResources().getString(R.string.wifi_searching));

			if (list != null) {
				list.clear();
			}
			// Created lazily on the UI thread so doInBackground always finds a WifiAdmin.
			if (wifiAdmin == null) {
				wifiAdmin = new WifiAdmin(AcApList.this);
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ScanResult> flist) {
			pd.dismiss();
			if (flist == null) {
				Show.toast(AcApList.this, R.string.wifi_get_failre);
			} else {
				// A null result and an empty list give the same failure toast, and in both cases
				// the adapter keeps its old contents.
				if (flist.size() == 0)
					Show.toast(AcApList.this, R.string.wifi_get_failre);
				else
					adapter.setNodeList(flist);
			}

			super.onPostExecute(list);
		}

	}

	/**
	 * Rebuilds the player client on the joined network, runs a device search with it and returns
	 * the first device found, or null.
	 */
	public class ThreadSearchDevice extends
			AsyncTask<Void, Void, SearchDeviceInfo> {
		private ArrayList<SearchDeviceInfo> llist;

		@Override
		protected SearchDeviceInfo doInBackground(Void... params) {
			llist = new ArrayList<SearchDeviceInfo>();
			PlayerClient playerclient = appMain.getPlayerclient();
			UserInfo userInfo = appMain.getUserInfo();

			// Stops PushService and waits one second before the old client is released.
			stopService(new Intent(AcApList.this, PushService.class));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playerclient.setWriteLocal(false);
			playerclient.RealseClient();
			PlayerClient playerclient1 = new PlayerClient();
			if (null == userInfo) {
				userInfo = new UserInfo("relay.example",
						"", "", Utils.getImsi(AcApList.this), 8300, true);
			}
			Log.d("PlayerClient_RTS_CreateClient", "Address:"
					+ userInfo.getAddress() + ",Port:" + userInfo.getPort());
			// A return of 0 from the first call leads to a second call with the same address and
			// port.
			int ret = playerclient1.PlayerClient_RTS_CreateClient(
					userInfo.getAddress(), userInfo.getPort());
			if (ret == 0) {
				playerclient1.PlayerClient_RTS_CreateClient(
						userInfo.getAddress(), userInfo.getPort());
			}
			// The return value is used as the number of results, read one by one with
			// SearchDevByIndex.
			int searchRet = playerclient1.StartSearchDev(40);
			for (int j = 0; j < searchRet; j++) {
				TSearchDev tsearch = playerclient1.SearchDevByIndex(j);
				Log.w("searchRet", "UMId :" + tsearch.sIpaddr_1 + " , "
						+ tsearch.sCloudServerAddr + " , " + tsearch.sDevName);
				SearchDeviceInfo mInfo = new SearchDeviceInfo(
						tsearch.dwVendorId, tsearch.iDevPort, tsearch.sDevName,
						tsearch.sDevId, tsearch.sDevUserName, tsearch.bIfSetPwd,
						tsearch.bIfEnableDhcp, tsearch.sAdapterName_1,
						tsearch.sAdapterMac_1, tsearch.sIpaddr_1,
						tsearch.sNetmask_1, tsearch.sGateway_1,
						tsearch.usChNum);
				llist.add(mInfo);

			}
			playerclient1.StopSearchDev();
			SearchDeviceInfo info = null;
			// Only the first device found is returned. The new client replaces the released one as
			// the app-wide client, whether or not a device answered.
			appMain.setPlayerclient(playerclient1);
			if (llist.size() > 0) {
				info = llist.get(0);
			}
			return info;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("\ufffd\ufffd\u0221AP\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(SearchDeviceInfo info) {
			
			// On success the found device and the SSID saved by the last scan go to AcAddApDevice;
			// on null only a toast is shown.
			pd.dismiss();
			if (null != info) {
				startActivity(new Intent(AcApList.this, AcAddApDevice.class)
						.putExtra("info", info).putExtra("ssid", tempSSID));
			} else
				Show.toast(AcApList.this, R.string.nodataerro);

			super.onPostExecute(info);
		}
	}

	// 加载等待对话框
	public void showProgressDialog(String message) {
		// One dialog is created on first use and then reused; each call only changes its message
		// and shows it again.
		if (pd == null) {
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}

		pd.setMessage(message);
		pd.show();
	}
}
