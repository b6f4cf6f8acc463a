/*
 * On each broadcast it checks connectivity through ApplicationUtils.netState. It shows a toast and
 * stops AlarmService when the network is down, and starts the service otherwise.
 */
package com.MeldeRix.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.MeldeRix.AlarmService;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.zhongjiaan.R;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public boolean netOK;
	public int mPort;
	public  String address, port, username, password , imsi ,xml ;

	@Override
	public void onReceive(Context context, Intent intent) {
		netOK = ApplicationUtils.netState(context);
		if(netOK == false){
			Toast.makeText(context, context.getString(R.string.your_network_has_disconnected), Toast.LENGTH_LONG).show();
			context.stopService(new Intent(context, AlarmService.class));
		}					
		else{
			// This runs on every connected broadcast. When AlarmService is already running,
			// Android delivers another start command to it rather than creating a second instance.
			context.startService(new Intent(context, AlarmService.class));
		}
	}
}
