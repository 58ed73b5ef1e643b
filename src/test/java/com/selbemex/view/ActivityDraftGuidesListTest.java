/*
 * Tests the drafts list opened through WizardHost. Drafts are made through the host, the list
 * loads them 10 per page with the newest first, and a tapped draft opens in the guide wizard for
 * editing. tearDown finishes the host before stopping the server.
 */
package com.selbemex.view;

import static com.selbemex.view.mainmodule.FragmentFeaturedHomeTest.pullDown;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ui.SmartListView1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** My drafts (ActivityDraftGuidesList, from the Me page): paged, and a draft opens in the wizard. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDraftGuidesListTest {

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

	@Test
	public void draftsArePagedAndADraftOpensInTheWizard() throws Exception {
		host.start();
		host.login();
		// Made first, so it is the oldest. With ten newer drafts it falls to the second page, at
		// index 10.
		host.draft("最早的草稿", "第一份", 3, false);
		for (int i = 1; i <= 10; i++) {
			host.draft("草稿" + i, "简介" + i, 1, false);
		}

		ActivityDraftGuidesList list = host.openList(ActivityDraftGuidesList.class);
		SmartListView1 lv = (SmartListView1) list.findViewById(R.id.lv_me_draft);
		// Eleven drafts exist, but the first page holds only 10 rows.
		assertEquals(10, WizardHost.waitRows(lv, 1));
		assertEquals("草稿10", name(lv, 0));
		WizardHost.loadMore(lv);
		// Loading more brings in the one remaining draft, for 11 rows.
		assertEquals(11, WizardHost.waitRows(lv, 11));
		assertEquals("最早的草稿", name(lv, 10));

		// Opens the oldest draft, which was made with 3 steps.
		WizardHost.tapRow(lv, 10);
		host.openInWizard(list);
		assertEquals("编辑教程", host.title());
		assertEquals(5, host.gridCells()); // cover page, tools page, three steps
		TextView first = (TextView) host.cell(0).findViewById(R.id.tv_cguide_tabloid_guidedesc);
		assertEquals("最早的草稿", first.getText().toString());
	}

	@Test
	public void anEmptyListShowsItsRowAndARefreshAfterADraftShowsIt() throws Exception {
		host.start();
		host.login();
		ActivityDraftGuidesList list = host.openList(ActivityDraftGuidesList.class);
		SmartListView1 lv = (SmartListView1) list.findViewById(R.id.lv_me_draft);
		// An empty list still shows a row carrying the empty-drafts text.
		AppHost.waitFor("empty row", 10000, () -> People.row(lv, "草稿箱里还没有教程") != null);

		host.draft("新的草稿", "简介", 1, false);
		// The list is not reopened; a pull-down refresh alone must bring in the new draft.
		pullDown(lv);
		AppHost.waitFor("the draft", 10000, () -> People.row(lv, "新的草稿") != null);
	}

	private static String name(SmartListView1 lv, int i) {
		return ((TextView) WizardHost.row(lv, i).findViewById(R.id.tv_me_draft_guide_name)).getText().toString();
	}
}
