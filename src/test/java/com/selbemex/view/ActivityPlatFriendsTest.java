/*
 * Drives the screen opened after a first login on the device, using the real login and Sina
 * buttons against an in-process server, and checks what it lists, which heading it shows, and how
 * its follow toggles reach the server. setUp seeds users and guides before each test, and tearDown
 * stops the server and clears the Sina properties that one test sets. firstLogin, list and toggle
 * are chained: firstLogin returns the opened screen, list waits for a named row on it, and toggle
 * takes that row's follow button. People's helpers read rows, toasts, started intents and
 * server-side profiles.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** Platform friends / recommended crafters (ActivityPlatFriends), opened by the first login on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ActivityPlatFriendsTest {

	/**
	 * Started fresh in every setUp and stopped in tearDown, so each test begins with only the data
	 * setUp seeds.
	 */
	private CrafterServer server;
	/**
	 * a holds the uid register returns for 阿兰达, and sinaFriend holds the id People.oauth returns
	 * for 新浪小红; both are later passed to People.home to read fans counts on the server.
	 */
	private String a, sinaFriend;

	/** 阿兰达 published two guides, 贝拉达 one; 新浪小红 signed in with Sina, 企鹅小蓝 with QQ. */
	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		ServerData pa = new ServerData(), pb = new ServerData();
		a = pa.register("a@crafts.test", "阿兰达", "secret1");
		pb.register("b@crafts.test", "贝拉达", "secret1");
		// Two guides for 阿兰达 against one for 贝拉达 give the recommendation order the first test
		// checks.
		pa.publishGuide("纸艺1", "简介", 1);
		pa.publishGuide("纸艺2", "简介", 1);
		pb.publishGuide("陶艺", "简介", 1);
		sinaFriend = People.oauth(new ServerData(), "sina", "s-1001", "新浪小红");
		People.oauth(new ServerData(), "qq", "q-2002", "企鹅小蓝");
		// Registered so that firstLogin's typed-in login is accepted; the first test expects this
		// account to be left out of its own list.
		new ServerData().register("me@crafts.test", "小明哥", "secret1");
	}

	@After
	public void tearDown() {
		server.stop();
		// System properties outlive a test within the same JVM, so the oauth.sina.* values set by
		// firstSinaLoginListsSinaFriends are cleared here whatever that test's outcome.
		for (String key : new String[] { "uid", "screen_name", "gender", "profile_image_url" }) {
			System.clearProperty("oauth.sina." + key);
		}
	}

	/** The first login on the device (own account, typed in) and the screen it opens. */
	private ActivityPlatFriends firstLogin() {
		ActivityLogin login = AppHost.start(ActivityLogin.class, null);
		// Lets the login screen finish starting before its fields are filled.
		AppHost.run(100);
		((EditText) login.findViewById(R.id.et_user_name)).setText("me@crafts.test");
		EditText password = (EditText) login.findViewById(R.id.et_user_password);
		password.requestFocus();
		shadowOf(login).setCurrentFocus(password); // Robolectric keeps the activity's focus apart from the view's
		password.setText("secret1");
		login.findViewById(R.id.bt_login).performClick();
		// Follows the activity the login starts, waiting up to 10 s for the server's answer.
		Activity next = AppHost.follow(10000);
		assertTrue(next instanceof ActivityPlatFriends);
		// A typed-in login reaches this screen with loginType 104, while the Sina test expects
		// 100, and the screen's heading and list differ with it.
		assertEquals(104, next.getIntent().getIntExtra("loginType", 0));
		return (ActivityPlatFriends) next;
	}

	private static ListView list(Activity screen, String row) {
		ListView list = (ListView) screen.findViewById(R.id.lv_me_friends);
		// The list fills only after the server answers, so this waits up to 10 s; People.row
		// returns null until a row holds the text, and waitFor gives up after the timeout.
		AppHost.waitFor(row, 10000, () -> People.row(list, row) != null);
		return list;
	}

	private static ToggleButton toggle(ListView list, String name) {
		// Throws NullPointerException if no row holds name, so callers first wait for that row
		// with list.
		return (ToggleButton) People.row(list, name).findViewById(R.id.tb_me_friend_attent);
	}

	@Test
	public void firstOwnLoginRecommendsCraftersToFollow() throws Exception {
		ActivityPlatFriends friends = firstLogin();
		assertEquals("推荐达人", People.text(friends, R.id.tv_find_friends));
		// Waits on 阿兰达, the top recommendation, before positions are compared.
		ListView list = list(friends, "阿兰达");
		// Most published guides first; I am not in it.
		assertTrue(list.indexOfChild(People.row(list, "阿兰达")) < list.indexOfChild(People.row(list, "贝拉达")));
		// The recommended list is not limited to own-account users: 新浪小红, who signed in with Sina,
		// appears here.
		assertNotNull(People.row(list, "新浪小红"));
		assertNull(People.row(list, "小明哥"));

		ToggleButton tb = toggle(list, "阿兰达");
		assertFalse(tb.isChecked());
		// The tap sends the follow; the toast shows the server answered, after which the checked
		// state and 阿兰达's fans count both reflect it.
		tb.performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功"));
		assertTrue(toggle(list, "阿兰达").isChecked());
		assertEquals("1", People.home(a).getString("fans"));

		// A second tap on the checked toggle unfollows, taking fans from 1 back to 0.
		toggle(list, "阿兰达").performClick();
		AppHost.waitFor("unfollowed", 10000, () -> People.toasted("已取消关注"));
		assertFalse(toggle(list, "阿兰达").isChecked());
		assertEquals("0", People.home(a).getString("fans"));
	}

	@Test
	public void firstSinaLoginListsSinaFriends() throws Exception {
		// These oauth.sina.* values describe the Sina account this sign-in uses (s-1002, 新浪小明),
		// distinct from 新浪小红 (s-1001) seeded in setUp.
		System.setProperty("oauth.sina.uid", "s-1002");
		System.setProperty("oauth.sina.screen_name", "新浪小明");
		System.setProperty("oauth.sina.gender", "1");
		System.setProperty("oauth.sina.profile_image_url", "");
		ActivityLogin login = AppHost.start(ActivityLogin.class, null);
		// No credentials are typed: the Sina button alone leads to the friends screen.
		login.findViewById(R.id.bt_login_sina).performClick();
		Activity friends = AppHost.follow(10000);
		assertTrue(friends instanceof ActivityPlatFriends);
		assertEquals(100, friends.getIntent().getIntExtra("loginType", 0));

		// After a Sina login the heading is 我的好友 and only Sina accounts are listed, so the QQ user
		// and the own-account crafter 阿兰达 are absent.
		assertEquals("我的好友", People.text(friends, R.id.tv_find_friends));
		ListView list = list(friends, "新浪小红");
		assertNull(People.row(list, "企鹅小蓝"));
		assertNull(People.row(list, "阿兰达"));
		toggle(list, "新浪小红").performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功"));
		// Following from this list reaches the server just as it does from the recommended list.
		assertEquals("1", People.home(sinaFriend).getString("fans"));
	}

	@Test
	public void aFailedLoadSaysSoAndALoggedOutListGoesToLogin() throws Exception {
		// Started directly with loginType 104, as after a typed-in login, while no account is
		// logged in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPlatFriends.class);
		intent.putExtra("loginType", 104);
		// The returned value is later set back as http.proxyPort, after which requests get through
		// again; until then every load fails.
		String port = People.unreachable();
		AppHost.start(ActivityPlatFriends.class, intent);
		AppHost.waitFor("failure shown", 10000,
				() -> People.toasted(RuntimeEnvironment.getApplication().getString(R.string.net_not_good)));
		// The network failure only shows the toast and starts no other screen.
		assertNull(People.started());

		System.setProperty("http.proxyPort", port);
		// With the network restored, the server refuses the logged-out request with 未登录, and the
		// screen starts ActivityLogin and lists no crafters.
		Activity friends = AppHost.start(ActivityPlatFriends.class, intent);
		AppHost.waitFor("refused", 10000, () -> People.toasted("未登录"));
		assertEquals(ActivityLogin.class.getName(), People.started().getComponent().getClassName());
		assertNull(People.row((ListView) friends.findViewById(R.id.lv_me_friends), "阿兰达"));
	}

	@Test
	public void aFollowThatFailsOnTheNetworkIsUndoneAndTheNextTapIsSent() throws Exception {
		// Waits on 贝拉达 so the toggle exists before the network is cut.
		ListView list = list(firstLogin(), "贝拉达");
		String port = People.unreachable();
		toggle(list, "贝拉达").performClick();
		AppHost.waitFor("failure shown", 10000,
				() -> People.toasted(RuntimeEnvironment.getApplication().getString(R.string.net_not_good)));
		// Gives the screen time to undo the toggle after the failure toast.
		AppHost.run(100);
		assertFalse(toggle(list, "贝拉达").isChecked());

		System.setProperty("http.proxyPort", port);
		// The earlier failed tap blocks nothing: with the port restored, this tap sends the follow
		// and it succeeds.
		toggle(list, "贝拉达").performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功"));
		assertTrue(toggle(list, "贝拉达").isChecked());
	}
}
