// Stand-in for the camera vendor's client library value class TDownFrame (no registry serves it).
package com.Player.Source;

public class TDownFrame {
	public byte[] iData;
	public int iLen;
	/** 1 once the whole file has been handed out. */
	public int DownOver;
}
