/*
 * Opens ActivityNoLogin from the given activity and passes the title as the "title" extra for that
 * screen to read.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;

import com.selbemex.view.ActivityNoLogin;

public class GoToLogin {
	public static void gotoLogin(Activity activity,String title){
		Intent intent = new Intent(activity, ActivityNoLogin.class);
		intent.putExtra("title",title);
		activity.startActivity(intent);
	}
}
