/*
 * Runs on its own thread: it sleeps, makes sure appMain holds a logged-in PlayerClient, adds the
 * node, and refreshes the shared tree. When no account is stored or the login fails, nothing is
 * added and the handler gets 1. A successful login stores the new client in appMain before the
 * add, so later screens use it.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;

import com.MeldeRix.AppMain;
import com.MeldeRix.entity.UserInfo;
import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;

/**
 * Adds a device to the account's tree on the server, after waiting sleepTime ms for the phone to
 * rejoin its Wi-Fi and logging the shared client in again when the AP search left it logged out.
 * The handler gets what 0 when the device was added, 1 otherwise.
 */
public class AddThread extends Thread {
	private Context context;
	/** true when the channel count was typed in rather than picked from the device's channel list */
	private boolean isTypedChannels;
	private TFileListNode parent;
	private Handler handler;
	private String name;
	private String umid;
	private int channels;
	private String user;
	private String pass;
	private int streamType;
	private AppMain appMain;
	private int sleepTime;

	public AddThread(Context context, boolean isTypedChannels,
			TFileListNode parent, Handler handler, String name, String umid,
			int channels, String user, String pass, int streamType,
			AppMain appMain, int sleepTime) {
		this.context = context;
		this.isTypedChannels = isTypedChannels;
		this.parent = parent;
		this.handler = handler;
		this.name = name;
		this.umid = umid;
		this.channels = channels;
		this.user = user;
		this.pass = pass;
		this.streamType = streamType;
		this.appMain = appMain;
		this.sleepTime = sleepTime;
	}

	@Override
	public void run() {
		try {
			// An interrupt only cuts the wait short; the add still goes ahead.
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		PlayerClient pc = appMain.getPlayerclient();
		if (pc == null || !pc.IsLogin()) {
			UserInfo userInfo = appMain.getUserInfo();
			if (userInfo == null) {
				handler.sendEmptyMessage(1);
				return;
			}
			if (pc != null) {
				// The logged-out client is released before a new one is built to replace it.
				pc.RealseClient();
			}
			pc = new PlayerClient();
			pc.InitParam(userInfo.getAddress(), userInfo.getPort(),
					userInfo.getUserName(), userInfo.getPassword(),
					userInfo.getImsi(), Utility.initeLogin(context));
			// Any result of zero or below counts as a failed login.
			if (pc.LoginEx() <= 0) {
				handler.sendEmptyMessage(1);
				return;
			}
			appMain.setPlayerclient(pc);
		}
		// A null parent adds the device at the root, id 0.
		int parentId = parent == null ? 0 : parent.dwNodeId;
		// several channels make a DVR (its cameras become its children), one a camera
		int nodeType = channels > 1 ? 1 : 2;
		int id = pc.AddNode(parentId, nodeType, name, umid, channels, user,
				pass, streamType);
		// A positive id means the server created the node; the tree is fetched again so appMain
		// and the ACTION_NODE_LIST listeners see it before the handler hears of success.
		if (id > 0) {
			CommonData.GetDataFromServer(pc, appMain);
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}
	}
}
