// Stand-in for a third-party analytics service (not served by any registry): page visits are not sent
// anywhere, so both calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
