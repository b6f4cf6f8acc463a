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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	AppMain app;

	@Before
	public void setUp() {
		TestData.server();
		new File("/sdcard/NewUMEye/setting.dat").delete();
		app = (AppMain) RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T fromMenu(int item, Class<T> screen) {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		TestData.click(main, item);
		return Robolectric.buildActivity(screen, TestData.next(main)).setup().get();
	}

	static boolean on(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Job 18: do-not-disturb, voice, screen scale and PTZ step are kept and shown on a new instance.
	@Test
	public void settingsKeptAndShownAgain() {
		AcNativeSetting a = fromMenu(R.id.slide_setting, AcNativeSetting.class);
		assertFalse(on(a, R.id.cbwurao));
		assertTrue(on(a, R.id.cbvoice));
		assertFalse(on(a, R.id.tg_scale_screen));
		assertEquals("4", text(a, R.id.tv_ptz));
		for (int id : new int[] { R.id.cbwurao, R.id.cbvoice, R.id.tg_scale_screen })
			TestData.click(a, id);
		TestData.click(a, R.id.layout_ptz);
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.np_ptz)).setValue(7);
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals("7", text(a, R.id.tv_ptz));

		AcNativeSetting b = Robolectric.buildActivity(AcNativeSetting.class).setup().get();
		assertTrue(on(b, R.id.cbwurao));
		assertFalse(on(b, R.id.cbvoice));
		assertTrue(on(b, R.id.tg_scale_screen));
		assertEquals("7", text(b, R.id.tv_ptz));
	}

	/**
	 * One session: plays the camera in a new main screen, also after Favourites and back, opens
	 * Data usage from the menu while the live view is open, then leaves by logout or the exit
	 * dialog. Returns the session's bytes, the last frames included.
	 */
	long session(long stored, boolean logout) {
		ActivityController<AcMain> c = Robolectric.buildActivity(AcMain.class).setup();
		AcMain main = c.get();
		FgPlay fg = (FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		((ListView) fg.getView().findViewById(R.id.device_list)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long first = fg.getDataCount();
		TestData.click(main, R.id.slide_favorite);
		TestData.click(main, R.id.slide_live);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long count = fg.getDataCount();
		assertTrue(first > 0 && count > first);
		TestData.click(main, R.id.slide_data);
		AcStatistics a = Robolectric.buildActivity(AcStatistics.class, TestData.next(main)).setup().get();
		assertEquals(a.changeValue(count), text(a, R.id.tv_data));
		assertEquals(a.changeValue(stored + count), text(a, R.id.tv_data_today));
		if (logout) {
			TestData.click(main, R.id.slide_logout);
		} else {
			main.onBackPressed();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertTrue(main.isFinishing());
		c.pause().stop().destroy();
		return fg.getDataCount();
	}

	// Job 19: the live view's bytes are the session figure; each ended session adds them to the
	// day, month and all-time totals; clear resets them.
	@Test
	public void dataUsageShownAndCleared() {
		TestData.login(TestData.USER, TestData.PASS);
		long first = session(0, false);
		long both = first + session(first, true);
		AcStatistics a = Robolectric.buildActivity(AcStatistics.class).setup().get();
		assertEquals("0K", text(a, R.id.tv_data));
		for (int id : new int[] { R.id.tv_data_today, R.id.tv_data_month, R.id.tv_data_history })
			assertEquals(a.changeValue(both), text(a, id));
		TestData.click(a, R.id.btn_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("0", text(a, R.id.tv_data_history));
		assertEquals(0L, app.getDataCount());

		AcStatistics b = Robolectric.buildActivity(AcStatistics.class).setup().get();
		for (int id : new int[] { R.id.tv_data, R.id.tv_data_today, R.id.tv_data_month, R.id.tv_data_history })
			assertEquals("0K", text(b, id));
	}

	// Rule: AcStatistics.changeValue shows whole K up to 1024K, then M with one decimal unless whole.
	@Test
	public void changeValueUnits() {
		AcStatistics a = Robolectric.buildActivity(AcStatistics.class).setup().get();
		assertEquals("0K", a.changeValue(1023));
		assertEquals("500K", a.changeValue(500 * 1024 + 1023));
		assertEquals("1M", a.changeValue(1024 * 1024));
		assertEquals("1.0M", a.changeValue(1025 * 1024));
		assertEquals("2M", a.changeValue(2048 * 1024));
		assertEquals("1.5M", a.changeValue(1536 * 1024));
	}
}
