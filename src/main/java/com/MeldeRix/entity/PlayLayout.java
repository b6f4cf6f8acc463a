/*
 * Hosts one VideoCanvas and drives its stream through a small state machine kept in
 * iPlayFlowState. initeView must run first to create the canvas. initeData then prepares the
 * canvas for a PlayNode and starts a background poller. Every 800 ms the poller feeds the canvas
 * state into reconnet(), which moves the flow between CONNECTTING, PLAYING and CONNECTTING_FAIL
 * and posts retries to the handler; it then posts a STATE message so the StateChangeListener hears
 * the result. initeCanvas sets row and total, canvas() sizes the view from them whenever the
 * pre-draw listener sees a new size, and a delayed handler later stops and releases a hidden
 * canvas.
 */
package com.MeldeRix.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.utils.CancelAlarmPushThread;
import com.MeldeRix.utils.SetAlarmPushThread;
import com.MeldeRix.utils.Utils;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;

/**
 * 播放视频布局类
 */
@SuppressLint("HandlerLeak")
public class PlayLayout extends RelativeLayout implements Runnable {
	/**
	 * 状态
	 */
	public static final int STATE = 0;
	/**
	 * 准备
	 */
	public static final byte READY = 0;
	/**
	 * 链接中
	 */
	public static final byte CONNECTTING = 1;
	/**
	 * 播放中
	 */
	public static final byte PLAYING = 2;
	/**
	 * 链接失败
	 */
	public static final byte CONNECTTING_FAIL = 3;
	/**
	 * 停止
	 */
	public static final byte STOP = 4;
	/** 1行, 1列 */
	public static final int ROW_TOTAL_1 = 1;
	/** 2行2列 */
	public static final int ROW_TOTAL_4 = 4;
	/** 2行4列 */
	public static final int ROW_TOTAL_8 = 8;
	/** 3行3列 */
	public static final int ROW_TOTAL_9 = 9;
	/** 3行4列 */
	public static final int ROW_TOTAL_12 = 12;
	/** 4行4列 */
	public static final int ROW_TOTAL_16 = 16;
	/** 5行5列 */
	public static final int ROW_TOTAL_25 = 25;

	/**
	 * Set by initeView and used for toasts, resource strings and the alarm threads.
	 */
	private Context con;
	/**
	 * Created by initeView; every method except initeData uses it without a null check, so
	 * initeView must come first.
	 */
	public VideoCanvas canvas;

	public class CanvasInfo {
		public int top;
		public int bottom;
		public int left;
		public int right;
	}

	ShowStopLayoutListener showListener;
	StateChangeListener stateChangeListener;
	/**
	 * Flipped on each touch release and reported through showControlBtn.
	 */
	private boolean isShow;

	public interface ShowStopLayoutListener {
		// 显示或隐藏暂停状态
		void showStateListener(boolean isShow);

		public void isStop(boolean isStop);

		public void isMoveVisibleListener(boolean isVisible);
	}

	public PlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayLayout(Context context) {
		super(context);
	}

	/**
	 * 初始化视频布局
	 */
	public void initeView(Context con, boolean screenScale) {
		// Each call adds a new canvas view and replaces this field.
		this.con = con;
		canvas = new VideoCanvas(0, 0, con, screenScale);
		addView(canvas.getView());
	}

	private boolean isRun = false;
	/** The poller initeData() started last; an older one still asleep ends when it wakes. */
	private volatile Thread poller;
	/**
	 * Set by selectCanvas; isDoubleClick only reacts to clicks on this number.
	 */
	public int index = 0;// 编号
	/**
	 * Clicks in the current double-click window, 0 or 1; run() puts it back to 0.
	 */
	private int count = 0;
	/**
	 * Time of the first click of a possible double click.
	 */
	private long fTime = 0;

	/**
	 * 初始化视频分辨率和Ip Id等
	 */
	public void initeData(PlayNode playNode) {
		if (null != canvas) {
			// A playing stream is stopped before Prepare points the canvas at the new node; stop
			// failures are only logged.
			if(canvas.isPrepared()){
				if (iPlayFlowState==PLAYING) {
					try {
						canvas.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			canvas.Prepare(playNode.getName(), playNode.getDeviceId(),true, playNode.getRoute());

		}
		// 开启一个线程循环获取当前视频的状态
		if (!isRun) {
			// Set before the thread starts, so another initeData during polling keeps the running
			// poller.
			isRun = true;
			// Polls every 800 ms while isRun is true, and only while ApplicationUtils.netOK.
			// Polling stops after the current sleep once isRun is cleared by stopRun() or
			// stopDelayed(), or once a later initeData() has started another poller.
			poller = new Thread() {
				public void run() {
					try {
						while (isRun && poller == this) {
							if(ApplicationUtils.netOK){
							int state = canvas.getState();
							// Codes -201, -222 and READY are all handled as CONNECTTING, so a
							// CONNECTTING flow never sees READY as a drop.
							if (state == -201
									|| state == -222
									|| state == READY) {
									state=CONNECTTING;
							}
								// reconnet() runs on this poller thread, and its retries reach the
								// handler's looper through posts.
								reconnet(state);
							// Listeners see the filtered flow state, read when the message is
							// handled, so a stop in between is not undone.
							handler.sendMessage(Message.obtain(handler, STATE,
									0, iPlayFlowState));}
							// Sleeps even when the network flag is false, so polling resumes
							// within 800 ms of it turning true.
							Thread.sleep(800);
						}
					} catch (InterruptedException e) {
						// An interrupt ends the loop, but isRun stays true, so initeData starts no
						// replacement until stopRun() or stopDelayed() clears it.
						e.printStackTrace();
					}
				};
			};
			poller.start();
		}
	}

	/**
	 * 上次连接状态变化的时间
	 */
	long reconnectTime;
	/**
	 * Codes for rejected credentials or access; reconnet() copies them straight into the flow
	 * state.
	 */
	private static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101;
	private static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = -111;
	private static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102;

	/**
	 * Advances iPlayFlowState from the polled canvas state and times retries from reconnectTime.
	 * Retries go through handler as PlayRunnble, so Reconnect() runs on the handler thread. For
	 * example, after a failure at t=0, the polls at 800 ms steps first find more than 6000 ms
	 * elapsed at t=6400 and post a reconnect.
	 */
	public void reconnet(int state) {
		// STOP is left only when play() or Reconnect() sets CONNECTTING.
		if (iPlayFlowState == STOP) {
			return;
		}
		// 1.用户认证错误
		if (state==NPC_D_MPI_MON_ERROR_USERID_ERROR||
				state	==NPC_D_MPI_MON_ERROR_REJECT_ACCESS||
				state	==NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
			// No case below matches a negative flow state, so later polls change nothing until
			// play() or Reconnect() sets CONNECTTING, or until another credential code overwrites
			// it.
			iPlayFlowState = state;
			return;
		}

		switch (iPlayFlowState) {
		case PLAYING:
			// Negative reports are tolerated for 10 s after entering PLAYING: a drop at 4 s is
			// ignored, and one at 11 s turns the flow to CONNECTTING_FAIL.
			if (state < 0) {// 视频断开，时间未到
				long currentTime = System.currentTimeMillis();
				// 非主动释放
				if ((currentTime - reconnectTime) > 10000) {
					// 状态变为链接失败
					iPlayFlowState = CONNECTTING_FAIL;
					reconnectTime = currentTime;
				}
			} else if (state != PLAYING) {
				// 进入重新连接，重置时间
				iPlayFlowState = CONNECTTING_FAIL;
				reconnectTime = System.currentTimeMillis();
			}
			break;
		case CONNECTTING:
			// The poller maps READY to CONNECTTING, so from it only negative codes land here; a
			// retry is posted at most once per 20 s.
			if (state <= 0) {
				Log.i("playState", "\ufffd\u0234\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffdstate=" + state);
				long nowTime = System.currentTimeMillis();
				if ((nowTime - reconnectTime) > 20000) {
					reconnectTime = nowTime;
					handler.post(new PlayRunnble(index));
					Log.e("playState", "\ufffd\u0234\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd\ufffd\u8c7822222.");
				}
			} else if (state == PLAYING) {// 成功进入此状态
				iPlayFlowState = PLAYING;
				// Restarts the clock so the 10 s tolerance in PLAYING counts from this moment.
				reconnectTime = System.currentTimeMillis();
			} else if (state == CONNECTTING_FAIL) {
				iPlayFlowState = CONNECTTING_FAIL;
				reconnectTime = System.currentTimeMillis();
				Log.e("playState", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\u02a7\ufffd\ufffd.");
			}
			break;
		case CONNECTTING_FAIL:
			long currentTime = System.currentTimeMillis();
			// The timestamp is not reset here. Reconnect() resets it only when the canvas is not
			// playing; otherwise the next poll, 800 ms later, posts again.
			if (currentTime - reconnectTime > 6000) {
				// try 重连模式
				handler.post(new PlayRunnble(index));
				Log.e("playState", "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\u0723\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78.");
			}
			break;
		}
	}

	public int viewsNum;

	// 重新连接进程
	class ReconnectRun implements Runnable {
		int index;

		public ReconnectRun(int index) {
			this.index = index;
		}

		public void run() {
			reconnet(index);
		}
	}

	// 刷新画面回调
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handled on the looper of the thread that built this layout, which keeps listener
			// calls off the poller thread.
			switch (msg.what) {
			case STATE:
				sendSateMessage(iPlayFlowState);
				break;
			}
		};
	};

	/**
	 * stateChangeListener must be set. The frame rate is fetched only for PLAYING, and other
	 * states send an empty string.
	 */
	public void sendSateMessage(int state) {
		stateChangeListener.stateChange(state, PLAYING == state ? canvas.getPlayFrameRate()
				: "");
		stateChangeListener.isPlaying(state == PLAYING);
		stateChangeListener.isRecord(canvas.getVideoRecordState());
	}

	/**
	 * Last measured size seen by the pre-draw listener; canvas() divides it into cells.
	 */
	int playWidth = 0;
	int playHight = 0;
	int playState;
	public boolean isLand = true;// 是否是横屏
	private boolean isPreDrawSet = false;
	/**
	 * Starts as READY (0); holds a STOP-range value or a negative credential code, and is written
	 * by both the poller and UI calls.
	 */
	int iPlayFlowState;

	boolean isMoveStop = false;
	boolean isShowPtz = false;

	public boolean isLand() {
		return isLand;
	}

	/**
	 * 设置是否竖屏.<br/>
	 * 
	 * @param isLand
	 *            传入当前屏幕方向
	 */
	public void setLand(boolean isLand) {
		this.isLand = isLand;
		// Relayout happens when the measured width or height differs from the last values. The
		// listener is added once; later calls only change isLand, which it reads.
		if (isPreDrawSet) {
			return;
		}
		isPreDrawSet = true;
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				int height = getMeasuredHeight();
				int width = getMeasuredWidth();
				if (width != playWidth || playHight != height) {
					playHight = height;
					playWidth = width;
					canvas();
				}
				// Returning true lets every draw proceed.
				return true;
			}
		});
	}

	/** 行数 */
	int row = 0;
	/** 总窗口数 */
	public int total = 0;

	public int gettotal() {
		return total;
	}

	public void settotal(int total) {
		this.total = total;
	}

	public boolean isRun() {
		return isRun;
	}

	public void stopRun() {
		// Clearing isRun ends the poller after its current sleep.
		isRun = false;
		stop();
	}

	public void release(){
		if (canvas.isPrepared()) {
			
			canvas.release();
		}
	}
	/**
	 * 设置云台
	 * 
	 * @param model
	 *            传入命令，如左右上下等
	 * @param step
	 *            传入偏移量
	 */
	public void setPTZ(int model, int step) {
		// PTZ commands are dropped unless the canvas is playing.
		if (canvas.isPlayed()) {
			canvas.player.SetPtz(model, step);
		}
	}

	public void setPtzOnce(int zl_speed) {
		// Sends without the isPlayed check that setPTZ makes, with a fixed second argument of 5.
		canvas.player.SetDongJiControl(zl_speed, 5);
	}

	public int openDoor(String lockPass) {
		// Returns the player's result code unchanged.
		return canvas.player.SendOpenLockCmd(lockPass);
	}

	/**
	 * 重新连接
	 */
	synchronized public void Reconnect() {
		// Acts as a toggle. A playing canvas is only stopped and keeps its flow state; otherwise
		// the flow becomes CONNECTTING and the 20 s retry window restarts before the reconnect.
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.stop();
			} else {
				iPlayFlowState = CONNECTTING;
				reconnectTime = System.currentTimeMillis();
				canvas.Reconnect();
			}
		}
	}

	public void play() {
		// Same toggle as Reconnect(), but it starts the canvas with Play() and is not
		// synchronized.
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.stop();
			} else {
				iPlayFlowState = CONNECTTING;
				reconnectTime = System.currentTimeMillis();
				canvas.Play();
			}
		}
	}

	public void playAll() {
		// Starts the canvas without setting CONNECTTING or reconnectTime, so the poller keeps
		// judging it by the previous flow state.
		if (canvas.isPrepared()) {
			canvas.Play();
		}
	}

	/**
	 * 截图
	 * 
	 * @param path
	 *            文件路径
	 * @throws Exception
	 */
	public void snap(String path) throws Exception {
		// Skips silently unless prepared and playing; snap() without a path shows a toast instead.
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.setSnap(path);
			}
		}
	}

	/**
	 * 截图
	 * 
	 * @throws Exception
	 */
	public void snap() throws Exception {
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.setSnap();
			} else {
				Toast.makeText(con, con.getString(R.string.only_play_snap), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 录像
	 * 
	 * @throws Exception
	 */
	public boolean record() throws Exception {
		// Returns true only after setVideo() is called; an unprepared canvas returns false without
		// a toast.
		if (canvas.isPrepared()) {
			if (canvas.isPlayed()) {
				canvas.setVideo();
				return true;
			} else {
				Toast.makeText(con, con.getString(R.string.only_play_snap), Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	public void setAlarm(PlayerClient player, boolean isSetAlarm,
			Handler handler) {
		// Starts a set or cancel thread for canvas.DevId and the IMSI from Utils; results go to
		// the handler passed in. An unprepared canvas does nothing.
		if (canvas.isPrepared()) {
			if (isSetAlarm) {
				new SetAlarmPushThread(con, player, canvas.DevId,
						Utils.getImsi(con), handler).start();
			} else {
				new CancelAlarmPushThread(con, player, canvas.DevId,
						Utils.getImsi(con), handler).start();
			}
		}
	}

	public void stop() {
		// STOP is written first on the caller's thread, so the poller's next reconnet() returns
		// early; the canvas is stopped on a new thread so the caller does not wait.
		iPlayFlowState = STOP;
		new Thread() {
			public void run() {
				if (canvas.isPrepared()) {
					try {
						Log.e("Stop()", "Stop()---->");
						canvas.Stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			};
		}.start();

		// The listener hears STOP at once, before the background stop finishes.
		sendSateMessage(iPlayFlowState);

	}

	/**
	 * 停止通道
	 * 
	 */
	public void stopChannel() {
		// Stops on the caller's thread without notifying the listener; an unprepared canvas keeps
		// its flow state.
		if (canvas.isPrepared()) {
			try {
				iPlayFlowState = STOP;
				canvas.Stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化视窗
	 * 
	 * @param viewsNum
	 *            传入新的视图个数
	 */
	public void initeCanvas(int viewsNum) {
		this.viewsNum = viewsNum;
		// Counts without a case leave row and total unchanged. row must be non-zero before
		// canvas() runs, since it divides by row.
		switch (viewsNum) {
		case ROW_TOTAL_1:
			row = ROW_TOTAL_1;
			total = ROW_TOTAL_1;
			isSinglePlayView = true;
			break;
		case ROW_TOTAL_4:
			row = 2;
			total = ROW_TOTAL_4;
			break;
		case ROW_TOTAL_8:
			row = 2;
			total = ROW_TOTAL_8;
			break;
		case ROW_TOTAL_9:
			row = 3;
			total = ROW_TOTAL_9;
			break;
		case ROW_TOTAL_12:
			row = 3;
			total = ROW_TOTAL_12;
			break;
		case ROW_TOTAL_16:
			row = 4;
			total = ROW_TOTAL_16;
			break;
		case ROW_TOTAL_25:
			row = 5;
			total = ROW_TOTAL_25;
			break;
		default:

			break;
		}
		// Installs the pre-draw listener once, so a size change lays out the new grid.
		setLand(isLand);
		// Clears isRun, which ends the poller, and schedules the 20 s check that releases the
		// canvas if it is hidden by then.
		stopDelayed(false);

		Log.w("isShow", "\ufffd\ufffd\ufffd\ufffd" + total + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	}

	public boolean fragmentIsStop = false;

	public void stopDelayed(boolean isStop) {
		// Each call removes the pending check, so only the last call's 20 s countdown runs.
		isRun = false;
		fragmentIsStop = isStop;
		// 设置定时停止视频
		stopHandler.removeCallbacks(stopRunble);
		stopHandler.postDelayed(stopRunble, 20000);
	}

	public Handler stopHandler = new Handler();
	StopRunable stopRunble = new StopRunable();

	class StopRunable implements Runnable {

		public void run() {
			// With fragmentIsStop the canvas is stopped and released unconditionally; without it,
			// only if not shown. An unprepared canvas is left alone.
			if (canvas.isPrepared()) {
				if (fragmentIsStop) {
					Log.e("isShow", "\ufffd\ufffd0\ufffd\ufffd\ufffd\ufffd\u0363\u05b9");
					try {
						iPlayFlowState = STOP;
						canvas.Stop();
						canvas.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				if (!canvas.isShow) {
					Log.e("isShow", "\ufffd\ufffd0\ufffd\ufffd\ufffd\ufffd\u0363\u05b9");
					try {
						iPlayFlowState = STOP;
						canvas.Stop();
						canvas.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Runs run() to clear the click count 200 ms after a first click.
	 */
	public Handler clickHandler = new Handler();

	/**
	 * 初始化canvas和播放信息
	 * 
	 * @param viewsNums
	 *            传入视图的数量
	 */
	public void playCanvas(int viewsNums) {
		initeCanvas(viewsNums);
		// Lays out the new grid at once instead of waiting for a size change.
		canvas();
	}

	/**
	 * Sizes the one canvas as a single grid cell at x=0, centred vertically. In landscape, 8 views
	 * on 1280x720 give row 2, 4 columns and cells of 320x360. In portrait, 8 views on 720x1280
	 * give 360x320. top takes up the rounding remainders: 9 views in landscape at height 1000 give
	 * h=333 and top=500-499=1.
	 */
	public void canvas() {
		int w = 0;
		int h = 0;
		int width = playWidth;
		int height = playHight;
		int rows = row; // 每行的窗口数
		if (isLand) {
			h = height / row;
			rows = total / row;
			w = width / rows;
			Log.d("hmaaaa", "land , w:" + width + ",h" + height + ",rows:" + rows);
		} else {
			w = width / rows;
			h = height / (total / rows);
			Log.d("hmaaaa", "potrat , w:" + width + ",h" + height + ",rows:"
					+ rows);
		}
		int top = playHight / 2 - (total / rows) * h / 2;

		canvas.setPosition(0, top);
		canvas.setSize(w, h);
		// Marks the canvas shown so the delayed stop check keeps it.
		canvas.isShow = true;
	}

	/**
	 * Expands the canvas to playWidth by the current height, centred on playHight. For an index
	 * from 0 to 15 the canvas ends visible; any other index leaves it hidden at size 0.
	 */
	public void canvasToOne(int index) {
		isSinglePlayView = true;
		int w = playWidth;
		int h = 0;
		if (isLand) {
			h = getHeight();
		} else {
			h = getHeight();
		}

		int top = playHight / 2 - (h) / 2;
		for (int i = 0; i < 16; i++) {
			if (i == index) {
				canvas.setPosition(0, top);
				canvas.setSize(w, h);
				canvas.isShow = true;
				break;// the only canvas: later passes must not hide it again
			} else {
				canvas.isShow = false;
				canvas.setPosition(0, 0);
				canvas.setSize(0, 0);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every event; only ACTION_UP acts, so stateChangeListener must be set before the
		// first touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (isShow) {
				isShow = false;
			} else {
				isShow = true;
			}
			stateChangeListener.showControlBtn(isShow);

			performClick();

			break;
		default:
			break;
		}
		return true;
	}

	public ShowStopLayoutListener getShowListener() {
		return showListener;
	}

	public void setShowListener(ShowStopLayoutListener showListener) {
		this.showListener = showListener;
	}

	public StateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	/**
	 * Set by initeCanvas(1) and canvasToOne, and cleared by the double-click restore.
	 */
	private boolean isSinglePlayView = false;

	public void selectCanvas(int index) {
		// Keeps the number for double-click checks, then highlights the canvas and raises its view
		// above siblings.
		this.index = index;
		ResetCanvasBackground();
		canvas.setHightLight(true);
		canvas.getView().bringToFront();
	}

	public void ResetCanvasBackground() {
		canvas.setHightLight(false);
	}

	float cx = 0;
	float cy = 0;
	boolean isMoved = false;

	/**
	 * Returns false only for a second click on the selected number while count is still 1. run()
	 * clears count 200 ms after the first click. A second click at 150 ms toggles between
	 * canvasToOne() and canvas(); one at 300 ms starts a new first click. Other numbers return
	 * true.
	 */
	public boolean isDoubleClick(int i) {
		if (count == 0 && index == i) {// 第一次点击
			count = count + 1;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		} else if (count == 1 && index == i) {// 不是第一次点击
			long sTime = System.currentTimeMillis();
			if (sTime - fTime < 500) {
				Log.i("count", "click~~~~~~!!!count is " + count);
				// 判定为双击，展开或还原当前窗口
				if (!isSinglePlayView) {
					canvasToOne(i);
				} else {
					isSinglePlayView = false;
					canvas();
				}
				return false;
			} else { // 时间间隔大于双击中时间间隔后重置为点击前状态
				count = 0;
			}
		}
		return true;
	}

	@Override
	public void run() {
		count = 0;
	}

	
	/**
	 * Codes without a case, including STOP and the credential codes, get the stop string; PLAYING
	 * gets it too, and CONNECTTING gets an empty string.
	 */
	public static String GetDescription(Context con,int state) {
		String desc = con.getString(R.string.stop);
		switch (state) {
		case 1:
			desc = "";
			break;
		case 2:
			desc = con.getString(R.string.stop);
			break;
		case 0:
			desc = con.getString(R.string.ready);
			break;
		case 3:
			desc = con.getString(R.string.connect_fail);
			break;
		case -9:
			desc = con.getString(R.string.net_error);
			break;
		case -10:
			desc = con.getString(R.string.no_data);
			break;
		case -11:
			desc = con.getString(R.string.exception_error);
			break;

		case -12:// 请求不支持
			desc = con.getString(R.string.unsupport_device);
			break;
		case -13:
			desc = con.getString(R.string.max_channel);
			break;
		}
		return desc;
	}

	public void setScreenScale(boolean isScreenScale) {
		canvas.setScreenScale(isScreenScale);
	}

	public boolean setIsAudio(boolean ioAudio) {
		return canvas.setIsAudio(ioAudio);
	}

	public boolean IsAudio() {
		return canvas.IsAudio();
	}

	public boolean getAudio() {

		// An unprepared canvas reads as audio off; otherwise audio is on when the player is not
		// voice-paused.
		if (canvas.isPrepared()) {
			return !canvas.player.GetIsVoicePause();
		}
		return false;
	}

	/**
	 * Posted by reconnet(); run() does not use the stored number.
	 */
	class PlayRunnble implements Runnable {
		int index;

		public PlayRunnble(int index) {
			this.index = index;
		}

		public void run() {
			Reconnect();
		}

	}

	public void setPPT(boolean ptt) {
		canvas.setPPT(ptt);
	}
	

	public boolean isPPT() {
		return canvas.IsPPt();
	}

	public boolean isPrepared() {
		return canvas.isPrepared();
	}
	public int[] getPlayRate(){
		// Returns null unless the canvas is prepared and playing, so callers must check for null.
		if (canvas.isPrepared()&&canvas.isPlayed()) {
			return canvas.getPlayRate();
		}
		return null;
	}

	public long getDataCount() {
		return canvas.getDatacount();
	}
}
