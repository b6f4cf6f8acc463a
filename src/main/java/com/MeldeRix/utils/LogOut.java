/*
 * Wraps android.util.Log behind one static switch so that debug, error, info and warning output
 * can be silenced app-wide. Each level has one overload that takes an explicit tag and one that
 * takes its tag from a Context's class.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.util.Log;

public class LogOut {
	/**
	 * Public and mutable, so any caller may change it at runtime; every method reads it on each
	 * call rather than caching it.
	 */
	public static boolean isShow = true;//false suppresses all log output
	
	public static void LogDebug(String tag,String message){
		if(isShow){
			Log.d(tag, message);
		}
	}
	public static void LogError(String tag,String message){
		if(isShow){
			Log.e(tag, message);
		}
	}
	public static void LogInfo(String tag,String message){
		if(isShow){
			Log.i(tag, message);
		}
	}
	public static void LogWarring(String tag,String message){
		if(isShow){
			Log.w(tag, message);
		}
	}
	
	//variants that use the context's class name as the tag
	public static void LogDebug(Context con,String message){
		if(isShow){
			// The tag is the simple class name, so an activity class named MainActivity logs under
			// MainActivity.
			Log.d(con.getClass().getSimpleName(), message);
		}
	}
	public static void LogError(Context con,String message){
		if(isShow){
			Log.e(con.getClass().getSimpleName(), message);
		}
	}
	public static void LogInfo(Context con,String message){
		if(isShow){
			Log.i(con.getClass().getSimpleName(), message);
		}
	}
	public static void LogWarring(Context con,String message){
		if(isShow){
			Log.w(con.getClass().getSimpleName(), message);
		}
	}
}
