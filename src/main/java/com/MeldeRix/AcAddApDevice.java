/*
 * Adds a device found by a search by first putting it on the user's Wi-Fi. The "info" extra
 * supplies the device's address and ID. On the add button, if the phone is already connected to
 * the typed SSID, addP2P runs right away with an 8000 sleep. Otherwise SetWIFIRunable sends the
 * SSID and password to the device on a background thread and reports through hander. On success,
 * reconnectWifi joins the phone to that SSID, and once connected addP2P runs with 10000. addP2P
 * checks the fields and channel count and starts AddThread, whose messages 0 and 1 hander treats
 * as added or failed.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.AddThread;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.SearchDeviceInfo;
import com.MeldeRix.utils.UpdataNewVision;
import com.MeldeRix.utils.WifiAdmin;
import com.MeldeRix.utils.WifiAdmin.ConnectCallBack;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TFileListNode;

/**
 * 添加设备
 * 
 */
@SuppressLint("HandlerLeak") 
public class AcAddApDevice extends Activity implements OnItemSelectedListener {
	/**
	 * When the activity gets a search result, etumid is filled from it and locked.
	 */
	private EditText  etalias, etumid, etuser;
	private EditText etpassword;
	
	/**
	 * etuserSSID and etWIFIPWD are only looked up inside the info != null block, so the add button
	 * and the SET_WIFI_SUCCESS handler rely on the "info" extra being present.
	 */
	private EditText etchannel, etuserSSID,etWIFIPWD;
	private CheckBox cbChannel;
	private TextView tvstream,tvChannels ;
	Spinner spchannel;
	private ArrayAdapter<Integer> adapter;
	private SearchDeviceInfo info;
	String ssid;
	private WifiAdmin wifiAdmin;
	private ShowProgress pd;
	/**
	 * These message codes sit alongside 0 and 1 in hander; they must not collide with those
	 * values.
	 */
	private final int SET_WIFI_SUCCESS=5;
	private final int SET_WIFI_FAILED=65;
	private final int EDIT_FAIL = 3;
	private final int EDIT_OK = 2;
	AppMain appMain;
	/**
	 * Passed to CommonData.GetCurrentParent to find the parent node the new device is added under;
	 * defaults to 0.
	 */
	int currentParent = 0;
	private boolean isModify;
	
	/**
	 * 1 shows the sub-stream label and any other value shows the main-stream label; it is sent to
	 * AcStreamSelect and passed to AddThread.
	 */
	int streamType = 1;
	  
	private ShowProgress progressDialog;
	private ShowProgress pdLoading;
	/**
	 * Upper bound on channels from the intent; 0 disables the limit check in addP2P and keeps the
	 * full spinner list.
	 */
	int addchannels = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdataNewVision.con = this;
		setContentView(R.layout.ac_add_p2p_device);
		Intent intent = this.getIntent();
		currentParent = intent.getIntExtra("currentParent", 0);
		info = (SearchDeviceInfo) intent.getSerializableExtra("info");
		ssid=intent.getStringExtra("ssid");
          
		appMain = (AppMain) getApplication();
		etalias = (EditText) this.findViewById(R.id.et_user_alias);
		etumid = (EditText) this.findViewById(R.id.et_umid);
		etuser = (EditText) this.findViewById(R.id.et_user_name);
		etpassword = (EditText) this.findViewById(R.id.et_user_password);
		
		spchannel = (Spinner) findViewById(R.id.sp_channels);
		tvstream=(TextView) this.findViewById(R.id.et_stream);
		etchannel = (EditText) this.findViewById(R.id.et_channels);
		tvChannels =(TextView) findViewById(R.id.et6);
		cbChannel = (CheckBox) this.findViewById(R.id.ck_channels);
		isModify = getIntent().getBooleanExtra("isModify", false);
	 
		addchannels = intent.getIntExtra("channels", 0);
		// Without a search result, the add and QR layouts stay as the layout defines them and the
		// Wi-Fi fields are never looked up.
		if(info!=null){
		String deviceName = info.getsDevName();
		String umid = info.getsDevId();
		// The alias is copied only when a device ID came with the result, so an empty ID leaves
		// both fields untouched.
		if (!TextUtils.isEmpty(umid)) {
			etumid.setText(umid);
			etalias.setText(deviceName);
		}
		 
		this.findViewById(R.id.erweima).setVisibility(View.GONE);
		this.findViewById(R.id.lay_add).setVisibility(View.GONE);
		this.findViewById(R.id.lay_wifi).setVisibility(View.VISIBLE);
		etuserSSID=(EditText) this.findViewById(R.id.et_user_ssid);
		etWIFIPWD=(EditText) this.findViewById(R.id.et_user_ssid_password);
		// String concatenation turns a missing "ssid" extra into the text "null" rather than an
		// empty field.
		etuserSSID.setText(""+ssid);
		
		
		etumid.setEnabled(false);
		}
		progressDialog = new ShowProgress(this);
		cbChannel
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tvChannels.setText(getString(R.string.maxchannel_dev));
					spchannel.setVisibility(View.VISIBLE);
				} else {
					tvChannels.setText(getString(R.string.maxchannel_num));
					spchannel.setVisibility(View.GONE);
				}
			}
		});
		
		tvstream.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AcAddApDevice.this,
						AcStreamSelect.class);
				intent.putExtra("stream", streamType);
				// Request code 1 is matched in onActivityResult to read back the chosen stream
				// type.
				startActivityForResult(intent, 1);
			}
		});
		
		
		this.findViewById(R.id.btn_add_device).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The first tap creates WifiAdmin, so it already exists before SET_WIFI_SUCCESS
				// calls reconnectWifi.
				if(wifiAdmin==null){
					wifiAdmin= new WifiAdmin(AcAddApDevice.this);
				}
				String ssid=etuserSSID.getText().toString().trim();
				String pwd=etWIFIPWD.getText().toString().trim();
				String devPWD=etpassword.getText().toString().trim();
				if (TextUtils.isEmpty(ssid)) {
					Show.toast(AcAddApDevice.this,R.string.input_not_empty);
					etuserSSID.requestFocus();
				} else {
					ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// If the phone is on Wi-Fi and its current SSID equals the typed one, the
					// device setup is skipped and the add starts with an 8000 sleep.
					if(ssid.equals(wifiAdmin.getSSID()) && mWifi.isConnected()){
						addP2P(8000);
					}else{
						showProgressDialog("\ufffd\u8c78AP\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdwifi");
						// The device call blocks, so it runs off the UI thread and returns its
						// result only through hander.
						Thread t=new Thread(new SetWIFIRunable(ssid,pwd,devPWD));
						t.start();
					}
				
			    }
			}
		});
		
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Offers 1, 4, 8, 16, 32 up to addchannels, the most that addP2P accepts. For example, 6
		// gives 1, 4. A value of 0 or over 32 gives the full list.
		adapter= new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if(addchannels==1){
			adapter.add(1);
		}else if(addchannels > 1 && addchannels <=4){
			adapter.add(1);
			adapter.add(4);
		}else if(addchannels > 4 && addchannels <=8){
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
		}else if(addchannels > 8 && addchannels <=16){
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
			adapter.add(16);
		}else if(addchannels > 16 && addchannels <=32){
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
			adapter.add(16);
			adapter.add(32);
		}else{
			adapter.add(1);
			adapter.add(4);
			adapter.add(8);
			adapter.add(16);
			adapter.add(32);
		}
		
		// Trims from the end only: for addchannels 6 the branch adds 1, 4, 8 and this loop drops
		// 8; for 40 the last item 32 is not above 40, so nothing is removed.
		while (addchannels > 1 && adapter.getItem(adapter.getCount() - 1) > addchannels)
			adapter.remove(adapter.getItem(adapter.getCount() - 1));
		spchannel.setAdapter(adapter);
		spchannel.setOnItemSelectedListener(this);
		// Selecting position 0 calls onItemSelected, which puts "1" into etchannel before any user
		// choice.
		spchannel.setSelection(0);//设置默认选中第一项
		
	}


	
	/**
	 * sleepTime goes unchanged to AddThread: 8000 when the phone was already on the network, 10000
	 * after reconnectWifi.
	 */
	void addP2P(int sleepTime){
		String deviceName = etalias.getText().toString();
		String Umid = etumid.getText().toString();
		String username = etuser.getText().toString();
		String pass = etpassword.getText().toString();
		// An empty channel field is written back as "1" so that parseInt has a number to read.
		if(TextUtils.isEmpty(etchannel.getText().toString())){
			etchannel.setText("1");
		}
		int channels = Integer.parseInt(etchannel.getText().toString());
		// Worked cases: 0 channels is always rejected; with addchannels 4, 8 channels is rejected
		// and 4 is accepted; with addchannels 0, any nonzero count passes.
		if(!(channels==0)){
			if(addchannels==0||(addchannels!=0&&channels<=addchannels)){
		if (TextUtils.isEmpty(deviceName)) {
			Show.toast(AcAddApDevice.this, R.string.input_not_empty);
		} else if (TextUtils.isEmpty(Umid)) {
			Show.toast(AcAddApDevice.this, R.string.input_not_empty);
		}
			else if (TextUtils.isEmpty(username)) {
			Show.toast(AcAddApDevice.this, R.string.enter_user_name);
		} else {
			progressDialog.show();

			// If no parent node matches currentParent, null is handed to AddThread in place of a
			// parent.
			PlayNode temp = CommonData.GetCurrentParent(currentParent,
					appMain.getNodeList());
			TFileListNode node;
			if (temp == null) {
				node = null;
				Log.w("tag", "\ufffd\u06b8\ufffd\u013f\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd\u013f\u00bc");
			} else {
				node = temp.node;
				Log.w("tag", "\ufffd\ufffdz\ufffd\ufffd\u013f\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd\u013f\u00bc");
			}

			new AddThread(this, !cbChannel.isChecked(), node, hander,
					deviceName, Umid, channels, username, pass,
					streamType, appMain,sleepTime).start();
		}}else{
			Show.toast(this, getString(R.string.over_maxchannel));
		} 
		}else{
			Show.toast(this, getString(R.string.over_maxchannel));
		} 
	}
	
	
	/**
	 * Checks alias, user name and device ID in that order, marks only the first empty one with an
	 * error and focus, and returns true only when all three are filled.
	 */
	public boolean checkValue() {
		boolean flag = false;
		String neckname = etalias.getText().toString();
		String username = etuser.getText().toString();
		String deviceId = etumid.getText().toString();
		if (TextUtils.isEmpty(neckname)) {
			etalias.setError(getString(R.string.input_not_empty));
			etalias.requestFocus();
		} else if (TextUtils.isEmpty(username)) {
			etuser.setError(getString(R.string.input_not_empty));
			etuser.requestFocus();
		} else if (TextUtils.isEmpty(deviceId)) {
			etumid.setError(getString(R.string.input_not_empty));
			etumid.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Runs on the thread that built the activity, so the background runnable and the add thread
	 * can post results that touch views.
	 */
	public Handler hander = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Show.toast(AcAddApDevice.this, R.string.add_success);
				progressDialog.dismiss();
				AcAddApDevice.this.finish();
				break;
			case 1:
				Show.toast(AcAddApDevice.this, R.string.add_failed);
				progressDialog.dismiss();
				break;
			case EDIT_OK:
				pdLoading.dismiss();
				Show.toast(AcAddApDevice.this, R.string.modify_success);
				progressDialog.dismiss();
				finish();
				break;
			case EDIT_FAIL:
				pdLoading.dismiss();
				Show.toast(AcAddApDevice.this, R.string.modify_connect_fail);
				progressDialog.dismiss();
				break;
			// The device has accepted the network, so the phone is moved to that SSID using the
			// field values as they are now.
			case SET_WIFI_SUCCESS:
				Show.toast(AcAddApDevice.this, "\ufffd\ufffd\ufffd\ufffdAP\ufffd\ufffd\ufffd\ufffdWiFi\ufffd\ufffd\ufffd\ufffd\u0279\ufffd");
				String ssid = etuserSSID
						.getText().toString().trim();
				String pwd = etWIFIPWD
						.getText().toString().trim();

				reconnectWifi(ssid, pwd);
				progressDialog.dismiss();
				break;
				
			case SET_WIFI_FAILED:
				pd.dismiss();
				progressDialog.dismiss();
				Show.toast(AcAddApDevice.this, "\ufffd\ufffd\ufffd\ufffdAP\ufffd\ufffd\ufffd\ufffdWiFi\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
				break;
			}
			return true;
		}
	});
	
	/**
	 * Uses AcApList.current_wifi_type as the cipher type and reports through callbacks; only a
	 * connected result continues to addP2P with a 10000 sleep.
	 */
	public void reconnectWifi(String ssid, String pwd) {
		Log.d("WifiCipherType", "WifiCipherType:"
				+ AcApList.current_wifi_type + ",\u05ae\u01f0\ufffd\ufffd\ufffd\u04f5\ufffdwifi\ufffd\ufffd" + ssid);
		wifiAdmin.connect(ssid, pwd, AcApList.current_wifi_type,
				new ConnectCallBack() {
					@Override
					public void conectedStart() {
						showProgressDialog("\ufffd\ufffd\ufffd\ufffdWIFI");
					}

					@Override
					public void conectedFailed() {
						pd.dismiss();
						Show.toast(AcAddApDevice.this,
								R.string.connect_ap_device_failed);

					}

					@Override
					public void conected(boolean connected) {
						pd.dismiss();
						if (connected) {
							Show.toast(AcAddApDevice.this, "\ufffd\ufffd\ufffd\ufffdWIFI\ufffd\u0279\ufffd");
							addP2P(10000);
						} else {
							Show.toast(AcAddApDevice.this,
									R.string.connect_ap_device_failed);
						}
					}
				});
	}

	/**
	 * A single pd is created lazily and reused; later calls only change its message, and show is
	 * skipped if it is already visible.
	 */
	public void showProgressDialog(String message) {
		if (pd == null) {
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(message);
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 returns a stream type, and codes 0 and 3 return an ID and name; with code
		// 0 the alias is kept when isModify is set.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			streamType = data.getIntExtra("stream", 1);
			if (streamType == 1) {
				tvstream.setText(getString(R.string.subtype));
			} else {
				tvstream.setText(getString(R.string.maintype));
			}
		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			String deviceName = data.getStringExtra("resultCodeDeviceName");
			String umid = data.getStringExtra("resultCodeServer");
			etumid.setText(umid);
			if (!isModify) {
				etalias.setText(deviceName);
			}
		}else if(requestCode==3 && resultCode == RESULT_OK){
			String deviceName = data.getStringExtra("deviceName");
			String umid = data.getStringExtra("umid");
			etumid.setText(umid);
			etalias.setText(deviceName);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	class SetWIFIRunable implements Runnable{

		String ssid;
		String pwd;
		String devPWD;
		
		public SetWIFIRunable(String ssid, String pwd, String devPWD) {
			 this.ssid=ssid;
			 this.pwd=pwd;
			 this.devPWD=devPWD;
		}
		
		@Override
		public void run() {
			PlayerClient playerclient = appMain.getPlayerclient();
			TDevWifiInfor wifiInfo = new TDevWifiInfor();
			// Turns Wi-Fi and DHCP on in the device settings and leaves the auth-type field flag
			// at 0.
			wifiInfo.bEnable=1;
			wifiInfo.bDhcpEnable=1;
			wifiInfo.bFieldEnable_AuthType=0;
			wifiInfo.sWifiSSID=ssid;
			wifiInfo.sWifiPwd=pwd;
			
			Log.d("CameraSetWIFIConfig", "ip\ufffd\ufffd\u05b7\ufffd\ufffd"+info.sIpaddr_1+",\ufffd\u02ff\ufffd"+info.iDevPort+",\ufffd\ufffd\ufffd\ufffdID\ufffd\ufffd"+info.dwVendorId);
			// Logs in as "admin" with the password from etpassword, at the address and port from
			// the search result; a result above 0 counts as success.
			int nResult = playerclient.CameraSetWIFIConfig(info.sIpaddr_1, info.iDevPort, info.dwVendorId, "admin", devPWD, wifiInfo);
			if (nResult>0) {
				// The client is destroyed before success is posted, ahead of the phone leaving its
				// current network.
				playerclient.PlayerClient_RTS_DestroyClient();
				hander.sendEmptyMessage(SET_WIFI_SUCCESS);
			}else {
				hander.sendEmptyMessage(SET_WIFI_FAILED);
			}

		}
	}


	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		 switch (position) {
		case 0:
			etchannel.setText(String.valueOf(1));	
			    break;
		case 1:
			etchannel.setText(String.valueOf(4));	
			    
			    break;
		case 2:
			etchannel.setText(String.valueOf(8));	
			    break;
		case 3: 
			etchannel.setText(String.valueOf(16));	
			   break;
		case 4: 
			etchannel.setText(String.valueOf(32));	
			   break;
		}
	}



	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
