package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Alarm alerts from AlarmService, the settings they respect, and the network receiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() {
		server = TestData.server();
		new File("/sdcard/NewUMEye/setting.dat").delete();
		app = RuntimeEnvironment.getApplication();
	}

	private static List<String> names(ShadowApplication shadow, boolean started) {
		List<String> names = new ArrayList<String>();
		// Drains ShadowApplication's queue of started or stopped service intents and collects
		// their class names. Each call empties that queue, so a later call sees only intents
		// issued after it.
		for (Intent i; (i = started ? shadow.getNextStartedService() : shadow.getNextStoppedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	private Notification alarm(String info) {
		// Adds an alarm on the server and advances the main looper five seconds so it can be
		// fetched and posted. It then returns the notification whose text ends in a space plus the
		// alarm info, or null when none matches, which the do-not-disturb check relies on.
		server.addAlarm(TestData.USER, "cam-1", info);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" " + info)) {
				return n;
			}
		}
		return null;
	}

	// Login starts both services; a new server alarm notifies, silenced by do-not-disturb, sound per voice.
	@Test
	public void loginStartsServicesAndNewAlarmNotifiesRespectingSettings() {
		TestData.login(TestData.USER, TestData.PASS);
		List<String> started = names(shadowOf(app), true);
		assertTrue(started.contains(AlarmService.class.getName()));
		assertTrue(started.contains(PushService.class.getName()));
		// Robolectric only records startService calls, so the service is also built and created
		// here to make it run.
		Robolectric.buildService(AlarmService.class).create();
		ShadowLooper.idleMainLooper();

		Notification n = alarm("motion");
		assertEquals("Door", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// With default settings the notification carries DEFAULT_SOUND.
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);

		AcNativeSetting setting = Robolectric.buildActivity(AcNativeSetting.class).setup().get();
		// cbwurao switches do-not-disturb on, so no matching notification appears. A second click
		// turns it off again before cbvoice turns the sound off.
		setting.findViewById(R.id.cbwurao).performClick();
		assertNull(alarm("quiet hours"));
		setting.findViewById(R.id.cbwurao).performClick();
		setting.findViewById(R.id.cbvoice).performClick();
		n = alarm("smoke");
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) == 0);
	}

	// ConnectionChangeReceiver stops AlarmService when the network goes and starts it when it returns.
	@Test
	public void networkLossStopsAlarmServiceAndItsReturnStartsIt() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as a lost connection. The receiver must toast the
		// disconnect text and request a stop of AlarmService.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.your_network_has_disconnected), ShadowToast.getTextOfLatestToast());
		assertTrue(names(shadowOf(app), false).contains(AlarmService.class.getName()));

		// Connected Wi-Fi info makes the next broadcast start the service again.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertTrue(names(shadowOf(app), true).contains(AlarmService.class.getName()));
	}
}
