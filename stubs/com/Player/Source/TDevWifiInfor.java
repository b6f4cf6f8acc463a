// Stand-in for the camera vendor's client library value class TDevWifiInfor (no registry serves it).
package com.Player.Source;

public class TDevWifiInfor {
	public int bEnable, bDhcpEnable, bFieldEnable_AuthType;
	public String sWifiSSID, sWifiPwd;
}
