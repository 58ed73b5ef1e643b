/*
 * Tests the first screen after launch: the featured page (focus carousel, hot guide pages, hot
 * crafter strip), the hot and new tabs that share one guide list, and the top bar. Each test seeds
 * the local server through ServerData, starts the app through the welcome screen and polls view
 * texts, because every load is asynchronous. The public static helpers are also used by other test
 * classes. Their assumptions about header and footer positions, and about the loading text,
 * therefore bind those tests too.
 */
package com.selbemex.view.mainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityOtherHome;
import com.selbemex.view.ActivitySearch;
import com.selbemex.view.ActivityWelcom;
import com.selbemex.view.ui.HorizontialListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The featured home (the first screen): featured page, hot / new tabs, top bar. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFeaturedHomeTest {

	private static final String LAUD = "http://www.crafts.example/index.php?m=Mob_course&a=laud";
	private static final String COLLECT = "http://www.crafts.example/index.php?m=Mob_course&a=collect";

	private CrafterServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		// The failed-request test stops the server itself and sets this field to null.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void featuredPageShowsGuidesAndCraftersAndOpensThem() throws Exception {
		ServerData anna = new ServerData();
		String annaId = anna.register("anna@crafts.test", "安娜手作", "secret1");
		String wreath = anna.publishGuide("松果花环", "门上的花环", 2);
		ServerData bob = new ServerData();
		bob.register("bob@crafts.test", "小波工坊", "secret2");
		bob.publishGuide("毛毡小鹿", "挂件", 1);
		// bob's laud puts the wreath among the hot guides.
		bob.post(LAUD, Collections.singletonMap("hand_id", wreath));

		FragmentsController main = openMain();
		AppHost.waitFor("crafters", 10000, () -> AppHost.texts(main).contains("安娜手作") && AppHost.texts(main).contains("小波工坊"));
		String texts = AppHost.texts(main);
		assertTrue(texts, texts.contains("毛毡小鹿")); // the newest guide heads the carousel
		assertTrue(texts, texts.contains("松果花环")); // among the hot guides
		// The test also requires that neither refresh header is still loading.
		assertFalse(loading(main));

		// A hot guide page opens the guide.
		ViewGroup hotPages = (ViewGroup) main.findViewById(R.id.vp_featured_hot_guides);
		View page = withText(hotPages, "松果花环");
		page.findViewById(R.id.iv_featured_home_guide).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityGuideContent.class.getName(), open.getComponent().getClassName());
		assertEquals(wreath, open.getStringExtra("guideId"));
		// Starting ActivityGuideContent with the captured intent checks that the guide screen
		// opens from it.
		assertNotNull(AppHost.start(ActivityGuideContent.class, open));

		// A crafter opens that user's home.
		HorizontialListView crafters = (HorizontialListView) main.findViewById(R.id.hlv_featured_hot_crafters);
		View anne = withText(crafters, "安娜手作");
		// The child index is passed as both position and id. This assumes the strip's first child
		// is adapter item 0.
		int position = crafters.indexOfChild(anne);
		crafters.performItemClick(anne, position, position);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityOtherHome.class.getName(), home.getComponent().getClassName());
		assertEquals(annaId, home.getStringExtra("userId"));
	}

	@Test
	public void carouselTurnsAndPullingDownShowsNewGuides() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		anna.publishGuide("松果花环", "门上的花环", 1);
		FragmentsController main = openMain();
		AppHost.waitFor("松果花环", 10000, () -> AppHost.texts(main).contains("松果花环"));

		// The focus carousel moves on by itself.
		android.support.v4.view.ViewPager focus = (android.support.v4.view.ViewPager) main.findViewById(R.id.feature_vp);
		int first = focus.getCurrentItem();
		// The carousel has to advance one page by itself within 10 seconds.
		AppHost.waitFor("next focus picture", 10000, () -> focus.getCurrentItem() == first + 1);

		anna.publishGuide("姜饼小屋", "可以吃的房子", 1);
		pullDown(main.findViewById(R.id.ss_featured_home_container));
		AppHost.waitFor("姜饼小屋", 10000, () -> AppHost.texts(main).contains("姜饼小屋"));
		assertFalse(loading(main));
		// withText fails when no page matches, so this line is the assertion.
		withText((ViewGroup) main.findViewById(R.id.vp_featured_hot_guides), "姜饼小屋"); // the hot strip too
	}

	@Test
	public void hotAndNewTabsPageThroughTheGuides() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		List<String> ids = new ArrayList<String>();
		// Twelve guides give the new tab one page of 10 and a second page of 2.
		for (int i = 1; i <= 12; i++) {
			ids.add(anna.publishGuide("教程" + i, "第" + i + "个", 1));
		}
		ServerData bob = new ServerData();
		bob.register("bob@crafts.test", "小波工坊", "secret2");
		// Guide 3 (index 2) gets a laud and a collect, and guide 7 (index 6) gets a laud. That
		// orders the hot tab with 教程3 first and 教程7 second.
		bob.post(LAUD, Collections.singletonMap("hand_id", ids.get(2)));
		bob.post(COLLECT, Collections.singletonMap("hand_id", ids.get(2)));
		bob.post(LAUD, Collections.singletonMap("hand_id", ids.get(6)));

		FragmentsController main = openMain();
		ListView list = (ListView) main.findViewById(R.id.sl_guide_home);
		main.findViewById(R.id.fl_guide_recent).performClick();
		AppHost.waitFor("10 titles", 10000, () -> titles(list).size() == 10);
		assertEquals("教程12", titles(list).get(0));
		// The new tab is newest first and shows all-zero counts for 教程12.
		assertEquals("人气0/收藏0/评论0", rowText(list, 0, R.id.tv_guide_home_item_activity));

		footer(list).performClick(); // 查看更多
		AppHost.waitFor("12 titles", 10000, () -> titles(list).size() == 12);
		assertEquals("教程1", titles(list).get(11));

		// The hot tab starts at its own page 1 (no page number left over from "new").
		main.findViewById(R.id.fl_guide_hot).performClick();
		// Ten titles on the hot tab mean it starts at its own first page.
		AppHost.waitFor("10 titles", 10000, () -> titles(list).size() == 10);
		assertEquals("教程3", titles(list).get(0));
		assertEquals("教程7", titles(list).get(1));
		assertEquals("人气0/收藏1/评论0", rowText(list, 0, R.id.tv_guide_home_item_activity));

		// A row opens its guide.
		row(list, 0).performClick();
		// The row's click starts the guide screen for guide index 2.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ids.get(2), open.getStringExtra("guideId"));

		// Back on "new", the pages loaded before are still there.
		main.findViewById(R.id.fl_guide_recent).performClick();
		// No wait is needed here. The new tab's two loaded pages are still in place when the tab
		// is shown again.
		assertEquals(12, titles(list).size());
	}

	@Test
	public void topBarOpensTheMenuAndSearch() {
		FragmentsController main = openMain();
		main.findViewById(R.id.iv_common_slidingmenu).performClick();
		// The menu icon opens the sliding menu.
		assertTrue(main.getSlidingMenu().isMenuShowing());

		main.findViewById(R.id.bt_common_search).performClick();
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());
	}

	@Test
	public void withoutGuidesTheSeedPicturesShowAndTheTabsStayEmpty() {
		FragmentsController main = openMain();
		// With no guides, the seed's own title shows on the featured page.
		AppHost.waitFor("圣诞手工季", 10000, () -> AppHost.texts(main).contains("圣诞手工季：亲手做一份节日装饰"));
		assertFalse(loading(main));
		HorizontialListView crafters = (HorizontialListView) main.findViewById(R.id.hlv_featured_hot_crafters);
		// The crafter strip stays empty.
		assertEquals(0, crafters.getAdapter().getCount());

		ListView list = (ListView) main.findViewById(R.id.sl_guide_home);
		main.findViewById(R.id.fl_guide_hot).performClick();
		// The header reads as loading right after the tab is tapped, and the list is empty once it
		// closes.
		assertTrue(loading(list));
		AppHost.waitFor("list loaded", 10000, () -> !loading(list));
		assertEquals(0, titles(list).size());
	}

	@Test
	public void failedRequestsAndNoNetworkCloseTheRefreshHeaders() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		anna.publishGuide("松果花环", "门上的花环", 1);

		// Server gone: the featured request and the tab's request fail; the headers close.
		server.stop();
		// Setting the field to null makes tearDown skip stop.
		server = null;
		FragmentsController main = openMain();
		// The headers must close even though every request fails.
		AppHost.waitFor("page loaded", 10000, () -> !loading(main));
		assertFalse(AppHost.texts(main).contains("松果花环"));
		ListView list = (ListView) main.findViewById(R.id.sl_guide_home);
		main.findViewById(R.id.fl_guide_recent).performClick();
		AppHost.waitFor("list loaded", 10000, () -> !loading(list));
		assertEquals(0, titles(list).size());

		// No network: nothing is asked and no header starts.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the tab skip its request, so the header never shows loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.fl_guide_hot).performClick();
		assertFalse(loading(list));
		assertEquals(0, titles(list).size());
	}

	@Test
	public void theCatalogArrivingWhileAnotherTabShowsIsThereOnReturn() throws Exception {
		ServerData anna = new ServerData();
		anna.register("anna@crafts.test", "安娜手作", "secret1");
		anna.publishGuide("松果花环", "门上的花环", 1);
		anna.publishGuide("姜饼小屋", "可以吃的房子", 1);
		FragmentsController main = openMain();
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.ll_featured_vp_points);
		// Two guides give two carousel dots.
		AppHost.waitFor("2 dots", 10000, () -> dots.getChildCount() == 2);

		// A third guide; the user pulls the featured page and opens 热门 before it arrives.
		anna.publishGuide("毛毡小鹿", "挂件", 1);
		// The pull is followed at once by the 热门 tap, so the featured reply arrives while the hot
		// tab shows.
		pullDown(main.findViewById(R.id.ss_featured_home_container));
		main.findViewById(R.id.fl_guide_hot).performClick();
		ListView list = (ListView) main.findViewById(R.id.sl_guide_home);
		AppHost.waitFor("3 titles", 10000, () -> titles(list).size() == 3);
		// A further second lets the featured reply land before the user returns.
		AppHost.run(1000);

		main.findViewById(R.id.fl_guide_catalog).performClick();
		// All three dots are there as soon as the featured tab shows again.
		assertEquals(3, dots.getChildCount());
		ViewGroup hotPages = (ViewGroup) main.findViewById(R.id.vp_featured_hot_guides);
		AppHost.waitFor("3 hot pages", 10000, () -> hotPages.getChildCount() == 3);
		android.support.v4.view.ViewPager focus = (android.support.v4.view.ViewPager) main.findViewById(R.id.feature_vp);
		int first = focus.getCurrentItem();
		// The carousel keeps turning after the update and must move on two pages within 15
		// seconds.
		AppHost.waitFor("two more focus pictures", 15000, () -> focus.getCurrentItem() == first + 2);
	}

	// ---- helpers (the public ones read and pull the guide lists of FragmentGuideHomeTest and ThemeFragmentsControllerTest too) ----

	/** Starts the app as the launcher does and returns the main screen (featured home first). */
	private static FragmentsController openMain() {
		AppHost.start(ActivityWelcom.class, null);
		// The main screen must follow the welcome screen within 5 seconds, with the featured home
		// as its content.
		Activity main = AppHost.follow(5000);
		assertTrue(main instanceof FragmentsController);
		assertTrue(((FragmentsController) main).mContent instanceof FragmentFeaturedHome);
		return (FragmentsController) main;
	}

	/** The row at a data position of the list (header row left out), as the list's adapter makes it. */
	public static View row(ListView list, int position) {
		// The header count is added, so `position` is a data index. Passing null as the
		// convertView builds a new view from the adapter.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	public static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** The titles of the list's guide rows. */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Header and footer views are subtracted from the adapter count. For example, one header,
		// one footer and a count of 12 leave 10 titles.
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 0; i < rows; i++) {
			titles.add(rowText(list, i, R.id.tv_guide_home_item_content1));
		}
		return titles;
	}

	/** The list's "查看更多" footer. */
	public static View footer(ListView list) {
		// The footer is the adapter's last position. Its content must be visible, or there is
		// nothing to tap.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		return footer;
	}

	/** Whether a pull-to-refresh header (scroll view or list) still shows "正在加载...". */
	private static boolean loading(Activity activity) {
		// Either header counts: the featured page's scroll view or the tab list.
		return loading(activity.findViewById(R.id.ss_featured_home_container))
				|| loading(activity.findViewById(R.id.sl_guide_home));
	}

	public static boolean loading(View view) {
		TextView hint;
		if (view instanceof ListView) {
			// In a list, the header is adapter position 0. The scroll view instead has its own
			// tips text view.
			View header = ((ListView) view).getAdapter().getView(0, null, (ListView) view);
			hint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		} else {
			hint = (TextView) view.findViewById(R.id.head_tipsTextView);
		}
		// Only the exact loading text counts, so an idle or refreshed header reads false.
		return "正在加载...".equals(hint.getText().toString());
	}

	/** The direct child of {@code parent} that shows {@code text}. */
	private static View withText(ViewGroup parent, String text) {
		// Only direct children are returned, but the match may be any text inside them. The first
		// such child wins.
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (hasText(parent.getChildAt(i), text)) {
				return parent.getChildAt(i);
			}
		}
		throw new AssertionError("no child shows " + text);
	}

	private static boolean hasText(View view, String text) {
		// Text must match exactly. The search goes depth first through every descendant.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A finger pulling the view down from its top by 400 px. */
	public static void pullDown(View view) {
		// The finger goes down at y 20 and moves from 60 to 420 in 40-pixel steps, which makes ten
		// moves stamped t+y. It lifts at 420 at t+500, a 400-pixel pull.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 420; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
	}
}
