/*
 * Reads and changes screen brightness at two levels. The system setting (its mode and value) goes
 * through Settings.System, and the current window alone goes through its layout params. A window
 * change takes effect at once but affects only that window. A system change persists, but it needs
 * the grant.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度工具类，亮度取值 0..255。
 * 写系统设置需要 WRITE_SETTINGS 授权，没有授权时写入被忽略（捕获 SecurityException）。
 */
public class LuminanceSetUtil {

	/**
	 * @return 系统亮度为自动调节时返回 true
	 */
	public static boolean isAutoBrightness(ContentResolver cr) {
		try {
			// A missing mode setting counts as not automatic.
			return Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE)
					== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
	}

	/**
	 * 关闭亮度自动调节
	 */
	public static void stopAutoBrightness(Activity activity) {
		try {
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 当前系统亮度 0..255，没有设置时为 255
	 */
	public static int getScreenBrightness(Activity activity) {
		return Settings.System.getInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/**
	 * 设置当前窗口的亮度
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0..255 onto the window's 0..1 scale. For example, 255 gives 1.0 and 128 gives about
		// 0.502.
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 把亮度写入系统设置
	 */
	public static void saveBrightness(ContentResolver cr, int brightness) {
		try {
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
			// Tells observers of the brightness URI that the value has changed.
			cr.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
