package com.MeldeRix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Polls the logged-in account's alarm records through AppMain's shared client and posts a
 * notification for each record that appears while it runs. Records present at the first poll are
 * taken as already known. The do-not-disturb and voice settings are read from AcNativeSetting's
 * file at every poll. The extras AcLogin passes (server, user, port) name the login that the
 * shared client already holds.
 */
public class AlarmService extends Service {
	static final long POLL_INTERVAL = 5000;
	/** AcNativeSetting's settings file. */
	private static final String SETTING_PATH = "/sdcard/NewUMEye/setting.dat";

	private AppMain appMain;
	private NotificationManager notificationManager;
	// On the main looper, so the polls follow the looper clock.
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> seenIds = new HashSet<String>();
	private boolean firstPoll = true;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			checkAlarms();
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		appMain = (AppMain) getApplicationContext();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		handler.post(poll);
	}

	void checkAlarms() {
		PlayerClient playerclient = appMain.getPlayerclient();
		if (playerclient == null || !playerclient.IsLogin()) {
			return;
		}
		List<TAlarmMessage> records = playerclient.QueryAlarmRecords();
		AlertOption option = Utils.readAlertOption(SETTING_PATH);
		if (option == null) {
			option = new AlertOption();
		}
		// ckwurao == 0 means do-not-disturb is on; ckVioce == 1 means alerts make a sound.
		boolean quiet = option.ckwurao == 0;
		boolean sound = option.ckVioce == 1;
		for (TAlarmMessage record : records) {
			if (seenIds.add(record.sAlarmId) && !firstPoll && !quiet) {
				notifyAlarm(record, sound);
			}
		}
		firstPoll = false;
	}

	private void notifyAlarm(TAlarmMessage record, boolean sound) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setContentTitle(record.sDevName)
				.setContentText(record.sAlarmTime + " " + record.sAlarmInfo)
				.setWhen(System.currentTimeMillis())
				.setDefaults(sound ? Notification.DEFAULT_SOUND : 0)
				.build();
		notificationManager.notify(record.sAlarmId.hashCode(), notification);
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
