package com.MeldeRix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps AppMain's message list current with the server's system messages while logged in, and
 * posts a notification for each message that appears while it runs. Messages present at the
 * first poll are taken as already known.
 */
public class PushService extends Service {
	static final long POLL_INTERVAL = 5000;

	private AppMain appMain;
	private NotificationManager notificationManager;
	private String customId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> seenIds = new HashSet<String>();
	private boolean firstPoll = true;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			checkMessages();
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		appMain = (AppMain) getApplicationContext();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		customId = getString(R.string.custom_name);
		handler.post(poll);
	}

	void checkMessages() {
		PlayerClient playerclient = appMain.getPlayerclient();
		if (playerclient == null || !playerclient.IsLogin()) {
			return;
		}
		ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>(
				CommonData.getSystemMsgList(playerclient, customId));
		// Messages already in AppMain's list keep their read flag.
		List<MessageInfo> old = appMain.getMsgList();
		for (MessageInfo message : messages) {
			for (MessageInfo known : old) {
				if (known.getAlarmId().equals(message.getAlarmId())) {
					message.setNew(known.isNew());
					break;
				}
			}
			if (seenIds.add(message.getAlarmId()) && !firstPoll) {
				notifyMessage(message);
			}
		}
		appMain.setMsgList(messages);
		firstPoll = false;
	}

	private void notifyMessage(MessageInfo message) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_dialog_email)
				.setContentTitle(message.getDevName())
				.setContentText(message.getInfo())
				.setWhen(System.currentTimeMillis())
				.build();
		notificationManager.notify(message.getAlarmId().hashCode(), notification);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
