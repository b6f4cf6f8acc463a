// Stand-in for the camera vendor's client library value class TDateTime (no registry serves it).
package com.Player.Source;

public class TDateTime {
	/** iMonth counts from 1. */
	public int iYear, iMonth, iDay, iHour, iMinute, iSecond;

	@Override
	public String toString() {
		return String.format("%d-%02d-%02d %02d:%02d:%02d", iYear, iMonth, iDay, iHour, iMinute, iSecond);
	}
}
