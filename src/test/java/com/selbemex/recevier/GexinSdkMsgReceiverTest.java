/*
 * Robolectric tests of the push receiver. Each test starts a fresh server and stops it afterwards.
 * A scene logs one user in, then MessageManager.sendPayload delivers a "uid_count" payload, and
 * the tests check the menu badge, the saved unread count, open conversations and the status-bar
 * notifications that the shadowed NotificationManager recorded. The three cases cover a push for
 * the logged-in user with nothing open, with their conversation open, and a push addressed to a
 * different uid.
 */
package com.selbemex.recevier;

import static com.selbemex.view.NoticeScene.messages;
import static com.selbemex.view.NoticeScene.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.igexin.slavesdk.MessageManager;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivityDialog;
import com.selbemex.view.NoticeScene;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.SmartListView1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** Push: the Gexin SDK stand-in hands the app's receiver a client id and "userId_unreadCount" messages. */
@RunWith(RobolectricTestRunner.class)
public class GexinSdkMsgReceiverTest {

	private CrafterServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<Notification> statusBar() {
		// Robolectric's shadow keeps every notification posted in this test, so an empty list
		// means nothing was shown.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aPushUpdatesTheMenuBadgeAndPostsAStatusBarNotification() throws Exception {
		NoticeScene s = new NoticeScene();
		FragmentsController main = s.launchAsAnn();
		// The SDK handed its client id to the receiver, which kept it for the login and bound it.
		SharedPreferences user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The client id arrives asynchronously, so the test waits until the token is no longer
		// empty before comparing it with the id the SDK stored.
		waitFor(() -> !"".equals(user.getString("token", "")));
		assertEquals(app.getSharedPreferences("gexin_sdk", Context.MODE_PRIVATE).getString("clientid", null),
				user.getString("token", ""));

		s.bobWrites("你好");
		// The payload count "1" matches the single message written just before it.
		MessageManager.sendPayload(app, s.annUid + "_1");
		TextView badge = (TextView) main.findViewById(R.id.tv_menu_notification_tip);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// The unread count is stored as a string, so the assertion compares "1" rather than 1.
		assertEquals("1", user.getString("noReadCount", null));
		assertEquals(1, statusBar().size());
		Notification n = statusBar().get(0);
		assertEquals("您有一条新通知", n.tickerText.toString());
		// The saved intent is what a tap on the notification would start, and here it should be
		// the main screen.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FragmentsController.class.getName(), tapped.getComponent().getClassName());
	}

	@Test
	public void aPushWhileTheConversationIsOpenReloadsIt() throws Exception {
		NoticeScene s = new NoticeScene();
		String id = s.bobWrites("你好");
		FragmentsController main = s.launchAsAnn();
		ActivityDialog dialog = AppHost.start(ActivityDialog.class,
				new Intent(app, ActivityDialog.class).putExtra("_id", id).putExtra("userId", s.bobUid));
		SmartListView1 list = (SmartListView1) dialog.findViewById(R.id.lv_me_message_dialog_list);
		// The first message must load before the second is written, so that reaching size 2 proves
		// a reload rather than an initial load.
		waitFor(() -> messages(list).size() == 1);

		s.bobWrites("刚才忘了说");
		MessageManager.sendPayload(app, s.annUid + "_2");
		waitFor(() -> messages(list).size() == 2);
		// Rows read back as "he|text", marking the message as the other person's.
		assertEquals("he|刚才忘了说", messages(list).get(1));
		// The open conversation took the push: no status-bar notification, and the menu still
		// shows the count from the login.
		assertTrue(statusBar().isEmpty());
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_menu_notification_tip)).getText().toString());
	}

	@Test
	public void aPushForAnotherUserIsIgnored() throws Exception {
		NoticeScene s = new NoticeScene();
		FragmentsController main = s.launchAsAnn();
		MessageManager.sendPayload(app, s.bobUid + "_3");
		// There is no state change to wait for here, so the test lets 500 ms of work run before
		// checking that nothing happened.
		AppHost.run(500);
		assertTrue(statusBar().isEmpty());
		// The badge stays hidden; the test only checks that it is not VISIBLE, so either INVISIBLE
		// or GONE passes.
		assertFalse(((TextView) main.findViewById(R.id.tv_menu_notification_tip)).getVisibility() == View.VISIBLE);
	}
}
