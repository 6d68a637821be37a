/*
 * Passes verbose and info messages straight to android.util.Log.
 */
package com.miritor.wirelesscity.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
