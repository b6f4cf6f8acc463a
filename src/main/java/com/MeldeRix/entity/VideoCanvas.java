/*
 * Drives one video tile: Prepare binds the tile's PlayerCore to a device and its ImageView, Play
 * starts the stream, and stop, Stop and release undo this in widening steps (recording and stream,
 * then also talk, then also the binding). The prepared and played flags gate the calls: Play and
 * Reconnect do nothing until Prepare has run, and Prepare stops a running stream before rebinding.
 * Snapshots and recordings go to per-device folders built from the tile's route, and getPlayRate
 * keeps the last byte count and time between calls to work out a bit rate.
 */
package com.MeldeRix.entity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerCore;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * One video tile of PlayLayout: a PlayerCore drawing into an ImageView that PlayLayout positions
 * with RelativeLayout margins. Everything the tile does goes through the player.
 */
public class VideoCanvas {
	/** Colour of the border drawn round the selected tile. */
	private static final int HIGHLIGHT_COLOR = 0xFF2E8BFF;
	/**
	 * Used both as padding and as border width: the background colour shows through the padding,
	 * so setHightLight only has to swap that colour.
	 */
	private static final int HIGHLIGHT_WIDTH = 3;

	public PlayerCore player;
	public String DevId;
	/** Set by PlayLayout while the tile is on screen; a tile not shown is released later. */
	public boolean isShow;

	private final Context con;
	private final ImageView view;
	private final RelativeLayout.LayoutParams params;
	/**
	 * Bound to the main looper, so the snapshot polling in setSnap(dir) runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String route;
	/**
	 * Set by Prepare and cleared by release; Play and Reconnect return early while it is false.
	 */
	private boolean prepared;
	/** True from Play() or Reconnect() until the stream is stopped. */
	private boolean played;
	/**
	 * Byte count and uptime at the last Play or getPlayRate call; the next getPlayRate measures
	 * from these.
	 */
	private long rateCount;
	private long rateTime;

	public VideoCanvas(int index, int type, Context con, boolean screenScale) {
		this.con = con;
		view = new ImageView(con);
		view.setPadding(HIGHLIGHT_WIDTH, HIGHLIGHT_WIDTH, HIGHLIGHT_WIDTH, HIGHLIGHT_WIDTH);
		view.setBackgroundColor(Color.BLACK);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		setScreenScale(screenScale);
		// Created once per tile; Prepare and Reconnect rebind this same player with InitParam
		// instead of making a new one.
		player = new PlayerCore(con);
	}

	public ImageView getView() {
		return view;
	}

	/**
	 * Binds the tile to a device. A stream still running for the previous device is stopped
	 * first, so the next Play() starts the new one.
	 */
	public void Prepare(String name, String deviceId, boolean isShow, String route) {
		// Uses stop, not Stop, so only recording and stream end here; talk is left as it is.
		if (played) {
			stop();
		}
		this.route = route;
		this.isShow = isShow;
		DevId = deviceId;
		// Points the player at the device and at this tile's view, which it draws into.
		player.InitParam(deviceId, 1, view);
		prepared = true;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isPlayed() {
		return played;
	}

	public void Play() {
		if (!prepared) {
			return;
		}
		player.Play();
		played = true;
		// The rate baseline is taken right after Play, so the first getPlayRate covers the time
		// since the stream started.
		rateCount = player.GetDataCount();
		rateTime = SystemClock.uptimeMillis();
	}

	/** Binds the player to the device again and starts a new connection. */
	public void Reconnect() {
		if (!prepared) {
			return;
		}
		// Stopping first drops the old connection; Play then starts a new one and resets the rate
		// baseline.
		player.Stop();
		player.InitParam(DevId, 1, view);
		Play();
	}

	/** Stops the stream; a recording in progress is closed with it. */
	public void stop() {
		// Checked first so StopVideoRecord is only called while a recording runs.
		if (player.GetIsVideoRecording()) {
			player.StopVideoRecord();
		}
		player.Stop();
		played = false;
	}

	/** Stops everything the tile runs: talk, recording and the stream. */
	public void Stop() {
		// Talk is switched off before the recording and stream go down.
		if (player.GetIsPPT()) {
			player.SetPPT(false);
		}
		stop();
	}

	/** Stops the tile and unbinds it from its device until the next Prepare(). */
	public void release() {
		Stop();
		// Without this, a later Play would start the old device again; after release Play and
		// Reconnect return early until the next Prepare.
		prepared = false;
	}

	/** The camera state of the player: 1 connecting, 2 playing, 3 failed, 4 stopped, <0 errors. */
	public int getState() {
		return player.PlayCoreGetCameraPlayerState();
	}

	public String getPlayFrameRate() {
		// Formats the player's current frame rate with the canvas_fps string resource.
		return con.getString(R.string.canvas_fps, player.GetPlayFrameRate());
	}

	public boolean getVideoRecordState() {
		return player.GetIsVideoRecording();
	}

	/** Snapshot into the album folder of the current user, one folder per device route. */
	public void setSnap() {
		// Using the route as folders keeps devices with the same name in different directories
		// apart; with no route the device id is the folder.
		String dir = deviceDir(Config.UserImageDir);
		snap(dir);
		Show.toast(con, con.getString(R.string.image_save_in) + dir);
	}

	/**
	 * Snapshot into dir, kept there as DevId + ".jpg" (the name the device list looks up for its
	 * thumbnails). Once the player has written the picture, the new file is renamed.
	 */
	public void setSnap(final String dir) {
		final File folder = new File(dir);
		// Names present before the snapshot, so the new picture can be told apart; list gives null
		// for a missing folder, which leaves the set empty.
		String[] names = folder.list();
		final Set<String> before = new HashSet<String>();
		if (names != null) {
			before.addAll(Arrays.asList(names));
		}
		final String target = DevId + ".jpg";
		snap(dir);
		handler.postDelayed(new Runnable() {
			int tries = 0;

			public void run() {
				// Polls every 100 ms while a snapshot is pending; after 50 such checks, about 5 s,
				// it gives up without renaming anything.
				if (player.GetIsSnapPicture()) {
					if (++tries < 50) {
						handler.postDelayed(this, 100);
					}
					return;
				}
				File newest = null;
				File[] files = folder.listFiles();
				if (files == null) {
					return;
				}
				// Takes the newest file not present before; if several appeared, only the latest
				// is renamed and the others stay under their own names.
				for (File f : files) {
					if (!before.contains(f.getName()) && f.isFile()
							&& (newest == null || f.lastModified() > newest.lastModified())) {
						newest = f;
					}
				}
				// No rename is needed when the picture already has the target name; otherwise an
				// older DevId.jpg is deleted first, because renameTo may not succeed onto an
				// existing file on some platforms.
				if (newest != null && !newest.getName().equals(target)) {
					File dest = new File(folder, target);
					dest.delete();
					newest.renameTo(dest);
				}
			}
		}, 100);
	}

	private void snap(String dir) {
		// The album path is set before the snapshot flag so the picture is written into dir.
		new File(dir).mkdirs();
		player.SetAlbumPath(dir);
		// Only raises the request; setSnap(dir) polls GetIsSnapPicture to learn when it is done.
		player.SetSnapPicture(true);
	}

	/** Starts recording into the user's video folder, or stops the recording in progress. */
	public void setVideo() {
		// Toggle: a running recording is stopped and the toast names its folder, rebuilt from the
		// current route.
		if (player.GetIsVideoRecording()) {
			player.StopVideoRecord();
			Show.toast(con, con.getString(R.string.canvas_video_saved) + deviceDir(Config.UserVideoDir));
		} else {
			String dir = deviceDir(Config.UserVideoDir);
			// The folder is created first because the recording is written into it; the boolean
			// from StartVideoRecord picks the toast.
			new File(dir).mkdirs();
			if (player.StartVideoRecord(dir)) {
				Show.toast(con, R.string.canvas_recording);
			} else {
				Show.toast(con, R.string.canvas_record_fail);
			}
		}
	}

	/** base + the device route as folders, e.g. "a###b" gives base + "a/b/". */
	private String deviceDir(String base) {
		// With no route the device id is the only folder level, e.g. DevId "abc" gives base +
		// "abc/".
		return base + (route == null ? DevId : route.replace("###", "/")) + "/";
	}

	public void setPosition(int x, int y) {
		// Margins place the tile inside the RelativeLayout; setting the params again makes the
		// view lay out with the new values.
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
	}

	public void setSize(int w, int h) {
		params.width = w;
		params.height = h;
		view.setLayoutParams(params);
	}

	public void setHightLight(boolean isHightLight) {
		view.setBackgroundColor(isHightLight ? HIGHLIGHT_COLOR : Color.BLACK);
	}

	/** true keeps the picture's proportions, false stretches it over the tile. */
	public void setScreenScale(boolean isScreenScale) {
		view.setScaleType(isScreenScale ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
	}

	/** Turns the sound on or off and returns whether it is on now. */
	public boolean setIsAudio(boolean isAudio) {
		// Returns the state read back from the player, not the requested value.
		player.SetAudio(isAudio);
		return IsAudio();
	}

	public boolean IsAudio() {
		// Sound counts as on whenever the voice is not paused.
		return !player.GetIsVoicePause();
	}

	public void setPPT(boolean isPPT) {
		player.SetPPT(isPPT);
	}

	public boolean IsPPt() {
		return player.GetIsPPT();
	}

	/**
	 * {frame rate, kbit/s}: the kbit/s is worked out from the bytes received since the last call
	 * (or since Play()).
	 */
	public int[] getPlayRate() {
		long count = player.GetDataCount();
		long now = SystemClock.uptimeMillis();
		int kbps = 0;
		// Example: 250000 bytes over 2000 ms gives 250000 * 8 / 2000 = 1000, since bits per
		// millisecond equal kbit/s. It stays 0 before any Play (rateTime 0), when no time has
		// passed, or when the count went down.
		if (rateTime > 0 && now > rateTime && count >= rateCount) {
			kbps = (int) ((count - rateCount) * 8 / (now - rateTime));
		}
		// Every call moves the baseline, so the rate always covers only the span since the
		// previous call.
		rateCount = count;
		rateTime = now;
		return new int[] { player.GetPlayFrameRate(), kbps };
	}

	public long getDatacount() {
		return player.GetDataCount();
	}
}
