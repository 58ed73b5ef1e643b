/*
 * Opens the login screen from the given activity with an explicit intent that carries no extras.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;

import com.selbemex.view.ActivityLogin;

public class Login {
	public static void  gotoLogin(Activity activity){
		    Intent intent = new Intent(activity, ActivityLogin.class);
		    activity.startActivity(intent);
	}
}
