/*
 * Checks the notification module under Robolectric with a fresh local server per test. A
 * NoticeScene sets up two accounts, has the second one act on the first one's guide and write to
 * her, and then launches the main screen as the first account. Tests open the module through the
 * side-menu entry and wait through NoticeScene.waitFor until rows appear. Rows are read as
 * user|text strings through NoticeScene.rows. The menu badge, the list's footer and pull-down, and
 * tapped rows are then checked against the notices the scene created.
 */
package com.selbemex.view.mainmodule;

import static com.selbemex.view.NoticeScene.footer;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static com.selbemex.view.NoticeScene.rows;
import static com.selbemex.view.NoticeScene.tap;
import static com.selbemex.view.NoticeScene.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.igexin.slavesdk.MessageManager;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityDialog;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityNoLogin;
import com.selbemex.view.ActivityOtherHome;
import com.selbemex.view.ActivityWelcom;
import com.selbemex.view.NoticeScene;
import com.selbemex.view.ui.SmartListView1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The notification module: the menu entry 通知, the notice list, tapping notices, the badge. */
@RunWith(RobolectricTestRunner.class)
public class FragmentNotificationTest {

	private CrafterServer server;
	/**
	 * Set by the failure test after it stops the server, so tearDown does not stop it again.
	 */
	private boolean stopped;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void tearDown() {
		if (!stopped) {
			server.stop();
		}
	}

	@Test
	public void noticesNewestFirstPagedRefreshedAndTheBadgeClears() throws Exception {
		NoticeScene s = new NoticeScene();
		s.bobLauds();
		s.bobCollects();
		s.bobComments("折得真好");
		s.bobFollows();
		// Four actions plus eight private messages make twelve unread notices, the number the
		// badge must show.
		for (int i = 1; i <= 8; i++) {
			s.bobWrites("第" + i + "条私信");
		}
		FragmentsController main = s.launchAsAnn();
		TextView badge = (TextView) main.findViewById(R.id.tv_menu_notification_tip);
		assertEquals("12", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		main.findViewById(R.id.rl_slidingmenu_notification).performClick();
		SmartListView1 list = openList(main);
		assertEquals("通知", ((TextView) main.findViewById(R.id.tv_common_module_title)).getText().toString());
		// One page is ten rows, newest first, so the eighth message is row 0.
		assertEquals(10, rows(list).size());
		assertEquals("bob|bob 给你发了私信：第8条私信", rows(list).get(0));
		// Opening the list hides the badge.
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// Pull up (the footer "more"): page 2 is appended, the oldest notice last.
		footer(list).performClick();
		// Page 2 appends the two oldest notices. Indexes 8 to 11 then run from the follow back to
		// the laud, the oldest last.
		waitFor(() -> rows(list).size() == 12);
		assertEquals("bob|bob 关注了你", rows(list).get(8));
		assertEquals("bob|bob 评论了你的教程 纸星星：折得真好", rows(list).get(9));
		assertEquals("bob|bob 收藏了你的教程 纸星星", rows(list).get(10));
		assertEquals("bob|bob 赞了你的教程 纸星星", rows(list).get(11));

		// A new message while the list is open: the push shows the badge; pulling down reloads
		// page 1 and clears the badge and the stored count.
		s.bobWrites("还在吗");
		// Delivers a push payload made of the account's uid followed by _1; the badge is then
		// expected to read 1.
		MessageManager.sendPayload(RuntimeEnvironment.getApplication(), s.annUid + "_1");
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// The pull reloads page 1 only, so the list goes back to ten rows with the newest message
		// first.
		pullDown(list);
		waitFor(() -> rows(list).get(0).endsWith("还在吗"));
		assertEquals(10, rows(list).size());
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// The stored unread count is removed entirely, not set to zero.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("noReadCount", null));
		// The server keeps them read: ann's Me page counts no unread notices any more.
		assertEquals("0", JSON.parseObject(s.annPhone.get("http://www.crafts.example/index.php?m=Mob_User"))
				.getString("msg_count"));
	}

	@Test
	public void tappingANoticeOpensTheConversationTheGuideOrTheUser() throws Exception {
		NoticeScene s = new NoticeScene();
		// Six notices, one of each kind; the reply is created first and the message last, so they
		// end up in rows 5 and 0.
		s.bobRepliesToAnnsComment();
		s.bobFollows();
		s.bobLauds();
		s.bobCollects();
		s.bobComments("好看");
		String dialogueId = s.bobWrites("你好");
		FragmentsController main = s.launchAsAnn();
		main.findViewById(R.id.rl_slidingmenu_notification).performClick();
		SmartListView1 list = openList(main);
		assertEquals(6, rows(list).size());
		Application app = RuntimeEnvironment.getApplication();
		// Clears the starts recorded during launch, so each tap's intent is the next one read.
		shadowOf(app).clearNextStartedActivities();

		// Row 0, the message, opens the conversation using the dialogue id returned by bobWrites
		// and the sender's uid.
		tap(list, 0);
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityDialog.class.getName(), dialog.getComponent().getClassName());
		assertEquals(dialogueId, dialog.getStringExtra("_id"));
		assertEquals(s.bobUid, dialog.getStringExtra("userId"));
		for (int row = 1; row <= 3; row++) { // comment, collect, laud
			tap(list, row);
			Intent guide = shadowOf(app).getNextStartedActivity();
			assertEquals(ActivityGuideContent.class.getName(), guide.getComponent().getClassName());
			assertEquals(s.guideId, guide.getStringExtra("guideId"));
		}
		// Row 4, the follow, opens the follower's home screen.
		tap(list, 4);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityOtherHome.class.getName(), home.getComponent().getClassName());
		assertEquals(s.bobUid, home.getStringExtra("userId"));
		// A reply to ann's comment on bob's guide: the app sends the user to the web site.
		assertEquals("bob|bob 回复了你在 布艺杯垫 的评论：谢谢", rows(list).get(5));
		// A reply notice only shows a toast and starts no activity.
		tap(list, 5);
		assertEquals("很抱歉，请去网站查看详情", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutNoticesTheListShowsItsPlaceholder() throws Exception {
		NoticeScene s = new NoticeScene();
		FragmentsController main = s.launchAsAnn();
		main.findViewById(R.id.rl_slidingmenu_notification).performClick();
		// Waits for the placeholder text rather than for rows, because an empty list would never
		// satisfy openList.
		waitFor(() -> main.mContent instanceof FragmentNotification && AppHost.texts(main).contains("暂时还没有通知"));
		assertTrue(rows(list(main)).isEmpty());
	}

	@Test
	public void loggedOutTheMenuEntrySendsToLogin() {
		// No one is logged in, so the entry must send the user to the no-login screen instead of
		// showing the module.
		AppHost.start(ActivityWelcom.class, null);
		FragmentsController main = (FragmentsController) AppHost.follow(8000);
		main.findViewById(R.id.rl_slidingmenu_notification).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityNoLogin.class.getName(), next.getComponent().getClassName());
		assertEquals("通知", next.getStringExtra("title"));
		assertFalse(main.mContent instanceof FragmentNotification);
	}

	@Test
	public void aFailedRequestLeavesAnEmptyListAndClosesTheProgress() throws Exception {
		NoticeScene s = new NoticeScene();
		s.bobFollows();
		FragmentsController main = s.launchAsAnn();
		server.stop();
		// The server is stopped after launch, so the module's own request fails.
		stopped = true;
		main.findViewById(R.id.rl_slidingmenu_notification).performClick();
		// Two separate waits: isShowing is checked only after a dialog exists, because calling it
		// on a null latest dialog would throw.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(rows(list(main)).isEmpty());
	}

	private static SmartListView1 list(FragmentsController main) {
		return (SmartListView1) main.findViewById(R.id.slv_me_message_list);
	}

	/** Waits for the notification module to show its first rows. */
	private static SmartListView1 openList(FragmentsController main) {
		// Requires at least one row, so it must not be used on a list that stays empty.
		waitFor(() -> main.mContent instanceof FragmentNotification && !rows(list(main)).isEmpty());
		return list(main);
	}
}
