package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayLayout;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.StateChangeListener;
import com.MeldeRix.fragment.FgPlay;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.StandInServer;
import com.Player.Source.TFileListNode;
import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The live view in FgPlay, and PlayLayout's reconnect states and descriptions. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	private StandInServer server;
	private ActivityController<AcMain> controller;
	private AcMain main;
	private FgPlay fg;

	@Before
	public void setUp() {
		server = TestData.server();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private String text(int id) {
		// Reads a text view from the fragment's current view; fg must already be set by playDoor.
		return ((TextView) fg.getView().findViewById(id)).getText().toString();
	}

	private void click(int id) {
		fg.getView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void waitPlaying() {
		// Advances the looper 400 ms so the state poll can run, then waits until tvState reads the
		// playing text.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		TestData.waitFor(() -> text(R.id.tvState).equals(main.getString(R.string.playing)));
		assertEquals(main.getString(R.string.playing), text(R.id.tvState));
	}

	private Drawable playDoor() {
		// Logs in and deletes any old cam-1 thumbnail so a new one can be seen being made, then
		// taps the only device row. The alarm icon is captured before playback, so later checks
		// can tell when it has been replaced.
		TestData.login(TestData.USER, TestData.PASS);
		new File(Config.ThumbDir, "cam-1.jpg").delete();
		controller = Robolectric.buildActivity(AcMain.class).setup();
		main = controller.get();
		fg = (FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		ListView list = (ListView) fg.getView().findViewById(R.id.device_list);
		assertEquals(1, list.getAdapter().getCount());
		Drawable alarmIcon = ((TextView) fg.getView().findViewById(R.id.playview_cloud_alarm)).getCompoundDrawables()[1];
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitPlaying();
		assertEquals("Door", text(R.id.tv_title));
		return alarmIcon;
	}

	private Bitmap thumb() {
		ListView list = (ListView) fg.getView().findViewById(R.id.device_list);
		// Builds a fresh view for row 0 and returns its thumbnail bitmap, which is null until one
		// has been taken.
		ImageView img = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img_thumb);
		return ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	// A tapped camera plays, gets its thumbnail, snaps, records, stops and plays again.
	@Test
	public void playsThenThumbnailSnapshotRecordAndStopPlay() throws Exception {
		playDoor();
		assertNull(thumb());
		// 1.5 seconds of looper time lets the thumbnail come from the playing stream; it must also
		// be saved as cam-1.jpg in ThumbDir.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		TestData.waitFor(() -> thumb() != null);
		assertNotNull(thumb());
		assertTrue(new File(Config.ThumbDir, "cam-1.jpg").isFile());

		click(R.id.btn_snap);
		String prefix = main.getString(R.string.image_save_in);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast.startsWith(prefix));
		// The snapshot toast ends with the album directory, which must lie under UserImageDir.
		// After 200 ms more, the album holds more jpg files than at the toast.
		File album = new File(toast.substring(prefix.length()));
		assertTrue(album.getPath().startsWith(new File(Config.UserImageDir).getPath()));
		int pictures = album.list().length;
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(album.list((d, n) -> n.endsWith(".jpg")).length > pictures);

		click(R.id.btn_record);
		assertEquals(main.getString(R.string.canvas_recording), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		click(R.id.btn_record);
		toast = ShadowToast.getTextOfLatestToast();
		prefix = main.getString(R.string.canvas_video_saved);
		assertTrue(toast.startsWith(prefix));
		// The saved-video toast ends with a directory; after sorting by path, the last file must
		// not be empty.
		File[] videos = new File(toast.substring(prefix.length())).listFiles();
		Arrays.sort(videos);
		assertTrue(videos[videos.length - 1].length() > 0);

		// A "Playing" state message from the poll thread still waits when Stop is pressed.
		Handler poll = (Handler) field("handler").get(fg.playLayout);
		// The layout's private handler gets a PLAYING state message before Stop. Stop must still
		// win: the canvas stops playing, tvState shows the stop text and isPlaying is false.
		poll.sendMessage(Message.obtain(poll, PlayLayout.STATE, 0, PlayLayout.PLAYING));
		click(R.id.playview_cloud_stop);
		TestData.waitFor(() -> !fg.playLayout.canvas.isPlayed());
		assertEquals(main.getString(R.string.stop), text(R.id.tvState));
		assertFalse(fg.isPlaying);
		// A second press on the same button starts playback again.
		click(R.id.playview_cloud_stop);
		waitPlaying();
	}

	// Sound, talk on long press, the device's alarm on the server, unlock and the 1/4/16 layout.
	@Test
	public void soundTalkAlarmUnlockAndLayout() {
		Drawable xmlIcon = playDoor();
		TextView alarm = (TextView) fg.getView().findViewById(R.id.playview_cloud_alarm);
		// The sound button toggles audio off, then on.
		click(R.id.playview_cloud_sound);
		assertFalse(fg.playLayout.getAudio());
		click(R.id.playview_cloud_sound);
		assertTrue(fg.playLayout.getAudio());

		View talk = fg.getView().findViewById(R.id.talk);
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// Every MediaPlayer created from here on is recorded, so their release can be checked at
		// the end.
		ShadowMediaPlayer.setCreateListener((m, shadow) -> sounds.add(shadow));
		// Two rounds: a long press starts push-to-talk and an ACTION_UP touch ends it, together
		// giving the four players counted below.
		for (int i = 0; i < 2; i++) {
			talk.performLongClick();
			ShadowLooper.idleMainLooper();
			assertTrue(fg.playLayout.isPPT());
			talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			ShadowLooper.idleMainLooper();
			assertFalse(fg.playLayout.isPPT());
		}

		// Waits until the icon differs from the one shown before playback, which means the
		// device's alarm state has been applied.
		TestData.waitFor(() -> alarm.getCompoundDrawables()[1] != xmlIcon);
		Drawable off = alarm.getCompoundDrawables()[1];
		// Turning the alarm on sets iNotifyNum to 5 and registers one push for cam-1 on the
		// server, and turning it off sets 0 and removes the push. Each click first waits for the
		// icon to change.
		click(R.id.playview_cloud_alarm);
		TestData.waitFor(() -> alarm.getCompoundDrawables()[1] != off);
		assertEquals(5, server.alarmSetting("cam-1").iNotifyNum);
		assertEquals(1, server.pushes("cam-1").size());
		Drawable on = alarm.getCompoundDrawables()[1];
		click(R.id.playview_cloud_alarm);
		TestData.waitFor(() -> alarm.getCompoundDrawables()[1] != on);
		assertEquals(0, server.alarmSetting("cam-1").iNotifyNum);
		assertTrue(server.pushes("cam-1").isEmpty());

		// The unlock button opens a password dialog; six digits close it and send the command,
		// shown by the cmdsend toast.
		click(R.id.playview_door_close);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((GridPasswordView) dialog.findViewById(R.id.et_password)).setText("123456");
		assertFalse(dialog.isShowing());
		assertEquals(main.getString(R.string.cmdsend), ShadowToast.getTextOfLatestToast());

		((RadioButton) fg.getView().findViewById(R.id.rb_prew4)).performClick();
		assertEquals(4, fg.playLayout.total);
		((RadioButton) fg.getView().findViewById(R.id.rb_prew16)).performClick();
		assertEquals(16, fg.playLayout.total);
		controller.pause().stop().destroy();
		// Each talk sound is released once the next one replaces it, the last as the screen ends.
		assertEquals(4, sounds.size());
		for (ShadowMediaPlayer m : sounds)
			assertEquals(ShadowMediaPlayer.State.END, m.getState());
		controller = Robolectric.buildActivity(AcMain.class).setup();
		main = controller.get();
		assertEquals(16, ((FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).playLayout.total);
	}

	private static Field field(String name) throws Exception {
		// Opens a private PlayLayout field by reflection; the tests read and set flow state this
		// way.
		Field f = PlayLayout.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void age(PlayLayout p, long ms) throws Exception {
		// Moves reconnectTime ms into the past, so reconnet acts as if that much time has passed.
		// For example, age(p, 20001) puts it just over 20 s back.
		field("reconnectTime").setLong(p, System.currentTimeMillis() - ms);
	}

	private static int poll(PlayLayout p, int state) throws Exception {
		// Feeds one polled state to reconnet, runs the posted work and returns the resulting
		// iPlayFlowState.
		p.reconnet(state);
		ShadowLooper.idleMainLooper();
		return field("iPlayFlowState").getInt(p);
	}

	// PlayLayout.reconnet's moves between connecting, playing, failed, auth errors and stop, and its timed reconnects.
	@Test
	public void reconnetMovesTheFlowState() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PlayLayout p = new PlayLayout(ctx);
		p.initeView(ctx, true);
		p.canvas.Prepare("Door", "cam-1", true, "Home###Door");
		p.play();
		// READY right after play keeps CONNECTTING with the canvas playing. Once reconnectTime is
		// over 20 s old, the same state stops the canvas.
		assertEquals(PlayLayout.CONNECTTING, poll(p, PlayLayout.READY));
		assertTrue(p.canvas.isPlayed());
		age(p, 20001);
		assertEquals(PlayLayout.CONNECTTING, poll(p, PlayLayout.READY));
		assertFalse(p.canvas.isPlayed());
		p.play();
		// After PLAYING, an unknown state -1 keeps PLAYING until 10 s have passed, then gives
		// CONNECTTING_FAIL.
		assertEquals(PlayLayout.PLAYING, poll(p, PlayLayout.PLAYING));
		assertEquals(PlayLayout.PLAYING, poll(p, -1));
		age(p, 10001);
		assertEquals(PlayLayout.CONNECTTING_FAIL, poll(p, -1));
		// In CONNECTTING_FAIL, a CONNECTTING poll keeps the canvas playing until over 6 s have
		// passed, then stops it. A STOP poll then plays again, with canvas state 1 and flow
		// CONNECTTING.
		assertEquals(PlayLayout.CONNECTTING_FAIL, poll(p, PlayLayout.CONNECTTING));
		assertTrue(p.canvas.isPlayed());
		age(p, 6001);
		assertEquals(PlayLayout.CONNECTTING_FAIL, poll(p, PlayLayout.CONNECTTING));
		assertFalse(p.canvas.isPlayed());
		assertEquals(PlayLayout.CONNECTTING, poll(p, PlayLayout.STOP));
		assertTrue(p.canvas.isPlayed());
		assertEquals(1, p.canvas.getState());
		// A CONNECTTING_FAIL poll enters that state. Two plays in a row still reach PLAYING, and
		// STOP while playing gives CONNECTTING_FAIL.
		assertEquals(PlayLayout.CONNECTTING_FAIL, poll(p, PlayLayout.CONNECTTING_FAIL));
		p.play();
		p.play();
		assertEquals(PlayLayout.PLAYING, poll(p, PlayLayout.PLAYING));
		assertEquals(PlayLayout.CONNECTTING_FAIL, poll(p, PlayLayout.STOP));
		// A negative code such as -102 is kept, and not even PLAYING moves the flow off it.
		assertEquals(-102, poll(p, -102));
		assertEquals(-102, poll(p, PlayLayout.PLAYING));
		// After stopChannel the flow stays STOP for a PLAYING poll and for -1, even with
		// reconnectTime 30 s old.
		p.stopChannel();
		assertEquals(PlayLayout.STOP, poll(p, PlayLayout.PLAYING));
		age(p, 30000);
		assertEquals(PlayLayout.STOP, poll(p, -1));
	}

	// 25 windows lay out; a double tap enlarges the canvas; a poll restarted while the old one sleeps runs alone.
	@Test
	public void twentyFiveWindowsDoubleTapAndOnePoller() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PlayLayout p = new PlayLayout(ctx);
		p.initeView(ctx, true);
		// ROW_TOTAL_25 gives 25 windows. After a 480 by 320 layout, two isDoubleClick calls on
		// window 0, the second returning false, leave its canvas shown at the full 320 height.
		p.playCanvas(PlayLayout.ROW_TOTAL_25);
		assertEquals(25, p.total);
		p.layout(0, 0, 480, 320);
		p.isDoubleClick(0);
		assertFalse(p.isDoubleClick(0));
		assertTrue(p.canvas.isShow);
		assertEquals(320, p.canvas.getView().getLayoutParams().height);

		int[] polls = { 0 };
		// A proxy listener counts stateChange calls, one per state report.
		p.setStateChangeListener((StateChangeListener) Proxy.newProxyInstance(ctx.getClassLoader(),
				new Class<?>[] { StateChangeListener.class }, (o, m, a) -> m.getName().equals("stateChange") ? polls[0]++ : null));
		ApplicationUtils.netOK = true;
		TFileListNode t = new TFileListNode();
		t.sDevId = "cam-1";
		p.initeData(new PlayNode(t));
		// The first poll starts and is stopped after 100 ms, and a second poll is started. After
		// things settle, the count is reset so that only the next 1.8 s are measured.
		Thread.sleep(100);
		p.stopDelayed(false);
		p.initeData(new PlayNode(t));
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		polls[0] = 0;
		Thread.sleep(1800);
		ShadowLooper.idleMainLooper();
		assertTrue(polls[0] < 4); // one poller gives 2 or 3 in 1.8 s, two give 4 or more
		p.stopRun();
	}

	// GetDescription's text for each state.
	@Test
	public void getDescriptionNamesEachState() {
		Context c = RuntimeEnvironment.getApplication();
		// State 1 has no text. The others map to the listed strings, with 2, 4 and the unknown 99
		// all giving the stop text.
		assertEquals("", PlayLayout.GetDescription(c, 1));
		int[] states = { 0, 2, 3, 4, 99, -9, -10, -11, -12, -13 };
		int[] texts = { R.string.ready, R.string.stop, R.string.connect_fail, R.string.stop, R.string.stop,
				R.string.net_error, R.string.no_data, R.string.exception_error, R.string.unsupport_device,
				R.string.max_channel };
		for (int i = 0; i < states.length; i++) {
			assertEquals(c.getString(texts[i]), PlayLayout.GetDescription(c, states[i]));
		}
	}
}
