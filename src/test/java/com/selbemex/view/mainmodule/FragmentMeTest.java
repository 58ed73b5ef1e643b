/*
 * Checks the Me page and the side-menu entries that need a login, under Robolectric with a fresh
 * local server per test. Each test first sets up accounts, guides, follows and collections through
 * ServerData. It then logs in through the real login screen, using either an own account or a Sina
 * account whose uid and screen name come from system properties. Next it builds the main screen
 * and opens the Me page from the menu, waiting until the page shows the user's name. Started
 * activities are read one at a time through nextStarted. tearDown stops the server and clears the
 * Sina properties so no login carries into the next test.
 */
package com.selbemex.view.mainmodule;

import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static com.selbemex.view.NoticeScene.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.selbemex.GloableParams;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityCollectGuidesList;
import com.selbemex.view.ActivityLogin;
import com.selbemex.view.ActivityLoginTest;
import com.selbemex.view.ActivityNoLogin;
import com.selbemex.view.ActivityPlatFriends;
import com.selbemex.view.ActivityPublishedGuidesList;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The Me page: counts and pull to refresh, its rows, log out; the login-needed menu entries. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMeTest {

	private CrafterServer server;
	/**
	 * The Robolectric application, used for reading started intents, shared preferences and the
	 * OAuth state.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("oauth.sina.uid");
		System.clearProperty("oauth.sina.screen_name");
	}

	/** Logs in on the login screen with an own account, or with Sina when the name is null. */
	private void logIn(String name, String password) {
		ActivityLogin login = AppHost.start(ActivityLogin.class, null);
		// A null name picks the Sina button, and the password is then not used.
		if (name == null) {
			login.findViewById(R.id.bt_login_sina).performClick();
		} else {
			ActivityLoginTest.type(login, name, password);
			login.findViewById(R.id.bt_login).performClick();
		}
		ActivityLoginTest.waitFinished(login);
		// The first-login friends screen is not followed here.
		while (nextStarted() != null) {
			continue;
		}
	}

	/** Starts the main screen, taps "我" in the menu and waits for the page to show the user. */
	private ActivityController<FragmentsController> openMePage(String userName) {
		// Built directly from an Intent and taken through setup (create, start, resume), skipping
		// the welcome screen.
		ActivityController<FragmentsController> main = Robolectric.buildActivity(FragmentsController.class,
				new Intent(app, FragmentsController.class)).setup();
		main.get().findViewById(R.id.rl_slidingmenu_user).performClick();
		// The counts checked afterwards are read only once the page shows this name.
		waitForText(main.get(), R.id.tv_me_home_username, userName);
		return main;
	}

	private static void waitForText(Activity a, int id, String expected) {
		// Polls for up to 15 s; a view that does not exist yet counts as not matching.
		AppHost.waitFor(expected, 15000, () -> {
			View v = a.findViewById(id);
			return v != null && expected.equals(((TextView) v).getText().toString());
		});
	}

	private Intent nextStarted() {
		// Returns and removes the oldest recorded start, or null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void mePageShowsTheCountsRefreshesAndOpensItsLists() throws Exception {
		ServerData gil = new ServerData();
		// The account that logs in below: it publishes one guide and receives a follow from the
		// second account.
		String gilUid = gil.register("gil@example.com", "Gil", "secret8");
		gil.publishGuide("纸星星", "折一颗星", 1);
		ServerData hal = new ServerData();
		String halUid = hal.register("hal@example.com", "Hal", "secret9");
		String halGuide = hal.publishGuide("毛线帽", "织一顶帽子", 1);
		hal.post("http://www.crafts.example/index.php?m=Mob_course&a=add_guan", form("user_id", gilUid, "act", "1"));
		// The logged-in account collects the second account's guide, which the collected count
		// should show as (1).
		gil.post("http://www.crafts.example/index.php?m=Mob_course&a=collect", form("hand_id", halGuide));

		logIn("Gil", "secret8");
		FragmentsController main = openMePage("Gil").get();
		// Expected from the setup: one published guide, no follows yet, one fan, one collected
		// guide and no drafts.
		assertEquals("1", ActivityLoginTest.text(main, R.id.tv_me_top_guide_count));
		assertEquals("0", ActivityLoginTest.text(main, R.id.tv_top_me_attention_count));
		assertEquals("1", ActivityLoginTest.text(main, R.id.tv_me_top_fan_count));
		assertEquals("(1)", ActivityLoginTest.text(main, R.id.tv_me_collected_guide_count));
		assertEquals("(0)", ActivityLoginTest.text(main, R.id.tv_me_draft_guide_count));
		assertEquals("(1)", ActivityLoginTest.text(main, R.id.tv_me_home_letter_count)); // Hal's follow, unread

		// Gil follows Hal from another phone; pulling the page down shows it.
		gil.post("http://www.crafts.example/index.php?m=Mob_course&a=add_guan", form("user_id", halUid, "act", "1"));
		// The new follow was made only on the server; the page shows it only after this pull
		// reloads it, and waitForText waits for that reload.
		pullDown(main.findViewById(R.id.sc_home_container));
		waitForText(main, R.id.tv_top_me_attention_count, "1");
		// The attention row's own count updates from the same refresh.
		assertEquals("(1)", ActivityLoginTest.text(main, R.id.tv_me_attention_count));

		// The rows (and their arrow buttons) start the lists of the other screens.
		main.findViewById(R.id.rl_me_collected).performClick();
		// Each click must start exactly the expected screen; nextStarted takes one intent per
		// click.
		assertEquals(ActivityCollectGuidesList.class.getName(), nextStarted().getComponent().getClassName());
		main.findViewById(R.id.bt_me_published_guide).performClick();
		assertEquals(ActivityPublishedGuidesList.class.getName(), nextStarted().getComponent().getClassName());
		main.findViewById(R.id.rl_me_firends).performClick();
		Intent friends = nextStarted();
		assertEquals(ActivityPlatFriends.class.getName(), friends.getComponent().getClassName());
		// The friends screen receives an int extra loginType, expected to be 104 after this
		// own-account login.
		assertEquals(104, friends.getIntExtra("loginType", 0));
	}

	@Test
	public void logOutEndsTheSessionAndRevokesThePlatformLogin() throws Exception {
		// The Sina login is expected to use this uid and screen name, and the Me page then shows
		// the screen name.
		System.setProperty("oauth.sina.uid", "sina-4242");
		System.setProperty("oauth.sina.screen_name", "剪纸阿姨");
		logIn(null, null);
		// The OAuth helper must hold a Sina authentication before logout so that revoking it can
		// be checked afterwards.
		assertTrue(OauthHelper.isAuthenticated(app, SHARE_MEDIA.SINA));
		ActivityController<FragmentsController> controller = openMePage("剪纸阿姨");
		FragmentsController main = controller.get();

		main.findViewById(R.id.ib_logout).performClick();
		// Polls until the app-wide online flag drops; the short run that follows lets pending work
		// settle before the checks.
		AppHost.waitFor("logged out", 15000, () -> !GloableParams.isOnLine());
		AppHost.run(200);
		assertFalse(GloableParams.isOnLine());
		// The logout button hides itself once the user is logged out.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ib_logout).getVisibility());
		SharedPreferences sp = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		// After logout the stored loginType is expected to be 99, and both open_uid and userId are
		// removed.
		assertEquals(99, sp.getInt("loginType", 0));
		assertFalse(sp.contains("open_uid"));
		assertFalse(sp.contains("userId"));
		assertFalse(OauthHelper.isAuthenticated(app, SHARE_MEDIA.SINA));

		// The server ended the session: a refresh is answered "未登录" and the login screen opens.
		pullDown(main.findViewById(R.id.sc_home_container));
		// The refresh after logout is expected to be refused by the server with the toast 未登录, and
		// the login screen is started.
		AppHost.waitFor("未登录", 15000, () -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());

		// Back on the main screen the menu offers the login button again.
		controller.pause().resume();
		// pause then resume reruns the main screen's resume work, where the menu is expected to
		// show the login button again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bt_crafter_login).getVisibility());
	}

	@Test
	public void loggedOutTheMenuEntriesAskForLogin() {
		// No login happens in this test, so the app is in its logged-out state.
		FragmentsController main = Robolectric.buildActivity(FragmentsController.class,
				new Intent(app, FragmentsController.class)).setup().get();
		main.findViewById(R.id.rl_slidingmenu_notification).performClick();
		// Each login-needed entry starts the no-login screen and passes the entry's name as the
		// title extra.
		assertEquals("通知", nextStarted().getStringExtra("title"));
		main.findViewById(R.id.rl_slidingmenu_publishguides).performClick();
		assertEquals("发布教程", nextStarted().getStringExtra("title"));
		main.findViewById(R.id.rl_slidingmenu_user).performClick();
		// The Me entry is followed into the started activity itself, so its title view can be
		// read.
		ActivityNoLogin noLogin = (ActivityNoLogin) AppHost.follow(3000);
		assertEquals("我", ActivityLoginTest.text(noLogin, R.id.tv_title));

		noLogin.findViewById(R.id.rl_go_login).performClick();
		// Tapping the go-to-login row starts the login screen.
		assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
		noLogin.findViewById(R.id.ib_back).performClick();
		assertTrue(noLogin.isFinishing());
		// Back only finishes the no-login screen and starts nothing.
		assertNull(nextStarted());
	}
}
