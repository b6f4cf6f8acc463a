/*
 * Shows the alarm list held by AppMain in a list view and handles deleting and reading alarms. A
 * long press opens a confirm dialog for one alarm. A tap marks the alarm as read and saves the
 * whole list to AlarmList.xml. Confirming a delete starts a worker thread that calls the player
 * client, removes the entry or entries from AppMain's shared list, and posts OK or ERROR to the
 * handler. On the main thread the handler dismisses the progress dialog, reloads the adapter and
 * shows a toast. An empty alarm id means delete all.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.AlarmEventAdapter;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.SaveRecord;
import com.MeldeRix.utils.SearchMsgThread;
import com.MeldeRix.zhongjiaan.R;

import java.util.List;

public class FgAlarmEvent extends Fragment implements View.OnClickListener {
	AlarmEventAdapter adapter;
	ListView listview;
	List<MessageInfo> nodeList;
	protected static final int OK = 1;
	protected static final int ERROR = 2;
	private Activity con;
    public AppMain appMain;
    ShowProgress progressDialog,sp;
    /**
     * Receives the result of the worker thread started in deleteAlarm. It dismisses the dialog
     * that deleteAlarm showed, and only on OK reloads the adapter from AppMain's list.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	progressDialog.dismiss();
            switch (msg.what) {
            case OK:
            	setListData();
            	Show.toast(con,R.string.delete_success);
                break;
            case ERROR:
            	Show.toast(con,R.string.delete_failed);
                break;
            }
        }
    };

	/**
	 * con and appMain are set before anything else because initeView, showDeleteDialog and
	 * deleteAlarm all use them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		con=getActivity();
		  appMain=(AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused. If an earlier parent still holds it, it is detached
		// first, because a view can have only one parent.
		if (view == null)
			initeView(inflater, container); // 创建mainView用的
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fg_alarm_event, container, false);
		listview=(ListView)view.findViewById(R.id.lvLive);
		adapter=new AlarmEventAdapter(con);
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				 Log.w("onItemLongClick","onItemLongClick:\u027e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				 // The position indexes AppMain's alarm list directly, so the adapter rows must be
				 // in that list's order.
				 showDeleteDialog(appMain.getAlarmList().get(position).getAlarmId());
				return true;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Clears the new flag, saves the entire list to AlarmList.xml in the app's data
				// directory, then hands the list to the adapter again so the row redraws.
				appMain.getAlarmList().get(position).setNew(false);
				 SearchMsgThread.ALARM_FILE_PATH=
		                    "//data//data//"+con.getPackageName() + "//AlarmList.xml";
				 SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
				 adapter.setNodeList(appMain.getAlarmList());
			}
		});
	}

	/**
	 * Does nothing until onCreateView has created the adapter. FgAlertEvent calls this after each
	 * search.
	 */
	public void setListData(){
		if (adapter!=null) {
			adapter.setNodeList(appMain.getAlarmList());
		}
	}
	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		super.onPause();

	}

	public void onStop() {
		super.onStop();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		}
	}
	/**
	 * A null or empty id picks the delete-all wording; for example, FgAlertEvent passes "". The
	 * same id goes unchanged to deleteAlarm.
	 */
	public void showDeleteDialog(final String alarmId){
		AlertDialog.Builder ab=new AlertDialog.Builder(con);
		if (TextUtils.isEmpty(alarmId)) {
			ab.setTitle(R.string.delete_all);
			ab.setMessage(getString(R.string.delete_all_tips));
		}else {
			ab.setTitle(R.string.delete);
			ab.setMessage(getString(R.string.delete_tips));
		}
		ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAlarm(alarmId);
			}
		});
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}
	void deleteAlarm(final String alarmId){
		// One progress dialog is created lazily and reused across deletes.
		if (progressDialog==null) {
			progressDialog=new ShowProgress(con);
		}
		progressDialog.show();
		new Thread(){
			@Override
			public void run() {
				boolean deleted;
				Log.w("delete","delete:"+alarmId);
				if (TextUtils.isEmpty(alarmId)) {
					// Delete-all counts as a success when the client returns a value of zero or
					// more; the local list is then cleared.
					deleted=appMain.getPlayerclient().Client_AlarmRecordDeleteAll(0, "")>=0;
					if (deleted) {
						appMain.getAlarmList().clear();
						handler.sendEmptyMessage(OK);
					}else {
						handler.sendEmptyMessage(ERROR);
					}
				}else {
					deleted=CommonData.deleteAlarm(appMain.getPlayerclient(), alarmId);
					if (deleted) {
						// Removes only the first entry whose id matches, then stops scanning.
						for (int i = 0; i < appMain.getAlarmList().size(); i++) {
							if (alarmId.equals(appMain.getAlarmList().get(i).getAlarmId())) {
								appMain.getAlarmList().remove(i);
								break;
							}
						}
						handler.sendEmptyMessage(OK);
					}else {
						handler.sendEmptyMessage(ERROR);
					}
				}
			}
		}.start();
				
	}
}
