/*
 * Wraps the system WifiManager for listing networks, naming the current one and joining one.
 * connect adds and enables a configuration built by createConfig, then polls getSSID on the main
 * looper. The caller hears the outcome through ConnectCallBack: failed when the system refuses the
 * network, otherwise connected or timed out. The SSID is quoted when stored in a configuration and
 * unquoted when read back, so callers deal only in bare names.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;

/**
 * The phone's Wi-Fi: scan results, the current network, and joining a network.
 */
public class WifiAdmin {
	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	/** Called on the main thread. */
	public interface ConnectCallBack {
		void conectedStart();

		/** the network could not be added or enabled */
		void conectedFailed();

		/** true when the phone is on the network, false when it did not join in time */
		void conected(boolean connected);
	}

	private static final long CONNECT_TIMEOUT = 20000;
	private static final long CHECK_INTERVAL = 500;

	private WifiManager wifiManager;
	private Handler handler = new Handler(Looper.getMainLooper());

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public List<ScanResult> getScanResultList() {
		// startScan only asks for a new scan; the list returned here is whatever results the
		// system already holds.
		wifiManager.startScan();
		return wifiManager.getScanResults();
	}

	/** the SSID of the network the phone is on, without quotes ("" when none) */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		String ssid = info.getSSID();
		// The system reports SSIDs wrapped in double quotes. The length check keeps a lone quote
		// character from being cut to an empty string.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** the security of the current network, from its scan result (INVALID when it is not listed) */
	public WifiCipherType getCipherType() {
		String ssid = getSSID();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult r : results) {
				// The match is by SSID alone. If the list holds the name more than once, the first
				// entry decides.
				if (ssid.equals(r.SSID)) {
					String cap = r.capabilities == null ? "" : r.capabilities;
					// The checks run in order, so a network that also lists WEP counts as WEP. An
					// entry matching none of the three counts as open.
					if (cap.contains("WEP")) {
						return WifiCipherType.WIFICIPHER_WEP;
					} else if (cap.contains("WPA") || cap.contains("PSK")
							|| cap.contains("SAE")) {
						return WifiCipherType.WIFICIPHER_WPA;
					}
					return WifiCipherType.WIFICIPHER_NOPASS;
				}
			}
		}
		return WifiCipherType.WIFICIPHER_INVALID;
	}

	/**
	 * Adds the network and enables it, then waits on the main thread until the phone reports that
	 * SSID. An unknown type is taken as open when there is no password and WPA otherwise.
	 */
	public void connect(final String ssid, String pass, WifiCipherType type,
			final ConnectCallBack callBack) {
		callBack.conectedStart();
		if (type == null || type == WifiCipherType.WIFICIPHER_INVALID) {
			// With no scan entry to go by, the password decides. An empty or null password gives
			// an open network, anything else WPA.
			type = TextUtils.isEmpty(pass) ? WifiCipherType.WIFICIPHER_NOPASS
					: WifiCipherType.WIFICIPHER_WPA;
		}
		int netId = wifiManager.addNetwork(createConfig(ssid, pass, type));
		// addNetwork returns -1 when the system rejects the configuration. Either failure ends the
		// attempt before any polling starts.
		if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
			callBack.conectedFailed();
			return;
		}
		wifiManager.reconnect();
		// The deadline uses uptime, so a change to the wall clock cannot shorten or stretch the
		// 20-second wait.
		final long deadline = SystemClock.uptimeMillis() + CONNECT_TIMEOUT;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each check compares the bare SSID; an unmatched check re-posts the same Runnable
				// 500 ms later. The chain ends after exactly one conected call, with true or
				// false.
				if (ssid.equals(getSSID())) {
					callBack.conected(true);
				} else if (SystemClock.uptimeMillis() >= deadline) {
					callBack.conected(false);
				} else {
					handler.postDelayed(this, CHECK_INTERVAL);
				}
			}
		}, CHECK_INTERVAL);
	}

	private WifiConfiguration createConfig(String ssid, String pass,
			WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects a text SSID inside double quotes. The WEP key and pre-shared
		// key below are quoted for the same reason.
		config.SSID = "\"" + ssid + "\"";
		switch (type) {
		case WIFICIPHER_WEP:
			config.wepKeys[0] = "\"" + pass + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case WIFICIPHER_WPA:
			config.preSharedKey = "\"" + pass + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		return config;
	}
}
