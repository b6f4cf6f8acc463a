// Stand-in for the camera vendor's client library value class TAlarmSetInfor (no registry serves it).
package com.Player.Source;

public class TAlarmSetInfor {
	public String sDevId;
	/** 0 = alarm off, above 0 = on. */
	public int iNotifyNum;
}
