/*
 * Robolectric tests for one category's guide list and its filter menu, each against a fresh server
 * replacement. A test first seeds the server through ServerData accounts: publish creates a guide
 * and files it under category ids and style tags with the save form, and a second account can laud
 * one. It then opens ThemeFragmentsController for a sub-category and polls the list with the
 * readers borrowed from FragmentFeaturedHomeTest, since loading runs on background threads. The
 * cases cover paging, hot against recent order, pull-to-refresh, filtering by style, an empty
 * category and a stopped server.
 */
package com.selbemex.view.theme;

import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.footer;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.loading;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.row;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityGuideContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** A category's guides (ThemeFragment) and its filter menu (ThemeMenuFragment). */
@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentsControllerTest {

	/**
	 * Form endpoint that files a guide under categories and tags; publish asserts its "status" is
	 * true.
	 */
	private static final String SAVE = "http://www.handcraft.example/index.php?m=Mob_handmade&a=save";
	/**
	 * Endpoint that a second account posts a hand_id to, giving that guide a laud.
	 */
	private static final String LAUD = "http://www.crafts.example/index.php?m=Mob_course&a=laud";

	private CrafterServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		// The stopped-server test sets server to null, so there is nothing to stop afterwards.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void categoryListsPageRefreshAndOpenGuides() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		List<String> ids = new ArrayList<String>();
		// Twelve guides in sub-category 11 under parent 1, two more than a page of ten, so "see
		// more" has something to add.
		for (int i = 1; i <= 12; i++) {
			ids.add(publish(anna, "挂件" + i, "[\"1\",\"11\"]", null));
		}
		// A guide in category 2/21, which must never show in category 11.
		publish(anna, "布艺小熊", "[\"2\",\"21\"]", null);
		ServerData bob = new ServerData();
		bob.register("bob@crafts.test", "小波工坊", "secret2");
		// ids.get(7) is the eighth guide published, 挂件8.
		bob.post(LAUD, Collections.singletonMap("hand_id", ids.get(7)));

		ThemeFragmentsController theme = openCategory("11", "圣诞树挂件");
		ListView list = (ListView) theme.findViewById(R.id.sl_theme);
		assertTrue(AppHost.texts(theme).contains("圣诞树挂件"));
		// The first page holds ten of the twelve.
		AppHost.waitFor("10 titles", 10000, () -> titles(list).size() == 10);
		assertEquals("挂件8", titles(list).get(0)); // the lauded one heads "hot"
		assertFalse(titles(list).contains("布艺小熊"));
		assertFalse(loading(list));

		footer(list).performClick(); // 查看更多
		// The footer loads the remaining two.
		AppHost.waitFor("12 titles", 10000, () -> titles(list).size() == 12);

		// Switching to recent reloads from the first page, newest first, so the last published
		// 挂件12 leads.
		theme.findViewById(R.id.fl_theme_recent).performClick();
		AppHost.waitFor("10 titles", 10000, () -> titles(list).size() == 10);
		assertEquals("挂件12", titles(list).get(0));

		// Pull down: a guide published meanwhile comes first.
		publish(anna, "新挂件", "[\"1\",\"11\"]", null);
		// The refresh must show its loading state at once, before any reply arrives.
		pullDown(list);
		assertTrue(loading(list));
		AppHost.waitFor("新挂件 first", 10000, () -> !loading(list) && "新挂件".equals(titles(list).get(0)));

		// With 新挂件 at row 0, row 1 is 挂件12, so the intent carries ids.get(11).
		row(list, 1).performClick();
		// The intent is read from the application's record and not followed, so the guide screen
		// is never started.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityGuideContent.class.getName(), open.getComponent().getClassName());
		assertEquals(ids.get(11), open.getStringExtra("guideId"));
	}

	@Test
	public void pickedFilterOptionsReloadTheList() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		// Three guides in 11: two carry 可爱 (one with 简约 as well) and one carries 复古, so filtering
		// by 可爱 should leave two.
		publish(anna, "可爱雪人", "[\"1\",\"11\"]", "[\"可爱\"]");
		publish(anna, "复古铃铛", "[\"1\",\"11\"]", "[\"复古\"]");
		publish(anna, "可爱驯鹿", "[\"1\",\"11\"]", "[\"可爱\",\"简约\"]");

		ThemeFragmentsController theme = openCategory("11", "圣诞树挂件");
		ListView list = (ListView) theme.findViewById(R.id.sl_theme);
		AppHost.waitFor("3 titles", 10000, () -> titles(list).size() == 3);

		theme.findViewById(R.id.ib_theme_slidingmenu).performClick();
		assertTrue(theme.getSlidingMenu().isMenuShowing());
		ListView groups = (ListView) theme.findViewById(R.id.sl_crafter_theme);
		// The groups load from the server, taken from the seed file's options list.
		AppHost.waitFor("8 filter groups", 10000, () -> groups.getAdapter().getCount() == 8);
		assertEquals(Arrays.asList("风格", "场所", "人群", "节日", "工具", "材料", "难度", "耗时"), groupNames(groups));

		// Lets the menu lay out, since shown only matches views that are on screen.
		AppHost.run(200);
		// Expands the 风格 group so that its options, 可爱 among them, become visible.
		shown(groups, "风格").findViewById(R.id.expandable_toggle_button).performClick();
		AppHost.run(200);
		View cute = shown(groups, "可爱");
		View tick = cute.findViewById(R.id.iv_theme_menu_item2);
		// The tick changes at the tap itself, before the filter is applied.
		assertEquals(View.INVISIBLE, tick.getVisibility());
		cute.performClick();
		assertEquals(View.VISIBLE, tick.getVisibility());

		// The completed button closes the menu and reloads the list with the picked tags.
		theme.findViewById(R.id.rl_theme_menu_completed).performClick();
		assertFalse(theme.getSlidingMenu().isMenuShowing());
		AppHost.waitFor("2 titles", 10000, () -> titles(list).size() == 2);
		assertEquals(Arrays.asList("可爱驯鹿", "可爱雪人"), titles(list));
		assertFalse(loading(list));
	}

	@Test
	public void optionsWhoseNamesHoldOneAnotherAreKeptApart() throws Exception {
		// The style group also offers 复古风, whose name holds 复古.
		com.alibaba.fastjson.JSONObject seed = com.alibaba.fastjson.JSON.parseObject(new String(
				java.nio.file.Files.readAllBytes(new java.io.File("stubs/server/seed.json").toPath()), "UTF-8"));
		seed.getJSONArray("options").getJSONObject(0).getJSONArray("sub_option")
				.add(new com.alibaba.fastjson.JSONObject().fluentPut("option_name", "复古风"));
		java.io.File file = java.io.File.createTempFile("seed-styles", ".json");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), seed.toJSONString().getBytes("UTF-8"));
		server.stop();
		// Port 0 lets the server pick a free port, so the proxy port property must be set again;
		// the proxy host stays as startServer set it.
		server = CrafterServer.start(0, file.getAbsolutePath());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		publish(anna, "可爱雪人", "[\"1\",\"11\"]", "[\"可爱\"]");
		publish(anna, "复古铃铛", "[\"1\",\"11\"]", "[\"复古\"]");
		publish(anna, "复古风相框", "[\"1\",\"11\"]", "[\"复古风\"]");

		ThemeFragmentsController theme = openCategory("11", "圣诞树挂件");
		ListView list = (ListView) theme.findViewById(R.id.sl_theme);
		AppHost.waitFor("3 titles", 10000, () -> titles(list).size() == 3);
		ListView groups = (ListView) theme.findViewById(R.id.sl_crafter_theme);
		AppHost.waitFor("8 filter groups", 10000, () -> groups.getAdapter().getCount() == 8);

		// 可爱, 复古, 复古风 picked, then 复古 dropped again
		pickStyles(theme, groups, "可爱", "复古", "复古风", "复古");
		// Picking 复古 a second time drops it, leaving 可爱 and 复古风. 复古铃铛 is tagged only 复古, a name
		// held inside 复古风, so it must not match.
		AppHost.waitFor("2 titles", 10000, () -> titles(list).size() == 2);
		assertEquals(Arrays.asList("复古风相框", "可爱雪人"), titles(list));

		// 复古 picked while 复古风 is picked
		pickStyles(theme, groups, "复古");
		// With 复古 added to 可爱 and 复古风, each of the three guides matches one picked tag.
		AppHost.waitFor("3 titles", 10000, () -> titles(list).size() == 3);
	}

	/** Opens the filter menu, taps the style options in turn and applies the filter. */
	private static void pickStyles(ThemeFragmentsController theme, ListView groups, String... names) {
		theme.findViewById(R.id.ib_theme_slidingmenu).performClick();
		AppHost.run(200);
		shown(groups, "风格").findViewById(R.id.expandable_toggle_button).performClick();
		AppHost.run(200);
		for (String name : names) {
			// Each tap toggles that option, so a name given twice ends up unpicked.
			shown(groups, name).performClick();
		}
		theme.findViewById(R.id.rl_theme_menu_completed).performClick();
	}

	@Test
	public void anEmptyCategoryShowsNoRowsAndStopsRefreshing() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		publish(anna, "布艺小熊", "[\"2\",\"21\"]", null);

		// Category 13 has no guides at all, so the hot and the recent loads both come back empty,
		// and loading must still end.
		ThemeFragmentsController theme = openCategory("13", "圣诞袜");
		ListView list = (ListView) theme.findViewById(R.id.sl_theme);
		AppHost.waitFor("list loaded", 10000, () -> !loading(list));
		assertEquals(0, titles(list).size());

		theme.findViewById(R.id.fl_theme_recent).performClick();
		AppHost.waitFor("list loaded", 10000, () -> !loading(list));
		assertEquals(0, titles(list).size());
	}

	@Test
	public void withTheServerGoneTheListStopsAndTheFilterSaysSo() {
		// The proxy properties still point at the closed port, so every request the app makes
		// fails.
		server.stop();
		server = null;
		ThemeFragmentsController theme = openCategory("11", "圣诞树挂件");
		ListView list = (ListView) theme.findViewById(R.id.sl_theme);
		// Polls until both the list has stopped loading and the latest toast reads 网络状况不佳,
		// whichever comes last.
		AppHost.waitFor("网络状况不佳", 10000, () -> !loading(list) && "网络状况不佳".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, titles(list).size());
		ListView groups = (ListView) theme.findViewById(R.id.sl_crafter_theme);
		// Read without waiting: by the time the list has given up, the filter menu must hold no
		// groups.
		assertEquals(0, groups.getAdapter().getCount());
	}

	// ---- helpers ----

	/** Starts the category screen with the intent the guide catalog builds for a sub-category. */
	private static ThemeFragmentsController openCategory(String id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeFragmentsController.class);
		// type "hot" makes the hot order the first one loaded; id is the sub-category and theme is
		// the title the screen shows.
		intent.putExtra("url", "http://www.guides.example/index.php?m=Mob_cate&a=course_list");
		intent.putExtra("type", "hot");
		intent.putExtra("id", id);
		intent.putExtra("theme", name);
		return AppHost.start(ThemeFragmentsController.class, intent);
	}

	/** Publishes a guide and files it under the categories and style tags given (JSON arrays). */
	private static String publish(ServerData author, String subject, String gcate1, String style) throws Exception {
		String handId = author.publishGuide(subject, subject + "的做法", 1);
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("hand_id", handId);
		form.put("gcate_1", gcate1);
		// With a null style, the form carries no style field at all.
		if (style != null) {
			form.put("style", style);
		}
		// A rejected save fails the test here instead of showing up later as a missing row.
		assertTrue(author.post(SAVE, form).getBooleanValue("status"));
		return handId;
	}

	private static List<String> groupNames(ListView groups) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			// getView with no convertView builds every row anew, so names are read even for groups
			// that are not on screen.
			View row = groups.getAdapter().getView(i, null, groups);
			names.add(((TextView) row.findViewById(R.id.tv_theme_menu_filter_item)).getText().toString());
		}
		return names;
	}

	/** The parent of the TextView on screen under {@code root} that shows {@code text}. */
	private static View shown(ViewGroup root, String text) {
		// Depth-first search that returns the matching TextView's direct parent (root at that
		// depth), so a click lands on the row holding the label; null when no visible TextView
		// matches.
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// isShown needs the view and all its ancestors to be visible and attached, so the
			// options of a collapsed group never match.
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString()) && child.isShown()) {
				return root;
			}
			if (child instanceof ViewGroup) {
				View found = shown((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
