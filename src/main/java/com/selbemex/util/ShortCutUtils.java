/*
 * Checks for, and asks for, a home-screen shortcut to the calling activity, with both identified
 * by the app's label. hasShortcut probes the favorites tables of several launcher providers in
 * turn and stops at the first match. addShortCut builds a launcher intent for the activity's own
 * class and hands it to the launcher in a broadcast. The check matches on the title only, so any
 * shortcut with the same label counts.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * 桌面快捷方式工具类
 */
public class ShortCutUtils {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/** 常见桌面（Launcher3、Launcher2、旧 Launcher）保存快捷方式的 provider */
	private static final String[] LAUNCHER_AUTHORITIES = {
			"com.android.launcher3.settings",
			"com.android.launcher2.settings",
			"com.android.launcher.settings" };

	/**
	 * 查询桌面的 favorites 表里是否已有以应用名为标题的快捷方式。
	 * 无法查询（没有该 provider 或没有权限）时返回 false。
	 */
	public static boolean hasShortcut(Activity activity) {
		String title = getAppName(activity);
		ContentResolver cr = activity.getContentResolver();
		// Each authority is tried separately because which one exists depends on the device's
		// launcher. A failure on one moves on to the next, and the cursor is closed either way.
		for (String authority : LAUNCHER_AUTHORITIES) {
			Cursor c = null;
			try {
				Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
				c = cr.query(uri, new String[] { "title" }, "title=?", new String[] { title }, null);
				if (c != null && c.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				// 该桌面不存在或不允许读取
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	/**
	 * 发送 INSTALL_SHORTCUT 广播，请求桌面添加以应用名和 iconResId 为图标、启动 activity 的快捷方式
	 */
	public static void addShortCut(Activity activity, int iconResId) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName(activity, activity.getClass().getName());

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getAppName(activity));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconResId));
		activity.sendBroadcast(shortcut);
	}

	private static String getAppName(Activity activity) {
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
	}
}
