/*
 * Runs a self-rescheduling poll on the main looper from onCreate until onDestroy removes it. Each
 * run fetches AppMain's client and calls the subclass's check only when the client exists and is
 * logged in. firstPoll turns false only after a check has run, so the first logged-in poll just
 * records the ids it sees. postNotification builds the notification and uses the id's hash as the
 * notification id.
 */
package com.MeldeRix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.Player.Core.PlayerClient;

import java.util.HashSet;
import java.util.Set;

/**
 * What AlarmService and PushService share: every POLL_INTERVAL, while AppMain's shared client is
 * logged in, check() asks it for records; isNew tells which appeared after the first poll, whose
 * records are taken as already known.
 */
public abstract class PollingService extends Service {
	/**
	 * Milliseconds between the end of one poll and the start of the next.
	 */
	static final long POLL_INTERVAL = 5000;

	protected AppMain appMain;
	private NotificationManager notificationManager;
	// On the main looper, so the polls follow the looper clock.
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> seenIds = new HashSet<String>();
	/**
	 * Stays true through polls made while logged out, so the baseline is the first poll that
	 * reaches a logged-in client.
	 */
	private boolean firstPoll = true;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			PlayerClient playerclient = appMain.getPlayerclient();
			// While logged out nothing is checked, but the next poll is still scheduled.
			if (playerclient != null && playerclient.IsLogin()) {
				check(playerclient);
				firstPoll = false;
			}
			// Scheduled after check returns, so a slow check pushes every later poll back by its
			// own duration.
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	/** Reads the records through the logged-in client and notifies the new ones. */
	abstract void check(PlayerClient playerclient);

	@Override
	public void onCreate() {
		super.onCreate();
		appMain = (AppMain) getApplicationContext();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		handler.post(poll);
	}

	/** True once for each id first seen after the first poll. */
	boolean isNew(String id) {
		// add runs first, so an id is recorded even on the first poll; e.g. ids A and B seen then
		// return false, while C appearing later returns true once and false after that.
		return seenIds.add(id) && !firstPoll;
	}

	void postNotification(String id, int icon, String title, String text, boolean sound) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setDefaults(sound ? Notification.DEFAULT_SOUND : 0)
				.build();
		// The same id always gives the same hash, so a record notified again replaces its earlier
		// notification instead of adding one.
		notificationManager.notify(id.hashCode(), notification);
	}

	@Override
	public void onDestroy() {
		// Removing the callback ends the chain, since each run only posts the next one.
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
