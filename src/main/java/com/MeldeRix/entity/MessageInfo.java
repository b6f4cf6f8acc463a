/*
 * Holds one message as it comes from the server or the saved event file; every value is fixed by
 * the constructor except the read flag.
 */
package com.MeldeRix.entity;

/**
 * An alarm record or a system message; isNew stays true until the user has read it.
 */
public class MessageInfo {
	private String alarmId;
	private String devId;
	private String devName;
	private String time;
	private String info;
	private int type;
	private boolean isNew;

	public MessageInfo(String alarmId, String devId, String devName,
			String time, String info, int type, boolean isNew) {
		this.alarmId = alarmId;
		this.devId = devId;
		this.devName = devName;
		this.time = time;
		this.info = info;
		this.type = type;
		this.isNew = isNew;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public String getDevId() {
		return devId;
	}

	public String getDevName() {
		return devName;
	}

	public String getTime() {
		return time;
	}

	public String getInfo() {
		return info;
	}

	public int getType() {
		return type;
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * The only setter, so the read flag is the one value that can change after construction.
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
