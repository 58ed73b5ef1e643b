/*
 * Drives the create-guide wizard from an empty guide to a saved one and reads the server's copy
 * after each action. Pictures come from the media provider registered in setUp; one test swaps in
 * a provider that gives no file path. The static FragmentCreateGuide.guideId carries the id of the
 * guide being edited, which every lookup on the server uses.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.mainmodule.FragmentCreateGuide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/**
 * The create-guide wizard from the menu entry 发布教程: a new guide, its steps and their pictures
 * and texts, its content pages, its cover, and the checks that keep the wizard from going on.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentCreateGuideTest {

	private CrafterServer server;
	private WizardHost host;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		// Picked pictures are resolved through this provider under the "media" authority; without
		// it the pickers have nothing to read.
		Robolectric.setupContentProvider(WizardHost.Gallery.class, "media");
		host = new WizardHost();
	}

	@After
	public void tearDown() {
		host.finish();
		server.stop();
	}

	@Test
	public void newGuideGetsItsIdAndOpensTheGrid() throws Exception {
		host.openNewGuide();
		assertEquals("编辑教程", host.title());

		host.createGuide("圣诞袜子挂件", "用旧毛线做一只小袜子");

		assertEquals(2, host.gridCells()); // cover page and tools page, no step yet
		// The wizard keeps the current guide's id in this static field once the guide is created.
		String handId = FragmentCreateGuide.guideId;
		JSONObject guide = host.guide(handId);
		assertEquals("圣诞袜子挂件", guide.getString("subject"));
		assertEquals("用旧毛线做一只小袜子", guide.getString("summary"));
		// The new guide must head the server's draft list.
		JSONArray drafts = JSONObject.parseObject(host.data.get("http://www.crafts.example/index.php?m=Mob_User&a=draft"))
				.getJSONArray("list");
		assertEquals(handId, drafts.getJSONObject(0).getString("hand_id"));
	}

	@Test
	public void homeRefusesAnEmptyOrShortTitleAndAMissingBriefAndTheGridRefusesNoSteps() throws Exception {
		host.openNewGuide();
		EditText title = (EditText) host.main.findViewById(R.id.et_cguide_title);

		// The checks run in order and stop at the first failure: empty title, then short title,
		// then missing brief.
		host.next();
		assertEquals("请填写教程题目", WizardHost.dialogMessage());
		title.setText("小铃铛");
		// The tip shows length out of 30; "小铃铛" is 3 characters, hence "3/30".
		assertEquals("3/30", ((TextView) host.main.findViewById(R.id.tv_cguide_title_tip)).getText().toString());
		host.next();
		// 3 characters is refused; the 7-character title below passes this check and fails only on
		// the brief.
		assertEquals("题目须大于五个字", WizardHost.dialogMessage());
		title.setText("金色小铃铛挂饰");
		host.next();
		assertEquals("请填写教程简介", WizardHost.dialogMessage());
		assertTrue(host.current() instanceof ViewCreateGuideHome);
		// Refused attempts must not have created a draft on the server.
		assertEquals(0, JSONObject.parseObject(host.data.get("http://www.crafts.example/index.php?m=Mob_User&a=draft"))
				.getIntValue("count"));

		host.createGuide("金色小铃铛挂饰", "铃铛配丝带");
		host.next();
		// The grid with only its two fixed cells refuses to go on.
		assertEquals("教程至少有一个步骤", WizardHost.dialogMessage());
		assertTrue(host.current() instanceof ViewCreateGuideTabloid);
	}

	@Test
	public void stepsAreAddedFromTheCameraAndTheGalleryScaledAndUploaded() throws Exception {
		host.openNewGuide();
		host.createGuide("圣诞袜子挂件", "用旧毛线做一只小袜子");

		host.click(R.id.iv_create_guide_addstep);
		// Index 1 is the pick that goes through the media provider, as the no-path test below
		// shows; index 0 does not.
		host.pickPicture(0, 1200, 900);
		WizardHost.waitFor("first step", () -> host.gridCells() == 3, 20000);
		assertEquals("上传成功", WizardHost.toast());
		host.click(R.id.iv_create_guide_addstep);
		host.pickPicture(1, 800, 600);
		WizardHost.waitFor("second step", () -> host.gridCells() == 4, 20000);

		JSONArray steps = host.guide(FragmentCreateGuide.guideId).getJSONArray("step");
		assertEquals(2, steps.size());
		// Both pictures, 1200 and 800 wide, are stored 593 wide, so the upload scales to one fixed
		// width whatever the source size.
		assertEquals(593, WizardHost.pictureWidth(steps.getJSONObject(0).getString("pic")));
		assertEquals(593, WizardHost.pictureWidth(steps.getJSONObject(1).getString("pic")));
	}

	@Test
	public void aStepPictureIsReplacedAndAStepDeleted() throws Exception {
		host.openNewGuide();
		host.createGuide("圣诞袜子挂件", "用旧毛线做一只小袜子");
		host.addSteps(2);
		JSONArray before = host.guide(FragmentCreateGuide.guideId).getJSONArray("step");

		// Cells 0 and 1 are the fixed pages, so step cells start at 2.
		host.tapCell(2); // step 1
		assertEquals("编辑", host.title());
		host.stepPage(1).findViewById(R.id.iv_cguide_editstep_editpic).performClick();
		host.pickPicture(1, 700, 500);
		WizardHost.waitFor("picture replaced", () -> "修改成功^_^".equals(WizardHost.toast()), 20000);
		JSONArray after = host.guide(FragmentCreateGuide.guideId).getJSONArray("step");
		assertNotEquals(before.getJSONObject(0).getString("pic"), after.getJSONObject(0).getString("pic"));
		// Only the edited step's picture changes; the other step keeps its own.
		assertEquals(before.getJSONObject(1).getString("pic"), after.getJSONObject(1).getString("pic"));

		// Deleting step 2 returns to the grid, which is then read again from the server.
		host.stepPage(2).findViewById(R.id.iv_cguide_editstep_deletepic).performClick();
		WizardHost.waitFor("back on the grid", () -> host.current() instanceof ViewCreateGuideTabloid, 10000);
		WizardHost.waitFor("grid read again", () -> host.gridCells() == 3, 10000);
		JSONArray left = host.guide(FragmentCreateGuide.guideId).getJSONArray("step");
		assertEquals(1, left.size());
		// The remaining step is the first one, with its replaced picture.
		assertEquals(after.getJSONObject(0).getString("pic"), left.getJSONObject(0).getString("pic"));
	}

	@Test
	public void contentPagesEditTitleToolsMaterialsAndStepTextAndCompleteSaves() throws Exception {
		host.openNewGuide();
		host.createGuide("圣诞袜子挂件", "用旧毛线做一只小袜子");
		host.addSteps(1);

		// Cell 0 is the page for title, brief, tools and materials.
		host.tapCell(0);
		((EditText) host.main.findViewById(R.id.et_cguide_edit_title)).setText("红色圣诞袜子挂件");
		((EditText) host.main.findViewById(R.id.et_cguide_edit_brief)).setText("两团毛线一把剪刀");
		host.click(R.id.rl_add_materials);
		host.fillLastRow(R.id.rl_materials_container, "毛线 ", "2团"); // saved trimmed, once
		host.click(R.id.rl_add_tools);
		host.fillLastRow(R.id.rl_tools_container, "剪刀", "1把");

		host.stepPage(1).findViewById(R.id.tv_cguide_eidtstep_decription).performClick();
		// The step text opens in its own activity started from the main screen.
		Activity desc = host.followFromMain(5000);
		assertTrue(desc instanceof ActivityStepDesc);
		// Position tip is step number over step count: step 1 of 1.
		assertEquals("1/1", ((TextView) desc.findViewById(R.id.tv_position_tip)).getText().toString());
		((EditText) desc.findViewById(R.id.et_step_desc)).setText("把袜口翻折缝好");
		desc.findViewById(R.id.bt_ok).performClick();
		assertTrue(desc.isFinishing());
		// The main activity must resume to take the text the description screen returned.
		host.resumeMain();
		assertEquals("把袜口翻折缝好",
				((TextView) host.stepPage(1).findViewById(R.id.tv_cguide_eidtstep_decription)).getText().toString());

		host.click(R.id.bt_cguide_complete);
		WizardHost.waitFor("saved, back on the grid", () -> host.current() instanceof ViewCreateGuideTabloid, 10000);
		assertEquals("保存成功", WizardHost.toast());
		JSONObject guide = host.guide(FragmentCreateGuide.guideId);
		assertEquals("红色圣诞袜子挂件", guide.getString("subject"));
		assertEquals("两团毛线一把剪刀", guide.getString("summary"));
		// A single material saved shows the row was not stored twice.
		assertEquals(1, guide.getJSONArray("material").size());
		assertEquals("毛线", guide.getJSONArray("material").getJSONObject(0).getString("name"));
		assertEquals("2团", guide.getJSONArray("material").getJSONObject(0).getString("num"));
		assertEquals("剪刀", guide.getJSONArray("tools").getJSONObject(0).getString("name"));
		assertEquals("1把", guide.getJSONArray("tools").getJSONObject(0).getString("num"));
		assertEquals("把袜口翻折缝好", guide.getJSONArray("step").getJSONObject(0).getString("content"));
	}

	@Test
	public void coverIsChosenAndUploaded() throws Exception {
		host.openNewGuide();
		host.createGuide("圣诞袜子挂件", "用旧毛线做一只小袜子");
		host.addSteps(1);

		host.next();
		// With a step present, next now goes on from the grid to the cover page.
		assertTrue(host.current() instanceof ViewCreateGuideCover);
		assertEquals("编辑封面图", host.title());
		host.next();
		// The cover page refuses to go on without a cover.
		assertEquals("请选择封面图片", WizardHost.dialogMessage());
		host.click(R.id.bt_create_guide_edit_cover);
		org.robolectric.shadows.ShadowToast.reset(); // the steps' upload showed the same toast
		host.pickPicture(0, 1000, 1000);
		WizardHost.waitFor("cover uploaded", () -> "上传成功".equals(WizardHost.toast()), 20000);

		String cover = host.guide(FragmentCreateGuide.guideId).getString("host_pic");
		assertFalse(cover.isEmpty());
		// The 1000x1000 cover is scaled to the same 593 width as step pictures.
		assertEquals(593, WizardHost.pictureWidth(cover));
		host.next();
		WizardHost.waitFor("classify page", () -> host.current() instanceof ViewCreateGuideClassify, 10000);
	}

	@Test
	public void aDraftWithFiftyStepsTakesNoMore() throws Exception {
		host.start();
		host.login();
		host.draft("五十步的大花环", "一步一步来", 50, false);
		host.openDraft("五十步的大花环");
		// 50 steps plus the two fixed cells make 52.
		assertEquals(52, host.gridCells());

		host.click(R.id.iv_create_guide_addstep);
		// At 50 steps adding is refused with a toast and no picker.
		assertEquals("亲，最多50步骤^_^", WizardHost.toast());
	}

	/** The gallery answering a picked picture with no file path (a picture it holds no file for). */
	public static class NoPathGallery extends WizardHost.Gallery {
		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row whose data column is null: the gallery knows the picture but gives no file
			// path.
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { null });
			return c;
		}
	}

	@Test
	public void galleryPicturesWithoutAFilePathAreRefusedAndThePickersStayUsable() throws Exception {
		host.openNewGuide();
		host.createGuide("圣诞袜子挂件", "用旧毛线做一只小袜子");
		// Replaces the provider registered in setUp, so from here on index-1 picks get no path.
		Robolectric.setupContentProvider(NoPathGallery.class, "media");
		host.click(R.id.iv_create_guide_addstep);
		host.pickPicture(1, 800, 600);
		assertEquals("出错了亲^_^", WizardHost.toast());
		// The refused pick adds no cell and leaves the picker usable for the next step.
		assertEquals(2, host.gridCells());
		host.addSteps(1);

		host.tapCell(2); // step 1
		host.stepPage(1).findViewById(R.id.iv_cguide_editstep_editpic).performClick();
		host.pickPicture(1, 700, 500);
		// The step's picture editor refuses the same way, and the next pick through index 0 still
		// works.
		assertEquals("出错了亲^_^", WizardHost.toast());
		host.stepPage(1).findViewById(R.id.iv_cguide_editstep_editpic).performClick();
		host.pickPicture(0, 700, 500);
		WizardHost.waitFor("picture replaced", () -> "修改成功^_^".equals(WizardHost.toast()), 20000);

		host.back();
		host.next();
		assertTrue(host.current() instanceof ViewCreateGuideCover);
		host.click(R.id.bt_create_guide_edit_cover);
		host.pickPicture(1, 1000, 1000);
		// The cover picker reports the refusal with its own toast text, not the step pickers' one.
		assertEquals("出错了...", WizardHost.toast());
		host.click(R.id.bt_create_guide_edit_cover);
		host.pickPicture(0, 1000, 1000);
		WizardHost.waitFor("cover uploaded", () -> "上传成功".equals(WizardHost.toast()), 20000);
	}
}
