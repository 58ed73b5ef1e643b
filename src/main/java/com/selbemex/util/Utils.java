/*
 * Small static helpers for short on-screen messages and for reading meta-data from the manifest.
 */
package com.selbemex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 通用工具类：Toast 提示和读取 manifest 中 application 的 meta-data。
 */
public class Utils {

	/**
	 * 显示一个 Toast。text 为 null 时（例如服务器没有返回 msg）不显示，
	 * 因为新版系统的 Toast.show() 对没有文字的 Toast 会抛出异常。
	 */
	public static void showToast(Context context, String text, int duration) {
		if (text == null) {
			return;
		}
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 显示一个 Toast，与 showToast 相同。
	 */
	public static void showToastReal(Context context, String text, int duration) {
		// This is a separate name only; it behaves exactly like showToast, including the null
		// check.
		showToast(context, text, duration);
	}

	/**
	 * 读取 application 节点下名为 key 的 meta-data（如 UMENG_CHANNEL）。
	 * @return 值的字符串形式；没有该项时返回 null
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(key);
				if (value != null) {
					// toString also covers non-string values. For example, a meta-data value
					// stored as the integer 123 comes back as "123".
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package is only logged, and the method then returns null.
			e.printStackTrace();
		}
		return null;
	}
}
