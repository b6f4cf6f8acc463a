/*
 * Maps a login error code from the player client to a localised message through the Context's
 * string resources; any code without its own constant, including zero and negatives, gets the
 * generic text.
 */
package com.MeldeRix.entity;

import android.content.Context;

import com.MeldeRix.zhongjiaan.R;

/**
 * Texts for the error codes PlayerClient.GetLastErrorEx gives after a failed LoginEx.
 */
public class LoginStateCode {
	/**
	 * The four codes are not contiguous, so a value like 5 or 11 also falls to the generic
	 * message.
	 */
	public static final int UNKNOWN_USER = 12;
	public static final int WRONG_PASSWORD = 2;
	public static final int SERVER_UNREACHABLE = 3;
	public static final int NOT_CONNECTED = 4;

	public static String GetDes(int code, Context context) {
		switch (code) {
		case UNKNOWN_USER:
			return context.getString(R.string.login_err_unknown_user);
		case WRONG_PASSWORD:
			return context.getString(R.string.login_err_wrong_password);
		case SERVER_UNREACHABLE:
			return context.getString(R.string.login_err_server_unreachable);
		case NOT_CONNECTED:
			return context.getString(R.string.login_err_not_connected);
		default:
			return context.getString(R.string.login_err_other);
		}
	}
}
