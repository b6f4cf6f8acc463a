/*
 * Hosts FgAlarmEvent in the fragment_content container and wires the title bar. The menu button
 * opens the sliding menu, but only once setSm has been called. The second button asks to delete
 * all alarms while the alarm list is showing. Refresh runs a SearchMsgThread whose callback
 * reloads the alarm list. The host activity must be a SlidingFragmentActivity, because
 * fragmentTransaction casts to it.
 */
package com.MeldeRix.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.MeldeRix.AppMain;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.SearchMsgThread;
import com.MeldeRix.zhongjiaan.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class FgAlertEvent extends Fragment implements View.OnClickListener {
	private View view;
	private FragmentActivity con;
	private Button btn_refresh;
	private ProgressDialog progressDialog;
	public final static int SAVE_OK = 2;
	public final static int SAVE_ERROE = 3;
	/**
	 * Returning false lets the Handler's own handleMessage run after this callback.
	 */
	public Handler hander = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			progressDialog.dismiss();

			return false;
		}
	});
	TextView titleName;
	boolean isModify;
	PlayNode modifyNode;
	AppMain appMain;
	FgAlarmEvent alarmEvent;

	private SlidingMenu sm;
	private Fragment currentFragment;
	/**
	 * SearchMsgThread reports message and alarm counts through this interface. Here the counts are
	 * only logged and the alarm list is reloaded.
	 */
	public interface ShowMsgNumberListener{
		void showNumber(int msgCount,int alarmCount);
	}
	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The search starts only the first time the view is built; later calls just reload the
		// list below.
		if (view == null){
			initeView(inflater, container); // 创建mainView用的
		    new SearchMsgThread(con, new ShowMsgNumberListener() {
				@Override
				public void showNumber(int msgCount, int alarmCount) {
					Log.i("showNumber", "msg:"+msgCount+",   alarm="+alarmCount);
					alarmEvent.setListData();
				}
			}).execute();
		}
		// alarmEvent is assigned in initeView, so it is set by this point.
		alarmEvent.setListData();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	public void onResume() {
		super.onResume();
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ac_alert_event, container, false);
		view.findViewById(R.id.menu_btn)
				.setOnClickListener(this);
		view.findViewById(R.id.menu_btn1)
		.setOnClickListener(this);
		titleName = (TextView) view.findViewById(R.id.title_name);
		btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		alarmEvent = new FgAlarmEvent();
		fragmentTransaction(alarmEvent);
		
	}
	/**
	 * fragment的切换及赋值。
	 * 
	 * @param fragment
	 */
	public void fragmentTransaction(Fragment fragment) {
		// currentFragment is recorded so the delete-all button can check which child is shown. The
		// replace removes whatever the container held, and commit only schedules the change.
		currentFragment = fragment;
		FragmentManager fragmentManager = ((SlidingFragmentActivity)con)
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_content, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.menu_btn1:
			// Passing "" makes showDeleteDialog and deleteAlarm take the delete-all path.
			if (currentFragment.equals(alarmEvent)) {
				alarmEvent.showDeleteDialog("");
			}
			break;
		case R.id.btn_refresh:
			new SearchMsgThread(con, new ShowMsgNumberListener() {
				@Override
				public void showNumber(int msgCount, int alarmCount) {
					Log.i("showNumber", "msg:"+msgCount+",   alarm="+alarmCount);
					alarmEvent.setListData();
				}
			}).execute();
			break;

		}
	}

}
