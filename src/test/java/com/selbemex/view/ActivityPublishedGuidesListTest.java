/*
 * Checks the logged-in user's list of their own published guides (paging, refresh and the empty
 * state) and the editing of one guide through the wizard that WizardHost drives. Each test calls
 * host.start and host.login before seeding guides through host.data, and tearDown finishes the
 * host before stopping the server. Results are checked both on screen and by reading the server
 * back through host.data.
 */
package com.selbemex.view;

import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.mainmodule.FragmentCreateGuide;
import com.selbemex.view.ui.SmartListView1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** My published guides (ActivityPublishedGuidesList): paged, and "编辑" opens one in the wizard to change it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPublishedGuidesListTest {

	private CrafterServer server;
	/**
	 * Holds the app under test and the account's ServerData; it is finished in tearDown before the
	 * server is stopped.
	 */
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

	@Test
	public void publishedGuidesArePagedAndOneIsEditedInTheWizard() throws Exception {
		host.start();
		host.login();
		// Eleven guides exceed the ten rows of the first page, so one is left for load more.
		for (int i = 1; i <= 11; i++) {
			host.data.publishGuide("发布的教程" + i, "简介" + i, 1);
		}

		ActivityPublishedGuidesList list = host.openList(ActivityPublishedGuidesList.class);
		assertEquals("我发布的教程", ((TextView) list.findViewById(R.id.tv_who_published_guide)).getText().toString());
		SmartListView1 lv = (SmartListView1) list.findViewById(R.id.lv_me_published_guides);
		// waitRows returns the row count once at least 1 row shows, and the first page holds ten.
		assertEquals(10, WizardHost.waitRows(lv, 1));
		assertEquals("0人气/0收藏/0评价", text(lv, 0, R.id.tv_me_published_guide_activity));
		WizardHost.loadMore(lv);
		assertEquals(11, WizardHost.waitRows(lv, 11));
		// Guides are listed newest first, so the oldest, 发布的教程1, comes last at index 10.
		assertEquals("发布的教程1", text(lv, 10, R.id.tv_me_published_guide_name));

		WizardHost.row(lv, 10).findViewById(R.id.bt_me_published_alter).performClick();
		host.openInWizard(list);
		assertEquals("修改教程", host.title());
		// Read while the wizard has the guide open, then used after saving to look the guide up on
		// the server.
		String handId = FragmentCreateGuide.guideId;
		// Tapping the first cell opens its editor, whose title becomes 修改.
		host.tapCell(0);
		assertEquals("修改", host.title());
		((EditText) host.main.findViewById(R.id.et_cguide_edit_title)).setText("改过的第一篇教程");
		host.click(R.id.bt_cguide_complete);
		// Completing the edit saves and returns to the wizard's grid, ViewCreateGuideTabloid.
		WizardHost.waitFor("saved, back on the grid", () -> host.current() instanceof ViewCreateGuideTabloid, 10000);
		assertEquals("保存成功", WizardHost.toast());

		assertEquals("改过的第一篇教程", host.guide(handId).getString("subject"));
		JSONObject home = JSONObject.parseObject(host.data.get("http://www.crafts.example/index.php?m=Mob_User"));
		// Still 11: the edit changed a guide in place and added none.
		assertEquals("11", home.getString("course"));
		// The renamed guide is the oldest of eleven, so in the newest-first feed it is found on
		// page 2.
		assertTrue(host.data.get("http://www.crafts.example/index.php?m=Mob_cate&a=course_list&type=new&page=2")
				.contains("改过的第一篇教程"));
	}

	@Test
	public void anEmptyListShowsItsRowAndARefreshAfterPublishingShowsTheGuide() throws Exception {
		host.start();
		host.login();
		ActivityPublishedGuidesList list = host.openList(ActivityPublishedGuidesList.class);
		SmartListView1 lv = (SmartListView1) list.findViewById(R.id.lv_me_published_guides);
		// The empty list shows its message as a row, which the refresh below replaces with the new
		// guide at index 0.
		AppHost.waitFor("empty row", 10000, () -> People.row(lv, "还没有发布过教程") != null);

		host.data.publishGuide("新发布的教程", "简介", 1);
		pullDown(lv);
		AppHost.waitFor("the guide", 10000, () -> People.row(lv, "新发布的教程") != null);
		assertEquals("新发布的教程", text(lv, 0, R.id.tv_me_published_guide_name));
	}

	private static String text(SmartListView1 lv, int row, int id) {
		return ((TextView) WizardHost.row(lv, row).findViewById(id)).getText().toString();
	}
}
