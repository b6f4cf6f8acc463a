/*
 * Static helpers around the shared PlayerClient. GetDataFromServer turns the server's flat node
 * list into PlayNodes with routes and favourite flags and stores them in appMain; the list helpers
 * then pick children, a node, or cameras out of that flat list by id. The alarm helpers wrap
 * PlayerClient calls and reduce their integer results to booleans. VideoFile and VideoDeviceId are
 * static slots that pass a selection from one screen to another.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.MeldeRix.AppMain;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.fragment.FgFavorite;
import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmMessage;
import com.Player.Source.TFileListNode;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device tree and the alarm calls shared by the screens.
 */
public class CommonData {
	/** the recording AcSearchRecordResult downloads */
	public static TVideoFile VideoFile;
	/** the device whose recordings AcSearchRecordResult lists */
	public static String VideoDeviceId;

	/** the action AcLiveList listens for */
	public static final String ACTION_NODE_LIST = "android.intent.action.MY_RECEIVER";

	/**
	 * Fetches the account's node tree, stores it in appMain and broadcasts ACTION_NODE_LIST.
	 * Each node gets its route and its favourite flag.
	 */
	public static boolean GetDataFromServer(PlayerClient pc, AppMain appMain) {
		List<TFileListNode> nodes = pc.GetNodeList();
		// An id index is built first so each route walk is a map lookup instead of a list scan.
		Map<Integer, TFileListNode> byId = new HashMap<Integer, TFileListNode>();
		for (TFileListNode n : nodes) {
			byId.put(n.dwNodeId, n);
		}
		// Favourites are read again on every fetch; only the device id's presence as a key counts,
		// not its stored value.
		SharedPreferences favorites = appMain.getSharedPreferences(
				FgFavorite.fileName, Context.MODE_PRIVATE);
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (TFileListNode n : nodes) {
			PlayNode playNode = new PlayNode(n);
			playNode.route = route(n, byId);
			// A node with a null device id is never a favourite.
			playNode.isFavorite = n.sDevId != null
					&& favorites.contains(n.sDevId);
			list.add(playNode);
		}
		appMain.setNodeList(list);
		appMain.sendBroadcast(new Intent(ACTION_NODE_LIST));
		return true;
	}

	/** the names from the root down to n, joined with "###" */
	private static String route(TFileListNode n, Map<Integer, TFileListNode> byId) {
		// Example: Cam1 with parent 5 under Home (id 5, parent 0) and no node 0 gives
		// "Home###Cam1"; the walk stops at the first parent id missing from the map.
		String route = n.sNodeName;
		TFileListNode p = byId.get(n.dwParentNodeId);
		// the depth guard stops a broken tree that loops
		for (int depth = 0; p != null && p != n && depth < byId.size(); depth++) {
			route = p.sNodeName + "###" + route;
			p = byId.get(p.dwParentNodeId);
		}
		return route;
	}

	/** the direct children of parentId (0 = root) */
	public static List<PlayNode> GetList(int parentId, List<PlayNode> list) {
		// Keeps the order of list; an unmatched parentId gives an empty list, never null.
		List<PlayNode> children = new ArrayList<PlayNode>();
		for (PlayNode n : list) {
			if (n.getParentId() == parentId) {
				children.add(n);
			}
		}
		return children;
	}

	/** the node with id currentId (the parent the screen is showing), or null (the root) */
	public static PlayNode GetCurrentParent(int currentId, List<PlayNode> list) {
		// Same lookup as getPlayNode; null means no node in list has that id.
		return getPlayNode(list, currentId);
	}

	public static PlayNode getPlayNode(List<PlayNode> list, int nodeId) {
		for (PlayNode n : list) {
			// If ids repeat, the first match wins.
			if (n.getId() == nodeId) {
				return n;
			}
		}
		return null;
	}

	public static PlayNode getNodeByID(List<PlayNode> list, String deviceId) {
		for (PlayNode n : list) {
			// A null deviceId never matches, so it returns null; the comparison is exact and
			// case-sensitive.
			if (deviceId != null && deviceId.equals(n.getDeviceId())) {
				return n;
			}
		}
		return null;
	}

	/** every camera node (the nodes that can be played), in tree order */
	public static List<PlayNode> GetAllChildren(List<PlayNode> list) {
		List<PlayNode> cameras = new ArrayList<PlayNode>();
		for (PlayNode n : list) {
			// Cameras are found by elimination: any type other than 0 (directory) or 1 (DVR).
			if (!n.IsDirectory() && !n.IsDvr()) {
				cameras.add(n);
			}
		}
		return cameras;
	}

	/** adds a directory under parent (the root when null) */
	public static boolean AddDirectory(PlayerClient pc, TFileListNode parent, String name) {
		int parentId = parent == null ? 0 : parent.dwNodeId;
		// Type 0 makes a directory, which carries no device id, channels, login or stream; a
		// positive id from AddNode means success.
		return pc.AddNode(parentId, 0, name, "", 0, "", "", 0) > 0;
	}

	public static boolean ModifyDeviceName(PlayerClient pc, TFileListNode node, String name) {
		// Only the name changes on the server; the tree cached in appMain is not refreshed here.
		return pc.ModifyNodeName(node.dwNodeId, name) > 0;
	}

	/** the account's alarm records, all new; devId limits them to one device (empty = all) */
	public static List<MessageInfo> getAllAlarmList(Context context, PlayerClient pc, String devId) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		for (TAlarmMessage m : pc.QueryAlarmRecords()) {
			// A null or empty devId keeps every record; otherwise only exact device-id matches
			// stay.
			if (TextUtils.isEmpty(devId) || devId.equals(m.sDevId)) {
				list.add(toMessage(m));
			}
		}
		return list;
	}

	/** the system messages for this custom id, all new */
	public static List<MessageInfo> getSystemMsgList(PlayerClient pc, String customId) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		for (TAlarmMessage m : pc.QuerySystemMessages(customId)) {
			list.add(toMessage(m));
		}
		return list;
	}

	private static MessageInfo toMessage(TAlarmMessage m) {
		// Every message built from the server starts as new; only setNew or the saved event file
		// marks one read.
		return new MessageInfo(m.sAlarmId, m.sDevId, m.sDevName, m.sAlarmTime,
				m.sAlarmInfo, m.iAlarmType, true);
	}

	public static boolean deleteAlarm(PlayerClient pc, String alarmId) {
		// Zero counts as success here, unlike the other calls in this class, which need a positive
		// result.
		return pc.DeleteAlarmRecord(alarmId) >= 0;
	}

	/** stops this phone's pushes for the device */
	public static boolean CancelAlarmPush(PlayerClient pc, String devId, String imsi) {
		// Same call as SetAlarmPush with 0 instead of 1 as the last argument; success is a
		// positive result.
		return pc.SetAlarmPush(devId, imsi, 0) > 0;
	}

	/** turns the device's alarm notification off */
	public static boolean CancelAlarm(PlayerClient pc, String devId) {
		return pc.SetAlarmSetInfo(devId, 0) > 0;
	}

	/** registers this phone for the device's pushes */
	public static boolean SetAlarmPush(PlayerClient pc, String devId, String imsi) {
		return pc.SetAlarmPush(devId, imsi, 1) > 0;
	}

	/** turns the device's alarm notification on */
	public static boolean SetAlarm(PlayerClient pc, String devId) {
		// Pairs with CancelAlarm, which sends 0 where this sends 5; success is a positive result.
		return pc.SetAlarmSetInfo(devId, 5) > 0;
	}
}
