/*
 * Fetches system messages and alarms in the background and copies each entry's read state from the
 * XML files saved on the previous run. It then counts the unread entries and saves the merged
 * lists back. onPreExecute shows a progress dialog that onPostExecute dismisses, and the results
 * go to the application object while the unread counts go to the listener.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.MeldeRix.AppMain;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.Show;
import com.MeldeRix.fragment.FgAlertEvent;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.PlayerClient;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgThread extends AsyncTask<Void, Void, List<MessageInfo>> {
	private ArrayList<MessageInfo> msglist;
	private ArrayList<MessageInfo> alarmlist; 
	private AppMain appMain;
	int newMsgNumber = 0;
	int newAlarmNumber = 0;
	FgAlertEvent.ShowMsgNumberListener showNumber;
	ShowProgress sp;
	/**
	 * Static and overwritten by the constructor with a path in the app's data directory, so every
	 * instance and every reader of this field sees the last value assigned.
	 */
	public static String MSG_FILE_PATH = "MsgList.xml";
	public static String ALARM_FILE_PATH = "AlarmList.xml";
	Context context;
	
	String customID;
	
	public SearchMsgThread(Context context,FgAlertEvent.ShowMsgNumberListener showNumber){
		this.appMain=(AppMain) context.getApplicationContext();
		this.showNumber=showNumber;
		// For package com.example this gives //data//data//com.example//MsgList.xml; the file
		// system treats the repeated slashes as one.
		MSG_FILE_PATH = "//data//data//" + context.getPackageName()+ "//MsgList.xml";
		ALARM_FILE_PATH = "//data//data//" + context.getPackageName()+ "//AlarmList.xml";
		this.context = context;
		customID = context.getResources().getString(R.string.custom_name);
	}
	
	@Override
	protected List<MessageInfo> doInBackground(Void... params) {
		msglist=new ArrayList<MessageInfo>();
		alarmlist=new ArrayList<MessageInfo>();
		
		PlayerClient playerclient = appMain.getPlayerclient();
		msglist.addAll(CommonData.getSystemMsgList(playerclient,customID));
		alarmlist.addAll(CommonData.getAllAlarmList(context,playerclient,""));
		// Read before the save below, so these hold the state written by the previous run.
		List<MessageInfo> msgRecord = ReadRecord.readEventRecord(MSG_FILE_PATH);
		List<MessageInfo> alarmRecord = ReadRecord.readEventRecord(ALARM_FILE_PATH);
		
		// carry the stored read/unread state over to the freshly fetched entries
		for (int i = 0; i<msgRecord.size(); i++) {
			for (int j = 0; j<msglist.size(); j++) {
				// Matching is by alarm id, and break stops at the first fetched entry with that
				// id. Fetched entries with no stored record keep the state the server gave them,
				// and stored ids no longer fetched are not carried into the new file.
				if (msgRecord.get(i).getAlarmId().equals(msglist.get(j).getAlarmId())) {
					msglist.get(j).setNew(msgRecord.get(i).isNew());
					break;
				}
			}
		}
		for (int i = 0; i<alarmRecord.size(); i++) {
			MessageInfo recorded = alarmRecord.get(i);
			for (int j = 0; j<alarmlist.size(); j++) {
				MessageInfo fetched = alarmlist.get(j);
				if (recorded.getAlarmId().equals(fetched.getAlarmId())) {
					fetched.setNew(recorded.isNew());
					break;	
				}
			}
		}
		
		if(newMsgNumber>0){
			newMsgNumber = 0;
		}
		if (newAlarmNumber>0) {
			newAlarmNumber=0;
		}
		// count what is still unread after the merge
		for (int i = 0; i<msglist.size(); i++) {
			// Counted after the merge, so an entry marked read earlier is not counted even if the
			// server lists it as new.
			if (msglist.get(i).isNew()) {
				newMsgNumber++;
			}
		}
		for (int i = 0; i<alarmlist.size(); i++) {
			if (alarmlist.get(i).isNew()) {
				newAlarmNumber++;
			}
		}
		
		MSG_FILE_PATH = "//data//data//" + context.getPackageName()+ "//MsgList.xml";
		ALARM_FILE_PATH = "//data//data//" + context.getPackageName()+ "//AlarmList.xml";
		// Saving the merged lists makes the read state set here the stored state that the next run
		// merges from.
		SaveRecord.saveEventXml(MSG_FILE_PATH, msglist);
		SaveRecord.saveEventXml(ALARM_FILE_PATH, alarmlist);
		
		return msglist;
	}

	@Override
	protected void onPostExecute(List<MessageInfo> flist) {
		sp.dismiss();
		
		// Replaces the application's lists only when at least one list has entries; if both are
		// empty, the previous lists stay and a toast is shown.
		if(msglist.size()>0 || alarmlist.size() > 0){
			appMain.setMsgList(msglist);
			appMain.setAlarmList(alarmlist);
		}else{
			Show.toast(context,R.string.nodataerro);
		}
		if(showNumber!=null){
			showNumber.showNumber(newMsgNumber, newAlarmNumber);
		}
		super.onPostExecute(msglist);
	}

	@Override
	protected void onPreExecute() {
		if(msglist!=null)
			msglist.clear();
		sp = new ShowProgress(context);
		sp.show();
		super.onPreExecute();
	}

}
