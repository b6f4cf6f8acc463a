// Stand-in for the camera vendor's client library value class TLoginParam (no registry serves it).
package com.Player.Source;

public class TLoginParam {
	public int iClientType;
	public String sDevModel, sDevVersion, sClientCustomFlag, sClientOwner, sClientLanguage;
}
