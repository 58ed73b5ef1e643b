/*
 * Writes a normal login into the "user" prefs in the layout ActivityLogin uses, then starts the
 * splash and returns the main screen once the app is online.
 */
package com.selbemex.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.util.AESUtils4;
import com.selbemex.view.mainmodule.FragmentsController;

import org.robolectric.RuntimeEnvironment;

import crafterlauncher.AppHost;

/**
 * Starts the app as a returning user does: the login ActivityLogin saved in the "user" prefs, so
 * the splash logs in by itself (AutomaticLogin) and opens the main screen.
 */
public final class RememberedLogin {

	private RememberedLogin() {
	}

	/** Saves the account's login as ActivityLogin does, starts the splash and waits for the main screen and the login. */
	public static FragmentsController start(String email, String password) throws Exception {
		// theKey and the AES key for both the username and the password come from this one string,
		// so all three must change together.
		String key = "k3y9";
		SharedPreferences.Editor edit = RuntimeEnvironment.getApplication()
				.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		edit.putInt("loginType", ConstantValue.TYPE_LOGIN_NORMAL);
		edit.putString("theKey", key);
		edit.putString("username", AESUtils4.encrypt(email, "SECRET" + key + "SECRET"));
		edit.putString("password", AESUtils4.encrypt(password, "SECRET" + key + "SECRET"));
		// commit writes synchronously, so the splash that starts next already reads the saved
		// login.
		edit.commit();
		AppHost.start(ActivityWelcom.class, null);
		// Follows the activity the splash starts, waiting up to 8000 ms. The cast fails if that
		// activity is not the main screen.
		FragmentsController main = (FragmentsController) AppHost.follow(8000);
		// The main screen can appear before the automatic login has finished, so this also waits
		// for GloableParams.isOnLine.
		AppHost.waitFor("auto-login", 5000, GloableParams::isOnLine);
		return main;
	}
}
