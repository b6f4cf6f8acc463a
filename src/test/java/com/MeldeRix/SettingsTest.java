/*
 * Exercises the settings screen and the data-usage screen in Robolectric against freshly seeded
 * server data. fromMenu and usage reach a screen the way a user does: a click in AcMain's slide
 * menu, then building the activity from the intent AcMain started, so the screen gets whatever
 * extras AcMain put in. session drives one AcMain lifetime through FgPlay: it plays the camera,
 * opens Data usage, then leaves. Its return value feeds the next call's stored argument, so the
 * second session can check day totals that include the first. changeValueUnits pins the
 * byte-to-text formatting the other assertions compare against.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.MeldeRix.fragment.FgPlay;
import com.MeldeRix.zhongjiaan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The settings file is removed before every test, so settingsKeptAndShownAgain sees the
	 * fresh-start values it asserts rather than ones an earlier test saved.
	 */
	@Before
	public void setUp() {
		TestData.server();
		new File("/sdcard/NewUMEye/setting.dat").delete();
	}

	/**
	 * Builds AcMain to the resumed state and clicks the menu item, which idles the looper. It then
	 * builds the requested screen from AcMain's next started intent, as the system would start it.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T fromMenu(int item, Class<T> screen) {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		TestData.click(main, item);
		return Robolectric.buildActivity(screen, TestData.next(main)).setup().get();
	}

	/**
	 * Throws ClassCastException if id is not a CompoundButton on the screen.
	 */
	static boolean on(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Do-not-disturb, voice, screen scale and PTZ step are kept and shown on a new instance.
	@Test
	public void settingsKeptAndShownAgain() {
		// Values expected when no settings file exists: do-not-disturb off, voice on, scale off,
		// PTZ step 4.
		AcNativeSetting a = fromMenu(R.id.slide_setting, AcNativeSetting.class);
		assertFalse(on(a, R.id.cbwurao));
		assertTrue(on(a, R.id.cbvoice));
		assertFalse(on(a, R.id.tg_scale_screen));
		assertEquals("4", text(a, R.id.tv_ptz));
		// One click each flips every toggle to the opposite of its fresh-start value.
		for (int id : new int[] { R.id.cbwurao, R.id.cbvoice, R.id.tg_scale_screen })
			TestData.click(a, id);
		TestData.click(a, R.id.layout_ptz);
		// The PTZ row opens a dialog holding a NumberPicker; the latest dialog is that one.
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.np_ptz)).setValue(7);
		d.findViewById(R.id.btn_ok).performClick();
		// OK writes the picked value back to the row's label at once.
		assertEquals("7", text(a, R.id.tv_ptz));

		// A second instance is built with no intent while the first still lives, so it can only
		// show 7 and the flipped toggles if the clicks stored them.
		AcNativeSetting b = Robolectric.buildActivity(AcNativeSetting.class).setup().get();
		assertTrue(on(b, R.id.cbwurao));
		assertFalse(on(b, R.id.cbvoice));
		assertTrue(on(b, R.id.tg_scale_screen));
		assertEquals("7", text(b, R.id.tv_ptz));
	}

	/** Opens Data usage from the menu; as on a phone, the main screen and its video stop under it. */
	static AcStatistics usage(ActivityController<AcMain> c, FgPlay fg) {
		// The click only records AcMain's intent. Pausing and stopping the controller is what a
		// covering activity does on a phone. The wait ends once the canvas no longer plays, so the
		// figures are read after video stops, within TestData.waitFor's 5 s limit.
		TestData.click(c.get(), R.id.slide_data);
		c.pause().stop();
		TestData.waitFor(() -> !fg.playLayout.canvas.isPlayed());
		return Robolectric.buildActivity(AcStatistics.class, TestData.next(c.get())).setup().get();
	}

	/**
	 * One session: plays the camera in a new main screen, also after Favourites and back, opens
	 * Data usage from the menu while the live view is open, then leaves by logout or the exit
	 * dialog. The logout session first presses Clear: the figures stay 0 until more video comes,
	 * then count only what came after. Returns the bytes the session adds to the totals.
	 */
	long session(long stored, boolean logout) {
		// The controller is kept so the session can pause, restart and destroy AcMain around the
		// usage screen.
		ActivityController<AcMain> c = Robolectric.buildActivity(AcMain.class).setup();
		AcMain main = c.get();
		FgPlay fg = (FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		((ListView) fg.getView().findViewById(R.id.device_list)).performItemClick(null, 0, 0);
		// One second of simulated time lets video bytes arrive, so first is above 0.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long first = fg.getDataCount();
		TestData.click(main, R.id.slide_favorite);
		TestData.click(main, R.id.slide_live);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long count = fg.getDataCount();
		// count above first shows the figure keeps growing across Favourites and back instead of
		// restarting.
		assertTrue(first > 0 && count > first);
		AcStatistics a = usage(c, fg);
		assertEquals(a.changeValue(count), text(a, R.id.tv_data));
		// tv_data_today adds what earlier sessions stored. On the first session stored is 0, so
		// both rows show the same text.
		assertEquals(a.changeValue(stored + count), text(a, R.id.tv_data_today));
		// Brings AcMain back to the foreground as when Data usage is left; the usage activity a is
		// not finished and is reused for Clear below.
		c.restart().resume();
		if (logout) {
			// Snapshot of the live counter at the moment of Clear; later figures are measured from
			// it.
			count = fg.getDataCount();
			TestData.click(a, R.id.btn_clear);
			// Clear asks for confirmation; the positive button carries it out.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			AcStatistics b = usage(c, fg);
			for (int id : new int[] { R.id.tv_data, R.id.tv_data_today, R.id.tv_data_month, R.id.tv_data_history })
				assertEquals("0K", text(b, id));
			c.restart().resume();
			((ListView) fg.getView().findViewById(R.id.device_list)).performItemClick(null, 0, 0);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue(fg.getDataCount() > count);
			// History counts only bytes after Clear. For example, a counter of 3000 at Clear and
			// 5000 now shows changeValue(2000).
			assertEquals(a.changeValue(fg.getDataCount() - count), text(usage(c, fg), R.id.tv_data_history));
			c.restart().resume();
			TestData.click(main, R.id.slide_logout);
		} else {
			main.onBackPressed();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		// Both exits, logout and the confirmed exit dialog, must finish AcMain.
		assertTrue(main.isFinishing());
		c.pause().stop().destroy();
		// Read after destroy, so bytes that came in after count was taken are included. After a
		// logout only bytes since Clear count; otherwise all of them do.
		return fg.getDataCount() - (logout ? count : 0);
	}

	// The live view's bytes are the session figure; each ended session adds them to the
	// day, month and all-time totals; Clear resets them, also while the main screen is open.
	@Test
	public void dataUsageShownAndCleared() {
		TestData.login(TestData.USER, TestData.PASS);
		// The inner session's bytes become the outer one's stored value. The outer session then
		// clears, so only its bytes after Clear remain in the totals.
		long afterClear = session(session(0, false), true);
		// No main screen is open, so the session row is 0K while day, month and all-time show only
		// afterClear.
		AcStatistics a = Robolectric.buildActivity(AcStatistics.class).setup().get();
		assertEquals("0K", text(a, R.id.tv_data));
		for (int id : new int[] { R.id.tv_data_today, R.id.tv_data_month, R.id.tv_data_history })
			assertEquals(a.changeValue(afterClear), text(a, id));
	}

	// AcStatistics.changeValue shows whole K up to 1024K, then M with one decimal unless whole.
	@Test
	public void changeValueUnits() {
		AcStatistics a = Robolectric.buildActivity(AcStatistics.class).setup().get();
		// Bytes are cut down to whole K, not rounded: 1023 gives 0K, and 500*1024+1023 gives 500K.
		assertEquals("0K", a.changeValue(1023));
		assertEquals("500K", a.changeValue(500 * 1024 + 1023));
		assertEquals("1M", a.changeValue(1024 * 1024));
		// 1025*1024 is just over 1M, and it shows one decimal as 1.0M even though that rounds to a
		// whole number; only an exact whole M drops the decimal.
		assertEquals("1.0M", a.changeValue(1025 * 1024));
		assertEquals("2M", a.changeValue(2048 * 1024));
		assertEquals("1.5M", a.changeValue(1536 * 1024));
	}
}
