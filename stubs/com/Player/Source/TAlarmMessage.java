// Stand-in for the camera vendor's client library value class TAlarmMessage (no registry serves it).
package com.Player.Source;

public class TAlarmMessage {
	/** Used for alarm records and for system messages; sAlarmTime is "yyyy-MM-dd HH:mm:ss". */
	public String sAlarmId, sDevId, sDevName, sAlarmTime, sAlarmInfo;
	public int iAlarmType;
}
