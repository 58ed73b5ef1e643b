/*
 * Opens the full-size image screen, passing the URL as the extra imageUrl; a null or empty URL
 * shows an error toast and logs instead of launching.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityShowIM;

/**
 * 弹出大图的工具类
 * 
 */
public class OpenGuideViewTools {
	private static String TAG = "OpenGuideViewTools";

	// 弹出教程大图
	public static void openGuide(Activity activity, String imageUrl) {
		// The intent is built before the check, but it is started only when the URL is non-empty.
		Intent intent = new Intent(activity, ActivityShowIM.class);
		if (imageUrl == null || "".equals(imageUrl)) {
			Utils.showToastReal(activity,
					activity.getString(R.string.is_wrong), Toast.LENGTH_SHORT);
			LogUtil.i(TAG, "教程id不合法");
		} else {
			intent.putExtra("imageUrl", imageUrl);
			activity.startActivity(intent);
		}
	}
}
