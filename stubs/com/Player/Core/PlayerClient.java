// Stand-in for the vendor's native client of its cloud server and LAN cameras. Every call reads or changes
// the in-process StandInServer at the client's "host:port"; nothing goes on the network.
package com.Player.Core;

import com.Player.Source.TAlarmMessage;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDateTime;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.Player.Source.TNewVerInfo;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayerClient {
	static {
		String data = System.getProperty("standin.data");
		if (data != null && data.length() > 0)
			StandInServer.load(data);
	}

	/** The phone's network state, process-wide as in the native library: 0 means no connection. */
	private static volatile int netState = 1;
	private static final Map<Integer, Iterator<TDemoDevInfo>> demoLists = new HashMap<Integer, Iterator<TDemoDevInfo>>();
	private static int nextHandle = 1;

	private String host, user, pass;
	private int port;
	private boolean loggedIn, rtsCreated;
	private int lastErrorEx;
	private String lastError = "";
	private List<TSearchDev> found = new ArrayList<TSearchDev>();
	/** One log for the whole process, as the native library keeps it; StandInServer.reset() empties it. */
	static final StringBuffer log = new StringBuffer();

	private static void log(String call) {
		log.append(new Date() + " " + call + "\n");
	}

	public String GetClientLog() {
		return log.toString();
	}

	public void CLTSetNetState(int state) {
		log("CLTSetNetState " + state);
		netState = state;
	}

	public void InitParam(String address, int port, String user, String pass, String imsi, TLoginParam param) {
		log("InitParam " + address + ":" + port + " user=" + user);
		this.host = address;
		this.port = port;
		this.user = user;
		this.pass = pass;
	}

	public void SetSaveMode(int mode) {
		log("SetSaveMode " + mode);
	}

	public void SetVendorClientFlag(String vendorFlag, String customName) {
		log("SetVendorClientFlag " + vendorFlag + "," + customName);
	}

	public void SetSaveDirName(String name) {
		log("SetSaveDirName " + name);
	}

	public void setWriteLocal(boolean write) {
		log("setWriteLocal " + write);
	}

	/** The server at the client's address, or null (with the error set) when it cannot be reached. */
	private StandInServer server() {
		if (netState == 0) {
			fail(4, "No network connection");
			return null;
		}
		if (host == null || host.length() == 0 || port <= 0) {
			fail(3, "Server unreachable");
			return null;
		}
		return StandInServer.at(host, port);
	}

	private int fail(int code, String text) {
		lastErrorEx = code;
		lastError = text;
		log("error " + code + " " + text);
		return -1;
	}

	/** The logged-in user's account, or null (with the error set). */
	private StandInServer.Account account() {
		StandInServer s = server();
		if (s == null)
			return null;
		if (!loggedIn) {
			fail(5, "Not logged in");
			return null;
		}
		StandInServer.Account a;
		synchronized (s) {
			a = s.accounts.get(user);
		}
		if (a == null)
			fail(12, "Unknown user");
		return a;
	}

	public int LoginEx() {
		log("LoginEx " + user);
		StandInServer s = server();
		if (s == null)
			return -1;
		synchronized (s) {
			StandInServer.Account a = s.accounts.get(user);
			if (a == null)
				return fail(12, "Unknown user");
			if (!a.password.equals(pass))
				return fail(2, "Wrong password");
		}
		loggedIn = true;
		return 1;
	}

	public boolean IsLogin() {
		return loggedIn;
	}

	public int GetLastErrorEx() {
		return lastErrorEx;
	}

	public String GetLastError() {
		return lastError;
	}

	public void RealseClient() {
		log("RealseClient");
		loggedIn = false;
		rtsCreated = false;
	}

	public int RegisterAccountByNoActive(String imsi, int clientType, String name, String password, String email,
			String unused, String phone) {
		log("RegisterAccountByNoActive " + name);
		StandInServer s = server();
		if (s == null)
			return -1;
		synchronized (s) {
			if (s.accounts.containsKey(name))
				return fail(6, "The user name " + name + " is already registered");
			s.addAccount(name, password, email);
		}
		return 1;
	}

	public int ResetUserPassword(String name, String email) {
		log("ResetUserPassword " + name);
		StandInServer s = server();
		if (s == null)
			return -1;
		synchronized (s) {
			StandInServer.Account a = s.accounts.get(name);
			if (a == null)
				return fail(12, "Unknown user");
			if (a.email == null || !a.email.equalsIgnoreCase(email))
				return fail(7, "The e-mail address does not match the account");
			s.newPassword(name);
		}
		return 1;
	}

	public int ModifyUserPassword(String oldPass, String newPass) {
		log("ModifyUserPassword");
		StandInServer.Account a = account();
		if (a == null)
			return -1;
		synchronized (StandInServer.at(host, port)) {
			if (!a.password.equals(oldPass))
				return fail(2, "Wrong password");
			a.password = newPass;
		}
		pass = newPass;
		return 1;
	}

	// ---- node tree ----

	public List<TFileListNode> GetNodeList() {
		log("GetNodeList");
		List<TFileListNode> list = new ArrayList<TFileListNode>();
		StandInServer.Account a = account();
		if (a != null)
			synchronized (StandInServer.at(host, port)) {
				for (TFileListNode n : a.nodes)
					list.add(copy(n));
			}
		return list;
	}

	private static TFileListNode copy(TFileListNode n) {
		TFileListNode c = new TFileListNode();
		c.dwNodeId = n.dwNodeId;
		c.dwParentNodeId = n.dwParentNodeId;
		c.iNodeType = n.iNodeType;
		c.iChNo = n.iChNo;
		c.sNodeName = n.sNodeName;
		c.sDevId = n.sDevId;
		c.sDevUserName = n.sDevUserName;
		c.sDevPassword = n.sDevPassword;
		c.iStreamType = n.iStreamType;
		return c;
	}

	public int AddNode(int parentId, int nodeType, String name, String devId, int channels, String devUser,
			String devPass, int streamType) {
		log("AddNode " + parentId + " " + nodeType + " " + name + " " + devId);
		if (account() == null)
			return -1;
		StandInServer s = StandInServer.at(host, port);
		synchronized (s) {
			TFileListNode n = s.addNode(user, parentId, nodeType, name, devId);
			if (n == null)
				return fail(8, "Parent node not found");
			n.sDevUserName = devUser;
			n.sDevPassword = devPass;
			n.iStreamType = streamType;
			for (int i = 0; nodeType == 1 && i < channels; i++) {
				TFileListNode c = s.addNode(user, n.dwNodeId, 2, name + "-" + (i + 1), devId + "-" + (i + 1));
				c.iChNo = i;
				c.sDevUserName = devUser;
				c.sDevPassword = devPass;
				c.iStreamType = streamType;
			}
			return n.dwNodeId;
		}
	}

	public int ModifyNodeName(int nodeId, String name) {
		log("ModifyNodeName " + nodeId + " " + name);
		StandInServer.Account a = account();
		if (a == null)
			return -1;
		synchronized (StandInServer.at(host, port)) {
			TFileListNode n = StandInServer.node(a, nodeId);
			if (n == null)
				return fail(8, "Node not found");
			n.sNodeName = name;
		}
		return 1;
	}

	// ---- alarms and messages ----

	private static TAlarmMessage copy(TAlarmMessage m) {
		TAlarmMessage c = new TAlarmMessage();
		c.sAlarmId = m.sAlarmId;
		c.sDevId = m.sDevId;
		c.sDevName = m.sDevName;
		c.sAlarmTime = m.sAlarmTime;
		c.sAlarmInfo = m.sAlarmInfo;
		c.iAlarmType = m.iAlarmType;
		return c;
	}

	public List<TAlarmMessage> QueryAlarmRecords() {
		log("QueryAlarmRecords");
		List<TAlarmMessage> list = new ArrayList<TAlarmMessage>();
		StandInServer.Account a = account();
		if (a != null)
			synchronized (StandInServer.at(host, port)) {
				for (TAlarmMessage m : a.alarms)
					list.add(copy(m));
			}
		return list;
	}

	public int DeleteAlarmRecord(String alarmId) {
		log("DeleteAlarmRecord " + alarmId);
		StandInServer.Account a = account();
		if (a == null)
			return -1;
		synchronized (StandInServer.at(host, port)) {
			for (Iterator<TAlarmMessage> it = a.alarms.iterator(); it.hasNext(); )
				if (it.next().sAlarmId.equals(alarmId)) {
					it.remove();
					return 0;
				}
		}
		return fail(9, "Alarm record not found");
	}

	/** Deletes all of the logged-in user's alarm records; returns how many there were. */
	public int Client_AlarmRecordDeleteAll(int type, String devId) {
		log("Client_AlarmRecordDeleteAll");
		StandInServer.Account a = account();
		if (a == null)
			return -1;
		synchronized (StandInServer.at(host, port)) {
			int n = a.alarms.size();
			a.alarms.clear();
			return n;
		}
	}

	public List<TAlarmMessage> QuerySystemMessages(String customId) {
		log("QuerySystemMessages " + customId);
		List<TAlarmMessage> list = new ArrayList<TAlarmMessage>();
		StandInServer s = server();
		if (s != null)
			synchronized (s) {
				List<TAlarmMessage> all = s.messages.get(customId);
				for (int i = 0; all != null && i < all.size(); i++)
					list.add(copy(all.get(i)));
			}
		return list;
	}

	/** True when devId is a device in the logged-in user's tree. */
	private boolean ownDevice(String devId) {
		StandInServer.Account a = account();
		if (a == null)
			return false;
		synchronized (StandInServer.at(host, port)) {
			if (StandInServer.device(a, devId) != null)
				return true;
		}
		fail(10, "Device not found");
		return false;
	}

	public TAlarmSetInfor GetAlarmSetInfo(String devId) {
		log("GetAlarmSetInfo " + devId);
		if (!ownDevice(devId))
			return null;
		TAlarmSetInfor info = new TAlarmSetInfor();
		info.sDevId = devId;
		TAlarmSetInfor stored = StandInServer.at(host, port).alarmSetting(devId);
		if (stored != null)
			info.iNotifyNum = stored.iNotifyNum;
		return info;
	}

	public int SetAlarmSetInfo(String devId, int notifyNum) {
		log("SetAlarmSetInfo " + devId + " " + notifyNum);
		if (!ownDevice(devId))
			return -1;
		StandInServer s = StandInServer.at(host, port);
		synchronized (s) {
			TAlarmSetInfor info = new TAlarmSetInfor();
			info.sDevId = devId;
			info.iNotifyNum = notifyNum;
			s.alarmSettings.put(devId, info);
		}
		return 1;
	}

	public int SetAlarmPush(String devId, String imsi, int enable) {
		log("SetAlarmPush " + devId + " " + imsi + " " + enable);
		if (!ownDevice(devId))
			return -1;
		StandInServer s = StandInServer.at(host, port);
		synchronized (s) {
			if (enable != 0)
				s.pushes(devId).add(imsi);
			else
				s.pushes(devId).remove(imsi);
		}
		return 1;
	}

	// ---- recordings ----

	public List<TVideoFile> QueryRecordFiles(String devId, TDateTime start, TDateTime end) {
		log("QueryRecordFiles " + devId + " " + start + " " + end);
		return StandInServer.recordings(devId, PlayerCore.millis(start), PlayerCore.millis(end));
	}

	// ---- demo list ----

	public int Client_DLQueryVideodemoList(String address, int port, TDemoSrvInfo info, int language, String custom) {
		log("Client_DLQueryVideodemoList " + address + ":" + port);
		if (netState == 0 || address == null || address.length() == 0 || port <= 0)
			return -1;
		StandInServer s = StandInServer.at(address, port);
		List<TDemoDevInfo> list;
		synchronized (s) {
			info.sStreamSrvIpaddr = s.demoIp;
			info.iStreamSrvPort = s.demoPort;
			info.iDevNum = s.demos.size();
			list = new ArrayList<TDemoDevInfo>(s.demos);
		}
		synchronized (demoLists) {
			demoLists.put(nextHandle, list.iterator());
			return nextHandle++;
		}
	}

	public TDemoDevInfo Client_DLGetNextDev(int handle) {
		synchronized (demoLists) {
			Iterator<TDemoDevInfo> it = demoLists.get(handle);
			return it != null && it.hasNext() ? it.next() : null;
		}
	}

	public void Client_DLReleaseList(int handle) {
		synchronized (demoLists) {
			demoLists.remove(handle);
		}
	}

	// ---- LAN cameras ----

	public int PlayerClient_RTS_CreateClient(String address, int port) {
		log("PlayerClient_RTS_CreateClient " + address + ":" + port);
		if (netState == 0 || address == null || address.length() == 0)
			return 0;
		rtsCreated = true;
		return 1;
	}

	public void PlayerClient_RTS_DestroyClient() {
		log("PlayerClient_RTS_DestroyClient");
		rtsCreated = false;
	}

	/** 2 while the client is created or logged in. */
	public int QueryP2pServerConnState() {
		return rtsCreated || loggedIn ? 2 : 0;
	}

	public int StartSearchDev(int timeout) {
		log("StartSearchDev " + timeout);
		found = StandInServer.lanSearch();
		return found.size();
	}

	public TSearchDev SearchDevByIndex(int index) {
		return index >= 0 && index < found.size() ? found.get(index) : null;
	}

	public void StopSearchDev() {
		log("StopSearchDev");
		found = new ArrayList<TSearchDev>();
	}

	public int CameraSetWIFIConfig(String ip, int port, int vendorId, String user, String pwd, TDevWifiInfor wifi) {
		log("CameraSetWIFIConfig " + ip + ":" + port + " " + wifi.sWifiSSID);
		if (StandInServer.setLanWifi(ip, port, user, pwd, wifi))
			return 1;
		return fail(11, "Camera refused the settings");
	}

	/** No update is offered: the answer names the version the caller already has. */
	public TNewVerInfo QueryNewVerInfoEx(String address, int port, int clientType, String curVersion, String custom) {
		log("QueryNewVerInfoEx " + curVersion);
		TNewVerInfo info = new TNewVerInfo();
		info.sNewVerNo = curVersion;
		return info;
	}
}
