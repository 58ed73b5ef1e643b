/*
 * Drives registration from the login screen against an in-process server. It covers a successful
 * registration that also logs in, a later login with the new account, the server refusing a taken
 * email or nickname, and the device's own checks on password length and network. openRegist opens
 * the screen through the login button, fill writes all four fields, and refusal taps register and
 * waits for the warning. The text, type and waitFinished helpers of ActivityLoginTest are shared.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.selbemex.GloableParams;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** Register from the login screen, then log in with the new account; the refused registrations. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRegistTest {

	private CrafterServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The register screen as the login screen's "register" button opens it. */
	private static ActivityRegist openRegist() {
		ActivityLogin login = AppHost.start(ActivityLogin.class, null);
		login.findViewById(R.id.bt_goto_regist).performClick();
		// Waits up to 5 s for the activity the button starts.
		return (ActivityRegist) AppHost.follow(5000);
	}

	/**
	 * Overwrites every field, so one register screen can be reused across attempts.
	 */
	private static void fill(Activity a, String email, String nickname, String password, String again) {
		((EditText) a.findViewById(R.id.et_user_mailbox)).setText(email);
		((EditText) a.findViewById(R.id.et_user_nikename)).setText(nickname);
		((EditText) a.findViewById(R.id.et_regist_user_password)).setText(password);
		((EditText) a.findViewById(R.id.et_user_verify_password)).setText(again);
	}

	/** Taps "注册" and waits for the server's refusal in the warning line. */
	private static String refusal(ActivityRegist regist) {
		regist.findViewById(R.id.bt_regist).performClick();
		// Waits up to 15 s, because the warning is written only after the server answers.
		AppHost.waitFor("warning", 15000, () -> !ActivityLoginTest.text(regist, R.id.tv_regist_warning).isEmpty());
		return ActivityLoginTest.text(regist, R.id.tv_regist_warning);
	}

	@Test
	public void newAccountIsRegisteredAndCanLogIn() throws Exception {
		ActivityRegist regist = openRegist();
		fill(regist, "dora@example.com", "Dora", "a-long-password-22char", "a-long-password-22char");
		regist.findViewById(R.id.bt_regist).performClick();
		// The toast shown on tapping "注册" holds no password.
		assertFalse(ShadowToast.getTextOfLatestToast().contains("a-long-password-22char"));
		// A successful registration finishes the screen and leaves the new user logged in as Dora.
		ActivityLoginTest.waitFinished(regist);
		assertEquals("Dora", GloableParams.userName);

		// The new account logs in on the login screen.
		GloableParams.logOutUser();
		ActivityLogin login = AppHost.start(ActivityLogin.class, null);
		ActivityLoginTest.type(login, "dora@example.com", "a-long-password-22char");
		login.findViewById(R.id.bt_login).performClick();
		ActivityLoginTest.waitFinished(login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Dora", GloableParams.userName);
	}

	@Test
	public void takenEmailOrNicknameAndShortPasswordAreRefused() throws Exception {
		new ServerData().register("eve@example.com", "Eve", "secret5");
		ActivityRegist regist = openRegist();

		fill(regist, "eve@example.com", "Evelyn", "secret6", "secret6");
		assertEquals("该邮箱已被注册", refusal(regist));
		assertEquals("注册失败该邮箱已被注册", ShadowToast.getTextOfLatestToast());

		// Now the email is new but the nickname Eve is taken.
		fill(regist, "evelyn@example.com", "Eve", "secret6", "secret6");
		assertEquals("该昵称已被使用", refusal(regist));

		fill(regist, "evelyn@example.com", "Evelyn", "abcd", "abcd");
		// abcd has 4 characters, below the 5 to 25 allowed, so the refusal shows right after the
		// click without waiting for the server; the screen stays open and no one is logged in.
		regist.findViewById(R.id.bt_regist).performClick();
		assertEquals("密码不合法", ActivityLoginTest.text(regist, R.id.tv_regist_warning));
		assertEquals("密码长度为5-25", ShadowToast.getTextOfLatestToast());
		assertFalse(regist.isFinishing());
		assertFalse(GloableParams.isOnLine());
	}

	@Test
	public void withoutNetworkTheRegisterScreenSaysSo() {
		ActivityRegist regist = openRegist();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Cut after the screen has opened, so the check happens when register is tapped; the
		// warning appears at once and the screen stays.
		shadowOf(cm).setActiveNetworkInfo(null);

		fill(regist, "fay@example.com", "Fay", "secret7", "secret7");
		regist.findViewById(R.id.bt_regist).performClick();

		assertEquals("请检查网络", ActivityLoginTest.text(regist, R.id.tv_regist_warning));
		assertFalse(regist.isFinishing());
	}
}
