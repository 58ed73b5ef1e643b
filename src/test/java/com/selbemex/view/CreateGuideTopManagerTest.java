/*
 * Walks the create-guide wizard backwards with both its own back button and the hardware back key,
 * and checks where leaving it goes. A draft leaves for the draft list and a published guide for
 * the published list, with the main screen left on FragmentMe either way. WizardHost drives the
 * app and the server's data; it is finished before the server is stopped.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.mainmodule.FragmentMe;
import com.selbemex.view.ui.SmartListView1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** Stepping back through the wizard with its back button and the back key, and leaving it for the lists. */
@RunWith(RobolectricTestRunner.class)
public class CreateGuideTopManagerTest {

	private CrafterServer server;
	/**
	 * Must be finished in tearDown before the server stops, since it drives an app that still
	 * talks to that server.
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

	/**
	 * Sends the back key to the main activity and runs the app 200 so the page change has happened
	 * before the next assertion.
	 */
	private void backKey() {
		host.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run(200);
	}

	@Test
	public void draftStepsBackPageByPageAndLeavesForTheDrafts() throws Exception {
		host.start();
		host.login();
		String handId = host.draft("毛线圣诞花环", "暖暖的门挂", 1, true);
		host.classify(handId);
		host.openDraft("毛线圣诞花环");
		// From the grid, next goes to the cover page and then to the classify page.
		host.next();
		host.next();
		WizardHost.waitFor("classify page", () -> host.current() instanceof ViewCreateGuideClassify, 5000);
		// Moving on while the classification is still being saved would race the save.
		WizardHost.waitProgressClosed("saved classification");
		host.next();
		WizardHost.waitFor("tag page", () -> host.current() instanceof ViewCreateGuideTag, 10000);

		// The titles prove each step goes back exactly one page: tag, classify, cover, grid.
		host.back();
		assertEquals("编辑分类", host.title());
		backKey();
		assertEquals("编辑封面图", host.title());
		host.back();
		assertEquals("编辑教程", host.title());
		// Cell 1 opens a content page; the back key must return to the grid, not leave the wizard.
		host.tapCell(1);
		assertTrue(host.current() instanceof ViewCreateGuideContent);
		backKey();
		assertTrue(host.current() instanceof ViewCreateGuideTabloid);

		// Back on the grid leaves the wizard for the draft list, since this guide is a draft.
		backKey();
		Intent drafts = WizardHost.nextStarted();
		assertEquals(ActivityDraftGuidesList.class.getName(), drafts.getComponent().getClassName());
		AppHost.run(300);
		assertTrue(host.main.mContent instanceof FragmentMe);
	}

	@Test
	public void publishedGuideLeavesForThePublishedList() throws Exception {
		host.start();
		host.login();
		host.data.publishGuide("已发布的圣诞花环", "暖暖的门挂", 1);
		ActivityPublishedGuidesList list = host.openList(ActivityPublishedGuidesList.class);
		SmartListView1 lv = (SmartListView1) list.findViewById(R.id.lv_me_published_guides);
		WizardHost.waitRows(lv, 1);
		WizardHost.row(lv, 0).findViewById(R.id.bt_me_published_alter).performClick();
		host.openInWizard(list);
		assertEquals("修改教程", host.title());

		// For a published guide the first page's back leaves for the published list, not the
		// drafts.
		host.back();
		Intent published = WizardHost.nextStarted();
		assertEquals(ActivityPublishedGuidesList.class.getName(), published.getComponent().getClassName());
		AppHost.run(300);
		assertTrue(host.main.mContent instanceof FragmentMe);
	}
}
