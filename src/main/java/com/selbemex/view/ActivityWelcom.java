/*
 * Splash screen that waits two seconds on a background thread, then posts a message whose handler
 * opens the main FragmentsController screen with a slide transition and closes the splash. While
 * waiting it starts the phone-info upload and automatic-login threads. It also adds a launcher
 * shortcut when none is recorded or found, and marks that in the "user" preferences.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.AutomaticLogin;
import com.selbemex.util.PhoneInfoStat;
import com.selbemex.util.ShortCutUtils;
import com.selbemex.view.mainmodule.FragmentsController;

public class ActivityWelcom extends Activity {

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The user left the splash (back, or the screen was recreated): it opens nothing.
			if (isFinishing() || destroyed) {
				return;
			}

			Intent intent = new Intent(getApplicationContext(),
					FragmentsController.class);
			startActivity(intent);

			overridePendingTransition(R.anim.main_push_up_in, R.anim.wel_push_out);

			finish();
		}

	};

	/** Set once this splash is destroyed, so the delay's message no longer opens the main screen. */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.crafter_welcom);

		new Thread() {
			public void run() {
				// The sleep runs off the main thread so the splash stays responsive; the message
				// hands the switch back to the handler's thread, where the activity is started.
				SystemClock.sleep(2000);
				handler.sendEmptyMessage(0);
			};
		}.start();
		// 开启线程上传手机信息
		PhoneInfoStat pis = new PhoneInfoStat(this);
		pis.startThreadUp();
		//自动登录
		AutomaticLogin auto = new AutomaticLogin(this);
		auto.startThreadAutoLogin();
		try {
			// The flag is written only after a shortcut is added here, so a shortcut already
			// present leaves it unset, and this check runs again on the next launch.
			if (!getSharedPreferences("user", MODE_PRIVATE).getBoolean(
					"isInstalledShortcut", false) && !ShortCutUtils.hasShortcut(this)) {
				ShortCutUtils.addShortCut(this, R.drawable.ic_launcher_shortcut);
				SharedPreferences preferences = getSharedPreferences("user",
						MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("isInstalledShortcut", true);
				edit.commit();
			}

		} catch (Exception e) {
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
