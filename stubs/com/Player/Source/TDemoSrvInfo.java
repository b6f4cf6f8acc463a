// Stand-in for the camera vendor's client library value class TDemoSrvInfo (no registry serves it).
package com.Player.Source;

public class TDemoSrvInfo {
	public String sStreamSrvIpaddr;
	public int iStreamSrvPort, iDevNum;
}
