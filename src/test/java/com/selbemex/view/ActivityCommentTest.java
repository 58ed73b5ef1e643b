/*
 * Drives the guide's comment flow against a local server. Comments are seeded by a second
 * account's HTTP form posts, the reader is opened through GuideScene, and the comments screen is
 * reached by tapping the end page's button and starting the captured intent by hand. Each test
 * starts a server in setUp and stops it in tearDown. Assertions compare the rendered texts with
 * what serverComments reports to a client that never registered, so screen and server are checked
 * side by side.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** Comments on a guide: the reader's end page, the comments screen (read, post, reply, pages), refusals. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCommentTest {

	/**
	 * A test may replace this instance when it stops the server to get no answer; tearDown stops
	 * whichever instance is current.
	 */
	private CrafterServer server;
	private GuideScene scene;
	/**
	 * A third account, apart from the guide's author and the reader, whose comments are posted
	 * straight over HTTP rather than through the screen.
	 */
	private final ServerData commenter = new ServerData();

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		scene = new GuideScene();
		commenter.register("pinglun@example.com", "评论君", "secret13");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A comment sent by {@code who} as the comments screen sends it; {@code parentId} "" for a new one. */
	private void comment(ServerData who, String text, String parentId) throws Exception {
		// A LinkedHashMap keeps the posted fields in insertion order.
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("hand_id", scene.guideId);
		form.put("comment", text);
		// An empty parentId makes a top-level comment. Another comment's _id makes a reply, which
		// the server lists in that comment's "son" array, as readPostAndReplyToComments checks.
		form.put("comment_id", parentId);
		who.post(GuideScene.HOST + "m=Mob_course&a=add_comment", form);
	}

	/** Page 1 of the guide's comments as the server tells another phone. */
	private JSONObject serverComments() throws Exception {
		// A new ServerData is used with no register call, so the answer is what an unregistered
		// client sees, not the commenter's session.
		return JSON.parseObject(new ServerData().get(GuideScene.HOST + "m=Mob_course&a=comment_list&id=" + scene.guideId));
	}

	/** The comments screen, opened from the reader's end page. */
	private ActivityComment openComments(ActivityController<ActivityGuideContent> reader) {
		// The button only records a start intent, so the intent is taken from scene.nextStarted.
		// Its guideId and creater extras are checked before the comments screen is started with
		// it.
		GuideScene.toLastPage(reader.get()).findViewById(R.id.bt_publish_or_look_comment).performClick();
		Intent intent = scene.nextStarted();
		assertEquals(scene.guideId, intent.getStringExtra("guideId"));
		assertEquals(GuideScene.AUTHOR, intent.getStringExtra("creater"));
		// The reader is paused and stopped here, so the later restart().resume() in
		// readPostAndReplyToComments matches a return from the comments screen.
		reader.pause().stop();
		return AppHost.start(ActivityComment.class, intent);
	}

	private static int rows(ActivityComment screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_common);
		// Counts only data rows, because header and footer views such as the load-more footer are
		// subtracted; an empty list gives 0.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void awaitRows(ActivityComment screen, int n) {
		// Rows load asynchronously, so this polls for up to 10 seconds. The further 100 ms run
		// lets text reads straight after see the rows.
		AppHost.waitFor(n + " comment rows", 10000, () -> rows(screen) == n);
		AppHost.run(100);
	}

	private static void send(ActivityComment screen, String text) {
		EditText box = (EditText) screen.findViewById(R.id.et_common_editletter);
		box.setText(text);
		screen.findViewById(R.id.bt_common_send).performClick();
	}

	/** The shown TextView with exactly this text. */
	private static TextView find(View view, String text) {
		// Depth-first search returning the first TextView whose text is exactly equal, or null
		// when none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void readPostAndReplyToComments() throws Exception {
		// One top-level comment plus the author's reply make the step page count 2, yet the
		// comments screen shows a single row, because the reply is drawn inside its parent's row.
		comment(commenter, "真好看", "");
		// Index 0 is the only comment so far, so its _id becomes the parent of the author's reply.
		String firstId = serverComments().getJSONArray("comment_list").getJSONObject(0).getString("_id");
		comment(scene.author, "谢谢", firstId);
		scene.login();
		ActivityController<ActivityGuideContent> reader = scene.openGuide();
		GuideScene.swipeToNext(reader.get());
		assertTrue(AppHost.texts(GuideScene.currentPage(reader.get())).contains("评论\n2\n"));
		String end = AppHost.texts(GuideScene.toLastPage(reader.get()));
		assertTrue(end, end.contains("评论君:真好看"));
		assertTrue(end, !end.contains("还没有评论"));

		ActivityComment screen = openComments(reader);
		awaitRows(screen, 1);
		String shown = AppHost.texts(screen);
		assertTrue(shown, shown.contains("评论君:真好看"));
		assertTrue(shown, shown.contains(GuideScene.AUTHOR + ":回复评论君:谢谢"));

		send(screen, "我也要做一个");
		awaitRows(screen, 2);
		shown = AppHost.texts(screen);
		int mine = shown.indexOf(GuideScene.READER + ":我也要做一个");
		// The reader's new comment must come before the older one, so the list shows the newest
		// first.
		assertTrue(shown, mine >= 0 && mine < shown.indexOf("评论君:真好看"));

		// The reply button sits in the same row as the matched text, so it is found through that
		// TextView's parent.
		TextView first = find(screen.getWindow().getDecorView(), "评论君:真好看");
		((View) first.getParent()).findViewById(R.id.ib_guide_publish_common).performClick();
		EditText box = (EditText) screen.findViewById(R.id.et_common_editletter);
		// Tapping reply fills the box with the reply prefix; append keeps it. The screen shows the
		// prefix, but the server stores only the text after it, as the son check below shows.
		assertEquals("回复评论君:", box.getText().toString());
		box.append("纸在哪买的");
		screen.findViewById(R.id.bt_common_send).performClick();
		AppHost.waitFor("reply shown", 10000, () -> AppHost.texts(screen).contains(GuideScene.READER + ":回复评论君:纸在哪买的"));
		// After the reader's post, page 1 holds that post at index 0 and the commenter's at index
		// 1. In its son array, index 0 is the author's earlier reply and index 1 is the new one.
		JSONArray son = serverComments().getJSONArray("comment_list").getJSONObject(1).getJSONArray("son");
		assertEquals("纸在哪买的", son.getJSONObject(1).getString("comment"));

		// Back on the reader, the end page shows the newest comments.
		screen.findViewById(R.id.iv_common_back).performClick();
		// Restart then resume is the return to the stopped reader, whose end page must reload the
		// latest comments.
		reader.restart().resume();
		AppHost.waitFor("latest comments", 10000, () -> AppHost.texts(GuideScene.currentPage(reader.get()))
				.contains(GuideScene.READER + ":我也要做一个\n"));
	}

	@Test
	public void commentsPageOnAndAPostShowsPageOneAgain() throws Exception {
		// Twelve comments are more than one page: the first load shows 10 rows and the footer
		// loads the other 2.
		for (int i = 1; i <= 12; i++) {
			comment(commenter, "第" + i + "条", "");
		}
		scene.login();
		ActivityComment screen = openComments(scene.openGuide());
		awaitRows(screen, 10);

		((View) screen.findViewById(R.id.xlistview_footer_content).getParent()).performClick(); // "more" at the list's end
		awaitRows(screen, 12);
		assertEquals("加载成功", ShadowToast.getTextOfLatestToast());

		send(screen, "十三");
		AppHost.waitFor("page 1 again", 10000, () -> AppHost.texts(screen).contains(GuideScene.READER + ":十三"));
		// A post reloads from page 1, so 10 rows remain while the server counts 13.
		assertEquals(10, rows(screen));
		assertEquals(13, serverComments().getIntValue("count"));
	}

	@Test
	public void emptyAndLoggedOutCommentsAreNotSent() throws Exception {
		// No login yet, so the first send must only open the login screen.
		ActivityComment screen = openComments(scene.openGuide());
		AppHost.waitFor("empty list", 10000, () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

		send(screen, "路过");
		// Logged out, the send starts ActivityLogin and nothing reaches the server; the count of 0
		// below confirms it.
		assertEquals(ActivityLogin.class.getName(), scene.nextStarted().getComponent().getClassName());

		scene.login();
		// Whitespace-only text is dropped even when logged in: after 500 ms no activity has
		// started and the count stays 0.
		send(screen, "   ");
		AppHost.run(500);
		assertNull(scene.nextStarted());
		assertEquals(0, serverComments().getIntValue("count"));

		// The server does not answer.
		server.stop();
		send(screen, "在吗");
		AppHost.waitFor("no answer", 10000, () -> "网络状况不佳".equals(ShadowToast.getTextOfLatestToast()));
		// A new server is started so tearDown has a running instance to stop.
		server = AppHost.startServer();
	}
}
