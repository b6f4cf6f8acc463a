/*
 * Cancels alarm pushes and then the alarm for one device off the main thread, and reports the
 * result to the caller's Handler. It sends message 0 only when both calls succeed and the server
 * data has been reloaded, and message 1 when either call fails.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.MeldeRix.AppMain;
import com.Player.Core.PlayerClient;

public class CancelAlarmPushThread extends Thread{

	AppMain appMain;
	String deviceId;
	Handler handler;
	PlayerClient pc;
	String imsi;
	public CancelAlarmPushThread(Context context,
			PlayerClient playerclient,String deviceId,String imsi,Handler handler) {
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.imsi = imsi;
		this.pc = playerclient;
	}
	
	@Override
	public void run() {
		// The second call is tried only when this one returns true, so a failure here skips the
		// alarm cancellation entirely.
		boolean flag = CommonData.CancelAlarmPush(pc,deviceId,imsi);

		if(flag){
			boolean flag1 = CommonData.CancelAlarm(pc,deviceId);
			if(flag1){
				Log.d("CancelAlarm", "CancelAlarm:\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
				// Runs before the success message is sent, so the receiver of message 0 is
				// notified only after this reload has returned.
				CommonData.GetDataFromServer(pc,appMain);
				handler.sendEmptyMessage(0);
			}else{
				handler.sendEmptyMessage(1); 
			}
			
		}else {
			Log.d("CancelAlarm", "CancelAlarm:\u0221\ufffd\ufffd\u0368\u05aa\u02a7\ufffd\ufffd");
			handler.sendEmptyMessage(1);
		}
		
	}
}
