// Stand-in for the vendor's cloud server, the cameras on the LAN and the cameras' recordings, which the
// vendor's native client talks to. One plain in-process store per "host:port"; nothing goes on the network.
package com.Player.Core;

import com.Player.Source.TAlarmMessage;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVideoFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StandInServer {
	static class Account {
		String password, email, resetMail;
		final List<TFileListNode> nodes = new ArrayList<TFileListNode>();
		final List<TAlarmMessage> alarms = new ArrayList<TAlarmMessage>();
	}

	static class LanCamera {
		TSearchDev dev;
		String password;
		TDevWifiInfor wifi;
	}

	private static final Map<String, StandInServer> servers = new HashMap<String, StandInServer>();
	private static final List<LanCamera> lanCameras = new ArrayList<LanCamera>();
	private static final Map<String, List<TVideoFile>> recordings = new HashMap<String, List<TVideoFile>>();
	private static final Random random = new Random();

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, TAlarmSetInfor> alarmSettings = new HashMap<String, TAlarmSetInfor>();
	final Map<String, Set<String>> pushes = new HashMap<String, Set<String>>();
	final Map<String, List<TAlarmMessage>> messages = new HashMap<String, List<TAlarmMessage>>();
	final List<TDemoDevInfo> demos = new ArrayList<TDemoDevInfo>();
	String demoIp;
	int demoPort;
	private int nextNodeId = 1, nextMessageId = 1;

	public static synchronized StandInServer at(String host, int port) {
		String key = host + ":" + port;
		StandInServer s = servers.get(key);
		if (s == null) {
			s = new StandInServer();
			servers.put(key, s);
		}
		return s;
	}

	public static synchronized void reset() {
		servers.clear();
		lanCameras.clear();
		recordings.clear();
		PlayerClient.log.setLength(0);
	}

	public synchronized void addAccount(String user, String password, String email) {
		Account a = new Account();
		a.password = password;
		a.email = email;
		accounts.put(user, a);
	}

	public synchronized String getPassword(String user) {
		Account a = accounts.get(user);
		return a == null ? null : a.password;
	}

	public synchronized String lastResetMail(String user) {
		Account a = accounts.get(user);
		return a == null ? null : a.resetMail;
	}

	/** A new node in the user's tree, or null when the user or the parent (other than 0) is unknown. */
	public synchronized TFileListNode addNode(String user, int parentId, int type, String name, String devId) {
		Account a = accounts.get(user);
		if (a == null || (parentId != 0 && node(a, parentId) == null))
			return null;
		TFileListNode n = new TFileListNode();
		n.dwNodeId = nextNodeId++;
		n.dwParentNodeId = parentId;
		n.iNodeType = type;
		n.sNodeName = name;
		n.sDevId = devId;
		a.nodes.add(n);
		return n;
	}

	public synchronized List<TFileListNode> nodes(String user) {
		Account a = accounts.get(user);
		return a == null ? new ArrayList<TFileListNode>() : a.nodes;
	}

	public synchronized TAlarmMessage addAlarm(String user, String devId, String info) {
		Account a = accounts.get(user);
		if (a == null)
			return null;
		TFileListNode n = device(a, devId);
		TAlarmMessage m = message(devId, n == null ? devId : n.sNodeName, info, 1);
		a.alarms.add(m);
		return m;
	}

	public synchronized List<TAlarmMessage> alarms(String user) {
		Account a = accounts.get(user);
		return a == null ? new ArrayList<TAlarmMessage>() : a.alarms;
	}

	public synchronized void addSystemMessage(String customId, String title, String text) {
		List<TAlarmMessage> list = messages.get(customId);
		if (list == null) {
			list = new ArrayList<TAlarmMessage>();
			messages.put(customId, list);
		}
		list.add(message("", title, text, 0));
	}

	public synchronized void addDemo(TDemoDevInfo dev) {
		demos.add(dev);
	}

	public synchronized void setDemoServer(String ip, int port) {
		demoIp = ip;
		demoPort = port;
	}

	public synchronized TAlarmSetInfor alarmSetting(String devId) {
		return alarmSettings.get(devId);
	}

	public synchronized Set<String> pushes(String devId) {
		Set<String> s = pushes.get(devId);
		if (s == null) {
			s = new LinkedHashSet<String>();
			pushes.put(devId, s);
		}
		return s;
	}

	public static synchronized void addLanCamera(TSearchDev dev, String devPassword) {
		LanCamera c = new LanCamera();
		c.dev = dev;
		c.password = devPassword;
		lanCameras.add(c);
	}

	public static synchronized TDevWifiInfor lanWifi(String ip) {
		for (LanCamera c : lanCameras)
			if (c.dev.sIpaddr_1 != null && c.dev.sIpaddr_1.equals(ip))
				return c.wifi;
		return null;
	}

	public static synchronized void addRecording(String devId, TVideoFile file) {
		List<TVideoFile> list = recordings.get(devId);
		if (list == null) {
			list = new ArrayList<TVideoFile>();
			recordings.put(devId, list);
		}
		list.add(file);
	}

	// ---- used by the client classes of this package ----

	synchronized String newPassword(String user) {
		Account a = accounts.get(user);
		a.password = String.valueOf(100000 + random.nextInt(900000));
		a.resetMail = "Your password for " + user + " has been reset. New password: " + a.password;
		return a.password;
	}

	/** Node of the user's tree by id, or null. */
	static TFileListNode node(Account a, int id) {
		for (TFileListNode n : a.nodes)
			if (n.dwNodeId == id)
				return n;
		return null;
	}

	/** Node of the user's tree holding that device id, or null. */
	static TFileListNode device(Account a, String devId) {
		for (TFileListNode n : a.nodes)
			if (n.iNodeType != 0 && n.sDevId != null && n.sDevId.equals(devId))
				return n;
		return null;
	}

	/** A device node with that id in any server's tree (what a camera connection would reach), or null. */
	static synchronized TFileListNode findDevice(String devId) {
		for (StandInServer s : servers.values())
			synchronized (s) {
				for (Account a : s.accounts.values()) {
					TFileListNode n = device(a, devId);
					if (n != null)
						return n;
				}
			}
		return null;
	}

	/** The demo entry with that camera id on the demo stream server ip:port, or null. */
	static synchronized TDemoDevInfo findDemo(String ip, int port, String cameraId) {
		for (StandInServer s : servers.values())
			synchronized (s) {
				if (s.demoIp == null || !s.demoIp.equals(ip) || s.demoPort != port)
					continue;
				for (TDemoDevInfo d : s.demos)
					if (d.sCameraId != null && d.sCameraId.equals(cameraId))
						return d;
			}
		return null;
	}

	static synchronized List<TSearchDev> lanSearch() {
		List<TSearchDev> list = new ArrayList<TSearchDev>();
		for (LanCamera c : lanCameras)
			list.add(c.dev);
		return list;
	}

	/** Stores the Wi-Fi settings on the camera at ip:port when user and password are right. */
	static synchronized boolean setLanWifi(String ip, int port, String user, String pwd, TDevWifiInfor wifi) {
		for (LanCamera c : lanCameras)
			if (ip != null && ip.equals(c.dev.sIpaddr_1) && port == c.dev.iDevPort) {
				if (!"admin".equals(user) || !String.valueOf(c.password).equals(pwd))
					return false;
				c.wifi = new TDevWifiInfor();
				c.wifi.bEnable = wifi.bEnable;
				c.wifi.bDhcpEnable = wifi.bDhcpEnable;
				c.wifi.bFieldEnable_AuthType = wifi.bFieldEnable_AuthType;
				c.wifi.sWifiSSID = wifi.sWifiSSID;
				c.wifi.sWifiPwd = wifi.sWifiPwd;
				return true;
			}
		return false;
	}

	/** Recordings of devId that overlap [from, to) (epoch ms). */
	static synchronized List<TVideoFile> recordings(String devId, long from, long to) {
		List<TVideoFile> list = new ArrayList<TVideoFile>();
		List<TVideoFile> all = recordings.get(devId);
		if (all != null)
			for (TVideoFile f : all)
				if (start(f) < to && end(f) > from)
					list.add(f);
		return list;
	}

	/** The recording of devId with that file name, or null. */
	static synchronized TVideoFile recording(String devId, String fileName) {
		List<TVideoFile> all = recordings.get(devId);
		if (all != null)
			for (TVideoFile f : all)
				if (f.FileName.equals(fileName))
					return f;
		return null;
	}

	static long millis(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis();
	}

	static long start(TVideoFile f) {
		return millis(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond);
	}

	static long end(TVideoFile f) {
		return millis(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond);
	}

	private TAlarmMessage message(String devId, String devName, String info, int type) {
		TAlarmMessage m = new TAlarmMessage();
		m.sAlarmId = String.valueOf(nextMessageId++);
		m.sDevId = devId;
		m.sDevName = devName;
		m.sAlarmTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		m.sAlarmInfo = info;
		m.iAlarmType = type;
		return m;
	}

	// ---- data file (System property "standin.data") ----

	public static void load(String jsonPath) {
		try {
			byte[] b = new byte[(int) new File(jsonPath).length()];
			FileInputStream in = new FileInputStream(jsonPath);
			for (int n = 0; n < b.length; )
				n += in.read(b, n, b.length - n);
			in.close();
			JSONObject root = new JSONObject(new String(b, "UTF-8"));
			JSONArray servers = root.optJSONArray("servers");
			for (int i = 0; servers != null && i < servers.length(); i++)
				loadServer(servers.getJSONObject(i));
			JSONArray lan = root.optJSONArray("lanCameras");
			for (int i = 0; lan != null && i < lan.length(); i++) {
				JSONObject o = lan.getJSONObject(i);
				TSearchDev d = new TSearchDev();
				d.sIpaddr_1 = o.optString("ip");
				d.iDevPort = o.optInt("port");
				d.sDevName = o.optString("name");
				d.sDevId = o.optString("devId");
				d.sDevUserName = o.optString("user", "admin");
				d.dwVendorId = o.optInt("vendorId");
				d.usChNum = o.optInt("channels", 1);
				d.bIfSetPwd = o.optString("password").length() > 0 ? 1 : 0;
				d.bIfEnableDhcp = o.optInt("dhcp", 1);
				d.sAdapterName_1 = o.optString("adapter", "eth0");
				d.sAdapterMac_1 = o.optString("mac");
				d.sNetmask_1 = o.optString("netmask");
				d.sGateway_1 = o.optString("gateway");
				d.sCloudServerAddr = o.optString("cloudServer");
				addLanCamera(d, o.optString("password"));
			}
			JSONArray rec = root.optJSONArray("recordings");
			for (int i = 0; rec != null && i < rec.length(); i++) {
				JSONObject o = rec.getJSONObject(i);
				TVideoFile f = new TVideoFile();
				f.FileName = o.getString("file");
				f.nFileSize = o.optInt("size");
				f.nFileType = o.optInt("type");
				int[] s = time(o.getString("start")), e = time(o.getString("end"));
				f.syear = s[0]; f.smonth = s[1]; f.sday = s[2]; f.shour = s[3]; f.sminute = s[4]; f.ssecond = s[5];
				f.eyear = e[0]; f.emonth = e[1]; f.eday = e[2]; f.ehour = e[3]; f.eminute = e[4]; f.esecond = e[5];
				addRecording(o.getString("devId"), f);
			}
		} catch (Exception e) {
			throw new RuntimeException("stand-in data " + jsonPath + ": " + e, e);
		}
	}

	private static void loadServer(JSONObject o) throws Exception {
		StandInServer s = at(o.getString("host"), o.getInt("port"));
		JSONArray acc = o.optJSONArray("accounts");
		for (int i = 0; acc != null && i < acc.length(); i++) {
			JSONObject a = acc.getJSONObject(i);
			String user = a.getString("user");
			s.addAccount(user, a.getString("password"), a.optString("email"));
			Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
			JSONArray nodes = a.optJSONArray("nodes");
			for (int j = 0; nodes != null && j < nodes.length(); j++) {
				JSONObject n = nodes.getJSONObject(j);
				Integer parent = ids.get(n.optInt("parent"));
				TFileListNode t = s.addNode(user, parent == null ? 0 : parent, n.optInt("type"), n.getString("name"),
						n.optString("devId"));
				t.sDevUserName = n.optString("devUser", "admin");
				t.sDevPassword = n.optString("devPassword");
				t.iChNo = n.optInt("channel");
				ids.put(n.optInt("id"), t.dwNodeId);
			}
			JSONArray alarms = a.optJSONArray("alarms");
			for (int j = 0; alarms != null && j < alarms.length(); j++)
				s.addAlarm(user, alarms.getJSONObject(j).getString("devId"), alarms.getJSONObject(j).optString("info"));
		}
		JSONArray msg = o.optJSONArray("messages");
		for (int i = 0; msg != null && i < msg.length(); i++) {
			JSONObject m = msg.getJSONObject(i);
			s.addSystemMessage(m.getString("customId"), m.optString("title"), m.optString("text"));
		}
		JSONObject demo = o.optJSONObject("demo");
		if (demo != null) {
			s.setDemoServer(demo.getString("ip"), demo.getInt("port"));
			JSONArray devs = demo.optJSONArray("devices");
			for (int i = 0; devs != null && i < devs.length(); i++) {
				JSONObject d = devs.getJSONObject(i);
				TDemoDevInfo t = new TDemoDevInfo();
				t.sCameraId = d.getString("cameraId");
				t.sDevName = d.optString("name");
				t.iVendorId = d.optInt("vendorId");
				t.iConnMode = d.optInt("connMode");
				t.sConnParam = d.optString("connParam");
				t.sShareName = d.optString("shareName");
				t.sPicLink = d.optString("picLink");
				s.addDemo(t);
			}
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" to {year, month, day, hour, minute, second}. */
	private static int[] time(String s) {
		String[] p = s.split("[- :]");
		int[] r = new int[6];
		for (int i = 0; i < 6; i++)
			r[i] = Integer.parseInt(p[i]);
		return r;
	}
}
