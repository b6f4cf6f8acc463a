/*
 * One background query: run asks PlayerClient for the device's alarm setting and posts it as obj
 * of a what-0 message, which the handler receives on its own thread.
 */
package com.MeldeRix.utils;

import android.os.Handler;
import android.os.Message;

import com.Player.Core.PlayerClient;

/**
 * Fetches a device's alarm setting; the handler gets what 0 with obj the TAlarmSetInfor, or null
 * when the server gave none.
 */
public class GetAlarmSettingThread extends Thread {
	private String devId;
	private PlayerClient pc;
	private Handler handler;

	public GetAlarmSettingThread(String devId, PlayerClient pc, Handler handler) {
		this.devId = devId;
		this.pc = pc;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The blocking server call runs on this thread; only the result crosses to the handler.
		Message msg = handler.obtainMessage(0, pc.GetAlarmSetInfo(devId));
		handler.sendMessage(msg);
	}
}
