/*
 * Tests the Settings screen reached from the main screen's sliding menu, plus About, against a
 * local server started for each test. openSettings is the shared entry and is package-visible: it
 * makes sure the menu is showing, taps the gear and follows the next activity. Logged-in cases go
 * through startLoggedIn, which writes encrypted credentials into the "user" preferences and lets
 * ActivityWelcom log in again by itself. The logout tests then check the preferences, the menu,
 * the server session and a fresh start. With the server stopped or the network removed, they check
 * instead that the login is kept.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbemex.GloableParams;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.util.AESUtils4;
import com.selbemex.view.mainmodule.FragmentAppShare;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.smartimage.WebImageCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** Settings (the menu's gear) and About: share settings, clear cache, feedback, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCrafterSettingTest {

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
	public void shareSettingsShowTheAccountsAndTheirAuthorisation() {
		ActivityCrafterSetting setting = openSettings(AppHost.start(FragmentsController.class, null));
		assertTrue(AppHost.texts(setting).contains("圣诞好手工，版本1.0"));

		setting.findViewById(R.id.bt_share_setting).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("账号管理", shadowOf(dialog).getTitle().toString());
		ListView items = dialog.getListView();
		// Nothing is authorised in this run, so the first account entry reads as not authorised.
		assertEquals("新浪微博：未授权", items.getAdapter().getItem(0).toString());
	}

	@Test
	public void clearCacheEmptiesThePictureCachesAndSaysSo() throws Exception {
		FragmentsController main = AppHost.start(FragmentsController.class, null);
		// pictures come into the caches: the app icons of 精美应用
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.rl_slidingmenu_apps).performClick();
		String icon = "http://pics.crafts.example/seed/app_normal.png";
		// Waits until the app-share fragment is the content, the image loader is initialised, the
		// icon's file exists in its disc cache and the memory cache holds keys. Only then does the
		// clear have real entries to remove.
		AppHost.waitFor("cached app icons", 15000, () -> main.mContent instanceof FragmentAppShare
				&& ImageLoader.getInstance().isInited()
				&& ImageLoader.getInstance().getDiscCache().get(icon).exists()
				&& !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
		// the create-guide screen's picture cache (made when that screen first opens)
		new WebImageCache(main);
		// A file planted in the create-guide picture directory gives a third cache to check,
		// besides the loader's disc and memory caches.
		File cached = new File(GloableParams.imageCachePath, "step1.jpg");
		// createNewFile returns false if the file already exists, so this also asserts the
		// directory did not hold it.
		assertTrue(cached.createNewFile());

		ActivityCrafterSetting setting = openSettings(main);
		setting.findViewById(R.id.bt_crafter_clear_pic_cache).performClick();
		// The clear finishes after the click returns, so the test waits for the success toast
		// before checking the three caches.
		AppHost.waitFor("清除缓存成功", 10000, () -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		assertFalse(ImageLoader.getInstance().getDiscCache().get(icon).exists());
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
	}

	@Test
	public void feedbackTellsThatThisBuildHasNoFeedbackService() {
		ActivityCrafterSetting setting = openSettings(AppHost.start(FragmentsController.class, null));
		setting.findViewById(R.id.bt_crafter_feedback).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("意见反馈"));
	}

	@Test
	public void aboutShowsTheTextAndBackCloses() {
		ActivityCrafterSetting setting = openSettings(AppHost.start(FragmentsController.class, null));
		setting.findViewById(R.id.bt_crafter_about_me).performClick();
		// follow waits up to 3 seconds for the next started activity.
		Activity about = AppHost.follow(3000);
		assertTrue(about instanceof ActivityReadMe);
		String texts = AppHost.texts(about);
		assertTrue(texts, texts.contains("关于我们"));
		assertTrue(texts, texts.contains("是一款专注趣味手工教程制作分享的App"));
		about.findViewById(R.id.ib_brief_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void logOutEndsTheLoginHereOnTheServerAndAtTheNextStart() throws Exception {
		FragmentsController main = startLoggedIn();
		ActivityCrafterSetting setting = openSettings(main);
		View logout = setting.findViewById(R.id.bt_logout);
		assertTrue(logout.isShown());

		logout.performClick();
		AppHost.waitFor("logout button gone", 10000, () -> !logout.isShown());
		SharedPreferences sp = prefs();
		// Logout leaves loginType at 99, where startLoggedIn had set 104, and removes the stored
		// username, password and userId.
		assertEquals(99, sp.getInt("loginType", 0));
		assertFalse(sp.contains("username"));
		assertFalse(sp.contains("password"));
		assertFalse(sp.contains("userId"));

		// back in the menu: the login button instead of the user
		setting.findViewById(R.id.ib_setting_common_back).performClick();
		assertTrue(setting.isFinishing());
		// A bare Instrumentation drives pause then resume on the main screen, so its resume path
		// redraws the menu for the logged-out state.
		Instrumentation inst = new Instrumentation();
		inst.callActivityOnPause(main);
		inst.callActivityOnResume(main);
		AppHost.run(300);
		assertTrue(main.findViewById(R.id.bt_crafter_login).isShown());
		assertFalse(AppHost.texts(main).contains("setter"));

		// the server ended the session: what needs a login is refused
		assertTrue(HttpClientAdapter.getInstanceClient()
				.sendRequestByGet("http://www.crafts.example/index.php?m=Mob_User").contains("未登录"));

		// and the next start stays logged out
		AppHost.start(ActivityWelcom.class, null);
		// ActivityWelcom passes on to FragmentsController within 6 seconds; with the cleared
		// preferences it must not log in again.
		Activity next = AppHost.follow(6000);
		assertTrue(next instanceof FragmentsController);
		((FragmentsController) next).getSlidingMenu().showMenu();
		assertTrue(next.findViewById(R.id.bt_crafter_login).isShown());
	}

	@Test
	public void logOutWithTheServerDownSaysTheNetworkIsPoorAndStaysLoggedIn() throws Exception {
		ActivityCrafterSetting setting = openSettings(startLoggedIn());
		// The server stops only after the automatic login succeeded, so just the logout request
		// fails; loginType stays 104 and the button stays shown.
		server.stop();
		setting.findViewById(R.id.bt_logout).performClick();
		AppHost.waitFor("net_not_good", 15000, () -> setting.getString(R.string.net_not_good).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(setting.findViewById(R.id.bt_logout).isShown());
		assertEquals(104, prefs().getInt("loginType", 0));
	}

	@Test
	public void logOutWithoutANetworkSaysSo() throws Exception {
		ActivityCrafterSetting setting = openSettings(startLoggedIn());
		ConnectivityManager cm = (ConnectivityManager) setting.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen refuse at once. The toast is read without
		// waiting, so no request was tried.
		shadowOf(cm).setActiveNetworkInfo(null);
		setting.findViewById(R.id.bt_logout).performClick();
		assertEquals(setting.getString(R.string.net_out), ShadowToast.getTextOfLatestToast());
		assertTrue(setting.findViewById(R.id.bt_logout).isShown());
	}

	/** A user who logged in on an earlier run: the login screen left these preferences; the start logs in again. */
	private FragmentsController startLoggedIn() throws Exception {
		// The account must exist on the server for the automatic login at start to succeed.
		new ServerData().register("setter@mail.com", "setter", "secret1");
		String key = "k3y9";
		// Username and password are encrypted with a key built around the string also stored under
		// theKey. loginType 104 is the value this test expects to find kept.
		prefs().edit().putInt("loginType", 104)
				.putString("username", AESUtils4.encrypt("setter", "SECRET" + key + "SECRET"))
				.putString("password", AESUtils4.encrypt("secret1", "SECRET" + key + "SECRET"))
				.putString("theKey", key).commit();
		AppHost.start(ActivityWelcom.class, null);
		// Waits for GloableParams.isOnLine before following, so the main screen opens logged in
		// and the menu shows the user name.
		AppHost.waitFor("auto-login", 10000, GloableParams::isOnLine);
		Activity main = AppHost.follow(6000);
		((FragmentsController) main).getSlidingMenu().showMenu();
		assertTrue(AppHost.texts(main).contains("setter"));
		return (FragmentsController) main;
	}

	/** Opens the menu and taps the gear: Settings opens after the gear turns. */
	static ActivityCrafterSetting openSettings(FragmentsController main) {
		// A back key press is sent only when the menu is hidden, to bring it up; pressing back
		// while it shows could close it again.
		if (!main.getSlidingMenu().isMenuShowing()) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AppHost.run(200);
		}
		main.findViewById(R.id.bt_slidingmenu_user_settting).performClick();
		// The gear turns before Settings opens, so follow waits up to 5 seconds.
		Activity setting = AppHost.follow(5000);
		assertNotNull(setting);
		return (ActivityCrafterSetting) setting;
	}

	private static SharedPreferences prefs() {
		// The "user" preferences file, which startLoggedIn fills and the logout test checks.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}
}
