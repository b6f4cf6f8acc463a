/*
 * Hosts the logged-in session: the content area holds one of three fragments, each kept as a
 * single instance, and the behind view is the sliding menu. Every item id in MENU_IDS routes to
 * onClick, where items 0–2 swap fragments through fragmentTransaction and the others start screens
 * and close the menu. playItemNode lets FgFavorite queue a node on FgPlay and switch to it. logout
 * stops both polling services and releases AppMain's client before returning to AcLogin. When the
 * activity finishes, onDestroy adds the session's byte count from AppMain to three stored totals
 * and resets it.
 */
package com.MeldeRix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.fragment.FgAlertEvent;
import com.MeldeRix.fragment.FgFavorite;
import com.MeldeRix.fragment.FgPlay;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

/**
 * Main screen after login. The content area shows one of FgPlay, FgFavorite and FgAlertEvent; the
 * sliding menu behind it switches between them and opens the other screens.
 */
public class AcMain extends SlidingFragmentActivity implements
		OnClickItemToAddListener, View.OnClickListener {
	/** True while FgPlay is the fragment shown. */
	public static boolean isShowPlaying = false;

	/**
	 * Each id here gets this activity as its click listener, so a menu item needs both an entry
	 * here and a case in onClick.
	 */
	private static final int[] MENU_IDS = { R.id.slide_live,
			R.id.slide_favorite, R.id.slide_alarm, R.id.slide_devices,
			R.id.slide_add_wifi, R.id.slide_remote, R.id.slide_local,
			R.id.slide_setting, R.id.slide_data, R.id.slide_account,
			R.id.slide_logout };

	private AppMain appMain;
	private SlidingMenu sm;
	// One instance of each fragment is kept and swapped in, so each keeps its view and state.
	private FgPlay fgPlay;
	private FgFavorite fgFavorite;
	private FgAlertEvent fgAlertEvent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		// FgAlertEvent puts its list into R.id.fragment_content inside its own view, so the
		// fragments shown here go into a container with another id.
		setContentView(R.layout.ac_main);
		View menu = getLayoutInflater().inflate(R.layout.ac_main_menu, null);
		setBehindContentView(menu);
		for (int id : MENU_IDS) {
			menu.findViewById(id).setOnClickListener(this);
		}
		// sm must be set before fragmentTransaction(0), which hands it to FgPlay and calls
		// showContent on it.
		sm = getSlidingMenu();
		fragmentTransaction(0);
	}

	/**
	 * Shows a fragment in the content area: 0 FgPlay, 1 FgFavorite, 2 FgAlertEvent.
	 */
	public void fragmentTransaction(int index) {
		Fragment fragment;
		// Any index other than 1 or 2, e.g. 5, falls through to FgPlay.
		if (index == 1) {
			if (fgFavorite == null) {
				fgFavorite = new FgFavorite();
				fgFavorite.setOnClickItemToAddListener(this);
				fgFavorite.setSm(sm);
			}
			fragment = fgFavorite;
		} else if (index == 2) {
			if (fgAlertEvent == null) {
				fgAlertEvent = new FgAlertEvent();
				fgAlertEvent.setSm(sm);
			}
			fragment = fgAlertEvent;
		} else {
			fragment = getFgPlay();
		}
		// Set before the transaction, so it reflects the chosen fragment even when nothing needs
		// to be committed.
		isShowPlaying = (fragment == fgPlay);
		// The fragment already shown stays as it is.
		if (!fragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, fragment).commit();
		}
		// Closes the menu in every case, including when the fragment was already shown.
		sm.showContent();
	}

	private FgPlay getFgPlay() {
		if (fgPlay == null) {
			fgPlay = new FgPlay();
			fgPlay.setSm(sm);
		}
		return fgPlay;
	}

	@Override
	public void playItemNode(PlayNode node) {
		// The node is added before the switch, so FgPlay holds it whether it is about to be added
		// or is already shown.
		getFgPlay().addNode(node);
		fragmentTransaction(0);
	}

	@Override
	public void playAllItemNode(List<PlayNode> nodes) {
		// Only the first node is played; a null or empty list does nothing.
		if (nodes != null && nodes.size() > 0) {
			playItemNode(nodes.get(0));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slide_live:
			fragmentTransaction(0);
			break;
		case R.id.slide_favorite:
			fragmentTransaction(1);
			break;
		case R.id.slide_alarm:
			fragmentTransaction(2);
			break;
		case R.id.slide_devices:
			open(AcLiveList.class);
			break;
		case R.id.slide_add_wifi:
			open(AcApList.class);
			break;
		case R.id.slide_remote:
			// Unlike open, this passes the menu label as the screen's "title" extra.
			startActivity(new Intent(this, AcRemoteSearch.class).putExtra("title",
					getString(R.string.slide_menu_remote)));
			sm.showContent();
			break;
		case R.id.slide_local:
			open(AcLocalFileList.class);
			break;
		case R.id.slide_setting:
			open(AcNativeSetting.class);
			break;
		case R.id.slide_data:
			// The session figure: the live view's bytes since login or the last Clear.
			fgPlay.handOnDataCount();
			open(AcStatistics.class);
			break;
		case R.id.slide_account:
			open(AcAccountManage.class);
			break;
		case R.id.slide_logout:
			logout();
			break;
		}
	}

	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
		sm.showContent();
	}

	/**
	 * Stops the alert services, releases the shared client and returns to the login screen, which
	 * then clears the auto-login flag. The released client stays in AppMain, no longer logged in,
	 * so the next login replaces it.
	 */
	private void logout() {
		stopService(new Intent(this, PushService.class));
		stopService(new Intent(this, AlarmService.class));
		PlayerClient playerclient = appMain.getPlayerclient();
		if (playerclient != null) {
			playerclient.setWriteLocal(false);
			playerclient.RealseClient();
		}
		startActivity(new Intent(this, AcLogin.class).putExtra("isFromLogout",
				true));
		finish();
	}

	/** Asks before leaving the app. */
	public void showBackDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.exit_app_title)
				.setMessage(R.string.exit_app_message)
				.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton(R.string.negative, null).show();
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; only the dialog's positive button finishes it.
		showBackDialog();
	}

	@Override
	protected void onDestroy() {
		// Cleared first, since the static field outlives this activity.
		isShowPlaying = false;
		// FgPlay hands its count to AppMain as it is destroyed.
		super.onDestroy();
		// A main screen that ends adds the session's bytes to the stored totals; the next
		// session counts from 0.
		if (isFinishing()) {
			// E.g. a stored day_data of 1000 and a session count of 250 leave day_data at 1250;
			// month_data and history_data grow by the same 250.
			long count = appMain.getDataCount();
			for (String key : new String[] { "day_data", "month_data", "history_data" }) {
				SharedPrefsUtil.putLongValue(this, key,
						SharedPrefsUtil.getLongValue(this, key, 0L) + count);
			}
			// Reset after all three keys are written, so each key gets the same count.
			appMain.setDataCount(0L);
		}
	}
}
