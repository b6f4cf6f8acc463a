// Stand-in for the camera vendor's client library value class TSearchDev (no registry serves it).
package com.Player.Source;

public class TSearchDev {
	public int dwVendorId, iDevPort, bIfSetPwd, bIfEnableDhcp, usChNum;
	public String sDevName, sDevId, sDevUserName, sAdapterName_1, sAdapterMac_1, sIpaddr_1, sNetmask_1,
			sGateway_1, sCloudServerAddr;
}
