// Stand-in for the camera vendor's client library value class TDemoDevInfo (no registry serves it).
package com.Player.Source;

public class TDemoDevInfo {
	public int iConnMode, iVendorId;
	public String sCameraId, sConnParam, sDevName, sShareName, sPicLink;
}
