/*
 * Static helpers that show a short toast, either from a string resource id or from literal text.
 */
package com.MeldeRix.entity;

import android.content.Context;
import android.widget.Toast;

public class Show {

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
