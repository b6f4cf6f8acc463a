/*
 * Drives AcRemoteSearch and its CheckTime through the play and download screens it opens. setUp
 * registers one half-hour recording of SIZE bytes on cam-1 with StandInServer and logs in.
 * search() builds AcRemoteSearch with a one-hour window covering that recording and can pick Door
 * from its device list. Search then opens AcRemotePlay, whose time bar is read by reflection.
 * Record opens AcSearchRecordResult, whose download into Config.DownLoadVideo is watched through
 * its progress dialog, the started intent and the file on disk.
 */
package com.MeldeRix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.MeldeRix.entity.Config;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.SeekTimeBar;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerDownFileCore;
import com.Player.Core.StandInServer;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Remote playback, the download of recordings, and AcRemoteSearch's CheckTime. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * The downloaded file must come out exactly this many bytes.
	 */
	static final int SIZE = 100000;

	@Before
	public void setUp() {
		TestData.server();
		TVideoFile f = new TVideoFile();
		f.FileName = "rec-01.3gp";
		f.nFileSize = SIZE;
		f.syear = f.eyear = 2024;
		f.smonth = f.emonth = 3;
		f.sday = f.eday = 5;
		f.shour = 10;
		f.ehour = 10;
		f.eminute = 30;
		StandInServer.addRecording("cam-1", f);
		TestData.login(TestData.USER, TestData.PASS);
	}

	/**
	 * Fills every TDateTime field in a single call. Months count from 1, as in the recording set
	 * up above.
	 */
	static TDateTime time(int y, int mo, int d, int h, int mi, int s) {
		TDateTime t = new TDateTime();
		t.iYear = y; t.iMonth = mo; t.iDay = d; t.iHour = h; t.iMinute = mi; t.iSecond = s;
		return t;
	}

	static AcRemoteSearch search(boolean pickDoor) {
		AcRemoteSearch a = Robolectric.buildActivity(AcRemoteSearch.class).setup().get();
		// Drains activities started during setup, so a later TestData.next returns only what the
		// test's own click started.
		while (TestData.next(a) != null) {
		}
		// The static window is set after setup, so it replaces whatever the activity set while
		// being created.
		AcRemoteSearch.startTime = time(2024, 3, 5, 10, 0, 0);
		AcRemoteSearch.endTime = time(2024, 3, 5, 11, 0, 0);
		if (pickDoor) {
			// The device list needs a manual measure and layout to create its rows. Row 1 of its
			// two rows is Door.
			a.headRoot.performClick();
			ListView lv = a.listView;
			lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
			lv.layout(0, 0, 480, 800);
			assertEquals(2, lv.getChildCount());
			lv.getChildAt(1).performClick();
		}
		return a;
	}

	/**
	 * Reads SeekTimeBar's private "time" and subtracts AcRemoteSearch.timeMills, giving
	 * milliseconds played since the window's start.
	 */
	static long barTime(AcRemotePlay p) {
		try {
			java.lang.reflect.Field f = SeekTimeBar.class.getDeclaredField("time");
			f.setAccessible(true);
			return f.getLong(p.timeBar) - AcRemoteSearch.timeMills;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Moves the main looper's clock forward by ms. It then zeroes the bar and waits until playback
	 * writes a new value, so the result cannot be an old reading.
	 */
	static long advance(AcRemotePlay p, long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		p.timeBar.setTime(0);
		TestData.waitFor(() -> barTime(p) != 0);
		return barTime(p);
	}

	// Search -> AcRemotePlay plays the window, time bar moves, pause/resume, snapshot; the two toasts.
	@Test
	public void remotePlayback() {
		AcRemoteSearch a = search(false);
		// With no device chosen, search stops at the no_device_selected toast.
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(a.getString(R.string.no_device_selected), ShadowToast.getTextOfLatestToast());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Sets both pickers to January 1 of this year. Confirming must copy the year into the
		// static start and end times.
		for (int id : new int[] { R.id.et_start, R.id.et_end }) {
			a.findViewById(id).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, Calendar.JANUARY, 1);
			d.findViewById(R.id.btn_ok).performClick();
		}
		assertEquals(year, AcRemoteSearch.startTime.iYear);
		assertEquals(year, AcRemoteSearch.endTime.iYear);
		a = search(true);
		// An end before the start must be rejected with start_big_end before any play screen
		// opens.
		AcRemoteSearch.startTime = time(2024, 3, 5, 11, 0, 0);
		AcRemoteSearch.endTime = time(2024, 3, 5, 10, 0, 0);
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(a.getString(R.string.start_big_end), ShadowToast.getTextOfLatestToast());
		AcRemoteSearch.startTime = time(2024, 3, 5, 10, 0, 0);
		AcRemoteSearch.endTime = time(2024, 3, 5, 11, 0, 0);
		a.findViewById(R.id.search_btn).performClick();
		Intent i = TestData.next(a);
		assertEquals(AcRemotePlay.class.getName(), i.getComponent().getClassName());
		assertEquals("cam-1", i.getStringExtra("currentId"));

		ActivityController<AcRemotePlay> c = Robolectric.buildActivity(AcRemotePlay.class, i).setup();
		AcRemotePlay p = c.get();
		// The first 2000 ms give about 1700 and each further second adds 1000, within 50. While
		// paused by the first btn_play click, the bar stays at 2700; after resuming it reaches
		// 3700.
		assertEquals(1700, advance(p, 2000), 50);
		assertEquals(2700, advance(p, 1000), 50);
		p.findViewById(R.id.btn_play).performClick();
		assertEquals(2700, advance(p, 1000), 50);
		p.findViewById(R.id.btn_play).performClick();
		assertEquals(3700, advance(p, 1000), 50);

		// Snapshots are saved under UserImageDir by node path, Home/Door. before counts files
		// already there from other runs.
		File dir = new File(Config.UserImageDir + "Home/Door/");
		int before = dir.exists() ? dir.list().length : 0;
		p.findViewById(R.id.btn_snap).performClick();
		assertEquals(p.getString(R.string.image_save_in) + dir.getPath() + "/", ShadowToast.getTextOfLatestToast());
		// Gives the snapshot 200 ms to be written before the folder is counted again.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(before + 1, dir.list().length);
		c.pause().stop().destroy();
	}

	// Records fills the list; a tap downloads with progress and opens the file; a missing file's toast.
	@Test
	public void downloadRecording() throws Exception {
		AcRemoteSearch a = search(true);
		a.findViewById(R.id.record_btn).performClick();
		Intent i = TestData.next(a);
		assertEquals(AcSearchRecordResult.class.getName(), i.getComponent().getClassName());
		assertEquals("Door", i.getStringExtra("deviceName"));
		assertEquals("cam-1", CommonData.VideoDeviceId);
		assertEquals(1, AcRemoteSearch.data.size());
		// The recording named rec-01.3gp is expected on disk as rec013gp.3gp. It is deleted first,
		// so an old copy cannot pass the size check.
		File out = new File(Config.DownLoadVideo + "rec013gp.3gp");
		out.delete();
		// rec-02.3gp is not on the server, so tapping it must end in download_fail and leave no
		// file.
		TVideoFile gone = new TVideoFile();
		gone.FileName = "rec-02.3gp";
		gone.nFileSize = SIZE;
		AcRemoteSearch.data.add(gone);

		AcSearchRecordResult r = Robolectric.buildActivity(AcSearchRecordResult.class, i).setup().get();
		ListView lv = (ListView) r.findViewById(R.id.lvResult);
		lv.performItemClick(null, 0, 0);
		// Polls for up to about two seconds until the download finishes and the viewer intent is
		// started.
		for (int n = 0; n < 100 && shadowOf(r).peekNextStartedActivity() == null; n++)
			Thread.sleep(20);
		List<Integer> progress = new ArrayList<Integer>();
		// Runs queued main-thread tasks one at a time, recording the dialog's progress after each.
		// This is how both a value between 0 and 100 and the final 100 are caught.
		for (int n = 0; n < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); n++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				progress.add(((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		}
		assertTrue(progress.contains(100));
		assertTrue(progress.stream().anyMatch(v -> v > 0 && v < 100));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent view = TestData.next(r);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/3gp", view.getType());
		assertEquals(out.getPath(), new File(view.getData().getPath()).getPath());
		assertEquals(SIZE, out.length());

		lv.performItemClick(null, 1, 1);
		TestData.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(r.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Config.DownLoadVideo + "rec023gp.3gp").exists());
	}

	// While a download runs a second tap is ignored; Back on its dialog stops the download.
	// Holding StandInServer's lock keeps the download from starting until the taps are made.
	@Test
	public void downloadBusyAndCancelled() throws Exception {
		AcRemoteSearch a = search(true);
		a.findViewById(R.id.record_btn).performClick();
		TVideoFile gone = new TVideoFile();
		gone.FileName = "rec-02.3gp";
		AcRemoteSearch.data.add(gone);
		AcSearchRecordResult r = Robolectric.buildActivity(AcSearchRecordResult.class, TestData.next(a)).setup().get();
		ListView lv = (ListView) r.findViewById(R.id.lvResult);
		File out = new File(Config.DownLoadVideo + "rec013gp.3gp");
		out.delete();
		// Holding StandInServer's monitor keeps the first download from starting, so the second
		// tap lands while it is busy. The missing toast and the full-size file show that tap was
		// ignored.
		synchronized (StandInServer.class) {
			lv.performItemClick(null, 0, 0);
			lv.performItemClick(null, 1, 1);
		}
		TestData.waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(SIZE, out.length());

		out.delete();
		// Dwonplayer is private, so reflection is used to reach the core that runs the download.
		java.lang.reflect.Field core = AcSearchRecordResult.class.getDeclaredField("Dwonplayer");
		core.setAccessible(true);
		synchronized (StandInServer.class) {
			lv.performItemClick(null, 0, 0);
			TestData.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
			// Back on the progress dialog cancels the download. The core's data then becomes null
			// and the partial file is removed.
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		PlayerDownFileCore d = (PlayerDownFileCore) core.get(r);
		TestData.waitFor(() -> d.GetDownFileData() == null && !out.exists());
		assertNull(d.GetDownFileData());
		assertFalse(out.exists());
	}

	/**
	 * Acceptance shows in the next toast instead. With no device picked, a click on accepted times
	 * shows no_device_selected, which replaces an earlier start_big_end.
	 */
	static boolean rejected(AcRemoteSearch a, TDateTime s, TDateTime e) {
		AcRemoteSearch.startTime = s;
		AcRemoteSearch.endTime = e;
		a.findViewById(R.id.search_btn).performClick();
		return a.getString(R.string.start_big_end).equals(ShadowToast.getTextOfLatestToast());
	}

	// CheckTime accepts only a start strictly before the end, by date then minute of day, seconds ignored.
	@Test
	public void checkTime() {
		AcRemoteSearch a = search(false);
		// The year decides first: 2025 against 2024 is rejected whatever the month and day.
		assertTrue(rejected(a, time(2025, 1, 1, 0, 0, 0), time(2024, 12, 31, 23, 59, 0)));
		assertTrue(rejected(a, time(2024, 4, 1, 0, 0, 0), time(2024, 3, 31, 23, 0, 0)));
		assertTrue(rejected(a, time(2024, 3, 6, 0, 0, 0), time(2024, 3, 5, 23, 0, 0)));
		// Seconds are ignored, so 10:05:00 to 10:05:59 is the same minute and is rejected as not
		// strictly earlier.
		assertTrue(rejected(a, time(2024, 3, 5, 10, 5, 0), time(2024, 3, 5, 10, 5, 59)));
		assertTrue(rejected(a, time(2024, 3, 5, 11, 0, 0), time(2024, 3, 5, 10, 59, 0)));
		assertFalse(rejected(a, time(2024, 3, 5, 10, 5, 0), time(2024, 3, 5, 10, 6, 0)));
		// An earlier date wins even when its hour is later: 23:00 on the 4th before 01:00 on the
		// 5th is accepted.
		assertFalse(rejected(a, time(2024, 3, 4, 23, 0, 0), time(2024, 3, 5, 1, 0, 0)));
		assertFalse(rejected(a, time(2023, 12, 31, 0, 0, 0), time(2024, 1, 1, 0, 0, 0)));
	}
}
