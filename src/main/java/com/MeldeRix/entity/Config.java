/*
 * Holds fixed update and file-extension constants plus per-user storage directory paths that stay
 * empty until InitUserDir fills them. Code that reads the directory fields must call InitUserDir
 * first.
 */
package com.MeldeRix.entity;

import com.MeldeRix.utils.Utility;

public class Config {
	public final static String UPDATE_URL = "http://update.example/liveupdate.aspx?p=app_android";
	public final static String UPDATE_APK_NAME = "update.apk";
	public final static String UPDATE_APK_PATH = "/sdcard/NewMEye/UpdateAPK/";
	public static String UserImageDir = "";
	public static String ThumbDir = "";
	public static String UserVideoDir = "";
	public static String DownLoadVideo = "";
	public final static String IAMGE_JPG = "jpg";
	public final static String VIDEO_3GP = "3gp";
	public final static String IAMGE_EX = "jpeg";
	public final static String VIDEO_EX = "mp4";
	
	/**
	 * Each call overwrites all four shared static paths with a folder name that Utility.ToFileName
	 * builds from the same three arguments, so the most recently initialised user's folders apply
	 * everywhere.
	 */
	public static void InitUserDir(String sn, String username, String password)
	{		
		UserImageDir = "/sdcard/NewUMEye/Snap/" + Utility.ToFileName(sn, username, password) + "/";
		UserVideoDir = "/sdcard/NewUMEye/Video/" + Utility.ToFileName(sn, username, password) + "/";
		ThumbDir     = "/sdcard/NewUMEye/thumb/" + Utility.ToFileName(sn, username, password)  + "/";
		DownLoadVideo = "//sdcard//NewUMEye//Download//" + Utility.ToFileName(sn, username, password) + "//";
	}
}
