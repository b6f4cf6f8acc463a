/*
 * Shared helpers for the Robolectric tests. server() resets and seeds the account data and the
 * app's files before each test. login() drives AcLogin's real form. click() and next() follow the
 * menu and screen hand-overs. waitFor() polls the main looper so that results posted from worker
 * threads run.
 */
package com.MeldeRix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.MeldeRix.utils.StreamData;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Shared test set-up: the server stand-in's data, the folders Android gives the app, and a login. */
public class TestData {
	/**
	 * server() seeds data at this host and port and points StreamData at it; StartTest's offer
	 * passes them too.
	 */
	public static final String HOST = "cloud.example";
	public static final int PORT = 8300;
	public static final String USER = "alice";
	public static final String PASS = "secret1";

	/** A fresh server with alice, a directory "Home" and a camera "Door" (cam-1) in it. */
	public static StandInServer server() {
		// Emptying earlier data and StreamData's stored credentials keeps one test's login from
		// leaking into the next.
		StandInServer.reset();
		StreamData.ServerAddress = HOST + ":" + PORT;
		StreamData.UserName = "";
		StreamData.Password = "";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/data/data/com.MeldeRix.zhongjiaan").mkdirs();
		// Removes config.xml in the app's data folder so nothing a previous test wrote there
		// survives.
		new File("/data/data/com.MeldeRix.zhongjiaan/config.xml").delete();
		new File("/sdcard/NewUMEye").mkdirs();
		StandInServer s = StandInServer.at(HOST, PORT);
		s.addAccount(USER, PASS, "alice@example.com");
		// The id returned for the first node is the parent of the second.
		int home = s.addNode(USER, 0, 0, "Home", null).dwNodeId;
		s.addNode(USER, home, 2, "Door", "cam-1");
		return s;
	}

	/** Logs in through AcLogin as a user would; AcLogin has finished on success, or shown its toast. */
	public static AcLogin login(String user, String pass) {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(pass);
		login.findViewById(R.id.btn_login).performClick();
		// Ends on either outcome. A toast shown earlier in the same test also ends the wait, so
		// callers check the result themselves.
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** Runs the main looper until cond holds, letting worker threads finish (5 s at most). */
	public static void waitFor(BooleanSupplier cond) {
		// Up to 250 rounds of idle plus 20 ms sleep, about 5 s. On timeout it returns quietly
		// after one last idle, so the caller's assertion reports the failure.
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until no thread of a Thread subclass declared inside cls is alive; true when none is. */
	public static boolean threadsEnded(Class<?> cls) {
		BooleanSupplier none = () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(cls.getName() + "$"));
		waitFor(none);
		return none.getAsBoolean();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted to the main looper before returning.
		ShadowLooper.idleMainLooper();
	}

	public static Intent next(Activity a) {
		// Consumes the recorded intent: a second call gives the one started after it, or null.
		return shadowOf(a).getNextStartedActivity();
	}
}
