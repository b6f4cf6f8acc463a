/*
 * Holds process-wide shared state for the app: one PlayerClient set up when the process starts,
 * the node tree, message and alarm lists, user info, a log-writing thread and a data counter.
 * onCreate sets the client's network state from current connectivity, splits the server address
 * into host and port, and initializes the client with the IMSI and login parameters before
 * creating empty lists. Other code reads and replaces this state through the getters and setters,
 * most of which lock on the application instance. After releaseClient, getPlayerclient returns
 * null until setPlayerclient supplies a new client.
 */
package com.MeldeRix;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.utils.Utils;
import com.MeldeRix.utils.WriteLogThread;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppMain extends Application {
	private PlayerClient playerclient;									//对PlayerClient的引用
	private List<PlayNode> NodeList; 									//请求到的所有节点 即节点树
	
	private ArrayList<MessageInfo> msgList;								//消息列表
	
	private UserInfo userInfo;
	
	private ArrayList<MessageInfo> alarmList;
	
	private WriteLogThread writeLogThread;
	
	private long dataCount = 0;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate() {
		playerclient = new PlayerClient();
		// Connected maps to net state 1, otherwise 0.
		if(ApplicationUtils.netState(this))
		{
			playerclient.CLTSetNetState(1);
		}
		else
		{
			playerclient.CLTSetNetState(0);
		}
		writeLogThread = new WriteLogThread(playerclient);
		String imsi = Utils.getImsi(this);
		
		// The address must be "host:port": for example, "host:6000" gives address "host" and port
		// 6000. Without a colon, temp[1] throws, and a non-numeric port makes parseInt throw.
		String[] temp = StreamData.ServerAddress.split(":");
		String address = temp[0];
		int port = Integer.parseInt(temp[1]);
        TLoginParam tmpLoginParam=Utility.initeLogin(this);
		playerclient.InitParam(address, port, "", "", imsi, tmpLoginParam);
		
		// Both lists start empty, not null, so callers can iterate them before any data arrives.
		NodeList = new ArrayList<PlayNode>();
		msgList = new ArrayList<MessageInfo>();
		
		this.setAlarmList(new ArrayList<MessageInfo>());
		super.onCreate();
	}

    /**
     * Returns the external storage root as a string, or null when the storage state is anything
     * other than mounted.
     */
    public String getSDPath(){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                            .equals(android.os.Environment.MEDIA_MOUNTED);         
        if   (sdCardExist)                               
        {                           
          sdDir = Environment.getExternalStorageDirectory();
        }      
           return sdDir == null ? null : sdDir.toString(); 
    }
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Log.w("Application", "Application destroy");
		super.onTerminate();
	}
	
	/**
	 * Hands out the live list, so changes made through it bypass this lock.
	 */
	public synchronized List<PlayNode> getNodeList(){		
		return NodeList;
	}
	
	/**
	 * Flattens the current tree via CommonData; the lock covers only this call, not later use of
	 * the result.
	 */
	public synchronized List<PlayNode> getAllChildNodeList(){
		return CommonData.GetAllChildren(NodeList);
	}
	
	public synchronized void setNodeList(List<PlayNode> nodeList) {
		NodeList = nodeList;
	}

	public synchronized ArrayList<MessageInfo> getMsgList() {
		return msgList;
	}

	public synchronized void setMsgList(ArrayList<MessageInfo> msgList) {
		this.msgList = msgList;
	}
	public synchronized PlayerClient getPlayerclient() {
		return playerclient;
	}		
	public synchronized void releaseClient() {
		this.playerclient = null;
	}

	public synchronized void setPlayerclient(PlayerClient playerclient) {
		this.playerclient = playerclient;
	}	
	
	public synchronized UserInfo getUserInfo() {
		return userInfo;
	}

	public synchronized void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	/**
	 * Unlike the accessors above, this and those below are unsynchronized.
	 */
	public void setAlarmList(ArrayList<MessageInfo> list) {
		this.alarmList = list;
	}
	
	public ArrayList<MessageInfo> getAlarmList() {
		return alarmList;
	}	
	public long getDataCount() {
		return dataCount;
	}

	public void setDataCount(long dataCount) {
		this.dataCount = dataCount;
	}

	public WriteLogThread getWriteLogThread() {
		return writeLogThread;
	}

	public void setWriteLogThread(WriteLogThread writeLogThread) {
		this.writeLogThread = writeLogThread;
	}
}
