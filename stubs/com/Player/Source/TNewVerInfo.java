// Stand-in for the camera vendor's client library value class TNewVerInfo (no registry serves it).
package com.Player.Source;

public class TNewVerInfo {
	public int iUpRequire, iFileSize;
	public String sNewVerNo, sUpPromptMsg, sUpDownLinkAddr, sFileName;
}
