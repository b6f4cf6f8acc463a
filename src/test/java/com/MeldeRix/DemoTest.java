package com.MeldeRix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MeldeRix.utils.MxgsaTagHandler;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.Player.Core.StandInServer;
import com.Player.Source.TDemoDevInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The demo devices, and mxgsa tags. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static int thumbWidth(ListView lv, int row) {
		// The list is measured exactly 480 wide and laid out so getChildAt returns rows. A row not
		// yet created gives null and so a width of 0, the same as a missing image.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		lv.layout(0, 0, 480, 800);
		View v = lv.getChildAt(row);
		Object d = v == null ? null : ((ImageView) v.findViewById(R.id.img_thumb)).getDrawable();
		// A row whose thumbnail has not come yet holds a BitmapDrawable without a bitmap.
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return b == null ? 0 : b.getWidth();
	}

	// AcLogin demo -> AcTest lists the server's demos with thumbnails; a tap plays that page; stop/play.
	@Test
	public void demoDevices() throws Exception {
		StandInServer s = TestData.server();
		s.setDemoServer("demo.example", 6000);
		String[] names = { "Lobby", "Parking" };
		for (int n = 0; n < 2; n++) {
			File png = tmp.newFile(names[n] + ".png");
			// Each image is 16 + n pixels wide, 16 for Lobby and 17 for Parking, so the width seen
			// in a row proves which file it loaded.
			ImageIO.write(new BufferedImage(16 + n, 12, BufferedImage.TYPE_INT_RGB), "png", png);
			TDemoDevInfo d = new TDemoDevInfo();
			d.sCameraId = "demo-" + n;
			d.sDevName = names[n];
			// The picture link is a file URI, so the thumbnail is read from the temporary PNG.
			d.sPicLink = png.toURI().toString();
			s.addDemo(d);
		}
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		login.findViewById(R.id.login_demo).performClick();
		Intent i = TestData.next(login);
		assertEquals(AcTest.class.getName(), i.getComponent().getClassName());
		AcTest t = Robolectric.buildActivity(AcTest.class, i).setup().get();
		ListView lv = (ListView) t.findViewById(R.id.lvLive);
		TestData.waitFor(() -> thumbWidth(lv, 1) > 0);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Parking", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		assertEquals(16, thumbWidth(lv, 0));
		assertEquals(17, thumbWidth(lv, 1));

		// Tapping row 1 must put position 1 into the intent that starts the player.
		lv.performItemClick(null, 1, 1);
		i = TestData.next(t);
		assertEquals(1, i.getIntExtra("position", -1));
		ActivityController<AcTestPlay> c = Robolectric.buildActivity(AcTestPlay.class, i).setup();
		AcTestPlay p = c.get();
		TextView title = (TextView) p.findViewById(R.id.tv_title), state = (TextView) p.findViewById(R.id.showState);
		TestData.waitFor(() -> title.length() > 0);
		assertEquals("Parking", title.getText().toString());
		// Advances the main looper 400 ms so the player's delayed work runs before the test waits
		// for the state label to hide.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		TestData.waitFor(() -> state.getVisibility() == View.GONE);
		assertEquals(View.GONE, state.getVisibility());
		// Page view 1 inside guidePages must hold a bitmap 320 pixels wide.
		ImageView page = (ImageView) p.findViewById(R.id.guidePages).findViewById(1);
		assertEquals(320, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

		// demo_play toggles: the first click stops playback and shows the stop text, and the
		// second plays again and hides the label.
		p.findViewById(R.id.demo_play).performClick();
		TestData.waitFor(() -> state.getVisibility() == View.VISIBLE);
		assertEquals(p.getString(R.string.stop), state.getText().toString());
		p.findViewById(R.id.demo_play).performClick();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		TestData.waitFor(() -> state.getVisibility() == View.GONE);
		assertEquals(View.GONE, state.getVisibility());
		// After pause, the player's own PlayerClient must differ from the application's.
		// Destroying the activity must bring that client's P2P server connection state to 0.
		c.pause();
		PlayerClient local = p.playerclient;
		assertNotSame(((AppMain) p.getApplication()).getPlayerclient(), local);
		c.stop().destroy();
		TestData.waitFor(() -> local.QueryP2pServerConnState() == 0);
		assertEquals(0, local.QueryP2pServerConnState());
	}

	// A demo player left before its P2P client connects stops waiting; one restored without the list closes.
	@Test
	public void demoPlayerLeftOrRestored() {
		TestData.server();
		// A one-entry static list lets AcTestPlay start.
		AcTest.list = new ArrayList<TDemoDevInfo>(List.of(new TDemoDevInfo()));
		PlayerClient client = ((AppMain) RuntimeEnvironment.getApplication()).getPlayerclient();
		// Net state 0 is set before AcTestPlay starts and is torn down. Net state 1 is set
		// afterwards, and then every AcTestPlay thread must have ended.
		client.CLTSetNetState(0);
		Robolectric.buildActivity(AcTestPlay.class).setup().pause().stop().destroy();
		client.CLTSetNetState(1);
		assertTrue(TestData.threadsEnded(AcTestPlay.class));
		// With the static list null, a newly created AcTestPlay finishes itself at once.
		AcTest.list = null;
		assertTrue(Robolectric.buildActivity(AcTestPlay.class).create().get().isFinishing());
	}

	// Text inside <mxgsa> tags carries a clickable span.
	@Test
	public void mxgsaTag() {
		// No image getter is passed; exactly one clickable span must cover "the desk".
		Spanned s = Html.fromHtml("Call <mxgsa>the desk</mxgsa> now", null,
				new MxgsaTagHandler(RuntimeEnvironment.getApplication()));
		ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		assertEquals("the desk", s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString());
	}
}
