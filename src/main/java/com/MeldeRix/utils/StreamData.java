/*
 * Global mutable settings read and written directly by any screen or thread, with no
 * synchronization. Each value lives only for the life of the process.
 */
package com.MeldeRix.utils;

/**
 * Login and file-name settings shared by the screens. AcLogin fills the paths and reads the saved
 * config file back into the account fields.
 */
public class StreamData {
	/** "host:port"; AppMain and AcLogin split it on ':' */
	public static String ServerAddress = "cloud.example:8300";
	public static String UserName = "";
	public static String Password = "";
	public static String imsi = "";
	public static boolean isRemenber = false;
	public static String CustomName = "";
	public static String Version = "";
	/** full paths, set by AcLogin from the file names below */
	public static String ConfigXmlname = "";
	public static String NodelistXmlname = "";
	/**
	 * These two plain names are the inputs AcLogin turns into the full paths above.
	 */
	public static String ConfigXmlname_1 = "config.xml";
	public static String NodelistXmlname_1 = "nodelist.xml";
}
