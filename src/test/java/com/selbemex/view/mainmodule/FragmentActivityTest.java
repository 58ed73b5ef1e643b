/*
 * Drives the activity feed end to end under Robolectric against a local CrafterServer that each
 * test starts fresh. Each test seeds users, guides and actions through ServerData sessions, opens
 * the feed from the side menu, and polls the rendered rows, because every load is asynchronous.
 * The rows, footer and pullDown helpers come from sibling test classes. The local helpers read the
 * wrapped adapter, the ClickableSpans in a row's name text, and the shadow application's queue of
 * started intents. Tests that stop the server part-way must leave a live one in `server`, because
 * tearDown always calls stop on it.
 */
package com.selbemex.view.mainmodule;

import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static com.selbemex.view.ActivitySearchTest.rows;
import static com.selbemex.view.NoticeScene.footer;
import static com.selbemex.view.NoticeScene.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityLogin;
import com.selbemex.view.ActivityOtherHome;
import com.selbemex.view.ActivityWelcom;
import com.selbemex.view.RememberedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The activity feed (menu entry 活动): the all and friends tabs, links, refresh and load more. */
@RunWith(RobolectricTestRunner.class)
public class FragmentActivityTest {

	/**
	 * Seeded sessions post to these endpoints to create actions, and each post becomes one feed
	 * entry. The order of posts in a test therefore fixes the newest-first row order that the test
	 * asserts later.
	 */
	private static final String LAUD = "http://www.crafts.example/index.php?m=Mob_course&a=laud";
	private static final String COLLECT = "http://www.crafts.example/index.php?m=Mob_course&a=collect";
	private static final String COMMENT = "http://www.comments.example/index.php?m=Mob_course&a=add_comment";
	private static final String FOLLOW = "http://crafts.example/index.php?m=Mob_course&a=add_guan";

	/**
	 * A test that restarts the server replaces this field, so tearDown stops whichever server is
	 * current.
	 */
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
	public void feedListsWhatUsersDidAndWhatTheFollowedDidWithLinksToUsersAndGuides() throws Exception {
		// The seeding order gives the seven expected rows in reverse: ann's publish becomes row 6,
		// bob's laud, collect, comment and follow become rows 5 to 2, carl's publish becomes row
		// 1, and the `me` follow becomes row 0. Registering an account adds no row.
		ServerData ann = new ServerData();
		String annUid = ann.register("ann@example.com", "Ann", "secret1");
		String wreath = ann.publishGuide("圣诞花环", "松枝做的花环", 1);
		ServerData bob = new ServerData();
		String bobUid = bob.register("bob@example.com", "Bob", "secret1");
		bob.post(LAUD, form("hand_id", wreath));
		bob.post(COLLECT, form("hand_id", wreath));
		bob.post(COMMENT, form("hand_id", wreath, "comment", "好看", "comment_id", ""));
		bob.post(FOLLOW, form("user_id", annUid, "act", "1"));
		ServerData carl = new ServerData();
		carl.register("carl@example.com", "Carl", "secret1");
		String flake = carl.publishGuide("纸雪花", "剪纸", 1);
		ServerData me = new ServerData();
		me.register("meg@example.com", "Meg", "secret1");
		me.post(FOLLOW, form("user_id", bobUid, "act", "1"));

		// The remembered login gives the feed a session, so the friends tab below loads rows
		// instead of opening ActivityLogin as it does in the third test.
		FragmentsController main = RememberedLogin.start("meg@example.com", "secret1");
		ListView lv = openFeed(main);
		AppHost.waitFor("7 rows", 8000, () -> rows(lv).size() == 7);
		List<String> rows = rows(lv);
		// A follow row also shows the followed user's name and guide count: 0 for bob, who
		// published nothing, and 1 for ann in row 2.
		assertTrue(rows.get(0), rows.get(0).startsWith("Meg 关注了 Bob\nBob\n0个教程\n"));
		assertTrue(rows.get(1).startsWith("Carl 发布了教程 纸雪花\n"));
		assertTrue(rows.get(2).startsWith("Bob 关注了 Ann\nAnn\n1个教程\n"));
		assertTrue(rows.get(3).startsWith("Bob 评论了教程 圣诞花环: 好看\n"));
		assertTrue(rows.get(4).startsWith("Bob 收藏了 Ann 的教程 圣诞花环\n"));
		assertTrue(rows.get(5).startsWith("Bob 赞了 Ann 的教程 圣诞花环\n"));
		assertTrue(rows.get(6).startsWith("Ann 发布了教程 圣诞花环\n"));

		// 名字打开那个用户的主页，被关注的用户一行也是
		clickName(row(lv, 2), "Ann");
		// nextStarted removes the intent it checks, so each click has to be checked before the
		// next one, or a later check would read a stale intent.
		assertEquals(annUid, nextStarted(ActivityOtherHome.class).getStringExtra("userId"));
		((ViewGroup) row(lv, 0).findViewById(R.id.ll_user_container)).getChildAt(0).performClick();
		assertEquals(bobUid, nextStarted(ActivityOtherHome.class).getStringExtra("userId"));
		// 教程图片打开教程
		row(lv, 1).findViewById(R.id.siv_activity_pics_one).performClick();
		// Unlike nextStarted, peek leaves the intent queued before AppHost.follow runs.
		Intent guide = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(flake, guide.getStringExtra("guideId"));
		assertTrue(AppHost.follow(3000) instanceof ActivityGuideContent);

		// 好友动态：只有我关注的 Bob 做的事
		main.findViewById(R.id.fl_activity_me).performClick();
		// The friends tab keeps only bob's four actions (follow, comment, collect, laud). The `me`
		// follow and the ann and carl publishes are dropped.
		AppHost.waitFor("4 rows", 8000, () -> rows(lv).size() == 4);
		assertTrue(rows(lv).get(0).startsWith("Bob 关注了 Ann\n"));
		assertTrue(rows(lv).get(3).startsWith("Bob 赞了 Ann 的教程 圣诞花环\n"));
		// This indicator marks the friends tab as selected. The third test checks the hot
		// indicator instead, when the tab refuses to switch without a login.
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_theme_recent_selected_bt).getVisibility());
	}

	@Test
	public void feedLoadsMoreAndPullToRefreshShowsNewActions() throws Exception {
		ServerData ann = new ServerData();
		ann.register("ann@example.com", "Ann", "secret1");
		String wreath = ann.publishGuide("圣诞花环", "松枝做的花环", 1);
		// Eleven comments plus the publish make 12 actions. That is one page of 10 and a second
		// page of 2.
		for (int i = 1; i <= 11; i++) {
			ann.post(COMMENT, form("hand_id", wreath, "comment", "第" + i + "条", "comment_id", ""));
		}

		ListView lv = openFeed(startApp());
		AppHost.waitFor("10 rows", 8000, () -> rows(lv).size() == 10);
		footer(lv).performClick();
		AppHost.waitFor("12 rows", 8000, () -> rows(lv).size() == 12);
		// The oldest action, the publish, ends the second page at index 11.
		assertTrue(rows(lv).get(11).startsWith("Ann 发布了教程 圣诞花环\n"));

		ServerData carl = new ServerData();
		carl.register("carl@example.com", "Carl", "secret1");
		carl.post(LAUD, form("hand_id", wreath));
		// After the pull the list holds 10 rows again, although 13 actions now exist. A refresh
		// therefore replaces the loaded pages with a new first page, topped by the new laud.
		pullDown(lv);
		AppHost.waitFor("Carl's laud on top", 8000,
				() -> rows(lv).size() == 10 && rows(lv).get(0).startsWith("Carl 赞了 Ann 的教程 圣诞花环\n"));
	}

	@Test
	public void friendsTabAsksForLoginAndAFailedRefreshKeepsTheList() throws Exception {
		ServerData ann = new ServerData();
		ann.register("ann@example.com", "Ann", "secret1");
		ann.publishGuide("圣诞花环", "松枝做的花环", 1);

		FragmentsController main = startApp();
		ListView lv = openFeed(main);
		AppHost.waitFor("1 row", 8000, () -> rows(lv).size() == 1);
		main.findViewById(R.id.fl_activity_me).performClick();
		// Without a session, the friends tab starts ActivityLogin.
		nextStarted(ActivityLogin.class);
		// The all tab stays selected after the login screen opens.
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_theme_hot_selected_bt).getVisibility());

		server.stop();
		pullDown(lv);
		TextView hint = (TextView) lv.findViewById(R.id.xlistview_header_hint_textview);
		// Right after the pull, the header reads as loading. The wait then needs it back at its
		// idle text, with the single loaded row kept.
		assertEquals("正在加载...", hint.getText().toString());
		AppHost.waitFor("下拉刷新", 8000, () -> "下拉刷新".equals(hint.getText().toString()));
		assertEquals(1, rows(lv).size());
		// A live server is restored so that tearDown has one to stop.
		server = AppHost.startServer();
	}

	@Test
	public void friendsPagesLoadAfterAQuickTabSwitchAndAFailedLoadMoreStopsTheFooter() throws Exception {
		ServerData ann = new ServerData();
		ann.register("ann@example.com", "Ann", "secret1");
		String wreath = ann.publishGuide("圣诞花环", "松枝做的花环", 1);
		ServerData bob = new ServerData();
		String bobUid = bob.register("bob@example.com", "Bob", "secret1");
		// Twenty-one comments fill two friends pages of 10 and leave one for a third. The newest,
		// comment 21, comes first.
		for (int i = 1; i <= 21; i++) {
			bob.post(COMMENT, form("hand_id", wreath, "comment", "第" + i + "条", "comment_id", ""));
		}
		ServerData me = new ServerData();
		me.register("meg@example.com", "Meg", "secret1");
		me.post(FOLLOW, form("user_id", bobUid, "act", "1"));

		FragmentsController main = RememberedLogin.start("meg@example.com", "secret1");
		ListView lv = openFeed(main);
		AppHost.waitFor("10 rows", 8000, () -> rows(lv).size() == 10);
		// 好友动态, and back to 全部 before its first page arrives; then 好友动态 again
		main.findViewById(R.id.fl_activity_me).performClick();
		main.findViewById(R.id.fl_activity_all).performClick();
		// Two seconds let the reply to the first friends tap arrive after the switch back. The
		// next wait then requires exactly 10 rows led by comment 21, so that late reply must not
		// add rows or move the page on.
		AppHost.run(2000);
		main.findViewById(R.id.fl_activity_me).performClick();
		AppHost.waitFor("10 rows", 8000, () -> rows(lv).size() == 10 && rows(lv).get(0).startsWith("Bob 评论了教程 圣诞花环: 第21条"));
		footer(lv).performClick();
		AppHost.waitFor("20 rows", 8000, () -> rows(lv).size() == 20);

		// The server restarts and forgets the session: the next page is refused.
		server.stop();
		// The replacement server starts from the seed file and holds none of the sessions made
		// above. It listens on a new port, so http.proxyPort must follow it, as
		// FragmentAppShareTest.startServer does.
		server = CrafterServer.start(0, new java.io.File("stubs/server/seed.json").getAbsolutePath());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		View footer = footer(lv);
		footer.performClick();
		View progress = footer.findViewById(R.id.xlistview_footer_progressbar);
		// The footer's progress bar shows at once. Once the refused page's "未登录" toast appears,
		// the bar is hidden and the 20 loaded rows remain.
		assertEquals(View.VISIBLE, progress.getVisibility());
		AppHost.waitFor("未登录", 8000, () -> "未登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(20, rows(lv).size());
	}

	// ---- helpers ----

	private static FragmentsController startApp() {
		// The welcome screen is started, as the launcher would, and the main screen is expected
		// within 8 seconds.
		AppHost.start(ActivityWelcom.class, null);
		return (FragmentsController) AppHost.follow(8000);
	}

	/** Taps the side menu's 活动 entry and returns the feed list. */
	private static ListView openFeed(FragmentsController main) {
		// A short run lets the main screen settle before the menu entry is tapped.
		AppHost.run(300);
		main.findViewById(R.id.rl_slidingmenu_activity).performClick();
		// The wait covers both the fragment swap and the list being inflated, because findViewById
		// returns null until the list exists.
		AppHost.waitFor("feed", 3000, () -> main.mContent instanceof FragmentActivity && main.findViewById(R.id.sl_theme) != null);
		return (ListView) main.findViewById(R.id.sl_theme);
	}

	private static Intent nextStarted(Class<?> cls) {
		// getNextStartedActivity removes the intent from the queue. If no activity was started,
		// the getComponent call fails.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Calls onClick on the first ClickableSpan whose covered text equals `name` exactly. If no
	 * span matches, it fails and shows the whole text.
	 */
	private static void clickName(View row, String name) {
		TextView tv = (TextView) row.findViewById(R.id.tv_activity_name);
		Spanned text = (Spanned) tv.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (name.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
				span.onClick(tv);
				return;
			}
		}
		throw new AssertionError("no link " + name + " in " + text);
	}

	/** Data row {@code i} of the feed as its adapter draws it. */
	private static View row(ListView lv, int i) {
		// The wrapped adapter skips the list's header, so `i` is a data index.
		// FragmentFeaturedHomeTest.row reaches the same row by adding the header count instead.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
	}
}
