/*
 * Drives adding a camera under Robolectric with shadowed Wi-Fi and connectivity, a LAN camera
 * registered in StandInServer, and a logged-in user. One path goes through the access-point list:
 * it picks the camera's open network, hands the home network's credentials to the camera, rejoins
 * home and checks the node the server ends up holding. The other tests cover a search that finds
 * nothing and the channel-count limits of AcAddApDevice. Wi-Fi changes are made by replacing the
 * shadow's connection info through join, and main-looper time is advanced so the 500 ms polls in
 * WifiAdmin.connect run.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import com.MeldeRix.utils.SearchDeviceInfo;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.StandInServer;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TSearchDev;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	StandInServer s;
	WifiManager wifi;

	@Before
	public void setUp() {
		s = TestData.server();
		TSearchDev d = new TSearchDev();
		d.sIpaddr_1 = "127.0.0.10";
		d.iDevPort = 34567;
		d.sDevName = "MV cam";
		d.sDevId = "cam-9";
		d.sDevUserName = "admin";
		d.usChNum = 1;
		// The camera sits on a loopback address with its own password, which the add screen must
		// later be given.
		StandInServer.addLanCamera(d, "campw");
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// There are two scan entries, a WPA2 home network and an open network whose name starts
		// with "MV". The list screen is expected to show both.
		shadowOf(wifi).setScanResults(List.of(scan("HomeNet", "[WPA2-PSK-CCMP]"), scan("MV1234", "[ESS]")));
		join("HomeNet");
		TestData.login(TestData.USER, TestData.PASS);
	}

	static ScanResult scan(String ssid, String caps) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = caps;
		return r;
	}

	void join(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/**
	 * This is true once something has configured the home network with the quoted Wi-Fi password,
	 * which is how WifiAdmin.createConfig stores it.
	 */
	boolean rejoinAsked() {
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			if ("\"HomeNet\"".equals(c.SSID) && "\"wifipw\"".equals(c.preSharedKey))
				return true;
		return false;
	}

	static void waitLong(Activity a, long ms) {
		// The counter advances 5000 per waitFor call, so waitLong(a, 15000) makes at most three
		// calls and stops early once the activity finishes.
		for (long t = 0; t < ms && !a.isFinishing(); t += 5000)
			TestData.waitFor(a::isFinishing);
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// AP list, tap an "MV..." network, the camera gets the Wi-Fi, the phone rejoins, the device is added.
	@Test
	public void wifiCameraConfiguredAndAdded() {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		TestData.click(main, R.id.slide_add_wifi);
		AcApList ap = Robolectric.buildActivity(AcApList.class, TestData.next(main)).setup().get();
		ListView lv = (ListView) ap.findViewById(R.id.lvLive);
		TestData.waitFor(() -> lv.getAdapter().getCount() == 2);
		// Position 1 is the second scan entry, the camera's open network.
		lv.performItemClick(null, 1, 1);
		join("MV1234");
		// The 500 ms advance lets the first poll in WifiAdmin.connect see the new SSID and report
		// the join.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		TestData.waitFor(() -> shadowOf(ap).peekNextStartedActivity() != null && shadowOf(ap)
				.peekNextStartedActivity().getComponent().getClassName().equals(AcAddApDevice.class.getName()));
		Intent i = TestData.next(ap);
		assertEquals(AcAddApDevice.class.getName(), i.getComponent().getClassName());

		AcAddApDevice add = Robolectric.buildActivity(AcAddApDevice.class, i).setup().get();
		// The camera id comes from the search result, and the home SSID is what the phone was on
		// before the switch.
		assertEquals("cam-9", ((EditText) add.findViewById(R.id.et_umid)).getText().toString());
		assertEquals("HomeNet", ((EditText) add.findViewById(R.id.et_user_ssid)).getText().toString());
		TestData.click(add, R.id.et_stream);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		AcStreamSelect sel = Robolectric.buildActivity(AcStreamSelect.class, pick).setup().get();
		TestData.click(sel, R.id.rb_main_stream);
		// The selection screen's result is fed back as if it had returned, choosing the main
		// stream (stream type 0 below).
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
		set(add, R.id.et_user_ssid_password, "wifipw");
		set(add, R.id.et_user_name, "admin");
		set(add, R.id.et_user_password, "campw");
		TestData.click(add, R.id.btn_add_device);
		// The phone is asked to rejoin home only after the camera has been sent the credentials,
		// which the next lines check.
		TestData.waitFor(this::rejoinAsked);
		assertTrue(rejoinAsked());
		TDevWifiInfor got = StandInServer.lanWifi("127.0.0.10");
		assertEquals("HomeNet", got.sWifiSSID);
		assertEquals("wifipw", got.sWifiPwd);
		join("HomeNet");
		// Rejoining home and running the looper again lets the reconnect poll succeed so the
		// screen can finish adding the device.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		waitLong(add, 15000);
		List<TFileListNode> nodes = s.nodes(TestData.USER);
		TFileListNode cam = nodes.get(nodes.size() - 1);
		assertEquals("cam-9", cam.sDevId);
		assertEquals("MV cam", cam.sNodeName);
		// The new node is the last in the user's list and has type 2, the camera's name and the
		// chosen stream type.
		assertEquals(2, cam.iNodeType);
		assertEquals(0, cam.iStreamType);
		assertEquals("Added", ShadowToast.getTextOfLatestToast());
	}

	// An AP search that finds no device says so and leaves a live client in AppMain.
	@Test
	public void apSearchWithoutDevice() {
		TestData.server();
		AcApList ap = Robolectric.buildActivity(AcApList.class).setup().get();
		ListView lv = (ListView) ap.findViewById(R.id.lvLive);
		TestData.waitFor(() -> lv.getAdapter().getCount() == 2);
		// Here the phone joins the camera network before the tap, the reverse of the order in the
		// first test.
		join("MV1234");
		lv.performItemClick(null, 1, 1);
		String none = ap.getString(R.string.nodataerro);
		TestData.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(none, ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((AppMain) ap.getApplication()).getPlayerclient().QueryP2pServerConnState());
	}

	static List<Integer> offers(AcAddApDevice a) {
		SpinnerAdapter ad = ((Spinner) a.findViewById(R.id.sp_channels)).getAdapter();
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < ad.getCount(); i++)
			l.add((Integer) ad.getItem(i));
		return l;
	}

	static AcAddApDevice device(int channels) {
		// Only the channel count varies. The object reaches AcAddApDevice as the "info" extra,
		// alongside "ssid" and "channels".
		SearchDeviceInfo info = new SearchDeviceInfo(0, 34567, "NVR", "nvr-1", "admin", 0, 1, "eth0", "",
				"127.0.0.20", "", "", channels);
		return Robolectric.buildActivity(AcAddApDevice.class, new Intent().putExtra("info", info)
				.putExtra("ssid", "HomeNet").putExtra("channels", channels)).setup().get();
	}

	// AcAddApDevice offers 1/4/8/16/32 up to the device's channels and refuses 0 or more than it has.
	@Test
	public void channelLimits() {
		// One channel offers only 1, zero offers every choice, and 40 still stops at 32, the
		// largest choice.
		assertEquals(List.of(1), offers(device(1)));
		assertEquals(List.of(1, 4, 8, 16, 32), offers(device(0)));
		assertEquals(List.of(1, 4, 8, 16, 32), offers(device(40)));
		AcAddApDevice a = device(6);
		assertEquals(List.of(1, 4), offers(a));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is reported, so the add path can go past its network check.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		set(a, R.id.et_user_name, "admin");
		int before = s.nodes(TestData.USER).size();
		for (String n : new String[] { "0", "7" }) {
			ShadowToast.reset();
			set(a, R.id.et_channels, n);
			TestData.click(a, R.id.btn_add_device);
			assertEquals("Channel count out of range", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		set(a, R.id.et_channels, "6");
		TestData.click(a, R.id.btn_add_device);
		assertNull(ShadowToast.getLatestToast());
		waitLong(a, 12000);
		List<TFileListNode> nodes = s.nodes(TestData.USER);
		// Six channels add seven nodes. The first has type 1, and the seventh carries the device
		// id with "-6" appended.
		assertEquals(before + 7, nodes.size());
		assertEquals(1, nodes.get(before).iNodeType);
		assertEquals("nvr-1-6", nodes.get(before + 6).sDevId);
	}
}
