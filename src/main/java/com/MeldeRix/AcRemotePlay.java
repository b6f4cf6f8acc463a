/*
 * Plays a device's recordings over a time range, with play and pause, snapshots and fullscreen
 * driven by orientation. onCreate looks up the device node and finishes if it is not found.
 * Otherwise it derives the snapshot folder from the node's route, binds PlayerCore to the image
 * view, hands the player and the range to the time bar and starts playback. Play uses two player
 * state getters to choose between resuming and starting a new timed playback. onResume starts a
 * polling thread that posts updates to the main handler, and onPause and onDestroy clear the
 * shared isRun flag that ends that loop.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.SeekTimeBar;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;

/**
 * Plays back recordings of deviceId between the static start and end times taken from
 * AcRemoteSearch. A 500 ms poll keeps the time bar current.
 */
public class AcRemotePlay extends Activity implements View.OnClickListener {
	/**
	 * These values are compared with PlayCoreGetCameraPlayerState.
	 */
	public static final byte STOP = 4;
	public static final byte READY = 0;
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;
	public static final byte CONNECTTING_FAIL = 3;

	private AppMain appMain;

	private ImageView imgLive;
	private PlayerCore player;
	private TextView tvTitle;
	private String deviceId;
	SeekTimeBar timeBar;
	/**
	 * Shared by the UI thread and the polling thread. Setting it to false ends the loop after its
	 * current sleep.
	 */
	private boolean isRun = true;
	TDateTime tstart;
	TDateTime tend;
	/**
	 * The same play type is passed to the time bar and to PlayTimeFile.
	 */
	public static final int playType = 0;

	ImageButton btnPlay;
	ImageButton btnSnap;
	private String imageDir;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_play);
		appMain = (AppMain) getApplicationContext();
		timeBar = (SeekTimeBar) findViewById(R.id.seekbar);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		btnSnap = (ImageButton) findViewById(R.id.btn_snap);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		deviceId = getIntent().getStringExtra("currentId");
		imgLive = (ImageView) findViewById(R.id.imgLive);
		btnPlay.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		player = new PlayerCore(this);
		PlayNode node = CommonData.getNodeByID(appMain.getNodeList(), deviceId);
		if (node == null) {
			finish();
			return;
		}
		imageDir = getCurrentImageDir(node.getRoute());
		player.InitParam(deviceId, 1, imgLive);
		// The range comes from static fields of AcRemoteSearch, so those fields must hold the
		// wanted range before this screen opens.
		tstart = AcRemoteSearch.startTime;
		tend = AcRemoteSearch.endTime;
		timeBar.setPlayCoreAndParameters(player, tstart, tend, playType);
		Play();
	}

	public void Play() {
		// Player state 6 resumes playback. Otherwise a new timed playback starts only if the
		// camera is neither connecting nor playing and the player state is 2, 0, 3 or -10. Any
		// other state only logs.
		if (player.GetPlayerState() == 6) {
			player.Resume();
			Log.d("btn_play", "\ufffd\ufffd\ufffd\u00bf\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd");
		} else if (player.PlayCoreGetCameraPlayerState() != CONNECTTING
				&& player.PlayCoreGetCameraPlayerState() != PLAYING) {
			if (player.GetPlayerState() == 2
					|| player.GetPlayerState() == 0
					|| player.GetPlayerState() == 3
					|| player.GetPlayerState() == -10) {
				Log.d("TDateTime", "\ufffd\ufffd\u02bc\ufffd\ufffd" + tstart.toString());
				Log.d("TDateTime", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + tend.toString());
				// The bar's date is set to the start day before playback begins.
				timeBar.setDate(TDateTimeToData(tstart));
				player.PlayTimeFile(tstart, tend, playType);
				System.out.println("-------------\ufffd\ufffd\ufffd\ufffd-----------------");
			}
		} else {
			Log.d("btn_play", "\ufffd\u047e\ufffd\ufffd\u06b2\ufffd\ufffd\ufffd\ufffd\ufffd");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the title and bottom bars, goes fullscreen and stretches the video.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			fullScreenChange(true);
			imgLive.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			fullScreenChange(false);
			imgLive.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		super.onConfigurationChanged(newConfig);
	}

	public void fullScreenChange(boolean flag) {
		final Window window = getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		if (!flag) {
			// Fullscreen is switched through the window attributes, while the no-limits flag is
			// added or cleared on its own.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_play: {
			// Acts as a toggle: pause while playing, otherwise call Play, and change the button
			// icon to match.
			if (player.PlayCoreGetCameraPlayerState() == PLAYING) {
				player.Pause();
				btnPlay.setImageResource(R.drawable.playview_puase);
				Log.d("btn_play", "\ufffd\ufffd\u0363\ufffd\ufffd\ufffd\ufffd");
			} else {
				Play();
				btnPlay.setImageResource(R.drawable.playview_play);
			}
			break;
		}
		case R.id.btn_snap: {
			try {
				setSnap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		default:
			break;
		}
	}

	/** 获取当前播放对象的图片路径 **/
	public String getCurrentImageDir(String route) {
		// Each "###" in the route becomes a folder separator. For example, route "a###b" gives
		// UserImageDir + "a/b/".
		String image = Config.UserImageDir + route.replace("###", "/") + "/";
		System.out.println("\u037c\u01ac\ufffd\ufffd\u05b7\ufffd\ufffd" + image);
		return image;
	}

	/** 截图 **/
	public void setSnap() throws Exception {
		// Checks the SD card first, then the folder. The player is asked for a snapshot into
		// imageDir only when both checks pass.
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
		} else if (!LocalFile.CreateDirectory(imageDir)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
		} else {
			player.SetAlbumPath(imageDir);
			player.SetSnapPicture(true);
			Show.toast(this, getString(R.string.image_save_in) + imageDir);
		}
	}

	@Override
	protected void onResume() {
		isRun = true;
		new Thread() {
			@Override
			public void run() {
				// Each pass posts one update and then sleeps 500 ms, so the bar refreshes about
				// twice a second while isRun stays true.
				while (isRun) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try { 
								// The play time is offset by AcRemoteSearch.timeMills before it is
								// placed on the bar.
								long ti = player.GetCurrentPlayTime_Int() + AcRemoteSearch.timeMills;
								Log.d("GetCurrentPlayTime_Int", "GetCurrentPlayTime_Int:"+ti);
								timeBar.setTime(ti);
								/** 设置屏幕方向 **/
								if (player.PlayCoreGetCameraPlayerState() == PLAYING) {
									// Rotation is allowed only while playing. Otherwise the screen
									// is held in portrait, which brings back the bars through
									// onConfigurationChanged.
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								}
							} catch (Exception e) {
							}
						}
					});
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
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
		// Playback is stopped only here. onPause only ends the polling loop.
		player.Stop();
		super.onDestroy();
	}

	public String TDateTimeToData(TDateTime tstart) {
		// Month and day are not zero-padded, so month 3 and day 7 end in "-3-7".
		return tstart.iYear + "-" + tstart.iMonth + "-" + tstart.iDay;
	}
}
