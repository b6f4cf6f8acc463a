// Stand-in for the vendor's native video player core (live view, playback of recordings, demo streams).
// The "stream" is a plain placeholder frame drawn with the device name and time, paced by the main
// looper's clock; the devices, recordings and demo list come from StandInServer.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.Player.Source.TDateTime;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TFileListNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PlayerCore {
	static final int CONNECT_MS = 300, FRAME_MS = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String devId;
	private ImageView view;
	/** What is played (drawn on the frames); null when the camera is unknown. */
	private String name;
	/** Camera state: 0 idle, 1 connecting, 2 playing, 3 failed, 4 stopped. */
	private int state;
	private boolean paused, snap, audioOn, ppt;
	/** Playback window (ms) and its start (epoch ms); window 0 for live view. */
	private long windowMs, windowStart;
	private long playedMs, resumedAt, dataCount, secondStart;
	private int frames, fps;
	private String albumPath;
	private File recordFile;

	public PlayerCore(Context context) {
	}

	public void InitParam(String devId, int streamType, ImageView view) {
		this.devId = devId;
		this.view = view;
	}

	static long millis(TDateTime t) {
		return StandInServer.millis(t.iYear, t.iMonth, t.iDay, t.iHour, t.iMinute, t.iSecond);
	}

	private static String deviceName(String devId) {
		TFileListNode n = StandInServer.findDevice(devId);
		return n == null ? null : n.sNodeName;
	}

	private synchronized int start(String name, long windowStart, long windowMs) {
		handler.removeCallbacksAndMessages(null);
		this.name = name;
		this.windowStart = windowStart;
		this.windowMs = windowMs;
		state = 1;
		paused = false;
		playedMs = 0;
		fps = 0;
		handler.postDelayed(connect, CONNECT_MS);
		return name == null ? -1 : 1;
	}

	private final Runnable connect = new Runnable() {
		public void run() {
			synchronized (PlayerCore.this) {
				if (state != 1)
					return;
				if (name == null) {
					state = 3;
					return;
				}
				state = 2;
				resumedAt = secondStart = SystemClock.uptimeMillis();
				frames = 0;
			}
			handler.post(frame);
		}
	};

	private final Runnable frame = new Runnable() {
		public void run() {
			Bitmap bmp;
			synchronized (PlayerCore.this) {
				if (state != 2 || paused)
					return;
				long pos = position();
				if (windowMs > 0 && pos >= windowMs) {
					playedMs = windowMs;
					state = 4;
					StopVideoRecord();
					return;
				}
				long shown = windowMs > 0 ? windowStart + pos : System.currentTimeMillis();
				bmp = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
				bmp.eraseColor(Color.rgb(40, 60, 90));
				Paint p = new Paint();
				p.setColor(Color.WHITE);
				p.setTextSize(18);
				Canvas c = new Canvas(bmp);
				c.drawText(name, 10, 30, p);
				c.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(shown)), 10, 60, p);
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
				byte[] bytes = jpeg.toByteArray();
				dataCount += bytes.length;
				long now = SystemClock.uptimeMillis();
				if (now - secondStart >= 1000) {
					fps = (int) (frames * 1000 / (now - secondStart));
					frames = 0;
					secondStart = now;
				}
				frames++;
				if (snap && albumPath != null) {
					File dir = new File(albumPath);
					dir.mkdirs();
					String file = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".jpg";
					if (write(new File(dir, file), bytes, false))
						snap = false;
				}
				if (recordFile != null)
					write(recordFile, bytes, true);
			}
			if (view != null)
				view.setImageBitmap(bmp);
			handler.postDelayed(this, FRAME_MS);
		}
	};

	private static boolean write(File f, byte[] bytes, boolean append) {
		try {
			FileOutputStream out = new FileOutputStream(f, append);
			out.write(bytes);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Milliseconds played so far. */
	private long position() {
		return playedMs + (state == 2 && !paused ? SystemClock.uptimeMillis() - resumedAt : 0);
	}

	/** Live view of the InitParam device. */
	public int Play() {
		return start(deviceName(devId), 0, 0);
	}

	/** Plays back the device's recordings between start and end; fails when none overlaps. */
	public int PlayTimeFile(TDateTime start, TDateTime end, int type) {
		long from = millis(start), to = millis(end);
		boolean has = !StandInServer.recordings(devId, from, to).isEmpty();
		return start(has ? deviceName(devId) : null, from, to - from);
	}

	public int PlayDemo(String ip, int port, String cameraId, int vendorId, int connMode, String connParam) {
		TDemoDevInfo d = StandInServer.findDemo(ip, port, cameraId);
		return start(d == null ? null : d.sDevName, 0, 0);
	}

	public int PlayP2PDemo(String ip, int port, String cameraId, int vendorId, int connMode, String connParam) {
		return PlayDemo(ip, port, cameraId, vendorId, connMode, connParam);
	}

	public synchronized void Pause() {
		if (state == 2 && !paused) {
			playedMs = position();
			paused = true;
			handler.removeCallbacks(frame);
		}
	}

	public synchronized void Resume() {
		if (state == 2 && paused) {
			paused = false;
			resumedAt = SystemClock.uptimeMillis();
			handler.post(frame);
		}
	}

	public synchronized void Stop() {
		handler.removeCallbacksAndMessages(null);
		playedMs = position();
		paused = false;
		if (state != 0)
			state = 4;
		fps = 0;
		StopVideoRecord();
	}

	/** 1 connecting, 2 playing, 3 failed, 4 stopped (0 idle or paused). */
	public synchronized int PlayCoreGetCameraPlayerState() {
		return paused ? 0 : state;
	}

	/** 6 while paused, 2 playing, 1 connecting, else 0. */
	public synchronized int GetPlayerState() {
		return paused ? 6 : state == 2 || state == 1 ? state : 0;
	}

	public synchronized int GetCurrentPlayTime_Int() {
		return (int) position();
	}

	public synchronized int GetPlayFrameRate() {
		return state == 2 && !paused ? fps : 0;
	}

	public synchronized long GetDataCount() {
		return dataCount;
	}

	public synchronized void SetAlbumPath(String dir) {
		albumPath = dir;
	}

	public synchronized void SetSnapPicture(boolean snap) {
		this.snap = snap;
	}

	public synchronized boolean GetIsSnapPicture() {
		return snap;
	}

	/** Starts writing the frames into a new file in dir; false when nothing is playing. */
	public synchronized boolean StartVideoRecord(String dir) {
		if (state != 2)
			return false;
		new File(dir).mkdirs();
		File f = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mp4");
		if (!write(f, new byte[0], false))
			return false;
		recordFile = f;
		return true;
	}

	public synchronized void StopVideoRecord() {
		recordFile = null;
	}

	public synchronized boolean GetIsVideoRecording() {
		return recordFile != null;
	}

	public synchronized void SetAudio(boolean on) {
		audioOn = on;
	}

	public synchronized boolean GetIsVoicePause() {
		return !audioOn;
	}

	public synchronized void SetPPT(boolean on) {
		ppt = on;
	}

	public synchronized boolean GetIsPPT() {
		return ppt;
	}

	/** Pan/tilt/zoom command; reaches the camera only while playing. */
	public synchronized int SetPtz(int cmd, int step) {
		return state == 2 ? 1 : -1;
	}

	public synchronized int SetDongJiControl(int speed, int time) {
		return state == 2 ? 1 : -1;
	}

	/** Opens the door lock when pass is the device's password. */
	public int SendOpenLockCmd(String pass) {
		TFileListNode n = StandInServer.findDevice(devId);
		return n != null && pass != null && pass.equals(n.sDevPassword) ? 1 : -1;
	}
}
