/*
 * Opens the message list the way the Me page's entry does. It checks paging with its toasts, the
 * empty placeholder, the redirect to login when logged out, and a failed request. NoticeScene
 * prepares the server data and logs in as ann, and its static helpers read rows, tap rows and the
 * footer, and wait. The server is started before each test and stopped after it, unless the test
 * already stopped it, which the stopped flag records.
 */
package com.selbemex.view;

import static com.selbemex.view.NoticeScene.footer;
import static com.selbemex.view.NoticeScene.rows;
import static com.selbemex.view.NoticeScene.tap;
import static com.selbemex.view.NoticeScene.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ui.SmartListView1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** My messages (ActivityMessageList), opened from the Me page's 通知/私信 entry. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMessageListTest {

	private CrafterServer server;
	/**
	 * Set by the test that stops the server early, so tearDown does not stop it a second time.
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

	/** The intent FragmentMe builds for the entry. */
	private static ActivityMessageList open() {
		Application app = RuntimeEnvironment.getApplication();
		return AppHost.start(ActivityMessageList.class, new Intent(app, ActivityMessageList.class).putExtra("what", false));
	}

	@Test
	public void myMessagesListsTheNoticesPagedWithItsToasts() throws Exception {
		NoticeScene s = new NoticeScene();
		s.bobFollows();
		// Ten letters plus one follow make eleven notices. The first page holds ten, and the
		// footer loads the eleventh.
		for (int i = 1; i <= 10; i++) {
			s.bobWrites("私信" + i);
		}
		s.launchAsAnn();
		ActivityMessageList screen = open();
		SmartListView1 list = (SmartListView1) screen.findViewById(R.id.slv_me_message_list);
		waitFor(() -> rows(list).size() == 10);
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
		// The newest notice comes first, so the last letter is at the top and the follow, made
		// before every letter, ends up as row 10.
		assertEquals("bob|bob 给你发了私信：私信10", rows(list).get(0));

		footer(list).performClick();
		waitFor(() -> rows(list).size() == 11);
		assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
		assertEquals("bob|bob 关注了你", rows(list).get(10));
		// With all eleven rows loaded, this toast is checked right after the click with no wait.
		footer(list).performClick();
		assertEquals("已经全部加载完毕", ShadowToast.getTextOfLatestToast());

		Application app = RuntimeEnvironment.getApplication();
		// Cleared so that the started activity read below is the one the tap opens, not one left
		// over from earlier.
		shadowOf(app).clearNextStartedActivities();
		// Row 10 is the follow notice; tapping it opens the follower's home with bob's uid as the
		// userId extra.
		tap(list, 10);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityOtherHome.class.getName(), home.getComponent().getClassName());
		assertEquals(s.bobUid, home.getStringExtra("userId"));
	}

	@Test
	public void withoutNoticesItShowsThePlaceholder() throws Exception {
		new NoticeScene().launchAsAnn();
		ActivityMessageList screen = open();
		waitFor(() -> AppHost.texts(screen).contains("暂时还没有通知"));
	}

	@Test
	public void loggedOutTheServerRefusesAndTheLoginOpens() {
		// No login is done, so the server answers 未登录, ActivityLogin is started and the list stays
		// empty.
		ActivityMessageList screen = open();
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		assertTrue(rows((SmartListView1) screen.findViewById(R.id.slv_me_message_list)).isEmpty());
	}

	@Test
	public void aFailedRequestSaysTheNetworkIsPoor() throws Exception {
		new NoticeScene().launchAsAnn();
		// Stopped after the login, so only the list's own request fails.
		server.stop();
		stopped = true;
		open();
		waitFor(() -> "网络状况不佳".equals(ShadowToast.getTextOfLatestToast()));
	}
}
