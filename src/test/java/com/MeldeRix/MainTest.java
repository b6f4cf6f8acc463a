/*
 * Drives AcMain after a login against the TestData server. menu() opens the sliding menu and
 * clicks one item. shown() reads whichever fragment currently fills main_content, so a test can
 * tell an activity launch from a fragment swap. The second test crosses screens: a favourite
 * ticked in AcLiveList is written to FgFavorite's preferences, then listed and played from AcMain.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.fragment.FgAlertEvent;
import com.MeldeRix.fragment.FgFavorite;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

/** The main screen and its menu, and favourites. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void setUp() {
		TestData.server();
		// Every test starts logged in, so AcMain and AcLiveList have a session and a device tree.
		TestData.login(TestData.USER, TestData.PASS);
	}

	private static Fragment shown(AcMain main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/**
	 * Opens the sliding menu before clicking, so the menu item is on screen to be clicked.
	 */
	private static void menu(AcMain main, int id) {
		main.getSlidingMenu().showMenu();
		TestData.click(main, id);
	}

	// Each menu item opens its screen or fragment; back asks first; log out returns to AcLogin.
	@Test
	public void menuOpensEachScreenBackAsksAndLogoutReturnsToLogin() {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		assertTrue(shown(main) instanceof FgPlay);
		// items and screens are parallel arrays; items[i] must open screens[i].
		int[] items = { R.id.slide_devices, R.id.slide_add_wifi, R.id.slide_remote, R.id.slide_local,
				R.id.slide_setting, R.id.slide_data, R.id.slide_account };
		Class<?>[] screens = { AcLiveList.class, AcApList.class, AcRemoteSearch.class, AcLocalFileList.class,
				AcNativeSetting.class, AcStatistics.class, AcAccountManage.class };
		for (int i = 0; i < items.length; i++) {
			menu(main, items[i]);
			// Each item closes the menu as well as starting its screen.
			assertFalse(main.getSlidingMenu().isMenuShowing());
			Intent next = TestData.next(main);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the remote-search item passes a "title" extra, set to the menu's own label.
			if (items[i] == R.id.slide_remote)
				assertEquals(main.getString(R.string.slide_menu_remote), next.getStringExtra("title"));
		}
		menu(main, R.id.slide_favorite);
		Fragment favorite = shown(main);
		// Choosing favourites again keeps the same fragment instance rather than making a new one,
		// and leaves it visible with its list shown.
		menu(main, R.id.slide_favorite);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertSame(favorite, shown(main));
		assertTrue(favorite instanceof FgFavorite && favorite.isVisible());
		assertTrue(favorite.getView().findViewById(R.id.lvLive).isShown());
		menu(main, R.id.slide_alarm);
		assertTrue(shown(main) instanceof FgAlertEvent);
		menu(main, R.id.slide_live);
		assertTrue(shown(main) instanceof FgPlay);

		// Back asks through an exit dialog. The negative button keeps AcMain open and the positive
		// one finishes it. Idling the looper lets the click's posted work run before isFinishing()
		// is read.
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_app_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());

		// A new AcMain is needed because the previous one is already finishing.
		main = Robolectric.buildActivity(AcMain.class).setup().get();
		menu(main, R.id.slide_logout);
		Intent login = TestData.next(main);
		assertEquals(AcLogin.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isFromLogout", false));
		assertTrue(main.isFinishing());
		// Logging out closes the player client's session as well as returning to AcLogin with
		// "isFromLogout".
		assertFalse(((AppMain) main.getApplication()).getPlayerclient().IsLogin());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Set<String> stopped = new HashSet<String>();
		// Drains every stopped-service intent into a set, so AlarmService and PushService may stop
		// in any order.
		for (Intent s; (s = app.getNextStoppedService()) != null;) {
			stopped.add(s.getComponent().getClassName());
		}
		assertTrue(stopped.contains(AlarmService.class.getName()));
		assertTrue(stopped.contains(PushService.class.getName()));
	}

	// A row's favourite toggle writes the prefs, FgFavorite lists the camera and a tap plays it.
	@Test
	public void favouriteToggleListsTheCameraAndATapPlaysIt() {
		AcLiveList devices = Robolectric.buildActivity(AcLiveList.class).setup().get();
		ListView tree = (ListView) devices.findViewById(R.id.lvLive);
		// The tree starts with one top row. Tapping it makes row 0 the camera "Door".
		TestData.waitFor(() -> tree.getAdapter().getCount() == 1);
		tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
		TestData.waitFor(() -> ((PlayNode) tree.getAdapter().getItem(0)).getName().equals("Door"));
		// getView with a null convertView builds a fresh row, so the checkbox reflects the current
		// preference state.
		CheckBox fav = (CheckBox) tree.getAdapter().getView(0, null, tree).findViewById(R.id.fav);
		fav.performClick();
		SharedPreferences prefs = devices.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE);
		// Favourites are stored as device id to name, here "cam-1" to "Door".
		assertEquals("Door", prefs.getString("cam-1", null));

		ActivityController<AcMain> controller = Robolectric.buildActivity(AcMain.class).setup();
		AcMain main = controller.get();
		menu(main, R.id.slide_favorite);
		ListView list = (ListView) shown(main).getView().findViewById(R.id.lvLive);
		TestData.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the favourite switches to FgPlay, whose title and canvas DevId must match the
		// stored entry and whose canvas must be playing.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TestData.waitFor(() -> shown(main) instanceof FgPlay);
		FgPlay play = (FgPlay) shown(main);
		assertEquals("Door", ((TextView) play.getView().findViewById(R.id.tv_title)).getText().toString());
		assertEquals("cam-1", play.playLayout.canvas.DevId);
		assertTrue(play.playLayout.canvas.isPlayed());

		// A fresh row's checkbox is ticked, so a second click removes the "cam-1" key.
		fav = (CheckBox) tree.getAdapter().getView(0, null, tree).findViewById(R.id.fav);
		fav.performClick();
		assertFalse(prefs.contains("cam-1"));
		controller.pause().stop().destroy();
	}
}
