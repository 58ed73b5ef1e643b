/*
 * Stand-in for the umeng analytics SDK (com.umeng.analytics.MobclickAgent). This build has no
 * umeng service: events, pages and sessions go nowhere. Online config parameters come from the JVM
 * system properties "umeng.config.<key>".
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Analytics calls as the app makes them; all fire-and-forget.
 */
public class MobclickAgent {

	/**
	 * Every call here records and sends nothing, unlike umeng's agent, which collects and uploads
	 * these events, pages and sessions.
	 */
	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void setAutoLocation(boolean auto) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** An online config parameter: system property "umeng.config." + key, or null when unset. */
	public static String getConfigParams(Context context, String key) {
		return System.getProperty("umeng.config." + key);
	}
}
