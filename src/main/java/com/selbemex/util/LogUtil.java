/*
 * Forwards info-level messages to the Android log, replacing a null message with text first.
 */
package com.selbemex.util;

import android.util.Log;

/**
 * 日志工具类：android.util.Log.i 的包装。
 * msg 可以为 null（例如 e.getMessage()），此时记录 "null"，不会抛出异常。
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg == null ? "null" : msg);
	}
}
