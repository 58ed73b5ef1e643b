/*
 * Tests the app-share screen against the local server. It opens the screen from the sliding menu,
 * waits for the adapter to fill, and checks the row texts, the cached icon and the download
 * button's VIEW intent. Two tests restart the server, either with a copy of the seed whose app
 * list is empty or after a stop, to show how an empty reply differs from a failed load. Every
 * restart goes through startServer, which points http.proxyPort at the new port so that the app's
 * requests reach the replacement.
 */
package com.selbemex.view.mainmodule;

import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The app-share screen (menu entry 精美应用): the other apps the server lists, and its failed loads. */
@RunWith(RobolectricTestRunner.class)
public class FragmentAppShareTest {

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
	public void appsFromServerShowWithIconNameBriefAndTheButtonOpensTheLink() {
		// Starting FragmentsController directly skips the welcome screen; no login is involved.
		FragmentsController main = AppHost.start(FragmentsController.class, null);
		SmartListView1 list = openAppShare(main);

		// The adapter counts two rows besides the apps, so subtracting 2 leaves the data rows. Two
		// apps give a count of 4, and the failed-load test expects 0 after the same subtraction.
		AppHost.waitFor("2 apps", 10000, () -> list.getAdapter().getCount() - 2 == 2);
		String texts = AppHost.texts(main);
		assertTrue(texts, texts.contains("精美应用"));
		assertTrue(texts, texts.contains("好手工") && texts.contains("全年的手工教程社区"));
		assertTrue(texts, texts.contains("折纸大全") && texts.contains("一步一步学折纸"));
		// The empty-list notice stays hidden while apps are listed.
		assertFalse(main.findViewById(R.id.tv_notification).isShown());
		// the icon arrives from the server's picture URL
		View row = rowWithText(list, "折纸大全");
		// The icon counts as arrived once an ImageLoader memory-cache key contains its file name.
		AppHost.waitFor("app_paper.png", 10000, () -> com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.getMemoryCache().keys().toString().contains("app_paper.png"));

		// The row's load button opens the app's link with an ACTION_VIEW intent.
		row.findViewById(R.id.ib_share_app_load).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://downloads.example/app/origami.apk", open.getDataString());
	}

	@Test
	public void anEmptyReplyShowsTheNoticeAndTheListShowsWhenTheServerHasAppsAgain() throws Exception {
		server.stop();
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
				StandardCharsets.UTF_8));
		// The copy keeps the rest of the seed and empties only "apps". It is a temporary file
		// removed when the JVM exits.
		seed.put("apps", new com.alibaba.fastjson.JSONArray());
		File empty = File.createTempFile("seed-noapps", ".json");
		empty.deleteOnExit();
		Files.write(empty.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
		server = startServer(empty.getAbsolutePath());

		FragmentsController main = AppHost.start(FragmentsController.class, null);
		openAppShare(main);
		View notice = main.findViewById(R.id.tv_notification);
		AppHost.waitFor("the notice", 10000, notice::isShown);
		assertTrue(AppHost.texts(main).contains("暂时没有推荐的应用"));

		// The server lists apps again; the user goes to 精选 and back to 精美应用.
		server.stop();
		server = startServer(new File("stubs/server/seed.json").getAbsolutePath());
		// Going to 精选 and back runs openAppShare again, so the screen loads anew from the restored
		// server.
		main.findViewById(R.id.rl_slidingmenu_featured).performClick();
		AppHost.run(300);
		SmartListView1 list = openAppShare(main);
		// The wait requires the list to be shown as well as filled, because the empty reply had
		// shown the notice.
		AppHost.waitFor("2 apps shown", 10000, () -> list.isShown() && list.getAdapter().getCount() - 2 == 2);
		assertTrue(AppHost.texts(main).contains("折纸大全"));
	}

	@Test
	public void aFailedLoadLeavesAnEmptyListThatAPullLoadsOnceTheServerAnswers() throws Exception {
		int port = server.getPort();
		server.stop();
		FragmentsController main = AppHost.start(FragmentsController.class, null);
		SmartListView1 list = openAppShare(main);
		AppHost.run(800);
		// The progress dialog closing marks the end of the failed request.
		AppHost.waitFor("progress closed", 15000,
				() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		// A failed load differs from an empty reply: the list stays shown and empty, and the
		// notice stays hidden.
		assertEquals(0, list.getAdapter().getCount() - 2);
		assertTrue(list.isShown());
		assertFalse(main.findViewById(R.id.tv_notification).isShown());

		server = startServer(new File("stubs/server/seed.json").getAbsolutePath());
		// A pull asks again, and it succeeds now that a server answers.
		pullDown(list);
		AppHost.waitFor("2 apps", 10000, () -> list.getAdapter().getCount() - 2 == 2);
		assertTrue(AppHost.texts(main).contains("好手工"));
	}

	/** Opens the menu and taps 精美应用; returns the app list. */
	static SmartListView1 openAppShare(FragmentsController main) {
		// The menu is opened only when it is hidden, because the entry is tapped through the menu.
		if (!main.getSlidingMenu().isMenuShowing()) {
			main.getSlidingMenu().showMenu();
		}
		main.findViewById(R.id.rl_slidingmenu_apps).performClick();
		// Half a second lets the content fragment swap before its type is checked.
		AppHost.run(500);
		assertTrue(main.mContent instanceof FragmentAppShare);
		return (SmartListView1) main.findViewById(R.id.slv_app_list);
	}

	private static CrafterServer startServer(String seed) throws Exception {
		// The server asks for port 0, and the port actually used is read back for the proxy
		// property.
		CrafterServer s = CrafterServer.start(0, seed);
		System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
		return s;
	}

	private static View rowWithText(ListView list, String text) {
		// Only the rows the list has laid out as children are searched, not every adapter
		// position.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View name = row.findViewById(R.id.tv_share_app_name);
			if (name != null && text.equals(((android.widget.TextView) name).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
