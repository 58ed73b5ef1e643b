/*
 * Robolectric tests that start the server replacement before each test and stop it after, then
 * drive FragmentsController through AppHost. One follows the menu's brightness slider into the
 * window and the system settings and across a restart. The other checks the two-press back exit
 * with a settings screen open from the menu.
 */
package com.selbemex.view.mainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityCrafterSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The menu's extras: the brightness slider, and leaving the app with two presses of back. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

	private CrafterServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theBrightnessSliderSetsTheWindowsBrightnessAndItIsKept() throws Exception {
		FragmentsController main = AppHost.start(FragmentsController.class, null);
		ContentResolver cr = main.getContentResolver();
		// Automatic mode is set on a first screen that is then finished, so the manual mode
		// asserted below has to come from opening the menu on the next one.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		main.finish();

		main = AppHost.start(FragmentsController.class, null);
		main.getSlidingMenu().showMenu();
		// the menu turns automatic brightness off so that the slider rules
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
		SeekBar bar = (SeekBar) main.findViewById(R.id.sb_luminace_set);
		assertTrue(bar.isShown());
		// 51 is a fifth of the 0 to 255 range of Settings.System.SCREEN_BRIGHTNESS, so the window
		// gets 51 / 255 = 0.2 on its 0 to 1 scale, while the setting keeps the raw 51.
		bar.setProgress(51);
		assertEquals(0.2f, main.getWindow().getAttributes().screenBrightness, 0.005f);
		assertEquals(51, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		main.finish();

		// A new instance must read the stored 51 back into the slider.
		FragmentsController again = AppHost.start(FragmentsController.class, null);
		assertEquals(51, ((SeekBar) again.findViewById(R.id.sb_luminace_set)).getProgress());
	}

	@Test
	public void backOnTheMenuWarnsOnceThenClosesEveryOpenScreen() {
		FragmentsController main = AppHost.start(FragmentsController.class, null);
		back(main);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		AppHost.run(2600); // the warning runs out: one more back only warns again
		// Clears the toast record so the checks below see only toasts from the later presses.
		ShadowToast.reset();

		main.findViewById(R.id.bt_slidingmenu_user_settting).performClick();
		// follow waits up to 5 seconds for the activity the click starts and starts it, so the
		// settings screen is open next to the main one.
		Activity setting = AppHost.follow(5000);
		assertTrue(setting instanceof ActivityCrafterSetting);
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		// and no task of the closed screens is kept
		assertTrue(((CrafterApp) main.getApplication()).threadPool.isEmpty());
	}

	/**
	 * Calls onKeyDown on the main screen directly and runs the looper 200 ms, far less than the
	 * 2600 ms that let the warning run out, so two calls in a row count as a double press.
	 */
	private static void back(FragmentsController main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run(200);
	}
}
