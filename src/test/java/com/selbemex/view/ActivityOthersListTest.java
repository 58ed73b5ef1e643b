/*
 * Checks follow and fan lists, both the user's own and another user's, where every row carries a
 * follow toggle. setUp builds the relations on the server before each test. open() starts a list
 * screen with the given extras and waits for a named row, and mine() builds the intent the Me page
 * uses, with only the what extra. Tapping a toggle sends a follow or unfollow; tests wait for the
 * toast naming that row's user, then read counts back through People.home. Failures are caused by
 * a null active network or by People.unreachable, whose returned port is later written back to
 * http.proxyPort.
 */
package com.selbemex.view;

import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/**
 * Follows and fans: my own (ActivityOthersList, from the Me page) and another user's
 * (ActivityOthersList2, from that user's home), each row with a follow toggle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ActivityOthersListTest {

	private CrafterServer server;
	/**
	 * uids of the five users setUp registers; me is the account the tests log in as.
	 */
	private String a, b, c, d, me;

	/** 阿兰达 follows 贝拉达 and 茜茜达; 迪迪达 and I follow 阿兰达; I follow 贝拉达; 茜茜达 follows me. */
	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		ServerData pa = new ServerData(), pb = new ServerData(), pc = new ServerData(),
				pd = new ServerData(), pme = new ServerData();
		a = pa.register("a@crafts.test", "阿兰达", "secret1");
		b = pb.register("b@crafts.test", "贝拉达", "secret1");
		c = pc.register("c@crafts.test", "茜茜达", "secret1");
		d = pd.register("d@crafts.test", "迪迪达", "secret1");
		me = pme.register("me@crafts.test", "小明哥", "secret1");
		// Resulting counts: a follows 2 users and has 2 fans (d, me). b has 2 fans (a, me). c has
		// 1 fan (a) and follows me. me follows 2 users and has 1 fan (c). d has no fans.
		People.follow(pa, b, "1");
		People.follow(pa, c, "1");
		People.follow(pd, a, "1");
		People.follow(pme, a, "1");
		People.follow(pme, b, "1");
		People.follow(pc, me, "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts a list screen with its extras and waits until it shows {@code firstRow}. */
	private ListView open(Class<? extends Activity> cls, Intent intent, String firstRow) {
		Activity screen = AppHost.start(cls, intent);
		ListView list = (ListView) screen.findViewById(R.id.lv_me_attentions);
		// A row showing firstRow means the load has finished; the list view is returned rather
		// than the screen.
		AppHost.waitFor(firstRow, 10000, () -> People.row(list, firstRow) != null);
		return list;
	}

	/** My follows / fans as FragmentMe opens them (extra what only). */
	private ListView mine(boolean what, String firstRow) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOthersList.class);
		intent.putExtra("what", what);
		return open(ActivityOthersList.class, intent, firstRow);
	}

	private static ToggleButton toggle(ListView list, String name) {
		// Throws NullPointerException when no row shows that name, because People.row then gives
		// null.
		return (ToggleButton) People.row(list, name).findViewById(R.id.tb_me_attentions_attent);
	}

	private static String title(ListView list) {
		// The title view is found in the list's activity, reached through the list's context.
		return People.text((Activity) list.getContext(), R.id.tv_others_relation);
	}

	@Test
	public void myFollowsAndFansToggleFollowAndOpenHomes() throws Exception {
		People.login("me@crafts.test", "secret1");
		ListView follows = mine(true, "阿兰达");
		assertEquals("关注", title(follows));
		assertTrue(toggle(follows, "贝拉达").isChecked());
		assertTrue(toggle(follows, "阿兰达").isChecked());
		assertTrue(AppHost.texts(People.row(follows, "阿兰达")).contains("已关注"));

		toggle(follows, "阿兰达").performClick(); // unfollow
		// Toasts name the row's user, so this wait cannot be met by a toast from another row.
		AppHost.waitFor("unfollowed", 10000, () -> People.toasted("已取消关注(操作 阿兰达)"));
		// Only b is still followed, so my follow count drops from 2 to 1.
		assertEquals("1", People.home(me).getString("follow"));

		View row = People.row(follows, "贝拉达");
		follows.performItemClick(row, follows.getPositionForView(row), 0);
		Intent home = People.started();
		assertEquals(ActivityOtherHome.class.getName(), home.getComponent().getClassName());
		assertEquals(b, home.getStringExtra("userId"));

		ListView fans = mine(false, "茜茜达");
		assertEquals("粉丝", title(fans));
		assertFalse(toggle(fans, "茜茜达").isChecked());
		toggle(fans, "茜茜达").performClick(); // follow back
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功(操作 茜茜达)"));
		assertEquals("2", People.home(c).getString("fans")); // 阿兰达 and I

		// After a pull to refresh the rebound row's next tap is still sent.
		refresh(fans);
		toggle(fans, "茜茜达").performClick();
		AppHost.waitFor("unfollowed", 10000, () -> People.toasted("已取消关注(操作 茜茜达)"));
		assertEquals("1", People.home(c).getString("fans"));
	}

	private static void refresh(ListView list) {
		// The toast history is reset first, so the 刷新成功 wait can only be met by this refresh.
		ShadowToast.reset();
		pullDown(list);
		AppHost.waitFor("refreshed", 10000, () -> People.toasted("刷新成功"));
	}

	@Test
	public void aFollowThatFailsOnTheNetworkIsUndoneAndTheNextTapIsSent() throws Exception {
		People.login("me@crafts.test", "secret1");
		ListView fans = mine(false, "茜茜达");
		ToggleButton tb = toggle(fans, "茜茜达");
		// Called before the tap; the port it returns is written back to http.proxyPort once the
		// failure has been seen.
		String port = People.unreachable();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();

		tb.performClick();
		shadowOf(cm).setActiveNetworkInfo(null); // the phone goes offline while it runs
		AppHost.waitFor("failure shown", 10000,
				() -> People.toasted(RuntimeEnvironment.getApplication().getString(R.string.net_not_good)));
		// The failed follow unchecks the toggle again, and c's fans stay at 1.
		assertFalse(tb.isChecked());
		System.setProperty("http.proxyPort", port);
		shadowOf(cm).setActiveNetworkInfo(online);
		assertEquals("1", People.home(c).getString("fans")); // 阿兰达 only

		// After the failure the next tap must still reach the server and bring c's fans to 2.
		tb.performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功(操作 茜茜达)"));
		assertTrue(tb.isChecked());
		assertEquals("2", People.home(c).getString("fans"));
	}

	@Test
	public void aFailedLoadSaysSoAndALoggedOutListGoesToLogin() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOthersList.class);
		intent.putExtra("what", true);
		// Logged out and with the server out of reach, the load fails with refresh_fail and no
		// login screen is started.
		String port = People.unreachable();
		AppHost.start(ActivityOthersList.class, intent);
		AppHost.waitFor("failure shown", 10000,
				() -> People.toasted(RuntimeEnvironment.getApplication().getString(R.string.refresh_fail)));
		assertNull(People.started());

		System.setProperty("http.proxyPort", port);
		// The same intent again, now reaching the server while logged out: the refusal opens
		// ActivityLogin and no rows show.
		Activity screen = AppHost.start(ActivityOthersList.class, intent);
		AppHost.waitFor("refused", 10000, () -> People.toasted("未登录"));
		assertEquals(ActivityLogin.class.getName(), People.started().getComponent().getClassName());
		assertNull(People.row((ListView) screen.findViewById(R.id.lv_me_attentions), "阿兰达"));
	}

	@Test
	public void theirFollowsAndFansFromTheirHome() throws Exception {
		People.login("me@crafts.test", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOtherHome.class);
		intent.putExtra("userId", a);
		// Built through a controller so the same home instance can later receive newIntent.
		ActivityController<ActivityOtherHome> homeController = Robolectric.buildActivity(ActivityOtherHome.class, intent).setup();
		ActivityOtherHome home = homeController.get();
		AppHost.waitFor("A's home", 10000, () -> "阿兰达".equals(People.text(home, R.id.tv_other_home_username)));

		home.findViewById(R.id.rl_other_attention).performClick();
		Intent follows = People.started();
		assertEquals(ActivityOthersList2.class.getName(), follows.getComponent().getClassName());
		ListView list = open(ActivityOthersList2.class, follows, "茜茜达");
		assertEquals("关注", title(list));
		assertTrue(toggle(list, "贝拉达").isChecked()); // I follow 贝拉达 too
		assertFalse(toggle(list, "茜茜达").isChecked());
		toggle(list, "茜茜达").performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功(操作 茜茜达)"));
		assertEquals("3", People.home(me).getString("follow"));

		// A row opens that user's home: the home already open takes the new intent (singleTask).
		View row = People.row(list, "贝拉达");
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent other = People.started();
		assertEquals(ActivityOtherHome.class.getName(), other.getComponent().getClassName());
		// The controller hands the new intent to the home already built, and the wait checks that
		// it reloads for b.
		homeController.newIntent(other);
		AppHost.waitFor("B's home", 10000, () -> "贝拉达".equals(People.text(home, R.id.tv_other_home_username)));
		ToggleButton tb = (ToggleButton) home.findViewById(R.id.tb_other_home_add_attention);
		assertTrue(tb.isChecked());
		tb.performClick(); // unfollow 贝拉达 from her home
		AppHost.waitFor("unfollowed", 10000, () -> People.toasted("已取消关注"));
		assertEquals("1", People.home(b).getString("fans")); // 阿兰达 still follows her
	}

	@Test
	public void aRefusedToggleInTheirFansIsUndoneAndTheNextTapIsSent() throws Exception {
		People.login("me@crafts.test", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOthersList2.class);
		// what false with a's uid opens a's fans, which are d and me.
		intent.putExtra("what", false);
		intent.putExtra("userId", a);
		ListView fans = open(ActivityOthersList2.class, intent, "迪迪达");
		assertEquals("粉丝", title(fans));

		toggle(fans, "小明哥").performClick(); // my own row: the server refuses
		AppHost.waitFor("refusal shown", 10000, () -> People.toasted("不能关注自己(操作 小明哥)"));
		// The refusal leaves my own row's toggle unchecked.
		assertFalse(toggle(fans, "小明哥").isChecked());

		toggle(fans, "迪迪达").performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功(操作 迪迪达)"));
		assertEquals("1", People.home(d).getString("fans"));
		// After the refresh rebinds the rows, the unfollow on d's row must still be sent, bringing
		// d's fans back to 0.
		refresh(fans);
		toggle(fans, "迪迪达").performClick();
		AppHost.waitFor("unfollowed", 10000, () -> People.toasted("已取消关注(操作 迪迪达)"));
		assertEquals("0", People.home(d).getString("fans"));
	}

	@Test
	public void aTapWhileAnotherRowsRequestRunsIsUndone() throws Exception {
		People.login("me@crafts.test", "secret1");
		ListView follows = mine(true, "阿兰达");
		toggle(follows, "阿兰达").performClick(); // unfollow, still running
		// This tap lands while a's unfollow is still running and is undone, so b stays followed
		// and only one unfollow counts.
		toggle(follows, "贝拉达").performClick();
		AppHost.waitFor("unfollowed", 10000, () -> People.toasted("已取消关注(操作 阿兰达)"));
		assertTrue(toggle(follows, "贝拉达").isChecked());
		assertEquals("1", People.home(me).getString("follow"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOthersList2.class);
		intent.putExtra("what", true);
		intent.putExtra("userId", a);
		ListView theirs = open(ActivityOthersList2.class, intent, "茜茜达");
		toggle(theirs, "茜茜达").performClick(); // follow, still running
		// The same rule holds on another user's list: the tap on b during c's follow is undone,
		// and my follows go from 1 to 2 with c only.
		toggle(theirs, "贝拉达").performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功(操作 茜茜达)"));
		assertTrue(toggle(theirs, "贝拉达").isChecked());
		assertEquals("2", People.home(me).getString("follow"));
	}

	@Test
	public void anEmptyFollowListShowsTheRowsARefreshBrings() throws Exception {
		// b follows no one, so the follow list shows its placeholder row, and a is b's only fan.
		People.login("b@crafts.test", "secret1");
		ListView follows = mine(true, "您还没有关注的达人");
		ListView fans = mine(false, "阿兰达");
		toggle(fans, "阿兰达").performClick(); // follow back
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功(操作 阿兰达)"));
		// Refreshing the follow list that was opened earlier brings a's row in, in place of the
		// placeholder.
		refresh(follows);
		assertTrue(toggle(follows, "阿兰达").isChecked());
	}

	@Test
	public void theirFollowsReloadAsTheirsAfterAFollowOnAHome() throws Exception {
		People.login("me@crafts.test", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOthersList.class);
		intent.putExtra("what", true);
		intent.putExtra("userId", a);
		// ActivityOthersList is given a's uid, and its first load shows a's follows, including c.
		ActivityController<ActivityOthersList> lists = Robolectric.buildActivity(ActivityOthersList.class, intent).setup();
		ListView list = (ListView) lists.get().findViewById(R.id.lv_me_attentions);
		AppHost.waitFor("A's follows", 10000, () -> People.row(list, "茜茜达") != null);
		// Paused as if the home opened next covered it.
		lists.pause();

		Intent her = new Intent(RuntimeEnvironment.getApplication(), ActivityOtherHome.class);
		her.putExtra("userId", c);
		ActivityController<ActivityOtherHome> homes = Robolectric.buildActivity(ActivityOtherHome.class, her).setup();
		ActivityOtherHome home = homes.get();
		AppHost.waitFor("C's home", 10000, () -> "茜茜达".equals(People.text(home, R.id.tv_other_home_username)));
		home.findViewById(R.id.tb_other_home_add_attention).performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功"));
		homes.pause();

		ShadowToast.reset();
		// On resume after a follow made elsewhere, the list reloads. The reload lists my follows,
		// with c now checked.
		lists.resume();
		AppHost.waitFor("reloaded", 10000, () -> People.toasted("刷新成功"));
		assertTrue(toggle(list, "茜茜达").isChecked());
		assertNull(People.row(list, "阿兰达")); // mine, not A's
	}
}
