/*
 * Helpers for the phone's identity and app version, and a small binary file holding the alert
 * options. It also checks whether a device's alarm notification is on. readAlertOption and
 * writeAlertOption share one file layout of two big-endian ints and must keep the same field
 * order. Failures are logged and turned into null, "" or false rather than thrown.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.MeldeRix.entity.AlertOption;
import com.Player.Source.TAlarmSetInfor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class Utils {
	private static final String ID_PREFS = "phone_id";
	private static final String ID_KEY = "id";

	/**
	 * The SIM's subscriber id. When the phone gives none (no SIM, no permission), an id made once
	 * and kept in the preferences, so the same phone always reports the same id.
	 */
	public static String getImsi(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// This call can throw when the permission is missing, or return null without a SIM.
			// Both cases fall through to the stored id.
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(imsi)) {
			SharedPreferences pref = context.getSharedPreferences(ID_PREFS,
					Context.MODE_PRIVATE);
			imsi = pref.getString(ID_KEY, null);
			if (imsi == null) {
				// A random UUID without its dashes gives 32 hex characters. It is saved at once
				// with commit(), so later calls return the same value.
				imsi = UUID.randomUUID().toString().replace("-", "");
				pref.edit().putString(ID_KEY, imsi).commit();
			}
		}
		return imsi;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** null when the file is absent or unreadable */
	public static AlertOption readAlertOption(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			AlertOption option = new AlertOption();
			// The fields are read in the order writeAlertOption writes them. A file shorter than
			// eight bytes throws, and the method returns null.
			option.ckwurao = in.readInt();
			option.ckVioce = in.readInt();
			return option;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static boolean writeAlertOption(AlertOption option, String path) {
		DataOutputStream out = null;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new DataOutputStream(new FileOutputStream(file));
			// Any existing file is truncated by FileOutputStream, so the file always holds exactly
			// these two ints.
			out.writeInt(option.ckwurao);
			out.writeInt(option.ckVioce);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** true when the device's alarm notification is on */
	public static boolean showIfNotify(Context context, TAlarmSetInfor info) {
		return info != null && info.iNotifyNum > 0;
	}
}
