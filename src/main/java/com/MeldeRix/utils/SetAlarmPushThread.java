/*
 * Runs two server calls off the main thread and reports the outcome to the caller's handler with
 * message 0 or 1. The handler receives that message on its own thread, so the caller can update
 * its views there.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;

import com.MeldeRix.AppMain;
import com.Player.Core.PlayerClient;

/**
 * Turns a device's alarm on: registers this phone for its pushes, then sets its alarm
 * notification. The handler gets 0 when both succeed (after the node list is fetched again), 1
 * otherwise. The opposite of CancelAlarmPushThread.
 */
public class SetAlarmPushThread extends Thread {
	AppMain appMain;
	String deviceId;
	Handler handler;
	PlayerClient pc;
	String imsi;

	public SetAlarmPushThread(Context context, PlayerClient playerclient,
			String deviceId, String imsi, Handler handler) {
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.imsi = imsi;
		this.pc = playerclient;
	}

	@Override
	public void run() {
		// The && means SetAlarm is only tried after SetAlarmPush succeeds.
		if (CommonData.SetAlarmPush(pc, deviceId, imsi)
				&& CommonData.SetAlarm(pc, deviceId)) {
			// The node list is refreshed before the success message, so the handler sees the
			// updated data.
			CommonData.GetDataFromServer(pc, appMain);
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}
	}
}
