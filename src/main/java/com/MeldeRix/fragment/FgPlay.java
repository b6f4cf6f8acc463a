/*
 * Runs the live-view screen: it shows the account's device list, plays the chosen device's video
 * in a PlayLayout, and drives the snapshot, record, sound, alarm, door-unlock and push-to-talk
 * buttons. onCreateView builds the views once, refreshes the device list from AppMain and replays
 * the node it holds, and a list tap does the same for a newly chosen node. PlayLayout reports back
 * through StateChange, which updates the status text, the stop button and the screen rotation, and
 * takes one thumbnail snapshot per playback start that GetThumb then loads into the adapter. The
 * static playerState and isLand fields and the isPlaying flag are written by those callbacks and
 * the orientation code, and are read by the click and pause handlers.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.MeldeRix.AcLogin;
import com.MeldeRix.AcMain;
import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.PlayDeviceAdapter;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayLayout;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.StateChangeListener;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.GetAlarmSettingThread;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.utils.Utils;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Source.TAlarmSetInfor;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Acts as the radio-group listener for the 1, 4 or 16 split choice and as the click listener for
 * every control button.
 */
public class FgPlay extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	// 焦距操作
	public static final byte MD_STOP = 0x00;// "停止"
	public static final byte ACTION_ZOOMReduce = 0x05;// "焦距小"
	public static final byte ACTION_ZOOMADD = 0x06;// "焦距大"
	public static final byte ACTION_FOCUSADD = 0x07;// "聚焦大"
	public static final byte ACTION_FOCUSReduce = 0x08;// "聚焦小"
	// 上下左右操作
	public static final byte MD_UP = 0x09;// "上"
	public static final byte MD_DOWN = 0x0A;// "下"
	public static final byte MD_LEFT = 0x0B;// "左"
	public static final byte MD_RIGHT = 0x0C;// "右"

	public static final byte ACTION_Circle_Add = 0x0D;// "画面 增大"

	public static final byte ACTION_Circle_Reduce = 0x0E;// "画面 减小"
	// "核心 上左"
	public static final byte CORE_UP_LEFT = 0x23;
	// "核心 上右"
	public static final byte CORE_UP_RIGHT = 0x24;
	// "核心 下左"
	public static final byte CORE_DOWN_LEFT = 0x25;
	// "核心 下右"
	public static final byte CORE_DOWN_RIGHT = 0x26;

	/**
	 * Preference key under which the chosen split count is saved in sp and read back in
	 * initePlayLayout.
	 */
	private static final String ROW_TOTAL = "ROW_TOTAL";
	/**
	 * Only recorded by showControlBtnEx, and cleared again on each onCreateView while it is set.
	 */
	private boolean isShowControlBtn = false;
	
	PlayDeviceAdapter adapter;
	public AppMain appMain;
	
	public PlayLayout playLayout;
	final String TAG = "FgPlay--->";
	/**
	 * Set only by StateChange.isPlaying; decides whether the stop button and onPause stop playback
	 * or, for the button, start it again.
	 */
	public boolean isPlaying;
	/**
	 * Device chosen for playback; null until addNode sets it, and reset to null when the device
	 * drops out of the refreshed list.
	 */
	private PlayNode playNode;
	/**
	 * Root view, inflated once and kept across onCreateView calls together with its listeners and
	 * PlayLayout.
	 */
	private View view;
	TextView tvTitle;
	
	private Button btnMenu;
	private Button btnList;
	private TextView btnSnap;
	private TextView btnRecord;
	private TextView btnAlarm;
	
	private TextView btnSound;
	private TextView btnStop;

	/**
	 * Preferences file named after this class, used here only for the split count.
	 */
	private SharedPreferences sp;
	private SlidingMenu sm;
	Activity context;
	LayoutInflater inflater;
	ViewGroup container;
	public final static int requestCode = 4;
	/**
	 * Static, so it is shared by every instance; true after configuration last saw landscape.
	 */
	public static boolean isLand = false;
	/**
	 * Last state reported by PlayLayout; compared against CONNECTTING so that no stop is issued
	 * while a connection is under way.
	 */
	public static int playerState = 0;
	private String titleName;
	private Activity con;
	TextView tvState;
	TextView tvState1;

	/**
	 * Only stores the node; the caller must still call initePlayDataAndPlay, as onCreateView and
	 * the list tap do.
	 */
	public void addNode(PlayNode playNode) {
		this.playNode = playNode;
	}

	/**
	 * Latest list from AppMain and the same list given to the adapter, so a list index is also a
	 * row index, which the list tap and GetThumb both rely on.
	 */
	private List<PlayNode> allChildNode;
	private Button Talkbtn;
	private View layoutMenu;

	private Drawable dStop;
	private Drawable dPlay;
	private Drawable dSound;
	private Drawable dSound_h;
	private Drawable dAlarm;
	private Drawable dAlarm_h;
	private TextView btnUnlock;
	
	private View layoutTitle;
	private MediaPlayer media;
	/**
	 * Saved scale flag; 1 turns PlayLayout scaling on in portrait, and any other value turns it
	 * off.
	 */
	private int screenScale;
	/**
	 * Alarm settings from the last GetAlarmSettingThread reply; while it is null the alarm button
	 * does nothing.
	 */
	TAlarmSetInfor alarmInfo;
	private Vibrator vibrator;
	private ShowProgress showProgress;
	/** The live view's count when it was last handed to AppMain. */
	private long handedOnCount;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		titleName=getString(R.string.main_category_live);
		// Portrait stays locked until StateChange reports PLAYING and hands rotation to the
		// sensor.
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		sp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
			// Defaults to 0, so scaling stays off unless the setting was saved as 1.
			screenScale = SharedPrefsUtil.getValue(context, "screen_scale", 0);
		vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		Log.i("slide", "ActivityFragment-->onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.i("slide", "ActivityFragment->onCreateView");
		this.inflater = inflater;
		this.container = container;
		con = getActivity();
		// The application object is cast to AppMain; its node list and player client are used
		// throughout the class.
		appMain = (AppMain) con.getApplicationContext();
		// The view is built only on the first call; later calls reuse it with all its listeners.
		if (view == null) {
			initeView(inflater, container);
		}

		if (isShowControlBtn) {
			showControlBtnEx(false);
		}

		// Called with false on every view creation, while onDestroy calls it with true.
		playLayout.stopDelayed(false);

		playLayout.setScreenScale(screenScale == 1);
		initeListViewData();
		// A reused view may still hang on the previous container, and a view with a parent cannot
		// be added to another, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		
		// Replays the node that survived the list refresh above; if it was dropped there, nothing
		// plays.
		if (playNode != null) {
			getAlartState();
			initePlayDataAndPlay();
			adapter.setCurrentNodeId(playNode.node.dwNodeId);
		}
		// 初始化drawable资源
		initDrawableResources();
		
		return view;
	}

	// 初始化界面相关id;
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		// Inflated with attachToRoot false, so the fragment attaches the view itself when it is
		// returned.
		view = inflater.inflate(R.layout.fragment_play, container, false);

		tvTitle = (TextView) view.findViewById(R.id.tv_title);		
		layoutTitle = view.findViewById(R.id.title_layout);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnList = (Button) view.findViewById(R.id.menu_btn1);
		tvState = (TextView) view.findViewById(R.id.tvState);
		tvState1 = (TextView) view.findViewById(R.id.tvState1);
		btnMenu.setOnClickListener(this);
		btnList.setOnClickListener(this);
		layoutMenu = view.findViewById(R.id.menu_layout);
		
		//云台控制
		btnSnap = (TextView) view.findViewById(R.id.btn_snap);
		btnRecord = (TextView) view.findViewById(R.id.btn_record);
		btnAlarm = (TextView) view.findViewById(R.id.playview_cloud_alarm);
		btnUnlock = (TextView) view.findViewById(R.id.playview_door_close);
		btnStop = (TextView) view.findViewById(R.id.playview_cloud_stop);
		Talkbtn = (Button) view.findViewById(R.id.talk);
		btnSound = (TextView) view.findViewById(R.id.playview_cloud_sound);
		
		// The touch listener ends talking on release and the long-click starts it; the pair splits
		// press and release of one button.
		Talkbtn.setOnTouchListener(new TalkTouchListener());
		Talkbtn.setOnLongClickListener(new TalkLongClickListener());
		
		btnStop.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		btnAlarm.setOnClickListener(this);
		btnUnlock.setOnClickListener(this);
		btnRecord.setOnClickListener(this);

		adapter = new PlayDeviceAdapter(con);
		ListView deviceList = (ListView) view.findViewById(R.id.device_list);
		deviceList.setAdapter(adapter);
		// A row tap swaps the node, reloads its alarm state, restarts playback and highlights the
		// row.
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				addNode(allChildNode.get(position));
				getAlartState();
				initePlayDataAndPlay();
				adapter.setCurrentNodeId(playNode.node.dwNodeId);
			}
		});
		((RadioGroup) view.findViewById(R.id.rg_prew)).setOnCheckedChangeListener(this);
		
		// Needs the title and menu layouts found above, since configuration inside it changes
		// their visibility.
		initePlayLayout();

	}
	
	/**
	 * 初始化drawable资源
	 * */
	private void initDrawableResources(){
		
		dStop = getActivity().getResources().getDrawable(R.drawable.playview_puase);
		// Bounds are set because setCompoundDrawables, used for every button icon here, draws a
		// drawable at its existing bounds.
		dStop.setBounds(0, 0, dStop.getMinimumWidth(), dStop.getMinimumHeight());
		
		dPlay = getResources().getDrawable(R.drawable.playview_play);
		dPlay.setBounds(0, 0, dPlay.getMinimumWidth(), dPlay.getMinimumHeight());
		
		dSound = getResources().getDrawable(R.drawable.playview_cloud_sound);
		dSound.setBounds(0, 0, dSound.getMinimumWidth(), dSound.getMinimumHeight());
		
		dSound_h = getResources().getDrawable(R.drawable.playview_cloud_sound_h);
		dSound_h.setBounds(0, 0, dSound_h.getMinimumWidth(), dSound_h.getMinimumHeight());
		
		dAlarm = getResources().getDrawable(R.drawable.playview_cloud_alarm);
		dAlarm.setBounds(0, 0, dAlarm.getMinimumWidth(), dAlarm.getMinimumHeight());
		
		dAlarm_h = getResources().getDrawable(R.drawable.playview_cloud_alarm_h);
		dAlarm_h.setBounds(0, 0, dAlarm_h.getMinimumWidth(), dAlarm_h.getMinimumHeight());		
	}

	// 初始化设备列表信息
	public void initeListViewData() {
		
		// With no thumbnail directory and no logged-in user, the login screen opens and the host
		// activity finishes; the method still runs on below.
		if (TextUtils.isEmpty(Config.ThumbDir) && appMain.getUserInfo() == null) {

			startActivity(new Intent(con, AcLogin.class));
			con.finish();
		}
		allChildNode = appMain.getAllChildNodeList();
		
		// Swap the held node for the instance with the same device id in the fresh list. If the
		// device is gone, the player is released and the node dropped, so it is not played again.
		if (playNode != null) {
			boolean isExsit = false;
			for (int i = 0; i < allChildNode.size(); i++) {
				PlayNode nodeTemp = allChildNode.get(i);
				if (playNode.getDeviceId().equals(nodeTemp.getDeviceId())) {
					isExsit = true;
					playNode = nodeTemp;
					break;
				}
			}
			if (!isExsit) {
				playLayout.release();
				playNode = null;
			}
			// Reloads the alarm state for the node that was kept, and does nothing if it was
			// dropped.
			getAlartState();
		}
		// The adapter gets the new list before the thumbnail task starts, so bitmap indexes line
		// up with the rows.
		adapter.setNodeList(allChildNode);
		// 获取并显示缩略图
		new GetThumb().execute();

	}
	/**
	 * 获取报警状态
	 * */
	public void getAlartState(){
		// The settings query runs on a worker thread; the reply comes through a Handler built on
		// the calling thread's looper, so the callback can change btnAlarm when called from the UI
		// thread.
		if(playNode != null){
			new GetAlarmSettingThread(playNode.getDeviceId(), appMain.getPlayerclient(), new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						alarmInfo = (TAlarmSetInfor) msg.obj;
						// A null reply overwrites alarmInfo with null and leaves the icon
						// unchanged.
						if (alarmInfo != null) {
							if(Utils.showIfNotify(con, alarmInfo)){
								Log.e("getAlartState", "报警开启");
								btnAlarm.setCompoundDrawables(null, dAlarm_h, null, null);
							}else{
								Log.e("getAlartState", "报警关闭");
								btnAlarm.setCompoundDrawables(null, dAlarm, null, null);
							}
						}
						return false;
					}
			})).start();		
		}
	}

	// 返回的数组内容均为0
	int[] getListViewHight() {
		return new int[2];
	}

	// 播放设备
	public void initePlayDataAndPlay() {
		// With no node chosen, play requests, including the stop button's replay, do nothing.
		if (playNode == null) {
			return;
		}
		playLayout.initeData(playNode);

		tvTitle.setText(playNode.getName());

		// isShot is cleared so that the next playing report takes a fresh thumbnail snapshot.
		playLayout.play();
		isShot = false;
		playLayout.setIsAudio(true);
	}

	public void initePlayLayout() {
		playLayout = (PlayLayout) view.findViewById(R.id.play_layout);

		playLayout.setShowListener(new ShowStopLayout());
		playLayout.setStateChangeListener(new StateChange());
		playLayout.initeView(context, true);

		// Falls back to a single view when no split count has been saved.
		int row = sp.getInt(ROW_TOTAL, PlayLayout.ROW_TOTAL_1);
		// 初始化
		playLayout.initeCanvas(row);
		// Applies the current orientation at once, so a fragment created in landscape starts
		// fullscreen.
		configuration(getResources().getConfiguration());

	}

	void initeControlBtn(View ly) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Layout changes follow rotation only while AcMain reports the live view showing, but an
		// active push-to-talk is turned off on every rotation.
		if (AcMain.isShowPlaying) {
			configuration(newConfig);
		}
		
		if(playLayout.isPPT()){
			playLayout.setPPT(false);
		}
	}

	public void configuration(Configuration newConfig) {
		// Landscape hides the bars, turns scaling off, pins the sliding menu to its content and
		// goes fullscreen. Portrait restores the saved scale.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
			layoutTitle.setVisibility(View.GONE);
			layoutMenu.setVisibility(View.GONE);
			playLayout.setScreenScale(false);
			if (sm != null) {
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		} else {
			isLand = false;
			layoutTitle.setVisibility(View.VISIBLE);
			layoutMenu.setVisibility(View.VISIBLE);
			playLayout.setScreenScale(screenScale == 1);
			if (sm != null) {
				sm.setSlidingEnabled(true);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		}

	}

	/**
	 * Only records the flag and returns it; no view is shown or hidden here.
	 */
	boolean showControlBtnEx(boolean show) {
		Log.i("showControlBtn", "showControlBtn: show!!");
		isShowControlBtn = show;
		return show;
	}
	
	/** 全屏切换 */
	public void fullScreenChange(boolean fullScreen) {
		Window window = context.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		if (!fullScreen) {
			// ANDing with the inverted bit removes FLAG_FULLSCREEN alone and keeps the other
			// window flags.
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
	public void onResume() {
		Log.i("slide", "ActivityFragment-->onResume");
		// Brings the sound icon back in line with PlayLayout's audio flag before the screen shows
		// again.
		if (playLayout.getAudio()) {
			btnSound.setCompoundDrawables(null, dSound_h, null, null);
		} else {
			btnSound.setCompoundDrawables(null, dSound, null, null);
		}
		
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// No stop is issued while the player is connecting.
		if (playerState != PlayLayout.CONNECTTING) {
			try {
				if (isPlaying) {
					Stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.i("slide", "ActivityFragment-->onPause");
	}

	@Override
	public void onClick(View v) {

		// Each case catches its own exceptions from PlayLayout, so a failed snap, record or stop
		// only logs a stack trace.
		switch (v.getId()) {
		case R.id.menu_btn:
			((AcMain) context).showBackDialog();
			break;
		case R.id.menu_btn1:
			((AcMain) context).fragmentTransaction(1);
			break;
		case R.id.btn_snap:
			try {
				playLayout.snap();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.playview_cloud_stop:
			// One button toggles: it stops when playing, otherwise it replays playNode, and it is
			// ignored while connecting.
			if (playerState != PlayLayout.CONNECTTING) {
				try {
					if (isPlaying) {
						Stop();
					} else {
						initePlayDataAndPlay();
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			break;

		case R.id.btn_record:
			try {
				playLayout.record();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.playview_cloud_sound:
			// Flips audio and swaps the icon to match; the highlighted icon means sound is on.
			if (playLayout.getAudio()) {
				playLayout.setIsAudio(false);
				btnSound.setCompoundDrawables(null, dSound, null, null);
			} else {
				playLayout.setIsAudio(true);
				btnSound.setCompoundDrawables(null, dSound_h, null, null);
			}
			break;
		case R.id.playview_cloud_alarm:
			// Asks for the opposite of the current notify state; when the reply's what is 0 the
			// local iNotifyNum flips between 0 and 5, e.g. 5 becomes 0 with the plain icon, so
			// later toggles follow without a fresh query.
			if(alarmInfo != null){
				playLayout.setAlarm(appMain.getPlayerclient(), !Utils.showIfNotify(con,alarmInfo),new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == 0) {
							if (alarmInfo.iNotifyNum > 0) {
								alarmInfo.iNotifyNum = 0;
								btnAlarm.setCompoundDrawables(null, dAlarm, null, null);
							} else {
								alarmInfo.iNotifyNum = 5;
								btnAlarm.setCompoundDrawables(null, dAlarm_h, null, null);
							}
						}
						return false;
					}
				}));
			}
			break;
		case R.id.playview_door_close:
			unLock();
			break;
		case R.id.playview_cloud_control:

			if (isShowControlBtn) {
				showControlBtnEx(false);
			} else {
				showControlBtnEx(true);
			}

			break;

		default:
			break;
		}
	}
	private void unLock() {
		// The dialog takes the full screen width and 30 percent of its height, e.g. 1920 px tall
		// gives (int) 576.0 = 576 px.
		Dialog dialog = new Dialog(context, R.style.smsDialog);
		View v = View.inflate(context, R.layout.dl_password, null);
		dialog.setContentView(v);
		dialog.setTitle(R.string.input_password);
		Window window = dialog.getWindow();
		WindowManager manager = context.getWindowManager();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams param = window.getAttributes();
		Display d = manager.getDefaultDisplay(); 
		param.width =d.getWidth();// 设置dialog的宽度为当前手机屏幕的宽度
        param.height = (int) (d.getHeight() * 0.3);
		
		window.setAttributes(param);
		dialog.show();
		GridPasswordView pwdView = (GridPasswordView) v.findViewById(R.id.et_password);
		pwdView.setPasswordType(PasswordType.TEXT);
		// Nothing is sent while typing; once the grid is full the text goes to openDoor, the
		// dialog closes and a sent notice is shown.
		pwdView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			@Override
			public void onTextChanged(String psw) {
			}

			@Override
			public void onInputFinish(String psw) {
				 playLayout.openDoor(psw);
				 dialog.dismiss();
				 Toast.makeText(context,R.string.cmdsend,Toast.LENGTH_SHORT).show();
			}
		});
		pwdView.requestFocus();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each choice redraws the canvas with that split and saves it, so initePlayLayout restores
		// it next time.
		switch (checkedId) {
		case R.id.rb_prew1:
			playLayout.playCanvas(PlayLayout.ROW_TOTAL_1);
			setSharedSharedPreferences(PlayLayout.ROW_TOTAL_1);
			break;
		case R.id.rb_prew4:
			playLayout.playCanvas(PlayLayout.ROW_TOTAL_4);
			setSharedSharedPreferences(PlayLayout.ROW_TOTAL_4);
			break;
		case R.id.rb_prew16:
			playLayout.playCanvas(PlayLayout.ROW_TOTAL_16);
			setSharedSharedPreferences(PlayLayout.ROW_TOTAL_16);
			break;
		}

	}

	public void setSharedSharedPreferences(int rowTotal) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(ROW_TOTAL, rowTotal);
		// commit writes the value synchronously before returning.
		edit.commit();
	}

	/**
	 * Stops the player and puts back the category title; the title is left alone when the fragment
	 * is not visible.
	 */
	public void Stop() {
		playLayout.stopRun();
		if(isVisible()){
			tvTitle.setText(titleName);
		}
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onStop() {
		Log.i("slide", "ActivityFragment-->onStop");
		if (playLayout != null) {
			// Playback stops whenever the fragment leaves the screen; onCreateView starts it again
			// when the view is rebuilt.
			playLayout.stopRun();
		}
		super.onStop();
	}

	public long getDataCount() {
		// Returns 0 before the layout exists.
		return (playLayout == null) ? 0 : playLayout.getDataCount();
	}

	/** Adds to AppMain's count the bytes received since the last hand-on, so a Clear there sticks. */
	public void handOnDataCount() {
		// Worked case: handedOnCount 300, live count 1000 and AppMain at 500 give 500 + 1000 - 300
		// = 1200, and handedOnCount becomes 1000, so a second call right after adds 0.
		long count = getDataCount();
		appMain.setDataCount(appMain.getDataCount() + count - handedOnCount);
		handedOnCount = count;
	}

	@Override
	public void onDestroy() {
		playLayout.stopDelayed(true);
		if (media != null) {
			media.release();
		}
		super.onDestroy();

		Log.i("slide", "ActivityFragment-->onDestroy,\ufffd\ufffd\ufffd\ufffd\u0373\ufffd\u01a3\ufffd");
		// Read after stopDelayed(true) and handed to AppMain so the count outlives this fragment.
		handOnDataCount();

	}

	// 获取所有的缩略图
	class GetThumb extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Locks on the fragment so that runs started by the list refresh and by a snapshot do
			// not add bitmaps at the same time.
			synchronized (FgPlay.this) {

				File dir = new File(Config.ThumbDir);
				File[] listFile = dir.listFiles();
				// listFiles returns null when the path is not a readable directory, and the task
				// then ends with no change.
				if (listFile == null || allChildNode == null) {
					return null;
				}

				for (int i = 0; i < allChildNode.size(); i++) {
					// A thumbnail is matched by file name, the device id plus .jpg; nodes without
					// a file keep their current row image.
					String id = allChildNode.get(i).getDeviceId() + ".jpg";
					Bitmap bitmap = null;
					for (int n = 0; n < listFile.length; n++) {
						if (id.equals(listFile[n].getName())) {
							bitmap = Utility.GetThumbImage(listFile[n].toString());
							break;
						}
					}
					if (bitmap != null) {
						adapter.addBitmap(i, bitmap);
						// Each bitmap found triggers an adapter refresh on the UI thread through
						// onProgressUpdate.
						publishProgress();
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.w("listFile", "listFile:");
			adapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}

	}
	private boolean isShot = false;
	class StateChange implements StateChangeListener {

		@Override
		public void stateChange(int state,String resulInfo) {
			Log.e("playstate", "playstate:------>" + state);
			// Stored in the static field that onPause and the stop button check.
			playerState = state;
			// Rotation follows the sensor only while playing. Every other state locks portrait.
			if(state==PlayLayout.PLAYING){
				con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}else{
				con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			tvState.setText(showState(state));
			tvState1.setText(resulInfo+"");
		}

		@Override
		public void isPlaying(boolean isPlay) {
			// Copied into the fragment's flag, so the stop button and onPause see the player's
			// real state and not a guess.
			isPlaying = isPlay;

			if (isPlaying) {
				btnStop.setCompoundDrawables(null, dPlay, null, null);
				// The thumbnail chain runs once per playback start: wait 500 ms, check the play
				// rate, snap into the thumbnail directory, wait 500 ms more, then reload
				// thumbnails unless a snapshot is still running.
				if (!isShot) {
					isShot = true;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							int[] playRate = playLayout.getPlayRate();
							if(playRate == null){
								isShot =false;
								return;
							}
							// Both rate slots at 0 mean no frames yet; clearing isShot lets the
							// next isPlaying(true) try again.
							if(playRate[0] == 0 && playRate[1] == 0){
								isShot =false;
								return;
							}
							
							try {
								playLayout.snap(Config.ThumbDir);

								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
											boolean issnaping = playLayout.canvas.player.GetIsSnapPicture();
											Log.e("This issnaping thumb", "This issnaping thumb is "+ issnaping);
											// Still snapping: the flag is cleared for a retry and
											// the thumbnails are not reloaded.
											if (issnaping) {
												isShot = false;
												
											} else {
												new GetThumb().execute();
											}

									}
								}, 500L);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, 500L);

				}
			} else {
				btnStop.setCompoundDrawables(null, dStop, null, null);
			}

		}

		@Override
		public void isRecord(boolean isRecord) {

		}

		@Override
		public void isAudio(boolean isAudio) {

		}

		@Override
		public void isTalk(boolean isTalk) {
			Log.w("FgPlay--->isTalk", "isTalk :---->" + isTalk);
		}

		@Override
		public void showControlBtn(boolean isShow) {
			if (playLayout.isPrepared()) {
				showControlBtnEx(isShow);
			}
		}

		String showState(int state) {
			String ret;
			if (state == PlayLayout.CONNECTTING) {
				ret = context.getString(R.string.connecting);
			} else if (state == PlayLayout.PLAYING) {
				ret = context.getString(R.string.playing);
			} else if (state == PlayLayout.CONNECTTING_FAIL) {
				ret = context.getString(R.string.connect_fail);
			} else if (state == PlayLayout.STOP) {
				ret = context.getString(R.string.stop);
			} else {
				// These negative states map to the password, user and access error texts, and any
				// other state not listed above shows as ready.
				if(state==-102){
					ret = context.getString(R.string.passworderro);
				}else if(state==-101){
					ret = context.getString(R.string.usererro);
				}else if(state==-111){
					ret = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
				}else{
					ret = context.getString(R.string.ready);	
				}
			}
			return ret;
		}

	}

	/**
	 * Vibration pattern of 750 ms wait then 100 ms on, played once because the repeat index passed
	 * is -1.
	 */
	private long[] pattern = { 750, 100 };
	public class TalkTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// Release or cancel posts the end to the same handler as the start, so it runs
				// after any start already queued.
				handler.post(new EndRunnable());
				vibrator.cancel();
				break;
			case MotionEvent.ACTION_CANCEL:
				handler.post(new EndRunnable());
				vibrator.cancel();
				break;
			default:
				break;
			}
			// Returning false leaves the event to the button, so its long-click can still be
			// detected.
			return false;
		}

	}

	class TalkLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			handler.post(new StartRunnable());
			return false;
		}
	}

	class StartRunnable implements Runnable{

		@Override
		public void run() {
			// Talking is allowed only while the canvas is playing.
			if(playLayout.canvas.getState()!=PlayLayout.PLAYING){
				Toast.makeText(con, getString(R.string.fail_openppt), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A refused start returns before this point, so the user gets the toast without
			// vibration or sound.
			vibrator.vibrate(pattern,-1);
			if (media != null) {
				media.release();
			}
			media = MediaPlayer.create(getActivity(), R.raw.sound_start);
			media.setLooping(false);
			try {
				media.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			media.start();
			// Talking turns on after the start sound, and a progress dialog stays up until
			// EndRunnable dismisses it.
			playLayout.setPPT(true);
			
			showProgress = new ShowProgress(getActivity());
			showProgress.setMessage("");
			showProgress.show();
		}
		
	}
	
	/**
	 * Created with the fragment on its thread; talk start and end run in the order they were
	 * posted.
	 */
	private Handler handler = new Handler();
	class EndRunnable implements Runnable{

		@Override
		public void run() {
			playLayout.setPPT(false);
			// The end sound plays only if a start showed its dialog, so a press that was refused
			// stays silent on release.
			if(showProgress != null && showProgress.isShowing()){
				showProgress.dismiss();
				if (media != null) {
					media.release();
				}
				media = MediaPlayer.create(getActivity(), R.raw.sound_end);
				media.setLooping(false);
				try {
					media.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				media.start();
			}
		}
		
	}
	
	class ShowStopLayout implements PlayLayout.ShowStopLayoutListener {

		boolean isMoveed = false;
		boolean isShown = false;

		@Override
		public void showStateListener(boolean isShow) {
		}

		@Override
		public void isStop(boolean isStop) {

		}

		@Override
		public void isMoveVisibleListener(boolean isMove) {
		}

	}

}
