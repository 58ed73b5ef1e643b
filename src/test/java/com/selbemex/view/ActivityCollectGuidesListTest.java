/*
 * Robolectric tests of the collected-guides screen, run against a fresh server for each test.
 * setUp registers an author and a collecting user and publishes eleven one-step guides that the
 * collecting user collects in order, while guides keeps their hand_ids in publish order. The tests
 * cover the ten-row paging, opening a row, deleting through edit mode, the empty-list row with a
 * pull-to-refresh, a network failure, and a logged-out session. Rows are found by their title text
 * through People.row.
 */
package com.selbemex.view;

import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

/** My collected guides (ActivityCollectGuidesList, from the Me page's "collected" row). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ActivityCollectGuidesListTest {

	private CrafterServer server;
	private String myUid;
	/**
	 * The index is the publish order minus one: guides.get(0) is 布艺1 and guides.get(4) is 布艺5.
	 */
	private final List<String> guides = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		ServerData author = new ServerData();
		author.register("anna@crafts.test", "安娜塔", "secret1");
		ServerData me = new ServerData();
		myUid = me.register("me@crafts.test", "小明哥", "secret1");
		for (int i = 1; i <= 11; i++) {
			String handId = author.publishGuide("布艺" + i, "简介", 1);
			guides.add(handId);
			// Each guide is collected by the second ServerData, so that user's session ends up
			// holding all eleven collects.
			People.collect(me, handId);
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the list as FragmentMe does (extra what=false) and waits for page 1. */
	private ActivityCollectGuidesList open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollectGuidesList.class);
		intent.putExtra("what", false);
		ActivityCollectGuidesList screen = AppHost.start(ActivityCollectGuidesList.class, intent);
		ListView list = (ListView) screen.findViewById(R.id.lv_me_collected_guides);
		// Waiting for 布艺2 means the whole first page has arrived, since it is the tenth and last
		// row of page 1.
		AppHost.waitFor("page 1", 10000, () -> People.row(list, "布艺2") != null);
		return screen;
	}

	@Test
	public void pagedListOpensAGuideAndEditModeCancelsCollects() throws Exception {
		People.login("me@crafts.test", "secret1");
		ActivityCollectGuidesList screen = open();
		ListView list = (ListView) screen.findViewById(R.id.lv_me_collected_guides);
		// Last collected first, ten a page: 布艺11 .. 布艺2; the stats line under each title.
		assertNull(People.row(list, "布艺1"));
		// Each guide has been collected once and never viewed or reviewed, giving 0/1/0.
		assertTrue(AppHost.texts(People.row(list, "布艺11")).contains("0人气/1收藏/0评价"));

		People.loadMore(list);
		AppHost.waitFor("page 2", 10000, () -> People.row(list, "布艺1") != null);

		// A row opens the guide.
		View row = People.row(list, "布艺5");
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent guide = People.started();
		assertEquals(ActivityGuideContent.class.getName(), guide.getComponent().getClassName());
		// The started intent carries the hand_id of the tapped guide as guideId.
		assertEquals(guides.get(4), guide.getStringExtra("guideId"));

		// 编辑 -> tick 布艺11 -> 删除.
		assertEquals("编辑", People.text(screen, R.id.bt_me_collected_guides_edit));
		screen.findViewById(R.id.bt_me_collected_guides_edit).performClick();
		assertEquals("完成", People.text(screen, R.id.bt_me_collected_guides_edit));
		// This gives the list time to show the checkboxes edit mode adds before one of them is
		// clicked.
		AppHost.run(100);
		People.row(list, "布艺11").findViewById(R.id.cb_me_collects_sele).performClick();
		// Ticking a row turns the same button into the delete button, so the next click deletes
		// the ticked rows.
		assertEquals("删除", People.text(screen, R.id.bt_me_collected_guides_edit));
		screen.findViewById(R.id.bt_me_collected_guides_edit).performClick();

		// The list is fetched again from page 1: the ten left, 布艺11 gone; the count follows.
		AppHost.waitFor("refreshed list", 10000, () -> People.row(list, "布艺11") == null
				&& People.row(list, "布艺10") != null);
		assertNotNull(People.row(list, "布艺1"));
		// The server's count drops from 11 to 10, confirming that the delete reached the server
		// and not only the list.
		assertEquals("10", People.home(myUid).getString("collect"));
	}

	@Test
	public void anEmptyListShowsItsRowAndARefreshAfterACollectShowsTheGuide() throws Exception {
		ServerData you = new ServerData();
		you.register("you@crafts.test", "小红姐", "secret1");
		People.login("you@crafts.test", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollectGuidesList.class);
		ActivityCollectGuidesList screen = AppHost.start(ActivityCollectGuidesList.class, intent.putExtra("what", false));
		ListView list = (ListView) screen.findViewById(R.id.lv_me_collected_guides);
		// A new user has no collects, so the list shows a single placeholder row with this text.
		AppHost.waitFor("empty row", 10000, () -> People.row(list, "您还没有收藏的教程") != null);

		// The same user collects a guide on another phone, then pulls this list down.
		People.collect(you, guides.get(2));
		pullDown(list);
		AppHost.waitFor("the collect", 10000, () -> People.row(list, "布艺3") != null);
		// The placeholder must be gone once real rows exist, not shown alongside them.
		assertNull(People.row(list, "您还没有收藏的教程"));
	}

	@Test
	public void aFailedLoadSaysSoAndALoggedOutListGoesToLogin() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollectGuidesList.class);
		intent.putExtra("what", false);
		// While the proxy can't be reached, the load fails before any server reply, so there is
		// only the toast and no screen change.
		String port = People.unreachable();
		AppHost.start(ActivityCollectGuidesList.class, intent);
		AppHost.waitFor("failure shown", 10000,
				() -> People.toasted(RuntimeEnvironment.getApplication().getString(R.string.net_not_good)));
		assertNull(People.started());

		// Putting the returned port back into http.proxyPort lets the second start reach the
		// server, which rejects it because nobody has logged in.
		System.setProperty("http.proxyPort", port);
		ActivityCollectGuidesList screen = AppHost.start(ActivityCollectGuidesList.class, intent);
		AppHost.waitFor("refused", 10000, () -> People.toasted("未登录"));
		// A not-logged-in reply sends the user to the login screen and leaves the list without
		// guide rows.
		assertEquals(ActivityLogin.class.getName(), People.started().getComponent().getClassName());
		assertNull(People.row((ListView) screen.findViewById(R.id.lv_me_collected_guides), "布艺11"));
	}
}
