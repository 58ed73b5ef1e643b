/*
 * Opens the guide content screen for a guide id, passing the id as the extra guideId with isNew
 * set to true; a null or empty id shows an error toast and logs instead.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityGuideContent;

//弹出教程的工具类
public class OpenGuideTools {
	private static String TAG = "OpenGuideTools";

	// 弹出教程
	public static void openGuide(Activity activity, String id) {
		Intent intent = new Intent(activity, ActivityGuideContent.class);
		if (id == null || "".equals(id)) {
			Utils.showToastReal(activity,
					activity.getString(R.string.is_wrong), Toast.LENGTH_SHORT);
			LogUtil.i(TAG, "教程id不合法");
		} else {
			// Only asks the runtime for a collection before the screen starts; it does not force
			// one.
			System.gc();
			intent.putExtra("guideId", id);
			intent.putExtra("isNew", true);
			activity.startActivity(intent);
		}
	}
}
