/*
 * Exercises searching from ActivitySearch and the two result lists, ActivityGuideList for guides
 * and ActivityOthersList for users, against an in-process server. Tests seed accounts and guides
 * through ServerData, then either type into ActivitySearch and follow the activity it starts, or
 * start a result list directly with a keyword extra. Result rows are read through the list adapter
 * by rows. NoticeScene and FragmentFeaturedHomeTest lend the footer, form, pull-to-refresh and
 * loading helpers. Toasts such as 刷新成功, 加载成功 and 暂无数据 are how each test knows a load has finished.
 */
package com.selbemex.view;

import static com.selbemex.view.NoticeScene.footer;
import static com.selbemex.view.NoticeScene.form;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.loading;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.mainmodule.FragmentsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** Search (ActivitySearch) for guides (ActivityGuideList) and for users (ActivityOthersList in search mode). */
@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {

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
	public void guideSearchListsGuidesWhoseTitleOrTextHoldsTheKeywordPagedAndOpensOne() throws Exception {
		ServerData ann = new ServerData();
		ann.register("ann@example.com", "Ann", "secret1");
		// Ten titles holding 圣诞 fill one page; 纸雪花 matches only through its text, and 毛线帽 does not
		// match at all.
		for (int i = 1; i <= 10; i++) {
			ann.publishGuide("圣诞花环" + i, "松枝做的花环", 1);
		}
		String byText = ann.publishGuide("纸雪花", "挂在圣诞树上", 1);
		ann.publishGuide("毛线帽", "冬天戴的帽子", 1);

		ActivitySearch search = AppHost.start(ActivitySearch.class, null);
		type(search, "圣诞");
		assertEquals(" \"圣诞 \"", ((TextView) search.findViewById(R.id.tv_search_content1)).getText().toString());
		search.findViewById(R.id.rl_search_guides).performClick();
		ActivityGuideList list = (ActivityGuideList) AppHost.follow(3000);
		ListView lv = (ListView) list.findViewById(R.id.sl_guides_list);
		// Waits for exactly ten rows, the first page.
		AppHost.waitFor("10 rows", 5000, () -> rows(lv).size() == 10);

		List<String> rows = rows(lv);
		// 纸雪花 comes first because it was published after the wreaths; each row reads title, author
		// and counts, one per line.
		assertEquals("纸雪花\nAnn\n人气0/收藏0/评论0\n", rows.get(0));
		assertTrue(rows.get(1).startsWith("圣诞花环10\n"));
		assertFalse(String.join("", rows).contains("毛线帽"));
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());

		// 加载更多：第二页只有 1 条
		footer(lv).performClick();
		AppHost.waitFor("11 rows", 5000, () -> rows(lv).size() == 11);
		// The second page holds only the oldest wreath, 圣诞花环1, for eleven rows in all.
		assertTrue(rows(lv).get(10).startsWith("圣诞花环1\n"));
		assertEquals("加载成功", ShadowToast.getTextOfLatestToast());

		// 点第一行打开那个教程
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// peek leaves the intent queued, so AppHost.follow can still start it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(byText, next.getStringExtra("guideId"));
		assertTrue(AppHost.follow(3000) instanceof ActivityGuideContent);
	}

	@Test
	public void emptyKeywordIsRefusedAndEnterStartsOneSearchThatShowsTheNoResultPlaceholder() throws Exception {
		ActivitySearch search = AppHost.start(ActivitySearch.class, null);
		// With an empty box, each entry point refuses with its own toast and starts nothing.
		search.findViewById(R.id.rl_search_guides).performClick();
		assertEquals("请输入教程标题", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.rl_search_crafters).performClick();
		assertEquals("请输入的用户名称", ShadowToast.getTextOfLatestToast());
		pressEnter(search);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		type(search, "不存在的教程");
		pressEnter(search);
		// get consumes the started intent; the next get returning null shows that the down and up
		// of one Enter press started one search.
		Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("不存在的教程", fired.getStringExtra("keyword"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // one key press, one search

		// Robolectric only records the started intent, so the result list is started from it here.
		ActivityGuideList list = AppHost.start(ActivityGuideList.class, fired);
		AppHost.waitFor("暂无数据", 5000, () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// Lets the placeholder row draw after the 暂无数据 toast.
		AppHost.run(100);
		assertTrue(AppHost.texts(list).contains("对不起，没有找到相关教程"));
	}

	@Test
	public void failedGuideSearchShowsRefreshFailed() throws Exception {
		// Stopped before the list starts, so its first load fails; it is restarted at the end so
		// tearDown has a running server to stop.
		server.stop();
		ActivityGuideList list = AppHost.start(ActivityGuideList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGuideList.class).putExtra("keyword", "圣诞"));
		AppHost.waitFor("刷新失败", 8000, () -> "刷新失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows((ListView) list.findViewById(R.id.sl_guides_list)).size());
		server = AppHost.startServer();
	}

	@Test
	public void aRefreshedGuideSearchShowsNothingFoundThenANewMatch() throws Exception {
		ServerData ann = new ServerData();
		ann.register("ann@example.com", "Ann", "secret1");
		String wreath = ann.publishGuide("圣诞花环", "松枝做的", 1);
		ActivityGuideList list = AppHost.start(ActivityGuideList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGuideList.class).putExtra("keyword", "圣诞"));
		ListView lv = (ListView) list.findViewById(R.id.sl_guides_list);
		AppHost.waitFor("the match", 5000, () -> People.row(lv, "圣诞花环") != null);

		// Ann renames her guide: the refreshed search finds nothing and says so.
		ann.post("http://www.crafts.example/index.php?m=Mob_handmade&a=save", form("hand_id", wreath, "subject", "松枝花环"));
		pullDown(lv);
		AppHost.waitFor("nothing found", 5000, () -> People.row(lv, "对不起，没有找到相关教程") != null);
		assertNull(People.row(lv, "圣诞花环"));

		// She publishes another match: the next refresh shows it.
		ann.publishGuide("圣诞袜", "毛毡做的", 1);
		pullDown(lv);
		AppHost.waitFor("the new match", 5000, () -> People.row(lv, "圣诞袜") != null);
	}

	@Test
	public void aSearchTheServerRefusesStopsThePullIndicator() throws Exception {
		// The server refuses a blank keyword (a failed status, not a network failure).
		ActivityGuideList list = AppHost.start(ActivityGuideList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGuideList.class).putExtra("keyword", ""));
		ListView lv = (ListView) list.findViewById(R.id.sl_guides_list);
		AppHost.waitFor("refused", 5000, () -> "请输入搜索内容".equals(ShadowToast.getTextOfLatestToast()));
		pullDown(lv);
		// Pulling starts the indicator at once; the refused search still has to stop it.
		assertTrue(loading(lv));
		AppHost.waitFor("indicator stopped", 5000, () -> !loading(lv));
	}

	@Test
	public void userSearchListsUsersWhoseNicknameHoldsTheKeywordWithFollowToggles() throws Exception {
		ServerData ann = new ServerData();
		String annUid = ann.register("ann@example.com", "Ann", "secret1");
		ServerData annie = new ServerData();
		String annieUid = annie.register("annie@example.com", "Annie", "secret1");
		new ServerData().register("bob@example.com", "Bob", "secret1");
		ServerData me = new ServerData();
		me.register("me@example.com", "Meg", "secret1");
		// Meg follows Annie before logging in, so Annie's toggle starts checked and Ann's
		// unchecked.
		me.post("http://www.crafts.example/index.php?m=Mob_course&a=add_guan", form("user_id", annieUid, "act", "1"));

		FragmentsController main = RememberedLogin.start("me@example.com", "secret1");
		// Lets the main screen settle after the remembered login before the search button is
		// tapped.
		AppHost.run(500);
		main.findViewById(R.id.bt_common_search).performClick();
		ActivitySearch search = (ActivitySearch) AppHost.follow(3000);
		// Lower-case ann matches Ann and Annie but not Bob, so the nickname match ignores case.
		type(search, "ann");
		search.findViewById(R.id.rl_search_crafters).performClick();
		Activity others = AppHost.follow(3000);
		assertTrue(others instanceof ActivityOthersList);
		ListView lv = (ListView) others.findViewById(R.id.lv_me_attentions);
		AppHost.waitFor("4 list children", 5000, () -> lv.getChildCount() == 4); // header, Ann, Annie, footer
		AppHost.run(100);

		assertEquals("搜索结果", ((TextView) others.findViewById(R.id.tv_others_relation)).getText().toString());
		assertEquals("Ann", name(lv.getChildAt(1)));
		assertEquals("Annie", name(lv.getChildAt(2)));
		ToggleButton annToggle = (ToggleButton) lv.getChildAt(1).findViewById(R.id.tb_me_attentions_attent);
		ToggleButton annieToggle = (ToggleButton) lv.getChildAt(2).findViewById(R.id.tb_me_attentions_attent);
		assertFalse(annToggle.isChecked());
		assertTrue(annieToggle.isChecked());

		// 点 Ann 的关注按钮：服务器记下关注
		annToggle.performClick();
		AppHost.waitFor("关注成功", 5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("关注成功"));
		// Ann's profile as Meg reads it now reports the follow.
		assertEquals("follow", JSON.parseObject(me.get("http://www.crafts.example/index.php?m=Mob_User&id=" + annUid))
				.getString("relation"));
	}

	@Test
	public void userSearchWithoutMatchShowsNoUserPlaceholder() throws Exception {
		new ServerData().register("bob@example.com", "Bob", "secret1");
		// Started directly in search mode; no nickname holds nobody, so the server returns nothing
		// and the no-user placeholder shows.
		ActivityOthersList others = AppHost.start(ActivityOthersList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityOthersList.class)
						.putExtra("keyword", "nobody").putExtra("isSearch", true));
		AppHost.waitFor("暂无数据", 5000, () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.run(100);
		assertTrue(AppHost.texts(others).contains("对不起，没有找到相关用户"));
	}

	// ---- helpers ----

	private static void type(ActivitySearch search, String text) {
		EditText box = (EditText) search.findViewById(R.id.et_search_content);
		// Focused first, so the screen treats the text as typed by the user.
		focus(search, box);
		box.setText(text);
	}

	/** The user taps the box (Robolectric's activity reports the focus only when told). */
	private static void focus(ActivitySearch search, EditText box) {
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box);
	}

	private static void pressEnter(ActivitySearch search) {
		EditText box = (EditText) search.findViewById(R.id.et_search_content);
		focus(search, box);
		// Both down and up are sent, as in a real key press, and the test expects one search from
		// them.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.tv_me_attentions_othername)).getText().toString();
	}

	/** The texts of each data row of a SmartListView1 (its header and footer left out), drawn by its adapter. */
	public static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		// Unwrapping the HeaderViewListAdapter leaves out the header and footer; any other adapter
		// type makes this cast fail.
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with no recycled view draws every row, including those scrolled out of
			// sight, and AppHost.texts joins each row's texts.
			rows.add(AppHost.texts(adapter.getView(i, null, lv)));
		}
		return rows;
	}
}
