/*
 * Holds one device's answer to a LAN search as plain values, set once by the constructor in the
 * order of its parameters. Only the vendor id, port and first address are public fields. Of the
 * rest, only the name and id can be read, through their getters. AddCameraTest.device builds one
 * with a chosen channel count to drive AcAddApDevice.
 */
package com.MeldeRix.utils;

import java.io.Serializable;

/**
 * A camera found by the LAN search (a copy of TSearchDev that can travel in an Intent).
 */
public class SearchDeviceInfo implements Serializable {
	/**
	 * This value is fixed, so an instance serialized into an Intent reads back as the same class
	 * version.
	 */
	private static final long serialVersionUID = 1L;

	public int dwVendorId;
	public int iDevPort;
	private String sDevName;
	private String sDevId;
	private String sDevUserName;
	private int bIfSetPwd;
	private int bIfEnableDhcp;
	private String sAdapterName_1;
	private String sAdapterMac_1;
	public String sIpaddr_1;
	private String sNetmask_1;
	private String sGateway_1;
	private int usChNum;

	public SearchDeviceInfo(int dwVendorId, int iDevPort, String sDevName,
			String sDevId, String sDevUserName, int bIfSetPwd,
			int bIfEnableDhcp, String sAdapterName_1, String sAdapterMac_1,
			String sIpaddr_1, String sNetmask_1, String sGateway_1, int usChNum) {
		this.dwVendorId = dwVendorId;
		this.iDevPort = iDevPort;
		this.sDevName = sDevName;
		this.sDevId = sDevId;
		this.sDevUserName = sDevUserName;
		this.bIfSetPwd = bIfSetPwd;
		this.bIfEnableDhcp = bIfEnableDhcp;
		this.sAdapterName_1 = sAdapterName_1;
		this.sAdapterMac_1 = sAdapterMac_1;
		this.sIpaddr_1 = sIpaddr_1;
		this.sNetmask_1 = sNetmask_1;
		this.sGateway_1 = sGateway_1;
		this.usChNum = usChNum;
	}

	public String getsDevName() {
		return sDevName;
	}

	public String getsDevId() {
		return sDevId;
	}
}
