/*
 * Tests the private-conversation screen with NoticeScene's two users. Bob's messages are seeded
 * over HTTP, the app is launched as ann, and the screen is started straight away with the _id and
 * userId extras that a notice or user home passes. Rows are read through NoticeScene.messages as
 * "he|" or "me|" plus the text, and noticesOf reads bob's notices to confirm that what ann sends
 * reaches him. One test stops the server itself and records it in stopped.
 */
package com.selbemex.view;

import static com.selbemex.view.NoticeScene.messages;
import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static com.selbemex.view.NoticeScene.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ui.SmartListView1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** A private conversation (ActivityDialog): the messages between two users, sending one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDialogTest {

	private CrafterServer server;
	/**
	 * Set when a test has already stopped the server, so tearDown does not stop it a second time.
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

	/** The intent a tapped "note" notice (or another user's home) builds. */
	private static ActivityDialog open(String id, String userId) {
		// An empty _id means no conversation exists yet, as when opened from a user's home before
		// any message.
		Application app = RuntimeEnvironment.getApplication();
		return AppHost.start(ActivityDialog.class,
				new Intent(app, ActivityDialog.class).putExtra("_id", id).putExtra("userId", userId));
	}

	private static SmartListView1 list(ActivityDialog screen) {
		return (SmartListView1) screen.findViewById(R.id.lv_me_message_dialog_list);
	}

	private static void send(ActivityDialog screen, String text) {
		((EditText) screen.findViewById(R.id.et_me_message_dialog_editletter)).setText(text);
		screen.findViewById(R.id.bt_dialog_send_letter).performClick();
	}

	private static JSONObject noticesOf(NoticeScene s) throws Exception {
		// Fetched with bob's client, so the answer lists the notices addressed to him.
		return JSON.parseObject(s.bob.get("http://www.crafts.example/index.php?m=Mob_User&a=notice"));
	}

	@Test
	public void theConversationInOrderAndASentMessageReachesTheOtherUser() throws Exception {
		NoticeScene s = new NoticeScene();
		s.bobWrites("你好");
		String id = s.bobWrites("在吗");
		s.launchAsAnn();
		ActivityDialog screen = open(id, s.bobUid);
		waitFor(() -> messages(list(screen)).size() == 2);
		// Bob's messages show as "he|" rows, in the order he sent them.
		assertEquals(Arrays.asList("he|你好", "he|在吗"), messages(list(screen)));

		// Blank text is not sent.
		send(screen, "   ");
		// After 500 ms no dialog is showing and bob has no notice, so blank text never reached the
		// server.
		AppHost.run(500);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, noticesOf(s).getIntValue("count"));

		send(screen, "你好呀 ");
		waitFor(() -> messages(list(screen)).size() == 3);
		// The trailing space is trimmed from the sent text, and the box is emptied after sending.
		assertEquals(Arrays.asList("he|你好", "he|在吗", "me|你好呀"), messages(list(screen)));
		assertEquals("", ((EditText) screen.findViewById(R.id.et_me_message_dialog_editletter)).getText().toString());
		JSONObject notice = noticesOf(s).getJSONArray("list").getJSONObject(0);
		assertEquals("note", notice.getString("type"));
		// The notice carries this conversation's _id, so opening it leads back here.
		assertEquals(id, notice.getString("_id"));
		assertEquals("<color>ann</color> 给你发了私信：你好呀", notice.getString("message"));
	}

	@Test
	public void aFirstMessageFromAUsersHomeStartsTheConversation() throws Exception {
		NoticeScene s = new NoticeScene();
		s.launchAsAnn();
		ActivityDialog screen = open("", s.bobUid); // no conversation yet: UserHome._id is ""
		// Pulling down on an empty conversation gives the no-content toast rather than rows.
		pullDown(list(screen));
		assertEquals("没有对话内容", ShadowToast.getTextOfLatestToast());

		send(screen, "第一次打招呼");
		waitFor(() -> messages(list(screen)).size() == 1);
		assertEquals("me|第一次打招呼", messages(list(screen)).get(0));
		// bob's home now names the conversation, and bob reads it from his side.
		String id = JSON.parseObject(s.annPhone.get("http://www.crafts.example/index.php?m=Mob_User&id=" + s.bobUid))
				.getString("_id");
		// Bob's home, read from ann's phone, now names the new conversation's _id, and bob's own
		// client reads the message from that id.
		JSONObject fromBob = JSON.parseObject(s.bob.get("http://www.crafts.example/index.php?m=Mob_User&a=dialogue&_id=" + id));
		assertEquals("0", fromBob.getJSONArray("list").getJSONObject(0).getString("is_master"));
		assertEquals("第一次打招呼", fromBob.getJSONArray("list").getJSONObject(0).getString("message"));
	}

	@Test
	public void loggedOutTheServerRefusesAndTheLoginOpens() throws Exception {
		NoticeScene s = new NoticeScene();
		String id = s.bobWrites("你好");
		// launchAsAnn is never called, so no one is logged in: the load is refused with 未登录 and
		// the login screen is started.
		open(id, s.bobUid);
		waitFor(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void aFailedRequestSaysTheNetworkIsPoor() throws Exception {
		NoticeScene s = new NoticeScene();
		String id = s.bobWrites("你好");
		s.launchAsAnn();
		// The server stops after ann's launch, so only the conversation request fails and the list
		// stays empty.
		server.stop();
		stopped = true;
		ActivityDialog screen = open(id, s.bobUid);
		waitFor(() -> "网络状况不佳".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(messages(list(screen)).isEmpty());
	}
}
