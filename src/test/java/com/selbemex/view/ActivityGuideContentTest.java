/*
 * Tests the guide reader built by GuideScene against a local server: a guide with a home page, two
 * steps and an end page that swipe in order. It also covers the screens reached from the reader:
 * overview grid, full-screen text and picture, author home and login. Laud, collect and follow are
 * checked both on the toggles and through the server's own counts, and opening the guide again
 * shows the user's earlier choices. The share test sets the oauth.sina.uid system property, which
 * tearDown clears after every test. The failure cases remove the network or stop the server and
 * expect the toggles to fall back unchecked and stay enabled.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.OpenGuideTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The guide reader: pages, drawer, overview, full-screen text and picture, laud, collect, follow, share. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGuideContentTest {

	private CrafterServer server;
	private GuideScene scene;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		scene = new GuideScene();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("oauth.sina.uid");
	}

	private static void awaitToast(String text) {
		// Toasts come from asynchronous requests, so this waits up to 10 seconds for the exact
		// text.
		AppHost.waitFor("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void openedGuideShowsHomeStepAndEndPagesThatSwipe() {
		ActivityGuideContent guide = scene.openGuide().get();

		String home = AppHost.texts(GuideScene.currentPage(guide));
		assertTrue(home, home.contains(GuideScene.SUBJECT));
		assertTrue(home, home.contains(GuideScene.AUTHOR));
		// A fresh open counts 1 view, no collects and no lauds.
		assertTrue(home, home.contains("人气 1\n收藏 0\n赞 0"));
		assertTrue(home, home.contains(GuideScene.SUMMARY));
		assertTrue(home, home.contains("共2步"));

		GuideScene.swipeToNext(guide);
		String step1 = AppHost.texts(GuideScene.currentPage(guide));
		assertTrue(step1, step1.contains(GuideScene.STEP1));
		// A step page shows the comment count, then its position "1/" out of "2".
		assertTrue(step1, step1.contains("评论\n0\n1/\n2"));

		GuideScene.swipeToNext(guide);
		String step2 = AppHost.texts(GuideScene.currentPage(guide));
		assertTrue(step2, step2.contains(GuideScene.STEP2) && step2.contains("评论\n0\n2/\n2"));

		GuideScene.swipeToNext(guide);
		String end = AppHost.texts(GuideScene.currentPage(guide));
		// The end page puts the subject next to the follow button and, with no comments, shows the
		// invitation to comment first.
		assertTrue(end, end.contains(GuideScene.SUBJECT + "\n+关注"));
		assertTrue(end, end.contains("还没有评论，快来抢沙发吧"));
	}

	@Test
	public void drawerListsToolsAndMaterialsWithCounts() {
		ActivityGuideContent guide = scene.openGuide().get();
		SlidingDrawer drawer = (SlidingDrawer) guide.findViewById(R.id.guide_content_tool_drawer);

		guide.findViewById(R.id.hander).performClick();
		// The drawer animates open, so each poll draws a frame to let it finish.
		AppHost.waitFor("drawer open", 5000, () -> {
			GuideScene.drawFrame(guide);
			return drawer.isOpened();
		});

		assertTrue(AppHost.texts(drawer).contains("所需材料\n红纸\n2张\n所需工具\n剪刀\n1把\n铅笔\n1支"));
	}

	@Test
	public void overviewCellReturnsToThatPageOfTheOpenGuide() throws Exception {
		ActivityController<ActivityGuideContent> reader = scene.openGuide();
		reader.get().findViewById(R.id.bt_guide_content_goto).performClick();
		ActivityGuideTabloid grid = AppHost.start(ActivityGuideTabloid.class, scene.nextStarted());
		GridView cells = (GridView) grid.findViewById(R.id.gv_guide_content_tabloid);
		// Four cells: home, two steps and the end page, labelled 尾页.
		AppHost.waitFor("cells", 5000, () -> cells.getChildCount() == 4);
		String shown = AppHost.texts(grid);
		assertTrue(shown, shown.contains(GuideScene.SUBJECT + "\n" + GuideScene.AUTHOR));
		assertTrue(shown, shown.contains(GuideScene.STEP1 + "\n1\n" + GuideScene.STEP2 + "\n2\n尾页"));

		// Tapping cell 2 (the second step) toasts, finishes the grid and starts the reader again.
		cells.performItemClick(cells.getChildAt(2), 2, 2);
		assertEquals("跳转中...", ShadowToast.getTextOfLatestToast());
		assertTrue(grid.isFinishing());
		Intent back = scene.nextStarted();
		assertEquals(ActivityGuideContent.class.getName(), back.getComponent().getClassName());

		// The reader is singleTask, so the open one gets the intent.
		ActivityInfo info = scene.app.getPackageManager().getActivityInfo(back.getComponent(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		// newIntent hands the intent to the reader already open, which must turn to item 2 and
		// show step 2.
		reader.newIntent(back);
		AppHost.run(200);
		assertEquals(2, GuideScene.pager(reader.get()).getCurrentItem());
		assertTrue(AppHost.texts(GuideScene.currentPage(reader.get())).contains(GuideScene.STEP2));
	}

	@Test
	public void stepTextAndGuideTipsOpenFullScreen() {
		ActivityGuideContent guide = scene.openGuide().get();
		GuideScene.currentPage(guide).findViewById(R.id.tv_guide_content_description).performClick();
		Activity tips = AppHost.follow(3000);
		assertTrue(tips instanceof ActivityStepDescription);
		assertTrue(AppHost.texts(tips).contains("教程小贴士\n" + GuideScene.SUMMARY));

		GuideScene.swipeToNext(guide);
		GuideScene.currentPage(guide).findViewById(R.id.tv_guide_content_step_decription).performClick();
		Activity step = AppHost.follow(3000);
		assertTrue(AppHost.texts(step).contains("步骤1\n" + GuideScene.STEP1));
		step.findViewById(R.id.iv_common_step_des_back).performClick();
		assertTrue(step.isFinishing());
	}

	@Test
	public void stepPictureOpensFullScreenAndClosesOnTap() throws Exception {
		// The full-screen view is expected to show the step picture at 60 by 40 pixels, with the
		// loading view gone.
		scene.realStepPicture(0);
		ActivityGuideContent guide = scene.openGuide().get();
		GuideScene.swipeToNext(guide);
		GuideScene.currentPage(guide).findViewById(R.id.siv_guide_content_step).performClick();
		Activity full = AppHost.follow(3000);
		assertTrue(full instanceof ActivityShowIM);

		ImageView image = (ImageView) full.findViewById(R.id.image);
		// The picture loads asynchronously, so this waits until a bitmap 60 wide is set.
		AppHost.waitFor("picture", 10000, () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 60);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(40, shown.getHeight());
		assertEquals(View.GONE, full.findViewById(R.id.loading).getVisibility());

		image.performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void laudAndCollectToggleAndChangeTheServersCounts() throws Exception {
		scene.login();
		ActivityGuideContent guide = scene.openGuide().get();
		ToggleButton laud = (ToggleButton) guide.findViewById(R.id.tb_guide_content_support);
		ToggleButton collect = (ToggleButton) guide.findViewById(R.id.tb_guide_content_collect);

		// Each request is confirmed by its toast before the next tap, so the toasts checked arrive
		// in order.
		laud.performClick();
		awaitToast("赞成功");
		collect.performClick();
		awaitToast("收藏成功");
		assertEquals("已赞", laud.getText().toString());
		assertEquals("已收藏", collect.getText().toString());
		assertTrue(AppHost.texts(GuideScene.currentPage(guide)).contains("收藏 1\n赞 1"));
		// The server reports the counts as strings.
		assertEquals("1", scene.serverGuide().getString("laud"));
		assertEquals("1", scene.serverGuide().getString("collect"));

		// Opened again, the reader shows what this user did.
		ActivityGuideContent again = scene.openGuide().get();
		// The new reader starts with both toggles checked for this user.
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_guide_content_support)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_guide_content_collect)).isChecked());

		// The first reader's toggles are tapped again, which must undo both on the server.
		laud.performClick();
		awaitToast("已取消赞");
		collect.performClick();
		awaitToast("取消收藏成功");
		assertEquals("赞", laud.getText().toString());
		assertEquals("收藏", collect.getText().toString());
		assertEquals("0", scene.serverGuide().getString("laud"));
		assertEquals("0", scene.serverGuide().getString("collect"));
	}

	@Test
	public void followTheAuthorFromTheEndPageAndOpenTheAuthorsHome() throws Exception {
		scene.login();
		ActivityGuideContent guide = scene.openGuide().get();
		View last = GuideScene.toLastPage(guide);
		ToggleButton follow = (ToggleButton) last.findViewById(R.id.tb_guide_add_attention);

		follow.performClick();
		awaitToast("关注成功");
		assertEquals("已关注", follow.getText().toString());
		String authorHome = new ServerData().get(GuideScene.HOST + "m=Mob_User&id=" + scene.authorUid);
		// The author's fan count on the server rises to 1.
		assertEquals("1", JSON.parseObject(authorHome).getString("fans"));

		last.findViewById(R.id.iv_lastpage_author_pic).performClick();
		Intent home = scene.nextStarted();
		assertEquals(ActivityOtherHome.class.getName(), home.getComponent().getClassName());
		assertEquals(scene.authorUid, home.getStringExtra("userId"));
	}

	@Test
	public void shareFromTheEndPageReportsTheResult() {
		// With a uid set, the Sina share completes and reports success.
		System.setProperty("oauth.sina.uid", "5566");
		ActivityGuideContent guide = scene.openGuide().get();
		View share = GuideScene.toLastPage(guide).findViewById(R.id.iv_guide_share);

		share.performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> platforms = Arrays.asList(shadowOf(panel).getItems());
		assertEquals("微信", platforms.get(0).toString());
		// Mail is not among the platforms offered.
		assertFalse(platforms.contains("邮件"));
		shadowOf(panel).clickOnItem(platforms.indexOf("新浪微博"));
		awaitToast("分享成功");

		// No account for WeChat in this build: nothing is shared there.
		share.performClick();
		// Item 0 is 微信, as checked above.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		awaitToast("分享失败");
	}

	@Test
	public void laudLoggedOutIsRefusedAndOpensLogin() {
		ActivityGuideContent guide = scene.openGuide().get();
		ToggleButton laud = (ToggleButton) guide.findViewById(R.id.tb_guide_content_support);

		laud.performClick();
		awaitToast("未登录");
		// The refused laud leaves the toggle unchecked and starts the login screen.
		assertFalse(laud.isChecked());
		assertEquals(ActivityLogin.class.getName(), scene.nextStarted().getComponent().getClassName());
	}

	@Test
	public void missingGuideAndEmptyIdAreRefused() {
		// For an unknown id the reader toasts that the guide does not exist, and the pager gets no
		// adapter.
		ActivityGuideContent guide = scene.open("9999").get();
		awaitToast("教程不存在");
		assertNull(GuideScene.pager(guide).getAdapter());

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty id is refused by OpenGuideTools before any activity starts.
		OpenGuideTools.openGuide(from, "");
		assertEquals("出错了，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(scene.nextStarted());
	}

	@Test
	public void failedRequestsPutTheToggleBack() throws Exception {
		ActivityGuideContent guide = scene.openGuide().get();
		ToggleButton laud = (ToggleButton) guide.findViewById(R.id.tb_guide_content_support);
		ToggleButton collect = (ToggleButton) guide.findViewById(R.id.tb_guide_content_collect);

		// No network: nothing is sent and the user is told.
		ConnectivityManager cm = (ConnectivityManager) scene.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored for the server-down half.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		collect.performClick();
		// With no network, collect shows a dialog and falls back unchecked and enabled.
		assertFalse(collect.isChecked());
		assertTrue(collect.isEnabled());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("没有可用的网络"));

		// The server does not answer.
		shadowOf(cm).setActiveNetworkInfo(online);
		server.stop();
		laud.performClick();
		awaitToast("网络状况不佳");
		assertFalse(laud.isChecked());
		assertTrue(laud.isEnabled());
		// The count is taken before reopening, so the wait sees a new toast even though its text
		// matches the previous one.
		int toasts = ShadowToast.shownToastCount();
		scene.open(scene.guideId);
		AppHost.waitFor("failed open", 10000, () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("网络状况不佳", ShadowToast.getTextOfLatestToast());
		// A new server is started so tearDown has a running instance to stop.
		server = AppHost.startServer();
	}
}
