/*
 * Checks what the launcher starts and how an offered update downloads. The splash test resolves
 * the launch intent, lets AcLogo's delay pass in simulated time, and reads which activity it
 * started. It checks this before and after a login made through TestData.login, and also after
 * Back with the splash destroyed. The update test skips the version query: offer writes a
 * TNewVerInfo into UpdataNewVision by reflection and calls its result handler. A local HTTP server
 * holds back the last bytes of the file until a latch opens, so the test can see the screen stay
 * open at 99% and close only once the file is complete.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.MeldeRix.utils.UpdataNewVision;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TNewVerInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's splash hands over to the login screen, or to AcMain when logged in; Back on it opens neither.
 * An update's download.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		// Fresh server data also clears the stored user name and password, so the first splash run
		// sees nobody logged in.
		TestData.server();
	}

	@Test
	public void splashOpensLoginThenMainOnceLoggedIn() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppMain);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.MeldeRix.zhongjiaan");
		// The launch intent must name AcLogo in this package, which makes it the launcher's entry.
		assertEquals(new ComponentName("com.MeldeRix.zhongjiaan", AcLogo.class.getName()), launch.getComponent());
		AcLogo logo = Robolectric.buildActivity(AcLogo.class).setup().get();
		// Two seconds of simulated time let the splash's delayed hand-over run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(AcLogin.class.getName(), TestData.next(logo).getComponent().getClassName());
		ActivityController<AcLogo> left = Robolectric.buildActivity(AcLogo.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Back and destroy before the delay passes: even after two more seconds nothing is
		// started.
		assertNull(TestData.next(left.get()));

		// A successful login leaves credentials behind, so the next splash goes to AcMain instead
		// of AcLogin.
		AcLogin login = TestData.login(TestData.USER, TestData.PASS);
		assertEquals(AcMain.class.getName(), TestData.next(login).getComponent().getClassName());
		logo = Robolectric.buildActivity(AcLogo.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(AcMain.class.getName(), TestData.next(logo).getComponent().getClassName());
	}

	private static void offer(Activity a, TNewVerInfo info) throws Exception {
		// Arguments are the test host and port, current version "1.0" and a new PlayerClient.
		UpdataNewVision u = new UpdataNewVision(a, TestData.HOST, TestData.PORT, "1.0", new PlayerClient(), true);
		Field f = UpdataNewVision.class.getDeclaredField("verinfo");
		f.setAccessible(true);
		f.set(u, info);
		// Calling the result handler with true acts as if the query returned the info set above. A
		// renamed field or method fails here with NoSuchFieldException or NoSuchMethodException.
		Method m = UpdataNewVision.class.getDeclaredMethod("onPostExecute", Boolean.class);
		m.setAccessible(true);
		m.invoke(u, true);
		// Confirms the update offer with the alert's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	// An offered update: no download link gives its toast and no progress; the screen closes once the whole file is in.
	@Test
	public void updateWithoutLinkFailsAndClosesOnlyWhenDownloaded() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TNewVerInfo info = new TNewVerInfo();
		info.iUpRequire = 1;
		info.sUpDownLinkAddr = "";
		offer(a, info);
		// Without a link, the update_fail toast appears and the dialog is not left showing.
		assertEquals(a.getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		CountDownLatch rest = new CountDownLatch(1);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// The response declares 1000 bytes but sends 995 and then waits. 995 of 1000 is 99.5%,
			// shown as 99, and the label stays there while the latch is closed.
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 1000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[995]);
			out.flush();
			try {
				// An interrupt is ignored and the last 5 bytes are still sent.
				rest.await();
			} catch (InterruptedException e) {
			}
			out.write(new byte[5]);
			out.close();
		});
		http.start();
		info.sUpDownLinkAddr = "http://127.0.0.1:" + http.getAddress().getPort() + "/new.apk";
		// The file size matches the declared length, so progress measured against either one reads
		// 99 for 995 bytes.
		info.iFileSize = 1000;
		info.sFileName = "new.apk";
		offer(a, info);
		TextView percent = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_percent);
		TestData.waitFor(() -> "99".equals(percent.getText().toString()));
		// With 5 bytes missing the activity must still be open.
		assertFalse(a.isFinishing());
		// Releases the last 5 bytes; the activity is expected to finish once all 1000 are in.
		rest.countDown();
		TestData.waitFor(a::isFinishing);
		http.stop(0);
		assertTrue(a.isFinishing());
	}
}
