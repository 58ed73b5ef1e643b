/*
 * Opens ActivityOtherHome for the given user, passing the id as the "userId" extra for that
 * screen.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;

import com.selbemex.view.ActivityOtherHome;

/**
 * @Description:打开别人的个人主页
 */
public class GoToOtherHome {
	public static void goToUserHome(Activity act, String uid) {
		Intent intent = new Intent(act, ActivityOtherHome.class);
		intent.putExtra("userId",uid);
		act.startActivity(intent);
	}
}
