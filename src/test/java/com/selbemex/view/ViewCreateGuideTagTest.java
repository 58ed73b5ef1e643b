package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.mainmodule.FragmentMe;
import com.selbemex.view.ui.SmartListView1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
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
		String handId = host.draft("毛线圣诞花环", "暖暖的门挂", 2, true);
		host.classify(handId);
		host.openDraft("毛线圣诞花环");
		host.next();
		host.next();
		WizardHost.waitFor("classify page", () -> host.current() instanceof ViewCreateGuideClassify, 5000);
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

		host.click(R.id.bt_cguide_publish);
		assertEquals("请选择人群", WizardHost.toast());
		host.chooseTag("风格", "可爱");
		host.chooseTag("节日", "圣诞节");
		host.chooseTag("场所", "客厅");
		host.chooseTag("人群", "儿童");
		host.click(R.id.bt_cguide_publish);

		Activity published = host.followFromMain(10000);
		assertTrue(published instanceof ActivityPublishedGuidesList);
		assertTrue(host.main.mContent instanceof FragmentMe);
		SmartListView1 list = (SmartListView1) published.findViewById(R.id.lv_me_published_guides);
		assertEquals(1, WizardHost.waitRows(list, 1));
		assertEquals("毛线圣诞花环", ((TextView) WizardHost.row(list, 0)
				.findViewById(R.id.tv_me_published_guide_name)).getText().toString());
		WizardHost.tapRow(list, 0);
		Intent reader = WizardHost.nextStarted();
		assertEquals(ActivityGuideContent.class.getName(), reader.getComponent().getClassName());
		assertEquals(handId, reader.getStringExtra("guideId"));

		JSONObject home = JSONObject.parseObject(host.data.get("http://www.crafts.example/index.php?m=Mob_User"));
		assertEquals("1", home.getString("course"));
		assertEquals("0", home.getString("draft"));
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
		long end = System.currentTimeMillis() + 10000;
		while (!"5".equals(host.guide(handId).getString("made_time")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("5", host.guide(handId).getString("made_time"));
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(deadPort()));
		WizardHost.waitFor("retry shown", () -> host.main.findViewById(R.id.rl_reLoad) != null, 15000);
		assertTrue(host.current() instanceof ViewCreateGuideTag);

		System.setProperty("http.proxyPort", port);
		host.click(R.id.rl_reLoad);
		WizardHost.waitFor("tag groups", () -> host.main.findViewById(R.id.rl_reLoad) == null, 15000);
		WizardHost.waitProgressClosed("tag groups");
		host.chooseTag("人群", "长辈");
	}

	private static int deadPort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
