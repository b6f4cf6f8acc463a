/*
 * Plays demo devices one per ViewPager page, using a copy of AcTest.list and starting at the
 * position AcTest passes in. play binds PlayerCore to a page's ImageView and starts either a
 * stream through the server in AcTest.SrvInfo or a P2P stream, chosen by connectingMode, which
 * becomes 1 when the shared client is not logged in. In that mode a new client connects on a
 * background thread, and message 0 starts playback once it is ready. While the screen is resumed,
 * a polling thread posts the camera state to the handler, which shows or hides the status text;
 * swiping plays the new page and the button toggles between stop and play.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;

import java.util.ArrayList;

public class AcTestPlay extends Activity implements View.OnClickListener {

	private ArrayList<ImageView> pageViews;

	TDemoSrvInfo SrvInfo;
	Button btnStop;

	public ShowProgress pd;

	private ArrayList<TDemoDevInfo> list;

	private ViewPager viewPager;
	private TextView tvTitle, tvState;
	PlayerCore playCore;
	PlayerClient playerclient;
	private AppMain appMain;
	ShowProgress showProgress;
	String title;
	int currentPage = 0;
	/**
	 * Runs on the UI thread. what 0 comes from localModeCreateClient once the P2P connection is
	 * up; what STATE (1) comes from the polling thread in onResume, with the state in arg1.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The isDestroyed check keeps a message that arrives after the screen closed from
			// starting playback.
			if (msg.what == 0 && !isDestroyed()) {
				showProgress.dismiss();
				tvTitle.setText(play(currentPage));
				viewPager.setCurrentItem(currentPage);
			} else if (msg.what == STATE) {
				// PLAYING hides the label; every other value, including codes showState does not
				// know, shows a text.
				if (msg.arg1 == PLAYING) {
					tvState.setVisibility(View.GONE);
				} else {
					tvState.setVisibility(View.VISIBLE);
					tvState.setText(showState(msg.arg1));
				}
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();

		setContentView(R.layout.ac_test_play);
		btnStop = (Button) findViewById(R.id.demo_play);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvState = (TextView) findViewById(R.id.showState);
		// Snapshot of AcTest.list, so a later search does not change the pages. AcTest.list is
		// null when this screen is restored after the process was killed, and then it closes.
		if (AcTest.list == null) {
			finish();
			return;
		}
		list = new ArrayList<TDemoDevInfo>(AcTest.list);
		pageViews = new ArrayList<ImageView>(list.size());

		viewPager = (ViewPager) findViewById(R.id.guidePages);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels.
		layoutParams.setMargins(10, 10, 10, 10);
		for (int i = 0; i < list.size(); i++) {
			ImageView showView = new ImageView(this);
			// Each view's id is its page index.
			showView.setId(i);
			showView.setLayoutParams(layoutParams);
			showView.setImageResource(R.drawable.loding_demo);
			pageViews.add(showView);
		}
		viewPager.setAdapter(new GuidePageAdapter());// 生成适配器（ViewPager提供的）
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());// 设置管理器（ViewPager提供了一个监视器，当ViewPager中的页面改变时会调用）
		// Defaults to the first page when no position was passed.
		currentPage = getIntent().getIntExtra("position", 0);
		findViewById(R.id.back_btn).setOnClickListener(this);
		btnStop.setOnClickListener(this);
		playCore = new PlayerCore(this);
		playerclient = appMain.getPlayerclient();
		// When the shared client has no login, play uses the P2P path and waits for a client of
		// its own.
		if (!playerclient.IsLogin()) {
			connectingMode = 1;
		}
		if (connectingMode == 1) {
			localModeCreateClient();
		} else {
			// In server mode playback starts at once on the requested page.
			tvTitle.setText(play(currentPage));
			viewPager.setCurrentItem(currentPage);
		}
	}

	/**
	 * Player states carried in arg1; the polling thread maps some raw values onto CONNECTTING.
	 */
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;
	public static final byte CONNECTTING_FAIL = 3;
	public static final byte STOP = 4;
	protected static final int STATE = 1;

	/**
	 * Maps a state to its label text; unknown values read as a connection failure.
	 */
	String showState(int state) {
		String string;
		if (state == CONNECTTING)
			string = getString(R.string.connecting);
		else if (state == PLAYING)
			string = getString(R.string.playing);
		else if (state == CONNECTTING_FAIL) {
			string = getString(R.string.connect_fail);
		} else if (state == STOP) {
			string = getString(R.string.stop);
		} else {
			string = getString(R.string.connect_fail);
		}
		Log.d("showState", "showState:" + state);
		return string;
	}

	/**
	 * Runs on a background thread with a client of its own, which onDestroy destroys. It polls
	 * once a second until the P2P connection state is 2 or the screen is destroyed, so the
	 * progress dialog stays until then. It then posts message 0, which plays only on a live screen.
	 */
	public void localModeCreateClient() {
		if (showProgress == null) {
			showProgress = new ShowProgress(this);
		}
		showProgress.show();
		// This replaces the field, so play and onDestroy work with the new client from here on.
		playerclient = new PlayerClient();
		new Thread() {
			public void run() {
				int n = 0;
				// Same "host:port" format as in AcTest; a missing port throws inside this thread.
				String[] temp = StreamData.ServerAddress.split(":");
				String address = temp[0];
				int port = Integer.parseInt(temp[1]);
				// one retry if the first attempt returns 0
				while (n < 1
						&& playerclient.PlayerClient_RTS_CreateClient(address,
								port) == 0) {

					playerclient.PlayerClient_RTS_CreateClient(address, port);
					n++;
				}
				try {
					while (!isDestroyed() && playerclient.QueryP2pServerConnState() != 2) {
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					// If the sleep is interrupted the wait ends early, and message 0 is still
					// sent.
					e.printStackTrace();
				}

				handler.sendEmptyMessage(0);
			};
		}.start();

	}

	// 0: logged-in server mode, 1: local P2P mode
	int connectingMode = 0;

	/**
	 * Clears isStop, so the button's next press stops this stream.
	 */
	String play(int index) {
		isStop = false;
		String title = "";
		// Without pages there is nothing to bind, and the title stays an empty string.
		if (pageViews == null)
			;
		else {
			// The page's ImageView is handed to the player as its output.
			playCore.InitParam("", 1, pageViews.get(index));
			TDemoDevInfo tDemoInfo = list.get(index);
			// Both paths take the stream server address and port from AcTest.SrvInfo and the
			// device fields from this screen's copy of the list.
			if (connectingMode == 0) {
				playCore.PlayDemo(AcTest.SrvInfo.sStreamSrvIpaddr,
						AcTest.SrvInfo.iStreamSrvPort, tDemoInfo.sCameraId,
						tDemoInfo.iVendorId, tDemoInfo.iConnMode,
						tDemoInfo.sConnParam);
			} else {
				playCore.PlayP2PDemo(AcTest.SrvInfo.sStreamSrvIpaddr,
						AcTest.SrvInfo.iStreamSrvPort, tDemoInfo.sCameraId,
						tDemoInfo.iVendorId, tDemoInfo.iConnMode,
						tDemoInfo.sConnParam);
			}
			// The page shows the loading image until the stream draws over it.
			pageViews.get(index).setImageResource(R.drawable.loding_demo);
			// The device name is returned as the title that callers put into tvTitle.
			title = tDemoInfo.sDevName;
		}
		return title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.demo_play:
			// isStop tells which way the button acts: after a stop it restarts the current page
			// and shows the pause icon again.
			if (isStop) {
				isStop = false;
				play(currentPage);
				btnStop.setBackgroundResource(R.drawable.demo_pause);
			} else {
				playCore.Stop();
				isStop = true;
				btnStop.setBackgroundResource(R.drawable.demo_play);

				// One second after stopping, the current page is reset to the loading image; this
				// Handler is created on the UI thread, so the runnable runs there.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pageViews.get(currentPage).setImageResource(
								R.drawable.loding_demo);
					}
				}, 1000);

			}
			break;

		}
	}

	boolean isStop;
	/**
	 * Controls the polling thread started in onResume; onPause and onDestroy clear it, so the loop
	 * ends after its current sleep.
	 */
	private boolean isRun = true;

	public void showProgressDialog(String message) {
		if (pd == null) {
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	/**
	 * Pages are the pre-built ImageViews: instantiateItem adds the view for a position and returns
	 * the view itself as the key, which isViewFromObject compares by identity, and destroyItem
	 * removes it again.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		/**
		 * 实例化一个页卡
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		/**
		 * 此方法用来显示tab上的名字
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			// Logs the page and returns the default title, which is null.
			Log.i("viewPager", "currentPage:" + position + ","
					+ viewPager.getCurrentItem());
			return super.getPageTitle(position);
		}

	}

	/**
	 * 页面监听器，如果切换时调用
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			Log.i("viewPager", "currentPage:" + page);
			// currentPage is set before play, so the button and the handler act on the page now
			// shown.
			currentPage = page;
			tvTitle.setText(play(page));
			// play has cleared isStop, so the button shows pause.
			btnStop.setBackgroundResource(R.drawable.demo_pause);
		}

	}

	@Override
	protected void onResume() {
		// Each resume starts a new polling thread, which runs until isRun is cleared.
		isRun = true;
		new Thread() {
			public void run() {
				try {
					while (isRun) {
						// States are read only while ApplicationUtils.netOK is set; the loop keeps
						// sleeping either way.
						if (ApplicationUtils.netOK) {
							int state = playCore.PlayCoreGetCameraPlayerState();
							// These three codes are shown as connecting.
							if (state == -201 || state == -222 || state == 0) {
								state = CONNECTTING;
							}

							handler.sendMessage(Message.obtain(handler, STATE,
									state, 0));
						}
						// About 800 ms between polls.
						Thread.sleep(800);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};

		}.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		isRun = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		isRun = false;
		// Stop runs off the UI thread. The client is destroyed only in P2P mode. playCore is null
		// when onCreate closed the screen at once.
		new Thread() {
			public void run() {
				if (playCore != null)
					playCore.Stop();
				if (connectingMode == 1)
					playerclient.PlayerClient_RTS_DestroyClient();
			};
		}.start();
		super.onDestroy();
	}

}
