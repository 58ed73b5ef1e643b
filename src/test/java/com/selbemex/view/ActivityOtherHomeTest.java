/*
 * Checks another user's home screen and the two guide lists it opens, against a server started
 * before each test and stopped after it. users() registers five accounts, each through its own
 * ServerData session, and builds their guides, collects and follows. open() starts the home with a
 * userId extra and waits until the profile name shows. Tests act either logged in as the account
 * with no relations or logged out. They compare the screen's counts, toggle state and started
 * intents with what People reads back from the server.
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/**
 * Another user's home (ActivityOtherHome) and the guide lists it opens
 * (ActivityOtherPublishedGuidesList, ActivityOtherCollectGuidesList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ActivityOtherHomeTest {

	private CrafterServer server;
	/**
	 * a is the user with content and z the user with none. bGuide and aGuides hold guide ids, with
	 * aGuides in publishing order.
	 */
	private String a, z;
	private String bGuide;
	private final List<String> aGuides = new ArrayList<String>();

	/** 阿兰达 published {@code guides} guides, collected 贝拉达's guide and follows her; 茜茜达 follows 阿兰达; 邹邹达 has nothing. */
	private void users(int guides) throws Exception {
		// Separate sessions let publish, collect and follow run as the matching user.
		ServerData pa = new ServerData(), pb = new ServerData(), pc = new ServerData(), pz = new ServerData();
		a = pa.register("a@crafts.test", "阿兰达", "secret1");
		String b = pb.register("b@crafts.test", "贝拉达", "secret1");
		pc.register("c@crafts.test", "茜茜达", "secret1");
		z = pz.register("z@crafts.test", "邹邹达", "secret1");
		// The viewer account has no relations, so a's counts change only when the viewer taps
		// follow.
		new ServerData().register("me@crafts.test", "小明哥", "secret1");
		for (int i = 1; i <= guides; i++) {
			// aGuides.get(0) is 纸艺1, the oldest guide, which the paging test expects only on the
			// second page.
			aGuides.add(pa.publishGuide("纸艺" + i, "简介", 1));
		}
		bGuide = pb.publishGuide("陶艺", "简介", 1);
		People.collect(pa, bGuide);
		People.follow(pa, b, "1");
		// After this, a has one follow (b) and one fan (c), which the home's counts reflect.
		People.follow(pc, a, "1");
	}

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens a user's home with the intent GoToOtherHome and the lists build, and waits for the profile. */
	private ActivityOtherHome open(String uid, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOtherHome.class);
		intent.putExtra("userId", uid);
		ActivityOtherHome home = AppHost.start(ActivityOtherHome.class, intent);
		// The profile loads in the background, so open returns only once the username shows the
		// expected name.
		AppHost.waitFor("profile", 10000, () -> name.equals(People.text(home, R.id.tv_other_home_username)));
		return home;
	}

	private static ToggleButton toggle(Activity home) {
		return (ToggleButton) home.findViewById(R.id.tb_other_home_add_attention);
	}

	@Test
	public void homeShowsCountsFollowsUnfollowsAfterRefreshAndOpensMessages() throws Exception {
		users(2);
		People.login("me@crafts.test", "secret1");
		ActivityOtherHome home = open(a, "阿兰达");
		// The counts come from users(2): two published, one collected, one follow and one fan. The
		// section rows show the same numbers in brackets.
		assertEquals("2", People.text(home, R.id.tv_other_top_guide_count));
		assertEquals("1", People.text(home, R.id.tv_top_other_attention_count));
		assertEquals("1", People.text(home, R.id.tv_other_top_fan_count));
		assertEquals("(2)", People.text(home, R.id.tv_other_published_guide_count));
		assertEquals("(1)", People.text(home, R.id.tv_other_collected_guide_count));
		assertEquals("(1)", People.text(home, R.id.tv_other_attention_count));
		assertEquals("(1)", People.text(home, R.id.tv_other_home_fans_count));
		// The viewer does not follow a yet, so the toggle starts unchecked.
		assertFalse(toggle(home).isChecked());

		toggle(home).performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功"));
		// a's fans go from 1 (c) to 2 once the viewer follows.
		assertEquals("2", People.home(a).getString("fans"));

		// After the pull to refresh, the wait is on the on-screen fan count reaching 2, and the
		// toggle then shows the follow.
		pullDown(home.findViewById(R.id.sv_other_home_container));
		AppHost.waitFor("refreshed", 10000, () -> "2".equals(People.text(home, R.id.tv_other_top_fan_count)));
		assertTrue(toggle(home).isChecked());
		toggle(home).performClick();
		AppHost.waitFor("unfollowed", 10000, () -> People.toasted("已取消关注"));
		assertEquals("1", People.home(a).getString("fans"));

		home.findViewById(R.id.bt_other_home_send_letter).performClick();
		Intent letter = People.started();
		assertEquals(ActivityDialog.class.getName(), letter.getComponent().getClassName());
		assertEquals(a, letter.getStringExtra("userId"));
		// The letter screen receives a's uid and an empty _id extra.
		assertEquals("", letter.getStringExtra("_id"));
	}

	@Test
	public void loggedOutFollowAndMessageGoToLogin() throws Exception {
		users(2);
		ActivityOtherHome home = open(a, "阿兰达");

		toggle(home).performClick();
		// Logged out, the follow is refused: the toggle springs back, login opens and a's fans
		// stay at 1.
		AppHost.waitFor("refused", 10000, () -> People.toasted("未登录"));
		assertFalse(toggle(home).isChecked());
		assertEquals(ActivityLogin.class.getName(), People.started().getComponent().getClassName());
		assertEquals("1", People.home(a).getString("fans"));

		home.findViewById(R.id.bt_other_home_send_letter).performClick();
		assertEquals(ActivityLogin.class.getName(), People.started().getComponent().getClassName());
	}

	@Test
	public void theirPublishedAndCollectedGuidesArePagedAndOpenTheGuide() throws Exception {
		// Eleven guides make two pages of ten, newest first. 纸艺11 shows on the first page and 纸艺1
		// arrives only after loadMore.
		users(11);
		People.login("me@crafts.test", "secret1");
		ActivityOtherHome home = open(a, "阿兰达");

		home.findViewById(R.id.rl_other_published).performClick();
		// The intent the click started is passed to AppHost so the list screen is actually
		// created.
		Activity published = AppHost.start(ActivityOtherPublishedGuidesList.class, People.started());
		assertEquals("她发布的教程", People.text(published, R.id.tv_who_published_guide));
		ListView list = (ListView) published.findViewById(R.id.lv_me_published_guides);
		AppHost.waitFor("page 1", 10000, () -> People.row(list, "纸艺11") != null);
		assertNull(People.row(list, "纸艺1"));
		People.loadMore(list);
		AppHost.waitFor("page 2", 10000, () -> People.row(list, "纸艺1") != null);
		View row = People.row(list, "纸艺1");
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent guide = People.started();
		assertEquals(ActivityGuideContent.class.getName(), guide.getComponent().getClassName());
		assertEquals(aGuides.get(0), guide.getStringExtra("guideId"));

		home.findViewById(R.id.rl_other_collected).performClick();
		Activity collected = AppHost.start(ActivityOtherCollectGuidesList.class, People.started());
		ListView clist = (ListView) collected.findViewById(R.id.lv_me_collected_guides);
		AppHost.waitFor("collects", 10000, () -> People.row(clist, "陶艺") != null);
		row = People.row(clist, "陶艺");
		// The collected row shows the guide's stats; its one collect is a's own.
		assertTrue(AppHost.texts(row).contains("0人气/1收藏/0评价"));
		clist.performItemClick(row, clist.getPositionForView(row), 0);
		assertEquals(bGuide, People.started().getStringExtra("guideId"));
	}

	@Test
	public void aCountOfZeroOpensNothing() throws Exception {
		users(0);
		People.login("me@crafts.test", "secret1");
		ActivityOtherHome home = open(z, "邹邹达");
		assertEquals("0", People.text(home, R.id.tv_other_top_guide_count));
		// Every entry point to guides, follows and fans, both the top counts and the section rows,
		// must start nothing when its count is zero.
		for (int id : new int[] { R.id.ll_other_top_guide_count, R.id.rl_other_published, R.id.rl_other_collected,
				R.id.ll_other_top_attention_count, R.id.rl_other_attention, R.id.ll_other_top_fan_count,
				R.id.rl_other_fans }) {
			home.findViewById(id).performClick();
			assertNull(People.started());
		}
	}

	@Test
	public void theirEmptyPublishedListThenARefreshAfterTheyPublishShowsTheGuide() throws Exception {
		ServerData author = new ServerData();
		String uid = author.register("d@crafts.test", "丁丁达", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOtherPublishedGuidesList.class);
		// Opened directly with a userId extra, without going through a home, for a user who has no
		// guides yet.
		Activity published = AppHost.start(ActivityOtherPublishedGuidesList.class, intent.putExtra("userId", uid));
		ListView list = (ListView) published.findViewById(R.id.lv_me_published_guides);
		AppHost.waitFor("empty row", 10000, () -> People.row(list, "还没有发布过教程") != null);

		author.publishGuide("木艺1", "简介", 1);
		// The pull reloads from the server, and the placeholder row must be gone once a guide
		// exists.
		pullDown(list);
		AppHost.waitFor("their guide", 10000, () -> People.row(list, "木艺1") != null);
		assertNull(People.row(list, "还没有发布过教程"));
	}

	@Test
	public void aTapOfflineOrWhileARequestRunsIsUndone() throws Exception {
		users(0);
		People.login("me@crafts.test", "secret1");
		ActivityOtherHome home = open(a, "阿兰达");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no network the tap is refused on the spot: the net_out toast is checked with no
		// wait and the toggle is unchecked again.
		shadowOf(cm).setActiveNetworkInfo(null);
		toggle(home).performClick();
		assertTrue(People.toasted(RuntimeEnvironment.getApplication().getString(R.string.net_out)));
		assertFalse(toggle(home).isChecked());

		// Putting back the saved NetworkInfo brings the app online again.
		shadowOf(cm).setActiveNetworkInfo(online);
		toggle(home).performClick();
		AppHost.waitFor("followed", 10000, () -> People.toasted("关注成功"));
		assertTrue(toggle(home).isChecked());
		assertEquals("2", People.home(a).getString("fans"));

		toggle(home).performClick(); // unfollow, and a second tap while it runs
		// This tap lands while the unfollow is still running and is expected to be undone, so only
		// one request counts.
		toggle(home).performClick();
		AppHost.waitFor("unfollowed", 10000, () -> People.toasted("已取消关注"));
		assertFalse(toggle(home).isChecked());
		// Fans return from 2 to 1, which shows that a single unfollow reached the server.
		assertEquals("1", People.home(a).getString("fans"));
	}
}
