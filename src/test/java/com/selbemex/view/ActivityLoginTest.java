/*
 * Drives the login screen end to end against a local server that is started before each test and
 * stopped after it. Each test registers accounts through ServerData and opens ActivityLogin,
 * either from the main screen's menu or directly through AppHost. It acts on the screen's views,
 * then waits for the screen to finish or for a warning to appear. The results are checked in
 * toasts, started intents, GloableParams and the "user" preferences. Sina and QQ sign-ins read
 * their account from oauth.* system properties, which tearDown clears. The helpers type,
 * waitFinished and text are public and static, so other test classes can call them.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbemex.GloableParams;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.mainmodule.FragmentsController;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** Log in with an own account, the saved account and "clear account", third-party login, refusals. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

	/**
	 * The QQ test replaces this with a new server after stopping the first one, so tearDown always
	 * stops the instance that is current.
	 */
	private CrafterServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing all four keys leaves the Sina and QQ sign-ins unconfigured by default. The
		// refusal test relies on no oauth.sina.* value being present.
		System.clearProperty("oauth.sina.uid");
		System.clearProperty("oauth.sina.screen_name");
		System.clearProperty("oauth.qq.openid");
		System.clearProperty("oauth.qq.nickname");
	}

	/** The main screen as the splash starts it. */
	private ActivityController<FragmentsController> startMain() {
		// setup() takes the controller through create, start and resume, so the menu's views exist
		// and are showing before a test clicks them.
		return Robolectric.buildActivity(FragmentsController.class, new Intent(app, FragmentsController.class)).setup();
	}

	/** Taps the menu's login button (the main screen pauses) and opens the login screen. */
	private static ActivityLogin openLoginFromMenu(ActivityController<FragmentsController> main) {
		main.get().findViewById(R.id.bt_crafter_login).performClick();
		// Pausing the main screen matches the login screen coming on top of it. Tests later call
		// resume() so the menu shows the logged-in user.
		main.pause();
		// The cast fails with ClassCastException if the click started anything other than
		// ActivityLogin.
		return (ActivityLogin) AppHost.follow(5000);
	}

	/** Types the account as a user does (the name field has the focus). */
	public static void type(ActivityLogin login, String name, String password) {
		// The name field gets focus before the text is set; the password is filled in without
		// moving the focus.
		EditText et = (EditText) login.findViewById(R.id.et_user_name);
		et.requestFocus();
		shadowOf(login).setCurrentFocus(et); // Robolectric keeps the activity's focus apart from the view's
		et.setText(name);
		((EditText) login.findViewById(R.id.et_user_password)).setText(password);
	}

	public static void waitFinished(Activity a) {
		// A successful login is judged by the screen closing itself, polled through isFinishing
		// within the 15000 limit.
		AppHost.waitFor("screen closes", 15000, a::isFinishing);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private SharedPreferences prefs() {
		// This is the file the tests read userId, loginType, open_type, username and password
		// from.
		return app.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Test
	public void ownAccountLoginShowsTheUserInTheMenu() throws Exception {
		// The account is registered straight on the server, so only the login itself goes through
		// the UI.
		new ServerData().register("ann@example.com", "Ann", "secret1");
		ActivityController<FragmentsController> main = startMain();
		ActivityLogin login = openLoginFromMenu(main);

		type(login, "ann@example.com", "secret1");
		login.findViewById(R.id.bt_login).performClick();
		waitFinished(login);

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The first activity started after login is the friends screen. For an own-account login
		// it carries loginType 104, and the same 104 is stored in preferences.
		Intent first = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityPlatFriends.class.getName(), first.getComponent().getClassName());
		assertEquals(104, first.getIntExtra("loginType", 0));
		assertEquals("Ann", GloableParams.userName);
		assertEquals(GloableParams.userId, prefs().getString("userId", null));
		assertEquals(104, prefs().getInt("loginType", 0));

		// The menu shows the name and hides the login button once it is resumed; it was paused
		// while the login screen ran.
		main.resume();
		assertEquals("Ann", text(main.get(), R.id.tv_slidingmenu_user_content));
		assertEquals(View.GONE, main.get().findViewById(R.id.bt_crafter_login).getVisibility());
	}

	@Test
	public void savedAccountIsFilledInAndClearAccountForgetsIt() throws Exception {
		new ServerData().register("bob@example.com", "Bobby", "secret2");
		ActivityLogin login = openLoginFromMenu(startMain());
		// Logs in with the display name rather than the registered address, so the saved account
		// is expected to show that name.
		type(login, "Bobby", "secret2");
		login.findViewById(R.id.bt_login).performClick();
		waitFinished(login);

		// The login screen opened again shows the saved account.
		ActivityLogin again = AppHost.start(ActivityLogin.class, null);
		// The name and the password are both filled in as typed, so both must have been stored.
		assertEquals("Bobby", text(again, R.id.et_user_name));
		assertEquals("secret2", text(again, R.id.et_user_password));

		// Focus on the name shows the clear icon; "确定" empties the form and forgets the account.
		again.findViewById(R.id.et_user_name).requestFocus();
		View clear = again.findViewById(R.id.ib_clear_user);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		// The clear icon asks for confirmation first; the form is only touched once the positive
		// button is pressed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the dialog's click handling time to complete before the form and preferences are
		// checked.
		AppHost.run(100);
		assertEquals("", text(again, R.id.et_user_name));
		assertEquals("", text(again, R.id.et_user_password));
		assertFalse(GloableParams.isOnLine());
		assertFalse(prefs().contains("username"));
		assertFalse(prefs().contains("password"));

		// The next start stays logged out: the menu offers the login button, the form is empty.
		AppHost.start(ActivityWelcom.class, null);
		FragmentsController next = (FragmentsController) AppHost.follow(8000);
		// The extra run gives the main screen time to settle its session state before that state
		// is asserted.
		AppHost.run(1500);
		assertFalse(GloableParams.isOnLine());
		assertEquals(View.VISIBLE, next.findViewById(R.id.bt_crafter_login).getVisibility());
		assertEquals("", text(AppHost.start(ActivityLogin.class, null), R.id.et_user_name));
	}

	@Test
	public void sinaLoginUsesTheSettingsAccount() throws Exception {
		// The Sina sign-in takes its account from these properties; tearDown removes them.
		System.setProperty("oauth.sina.uid", "sina-7788");
		System.setProperty("oauth.sina.screen_name", "微博手工迷");
		ActivityController<FragmentsController> main = startMain();
		ActivityLogin login = openLoginFromMenu(main);

		login.findViewById(R.id.bt_login_sina).performClick();
		waitFinished(login);

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A Sina login is expected to store loginType 100, and open_type records the provider as
		// "sina".
		assertEquals(100, GloableParams.loginType);
		assertEquals("sina", prefs().getString("open_type", null));
		main.resume();
		assertEquals("微博手工迷", text(main.get(), R.id.tv_slidingmenu_user_content));

		// The server finds that same account for the same Sina id.
		assertEquals(GloableParams.userId, People.oauth(new ServerData(), "sina", "sina-7788", "微博手工迷"));
	}

	@Test
	public void qqLoginTriedAgainAfterTheServerWasOutOfReachSignsInThatQqAccount() throws Exception {
		System.setProperty("oauth.qq.openid", "qq-5566");
		System.setProperty("oauth.qq.nickname", "扣扣手工迷");
		// Any QQ session left over is logged out first, so the first tap starts from no QQ
		// session.
		Tencent.createInstance("", app).logout(app);
		ActivityLogin login = AppHost.start(ActivityLogin.class, null);

		// The first try finds the server out of reach; the screen stays with the QQ session signed in.
		server.stop();
		login.findViewById(R.id.bt_login_qq).performClick();
		// The failed first try shows up as text in the warning field, and the screen must still be
		// open.
		AppHost.waitFor("warning", 15000, () -> !text(login, R.id.tv_login_warning).isEmpty());
		assertFalse(login.isFinishing());

		// The server is back; the second tap signs in that QQ account.
		server = AppHost.startServer();
		login.findViewById(R.id.bt_login_qq).performClick();
		waitFinished(login);
		assertEquals(102, GloableParams.loginType);
		// The server gives back the same user for this openid, which shows the second tap signed
		// in that QQ account.
		assertEquals(GloableParams.userId, People.oauth(new ServerData(), "qq", "qq-5566", "扣扣手工迷"));
	}

	@Test
	public void wrongPasswordAndCancelledSignInAreRefused() throws Exception {
		new ServerData().register("cat@example.com", "Cathy", "secret3");
		ActivityLogin login = openLoginFromMenu(startMain());

		// The name is right and the password is wrong, so the server's refusal text appears in the
		// warning field.
		type(login, "Cathy", "wrong-pass");
		login.findViewById(R.id.bt_login).performClick();
		AppHost.waitFor("warning", 15000, () -> !text(login, R.id.tv_login_warning).isEmpty());
		assertEquals("密码错误", text(login, R.id.tv_login_warning));
		assertFalse(login.isFinishing());
		assertFalse(GloableParams.isOnLine());

		// No oauth.sina.* setting: the sign-in is cancelled and nothing is sent.
		login.findViewById(R.id.bt_login_sina).performClick();
		// There is nothing to wait for here, so a fixed run is used before checking that the
		// screen stays open and logged out.
		AppHost.run(500);
		assertFalse(login.isFinishing());
		assertFalse(GloableParams.isOnLine());
	}

	@Test
	public void withoutNetworkTheLoginSaysSo() {
		ActivityLogin login = AppHost.start(ActivityLogin.class, null);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the toast is expected after only a short run and the screen
		// stays open.
		shadowOf(cm).setActiveNetworkInfo(null);

		type(login, "Cathy", "secret3");
		login.findViewById(R.id.bt_login).performClick();
		AppHost.run(200);

		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
