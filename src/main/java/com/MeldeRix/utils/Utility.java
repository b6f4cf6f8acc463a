/*
 * Static helpers shared by the screens: the login parameters sent to the client library, and
 * per-account folder names. It also builds thumbnails, reads small resources from a URL, and keeps
 * daily and monthly counters in SharedPrefsUtil. The bitmap helpers decode in two passes, first
 * only the size and then the pixels at a power-of-two reduction.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import com.MeldeRix.AcRegister;
import com.Player.Source.TLoginParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class Utility {
	/** longest side of a thumbnail, in pixels */
	private static final int THUMB_SIZE = 240;

	/** the login parameters this phone sends with InitParam (the same values AcRegister sends) */
	public static TLoginParam initeLogin(Context context) {
		TLoginParam param = new TLoginParam();
		param.iClientType = AcRegister.NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE;
		param.sDevModel = "Android";
		param.sDevVersion = "v1.0.1";
		param.sClientCustomFlag = StreamData.CustomName;
		param.sClientOwner = "umeye";
		// The language is chosen from the current locale through isZh, so every language other
		// than Chinese gets English.
		param.sClientLanguage = isZh(context) ? "SimpChinese" : "English";
		return param;
	}

	/**
	 * One folder name per server and account: "server_user", plus a hash of the password when
	 * one is given. Characters that do not belong in a file name become '_'.
	 */
	public static String ToFileName(String sn, String user, String pass) {
		String name = sn + "_" + user;
		if (pass != null && pass.length() > 0) {
			// Only a hash of the password goes into the name, so different passwords for one
			// account give different folders without the password text appearing.
			name += "_" + Integer.toHexString(pass.hashCode());
		}
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			// Anything other than letters, digits, '.' and '-' becomes '_'. For example, "host:80"
			// with user "a b" gives "host_80_a_b".
			sb.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' ? c : '_');
		}
		return sb.toString();
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** a small bitmap of a picture or the first frame of a video; null when none can be made */
	public static Bitmap GetThumbImage(String path) {
		String lower = path.toLowerCase();
		// Only these two extensions are treated as video. The check ignores case because the path
		// was lowercased above.
		if (lower.endsWith(".3gp") || lower.endsWith(".mp4")) {
			try {
				return ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MINI_KIND);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the size into opts. A file that is missing or not an image
		// leaves the size at zero or below, and the method returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample doubles while the halved longest side is still at least 240. For 1920×1080
		// this gives 2, then 4, then 8 (1920/8 = 240); it stops at 16 (1920/16 = 120), so the
		// image decodes at 240 pixels wide.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static byte[] readUrl(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** the text at url (UTF-8), or null when it cannot be read */
	public static String getJsonString(String url) {
		try {
			return new String(readUrl(url), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** the picture at url, scaled down by powers of two to at most maxPixels pixels; null on failure */
	public static Bitmap loadImageFromNetwork(String url, int maxPixels) {
		try {
			byte[] data = readUrl(url);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			if (maxPixels > 0) {
				// The sample doubles until the scaled pixel count fits. For 1600×1200 with
				// maxPixels 300000: 1920000, then 480000, then 400×300 = 120000, so the sample is
				// 4. The long cast keeps the product from overflowing int. A maxPixels of zero or
				// less decodes at full size.
				while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxPixels) {
					sample *= 2;
				}
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * At the first start of a day the stored "day_data" figure starts again from 0, and at the
	 * first start of a month "month_data" does too; "history_data" keeps the running total.
	 * Returns true at the first start of a day.
	 */
	public static boolean isDayOrMonthFirstStart(Context context) {
		Calendar c = Calendar.getInstance();
		// The date is packed as year×10000 + month×100 + day, so one int comparison tells whether
		// a day has passed.
		int today = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
				+ c.get(Calendar.DAY_OF_MONTH);
		int lastDay = SharedPrefsUtil.getValue(context, "last_start_day", 0);
		if (today == lastDay) {
			return false;
		}
		// Dividing by 100 drops the day and leaves year and month, so this is true only when the
		// month (or year) differs. On the first run, lastDay is 0 and both counters reset.
		if (today / 100 != lastDay / 100) {
			SharedPrefsUtil.putValue(context, "month_data", 0);
		}
		SharedPrefsUtil.putValue(context, "day_data", 0);
		SharedPrefsUtil.putValue(context, "last_start_day", today);
		return true;
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// This compares only the language code, so every Chinese region counts.
		return "zh".equals(locale.getLanguage());
	}
}
