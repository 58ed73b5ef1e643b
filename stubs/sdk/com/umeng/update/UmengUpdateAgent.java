/*
 * Stand-in for the umeng auto-update SDK (com.umeng.update.UmengUpdateAgent). This build has no
 * umeng update service, so a check finds no update: nothing is downloaded and the download
 * listener is never called.
 */
package com.umeng.update;

import android.content.Context;

/**
 * Update check that always finds the installed version current.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Never called back: there is never a download. */
	public static void setDownloadListener(UmengDownloadListener listener) {
	}
}
