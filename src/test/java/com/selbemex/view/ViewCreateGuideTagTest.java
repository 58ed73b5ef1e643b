/*
 * Robolectric tests of the wizard's tag page and of publishing a draft. Each test starts from
 * toClassifyPage, which puts a classified draft with a cover on the server from the author's other
 * phone and opens it as far as the classify page. The tests then either publish and find the guide
 * in the server's lists, or cut the proxy while the tag groups load and reload them by retry.
 * Others drop the network, or end the session, between the classify save and the tag page.
 * nextOnceSaved times such a cut by polling the server until the new made_time is stored.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.view.mainmodule.FragmentMe;
import com.selbemex.view.ui.SmartListView1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The wizard's tag page (604) and publishing a draft: tag groups, choices, release=yes, the guide listed. */
@RunWith(RobolectricTestRunner.class)
public class ViewCreateGuideTagTest {

	private CrafterServer server;
	private WizardHost host;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		host = new WizardHost();
	}

	@After
	public void tearDown() {
		host.finish();
		server.stop();
	}

	/** Logs in, opens a classified draft with a cover and goes Next to its classify page. */
	private String toClassifyPage() throws Exception {
		host.start();
		host.login();
		// Two step pictures, a cover and the classify call below make a draft that passes the
		// cover and classify pages with no further input.
		String handId = host.draft("毛线圣诞花环", "暖暖的门挂", 2, true);
		host.classify(handId);
		host.openDraft("毛线圣诞花环");
		// From the grid page, the first Next leads to the cover page and the second leads to
		// classify.
		host.next();
		host.next();
		WizardHost.waitFor("classify page", () -> host.current() instanceof ViewCreateGuideClassify, 5000);
		// The classify page loads the saved classification behind a progress dialog, and Next is
		// pressed only after that dialog has closed.
		WizardHost.waitProgressClosed("saved classification");
		return handId;
	}

	@Test
	public void tagsAreChosenAndTheDraftIsPublishedAndListed() throws Exception {
		String handId = toClassifyPage();
		host.next();
		WizardHost.waitFor("tag page", () -> host.current() instanceof ViewCreateGuideTag, 10000);
		WizardHost.waitProgressClosed("tag groups");
		assertEquals("发布", ((Button) host.main.findViewById(R.id.bt_cguide_publish)).getText().toString());

		// Publishing with no tags chosen is refused by a toast about the 人群 group.
		host.click(R.id.bt_cguide_publish);
		assertEquals("请选择人群", WizardHost.toast());
		host.chooseTag("风格", "可爱");
		host.chooseTag("节日", "圣诞节");
		host.chooseTag("场所", "客厅");
		host.chooseTag("人群", "儿童");
		host.click(R.id.bt_cguide_publish);

		// Publishing opens the published-guides list from the main screen, which by then shows the
		// Me page.
		Activity published = host.followFromMain(10000);
		assertTrue(published instanceof ActivityPublishedGuidesList);
		assertTrue(host.main.mContent instanceof FragmentMe);
		SmartListView1 list = (SmartListView1) published.findViewById(R.id.lv_me_published_guides);
		// A new account has exactly one published guide.
		assertEquals(1, WizardHost.waitRows(list, 1));
		assertEquals("毛线圣诞花环", ((TextView) WizardHost.row(list, 0)
				.findViewById(R.id.tv_me_published_guide_name)).getText().toString());
		// Tapping the row starts the guide reader, with the hand_id as its guideId extra.
		WizardHost.tapRow(list, 0);
		Intent reader = WizardHost.nextStarted();
		assertEquals(ActivityGuideContent.class.getName(), reader.getComponent().getClassName());
		assertEquals(handId, reader.getStringExtra("guideId"));

		// The author's home now counts one course and no drafts, because publishing turned the
		// draft into a course.
		JSONObject home = JSONObject.parseObject(host.data.get("http://www.crafts.example/index.php?m=Mob_User"));
		assertEquals("1", home.getString("course"));
		assertEquals("0", home.getString("draft"));
		// The guide must be listed among the new courses overall, under category id 12 (the second
		// level that classify saved) and under the chosen crowd. The crowd is sent URL-encoded as
		// UTF-8.
		assertTrue(host.data.get("http://www.crafts.example/index.php?m=Mob_cate&a=course_list&type=new").contains(handId));
		assertTrue(host.data.get("http://www.crafts.example/index.php?m=Mob_cate&a=course_list&type=new&id=12").contains(handId));
		assertTrue(host.data.get("http://www.crafts.example/index.php?m=Mob_cate&a=course_list&type=new&crowd="
				+ URLEncoder.encode("儿童", "UTF-8")).contains(handId));
	}

	@Test
	public void tagGroupsThatFailedToLoadAreLoadedByRetry() throws Exception {
		String handId = toClassifyPage();
		((EditText) host.main.findViewById(R.id.tv_cguide_classify_coast_time)).setText("5");

		// Next saves; once the server holds the new time it goes out of reach, so the tag page's
		// request fails.
		host.main.findViewById(R.id.iv_cguide_next_step).performClick();
		// Polls the server every 20 ms for up to 10 s until it holds the new time. The proxy is
		// cut only after the save has gone through, and the assert fails if the save never
		// arrived.
		long end = System.currentTimeMillis() + 10000;
		while (!"5".equals(host.guide(handId).getString("made_time")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("5", host.guide(handId).getString("made_time"));
		// From here on the app's requests fail; port keeps the old value.
		String port = People.unreachable();
		// The tag page adds the retry row rl_reLoad when its request for the tag groups fails.
		WizardHost.waitFor("retry shown", () -> host.main.findViewById(R.id.rl_reLoad) != null, 15000);
		assertTrue(host.current() instanceof ViewCreateGuideTag);

		// The port is restored before the retry, so the reload reaches the server.
		System.setProperty("http.proxyPort", port);
		host.click(R.id.rl_reLoad);
		// The retry row is gone once the groups have loaded.
		WizardHost.waitFor("tag groups", () -> host.main.findViewById(R.id.rl_reLoad) == null, 15000);
		WizardHost.waitProgressClosed("tag groups");
		// Choosing a tag shows that the reloaded groups can be used.
		host.chooseTag("人群", "长辈");
	}

	/**
	 * On the classify page: a new time, then Next, which saves; once the server holds the save,
	 * {@code meanwhile} runs before the app reads the reply and opens the tag page.
	 */
	private void nextOnceSaved(String handId, Runnable meanwhile) throws Exception {
		((EditText) host.main.findViewById(R.id.tv_cguide_classify_coast_time)).setText("5");
		host.main.findViewById(R.id.iv_cguide_next_step).performClick();
		// No assert follows this poll: after 10 s meanwhile runs even if the server never got the
		// save.
		long end = System.currentTimeMillis() + 10000;
		while (!"5".equals(host.guide(handId).getString("made_time")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		meanwhile.run();
		WizardHost.waitFor("tag page", () -> host.current() instanceof ViewCreateGuideTag, 10000);
		// Gives the page time for its toast and requests before the caller checks them.
		AppHost.run(300);
	}

	@Test
	public void aTagPageOpenedOfflineCanSaveOnceTheNetworkIsBack() throws Exception {
		String handId = toClassifyPage();
		ConnectivityManager cm = (ConnectivityManager) host.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the live network info so it can be restored.
		NetworkInfo online = cm.getActiveNetworkInfo();
		nextOnceSaved(handId, () -> shadowOf(cm).setActiveNetworkInfo(null));
		// The tag page, opened offline, toasts the net_out string.
		assertEquals(host.main.getString(R.string.net_out), WizardHost.toast());

		// Once the network is back, the publish check runs again and its 人群 prompt appears.
		shadowOf(cm).setActiveNetworkInfo(online);
		host.click(R.id.bt_cguide_publish);
		assertEquals("请选择人群", WizardHost.toast());
	}

	@Test
	public void tagsRefusedForAnEndedSessionLeaveOnlyThePromptAndAskForLogin() throws Exception {
		String handId = toClassifyPage();
		nextOnceSaved(handId, () -> {
			// the server ends the app's session, as its logout does
			try {
				// Calls the logout with the app's own PHPSESSID cookie, through the proxy the app
				// uses, so the session the server ends is the app's session.
				HttpURLConnection c = (HttpURLConnection) new URL("http://www.handcraft.example/index.php?m=Mob_member&a=loginOut")
						.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("http.proxyHost"),
								Integer.parseInt(System.getProperty("http.proxyPort")))));
				c.setRequestProperty("Cookie", "PHPSESSID=" + HttpClientAdapter.PHPSESSID);
				// Reading the response sends the request; closing the stream releases the
				// connection.
				c.getInputStream().close();
			} catch (IOException e) {
				// An IOException fails the test instead of being ignored.
				throw new AssertionError(e);
			}
		});
		// The refused tag request toasts 未登录 and starts ActivityLogin.
		assertEquals("未登录", WizardHost.toast());
		assertEquals(ActivityLogin.class.getName(), WizardHost.nextStarted().getComponent().getClassName());

		ListView groups = (ListView) host.main.findViewById(R.id.slv_cguide_itme1s);
		// The ListView is measured and laid out by hand at 480×800, so getChildCount counts the
		// rows it would draw. Only one child is left there.
		groups.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		groups.layout(0, 0, 480, 800);
		assertEquals(1, groups.getChildCount());
	}
}
