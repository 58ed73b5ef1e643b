/*
 * Drives the guide home end to end under Robolectric against a local server started fresh for each
 * test. Each test first publishes guides and assigns categories through ServerData accounts,
 * because what the catalog and tabs show depends on that server state. It then opens the app
 * through the welcome screen and the side menu's guide entry. Every check reads one shared
 * ListView, which holds either the catalog (a focus row plus four category rows) or a tab's page
 * of guide titles. Waits poll through AppHost.waitFor, and the list helpers for titles, footer and
 * loading come from FragmentFeaturedHomeTest.
 */
package com.selbemex.view.mainmodule;

import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.footer;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.loading;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.row;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.rowText;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivitySearch;
import com.selbemex.view.ActivityWelcom;
import com.selbemex.view.theme.ThemeFragmentsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The guide home (menu entry 教程): catalog, hot / new tabs, top bar. */
@RunWith(RobolectricTestRunner.class)
public class FragmentGuideHomeTest {

	/**
	 * Form endpoint used by inCategory to put a published guide under category ids; the reply must
	 * carry a true status.
	 */
	private static final String SAVE = "http://www.handcraft.example/index.php?m=Mob_handmade&a=save";
	/**
	 * Posting a hand_id here from a second account makes that guide the one the hot tab is
	 * expected to list first.
	 */
	private static final String LAUD = "http://www.crafts.example/index.php?m=Mob_course&a=laud";

	/**
	 * Set in setUp; the failure test stops it itself and sets it to null so tearDown does not stop
	 * it again.
	 */
	private CrafterServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		// Null only when a test has already stopped the server.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void catalogShowsFocusAndCategoriesAndOpensSubCategories() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		// gcate_1 is a JSON array of a top category and a sub-category, so this guide lands in
		// category 1, sub-category 12.
		inCategory(anna, anna.publishGuide("松果花环", "门上的花环", 1), "[\"1\",\"12\"]");
		ServerData bob = new ServerData();
		bob.register("bob@crafts.test", "小波工坊", "secret2");
		// Category 2, sub-category 21; the test expects this guide's title in the focus carousel.
		inCategory(bob, bob.publishGuide("布艺小熊", "软软的熊", 1), "[\"2\",\"21\"]");

		FragmentsController main = openGuideHome();
		ListView list = (ListView) find(main, R.id.sl_guide_home);
		// rows() leaves out header and footer views, so a refresh header or a "more" footer never
		// counts toward the five.
		AppHost.waitFor("5 rows", 10000, () -> rows(list) == 5); // the focus row and 4 categories
		// The progress dialog is the latest dialog; waiting for it to close makes the text checks
		// read the finished screen.
		AppHost.waitFor("progress closed", 10000, () -> !progressShowing());
		String texts = AppHost.texts(main);
		assertTrue(texts, texts.contains("教程"));
		assertTrue(texts, texts.contains("布艺小熊")); // the focus carousel names its guide
		// Row 1 is the first category under the focus row; textsOf joins its texts with ", ", so
		// the sub-category names must appear in that order.
		View decor = row(list, 1);
		assertTrue(textsOf(decor).contains("圣诞装饰"));
		assertTrue(textsOf(decor).contains("圣诞树挂件, 花环"));

		// withText returns the parent of the matching TextView, which is the clickable
		// sub-category cell holding the listener.
		withText(decor, "花环").performClick();
		// getNextStartedActivity removes the intent it returns, so each read sees only the start
		// caused by the last click.
		Intent theme = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ThemeFragmentsController.class.getName(), theme.getComponent().getClassName());
		// The sub-category id 12 set by inCategory is passed as id, with hot as the starting sort
		// and the sub-category name as the screen title.
		assertEquals("12", theme.getStringExtra("id"));
		assertEquals("hot", theme.getStringExtra("type"));
		assertEquals("花环", theme.getStringExtra("theme"));
		assertTrue(theme.getStringExtra("url").contains("m=Mob_cate&a=course_list"));

		// "全部" opens the whole category under the category's own name.
		withText(row(list, 2), "全部").performClick();
		// For 全部 the id is the category's own id, 2, not a sub-category id.
		theme = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("2", theme.getStringExtra("id"));
		assertEquals("布艺", theme.getStringExtra("theme"));
	}

	@Test
	public void hotAndNewTabsPageThroughTheGuides() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		List<String> ids = new ArrayList<String>();
		// Eleven guides, 教程1 to 教程11 in publishing order: one more than a page of ten, so page 2
		// holds only the oldest.
		for (int i = 1; i <= 11; i++) {
			ids.add(anna.publishGuide("教程" + i, "第" + i + "个", 1));
		}
		ServerData bob = new ServerData();
		bob.register("bob@crafts.test", "小波工坊", "secret2");
		// One laud on ids index 4, the guide 教程5, which the hot tab must then rank first.
		bob.post(LAUD, Collections.singletonMap("hand_id", ids.get(4)));

		FragmentsController main = openGuideHome();
		ListView list = (ListView) find(main, R.id.sl_guide_home);
		// Waits for both the five catalog rows and the closed progress dialog, so the tab clicks
		// below start from an idle screen.
		AppHost.waitFor("catalog", 10000, () -> !progressShowing() && rows(list) == 5);
		find(main, R.id.fl_guide_recent).performClick();
		// A page is ten titles, newest first, so 教程11 is at index 0.
		AppHost.waitFor("10 titles", 10000, () -> titles(list).size() == 10);
		assertEquals("教程11", titles(list).get(0));

		// Page 2 is appended rather than replacing page 1: eleven titles, with the oldest, 教程1, at
		// index 10.
		footer(list).performClick(); // 查看更多
		AppHost.waitFor("11 titles", 10000, () -> titles(list).size() == 11);
		assertEquals("教程1", titles(list).get(10));

		// Changing tabs replaces the list's contents, so the count goes back to one page of ten.
		find(main, R.id.fl_guide_hot).performClick();
		AppHost.waitFor("10 titles", 10000, () -> titles(list).size() == 10);
		assertEquals("教程5", titles(list).get(0));
		// The counters are expected to read all zeros, even for the lauded guide in row 0.
		assertEquals("人气0/收藏0/评论0", rowText(list, 0, R.id.tv_guide_home_item_activity));
		// Tapping a guide row starts its content screen, carrying the guide's id as guideId.
		row(list, 0).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ids.get(4), open.getStringExtra("guideId"));

		// The catalog comes back from what was loaded.
		find(main, R.id.fl_guide_catalog).performClick();
		// Checked at once with no wait: the catalog is expected to come back from data already
		// loaded.
		assertTrue(textsOf(row(list, 1)).contains("圣诞装饰"));
	}

	@Test
	public void aPullOnTheCatalogBringsOneDotPerFocusPicture() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		// One guide in one category gives one focus picture, and the focus row shows one dot per
		// picture.
		inCategory(anna, anna.publishGuide("松果花环", "门上的花环", 1), "[\"1\",\"12\"]");

		FragmentsController main = openGuideHome();
		ListView list = (ListView) find(main, R.id.sl_guide_home);
		AppHost.waitFor("catalog", 10000, () -> !progressShowing() && rows(list) == 5);
		assertEquals(1, dots(list));

		// A guide in a second category: the pull brings two focus pictures.
		ServerData bob = new ServerData();
		bob.register("bob@crafts.test", "小波工坊", "secret2");
		inCategory(bob, bob.publishGuide("布艺小熊", "软软的熊", 1), "[\"2\",\"21\"]");
		// pullDown performs the list's pull gesture; loading() stays true until the refreshed
		// catalog has arrived.
		FragmentFeaturedHomeTest.pullDown(list);
		AppHost.waitFor("refreshed", 10000, () -> !loading(list));
		assertEquals(2, dots(list));
		// The focus ViewPager sits in row 0, the focus row.
		android.support.v4.view.ViewPager focus = (android.support.v4.view.ViewPager) row(list, 0)
				.findViewById(R.id.vp_guide_cate_focus);
		// Pages forward twice; whichever picture is then current, one of the two guide titles must
		// appear in the row's texts.
		focus.setCurrentItem(focus.getCurrentItem() + 1);
		focus.setCurrentItem(focus.getCurrentItem() + 1);
		assertTrue(textsOf(row(list, 0)).contains("布艺小熊") || textsOf(row(list, 0)).contains("松果花环"));
	}

	@Test
	public void topBarOpensTheMenuAndSearch() {
		// Needs no seeded data, because only the top bar's menu and search buttons are used.
		FragmentsController main = openGuideHome();
		find(main, R.id.iv_common_slidingmenu).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());

		find(main, R.id.bt_common_search).performClick();
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());
	}

	@Test
	public void withoutGuidesTheTabsStayEmptyAndStopRefreshing() {
		// No guides are published, yet the catalog still has five rows.
		FragmentsController main = openGuideHome();
		ListView list = (ListView) find(main, R.id.sl_guide_home);
		AppHost.waitFor("catalog", 10000, () -> !progressShowing() && rows(list) == 5);
		assertTrue(AppHost.texts(main).contains("一张纸能做什么")); // the seed's focus pictures

		find(main, R.id.fl_guide_recent).performClick();
		// Checked directly after the click with no wait: the tab click is expected to show the
		// refresh state at once.
		assertTrue(loading(list));
		AppHost.waitFor("list loaded", 10000, () -> !loading(list));
		// A finished load with no guides leaves the tab with no titles.
		assertEquals(0, titles(list).size());
	}

	@Test
	public void aFailedRequestClosesTheDialogAndTheRefreshHeader() {
		// openMain rather than openGuideHome, so the server can be stopped before the guide home
		// sends any request.
		FragmentsController main = openMain();
		server.stop();
		// Cleared so tearDown skips a second stop.
		server = null;
		main.findViewById(R.id.rl_slidingmenu_guide).performClick();
		// Waits until the guide home has a view, its progress dialog has been shown (the latest
		// dialog is a ProgressDialog), and that dialog has closed after the failed request.
		AppHost.waitFor("guide home, progress closed", 10000, () -> main.mContent instanceof FragmentGuideHome
				&& main.mContent.getView() != null && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !progressShowing());
		ListView list = (ListView) find(main, R.id.sl_guide_home);
		// No catalog arrived, so the list holds no data rows at all.
		assertEquals(0, rows(list)); // no catalog rows

		find(main, R.id.fl_guide_hot).performClick();
		// The hot tab's failed request must still end the loading state, leaving no titles.
		AppHost.waitFor("list loaded", 10000, () -> !loading(list));
		assertEquals(0, titles(list).size());
	}

	// ---- helpers ----

	private static FragmentsController openMain() {
		// Starts at the welcome screen; follow waits up to 5 s for the next activity, which must
		// be the main FragmentsController.
		AppHost.start(ActivityWelcom.class, null);
		Activity main = AppHost.follow(5000);
		assertTrue(main instanceof FragmentsController);
		return (FragmentsController) main;
	}

	/** Starts the app and picks 教程 in the side menu. */
	private static FragmentsController openGuideHome() {
		FragmentsController main = openMain();
		main.findViewById(R.id.rl_slidingmenu_guide).performClick();
		// mContent is the controller's current fragment; a non-null view means find can search its
		// layout.
		AppHost.waitFor("guide home", 5000, () -> main.mContent instanceof FragmentGuideHome && main.mContent.getView() != null);
		return main;
	}

	/** A view of the guide home's own layout (the featured home it replaced used the same ids). */
	private static View find(FragmentsController main, int id) {
		// Searches only the current fragment's view, so an id that also exists in other layouts
		// resolves to the guide home's own view.
		return main.mContent.getView().findViewById(id);
	}

	private static void inCategory(ServerData author, String handId, String gcate1) throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("hand_id", handId);
		form.put("gcate_1", gcate1);
		// Fails the test at once if the server rejects the category assignment.
		assertTrue(author.post(SAVE, form).getBooleanValue("status"));
	}

	private static boolean progressShowing() {
		// Looks only at the most recent dialog of any kind; null means no dialog has been shown
		// yet.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** How many dots the catalog's focus row shows. */
	private static int dots(ListView list) {
		// Each dot is one child of the dots container, so the count equals the number of focus
		// pictures.
		return ((ViewGroup) row(list, 0).findViewById(R.id.ll_guide_vp_points)).getChildCount();
	}

	/** How many data rows the list holds (header row and footer left out). */
	private static int rows(ListView list) {
		// Example: 1 header + 5 data rows + 1 footer gives an adapter count of 7, and 7 − 1 − 1 =
		// 5.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts under a view, joined with ", ". */
	private static String textsOf(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return String.join(", ", texts);
	}

	private static void collect(View view, List<String> texts) {
		// Depth-first in child order; TextViews with empty text are skipped, so the join never
		// contains blank entries.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The clickable sub-category row under {@code view} that shows {@code text}. */
	private static View withText(View view, String text) {
		// Whole-text match only; the first match in depth-first order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (View) view.getParent();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing under the view shows the text, so a wrong label makes the caller's
		// click throw.
		return null;
	}
}
