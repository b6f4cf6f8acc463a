// Stand-in for the camera vendor's client library value class TVideoFile (no registry serves it).
package com.Player.Source;

public class TVideoFile {
	public String FileName;
	public int nFileSize;
	public int syear, smonth, sday, shour, sminute, ssecond;
	public int eyear, emonth, eday, ehour, eminute, esecond;
	public int nFileType;
}
