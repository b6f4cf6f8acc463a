/*
 * Finds demo devices and lists them with thumbnails. onCreate starts SearchDemoThread, which asks
 * the player client for the demo list of the server in StreamData.ServerAddress, fills the static
 * SrvInfo and copies each device into the static list. Its onPostExecute hands that list to the
 * adapter and starts GetBitmapThread, which loads one thumbnail per entry and adds it by index.
 * Tapping a row opens AcTestPlay with the row position, and that screen reads the same static list
 * and SrvInfo. SearchDemoThread1 builds the same kind of list from a JSON reply instead.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MeldeRix.adapter.TestPointAdapter;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcTest extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Static so that AcTestPlay can reach them: it copies list and takes the stream server address
	 * and port from SrvInfo.
	 */
	public static ArrayList<TDemoDevInfo> list;
	public static TDemoDevInfo tDemoInfo;
	public static TDemoSrvInfo SrvInfo;
	/**
	 * Pixel cap passed with each thumbnail download, 320 x 240 = 76800.
	 */
	public static final int maxNumOfPixel = 320*240;
	public ShowProgress pd;

	private AppMain appMain;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		setContentView(R.layout.ac_test);
		listView = (ListView) findViewById(R.id.lvLive);
		testAdapter = new TestPointAdapter(this);
		listView.setAdapter(testAdapter);
		listView.setOnItemClickListener(AcTest.this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		new SearchDemoThread().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class SearchDemoThread1 extends
			AsyncTask<Void, Void, List<TDemoDevInfo>> {

		@Override
		protected List<TDemoDevInfo> doInBackground(Void... params) {
			// The request is made only when a custom name is set; otherwise nothing is fetched and
			// the list keeps whatever onPreExecute left in it.
			if (!TextUtils.isEmpty(StreamData.CustomName)) {
				String URL="http://203.0.113.10:8080/listDemo.shtml?customID="
						+ StreamData.CustomName;
				String json = Utility.getJsonString(URL);
				try {
					JSONObject document = new JSONObject(json);// 将接收到的数据转为JSONObject
					String address = document
							.getString("o_sStreamMediaSrvIpaddr");
					int Port = document.getInt("o_usStreamMediaSrvPort");
					int DevNum = document.getInt("DevNum");

					SrvInfo = new TDemoSrvInfo();
					SrvInfo.iDevNum = DevNum;
					SrvInfo.iStreamSrvPort = Port;
					SrvInfo.sStreamSrvIpaddr = address;
					Log.i("JSONObject", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + address + ",\ufffd\u02ff\ufffd" + Port
							+ ",\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + DevNum);

					JSONArray deviceJsonArray = document
							.getJSONArray("ListDevice");
					// Sized to the number of devices in the reply.
					list = new ArrayList<TDemoDevInfo>(
							deviceJsonArray.length());
					for (int index = 0; index < deviceJsonArray.length(); index++) {
						TDemoDevInfo info = new TDemoDevInfo();
						info.iConnMode = deviceJsonArray.getJSONObject(index)
								.getInt("iConnMode");
						info.iVendorId = deviceJsonArray.getJSONObject(index)
								.getInt("iVendorId");

						info.sCameraId = deviceJsonArray.getJSONObject(index)
								.getString("sCameraId");

						// The nested connection object is flattened into one comma-joined string
						// of key=value pairs, so VendorId 3 and DevChNo 0 end up as
						// "VendorId=3,DevId=...,DevChNo=0,DevStreamNo=...".
						JSONObject param = deviceJsonArray.getJSONObject(index)
								.getJSONObject("sConnParam");// sConnParam
						int VendorId = param.getInt("VendorId");
						String DevId = param.getString("DevId");
						String DevIp = param.getString("DevIp");
						int DevPort = param.getInt("DevPort");
						String DevUserName = param.getString("DevUserName");
						String DevUserPwd = param.getString("DevUserPwd");
						int DevChNo = param.getInt("DevChNo");
						int DevStreamNo = param.getInt("DevStreamNo");

						info.sConnParam = "VendorId=" + VendorId + ",DevId="
								+ DevId + ",DevIp=" + DevIp + ",DevPort="
								+ DevPort + ",DevUserName=" + DevUserName
								+ ",DevUserPwd=" + DevUserPwd + ",DevChNo="
								+ DevChNo + ",DevStreamNo=" + DevStreamNo;

						info.sDevName = deviceJsonArray.getJSONObject(index)
								.getString("sDevName");

						info.sShareName = deviceJsonArray.getJSONObject(index)
								.getString("sShareName");

						info.sPicLink = deviceJsonArray.getJSONObject(index)
								.getString("sPicLink");
						list.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
			// The result is null on every path, so onPostExecute works from the static list rather
			// than its argument.
			return null;
		}

		@Override
		protected void onPostExecute(List<TDemoDevInfo> flist) {
			super.onPostExecute(list);
			pd.dismiss();
			// The network check comes first, so with no network only the error toast shows, even
			// if the list has entries.
			if (!ApplicationUtils.netState(AcTest.this)) {
				Show.toast(AcTest.this, R.string.net_error);
			} else if (list != null) {
				if (list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					testAdapter.setNodeList(list);
					new GetBitmapThread().execute();
				} else {
					listView.setVisibility(View.INVISIBLE);
					Show.toast(AcTest.this, R.string.nodataerro);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground: shows the dialog that onPostExecute
			// dismisses and empties the previous results.
			showProgressDialog(getResources().getString(
					R.string.more_search_test));
			if (list != null)
				list.clear();
			super.onPreExecute();
		}

	}

	/**
	 * Loads thumbnails in list order on a background thread and hands each one to the UI thread
	 * with its row index through publishProgress.
	 */
	class GetBitmapThread extends AsyncTask<Void, Object, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < list.size(); i++) {
				// Each bitmap travels with its index, so the next load cannot replace it first.
				publishProgress(i, Utility.loadImageFromNetwork(list.get(i).sPicLink,
						maxNumOfPixel));

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// values[0] is the row index and values[1] the bitmap; a failed load gives null, and
			// that row is then left without a bitmap.
			Bitmap bitmap = (Bitmap) values[1];
			synchronized (testAdapter) {
				if (bitmap != null) {
					testAdapter.addBitmap((Integer) values[0], bitmap);
					testAdapter.notifyDataSetChanged();
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	public class SearchDemoThread extends
			AsyncTask<Void, Void, List<TDemoDevInfo>> {

		@Override
		protected List<TDemoDevInfo> doInBackground(Void... params) {
			// Replaces the static list with a new one, filled by the loop below.
			list = new ArrayList<TDemoDevInfo>();
			PlayerClient playerclient = appMain.getPlayerclient();
			int searchRet = -1;
			TDemoDevInfo tsearch = null;
			SrvInfo = new TDemoSrvInfo();
			String custom = StreamData.CustomName;
			// The address must be "host:port": "host:8000" gives "host" and 8000; without a colon
			// temp[1] throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
			// NumberFormatException.
			String[] temp = StreamData.ServerAddress.split(":");
			String address = temp[0];
			int port = Integer.parseInt(temp[1]);
			// The query fills SrvInfo and returns a handle to the result list; the language
			// argument is 0 when Utility.isZh reports a Chinese locale and 1 otherwise.
			searchRet = playerclient.Client_DLQueryVideodemoList(address, port,
					SrvInfo, Utility.isZh(AcTest.this) ? 0 : 1, custom);

			// Reads entries until the client returns null or an entry with an empty camera id.
			while ((tsearch = playerclient.Client_DLGetNextDev(searchRet)) != null
					&& !TextUtils.isEmpty(tsearch.sCameraId)) {
				Log.w("searchRet", "sCameraId :" + tsearch.sCameraId + " , "
						+ tsearch.iVendorId + " , "
						+ tsearch.iConnMode + "," + tsearch.sDevName + ","
						+ tsearch.sPicLink);
				list.add(copyInfo(tsearch));
			}
			// The handle is released only after the loop has read its last entry; no call uses it
			// afterwards.
			playerclient.Client_DLReleaseList(searchRet);
			return list;
		}

		/**
		 * Builds a new object holding the seven fields of info, so the list keeps its own
		 * instances rather than those the client returned.
		 */
		TDemoDevInfo copyInfo(TDemoDevInfo info) {
			TDemoDevInfo copy = new TDemoDevInfo();
			copy.iConnMode = info.iConnMode;
			copy.iVendorId = info.iVendorId;
			copy.sCameraId = info.sCameraId;
			copy.sConnParam = info.sConnParam;
			copy.sDevName = info.sDevName;
			copy.sShareName = info.sShareName;
			copy.sPicLink = info.sPicLink;
			return copy;
		}

		@Override
		protected void onPostExecute(List<TDemoDevInfo> flist) {
			// pd is not null here, since onPreExecute created it through showProgressDialog.
			pd.dismiss();
			if (list != null) {
				if (list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					testAdapter.setNodeList(list);
					new GetBitmapThread().execute();
				} else {
					listView.setVisibility(View.INVISIBLE);
					Show.toast(AcTest.this, R.string.nodataerro);
				}
				super.onPostExecute(list);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getResources().getString(
					R.string.more_search_test));
			if (list != null)
				list.clear();
			super.onPreExecute();
		}
	}

	/**
	 * Creates the dialog on first use and reuses it, changing only the message on later calls.
	 */
	public void showProgressDialog(String message) {
		if (pd == null) {
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	TestPointAdapter testAdapter;
	ListView listView;

	String title;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// back_btn is the only id handled.
		case R.id.back_btn:
			finish();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the static list; AcTestPlay opens its ViewPager at the same index.
		startActivity(new Intent(this, AcTestPlay.class).putExtra("position",
				position));
	}

}
