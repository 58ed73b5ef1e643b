/*
 * Robolectric tests of the create-guide wizard's classify page, driven through WizardHost against
 * a CrafterServer started for each test. The first test fills the page in the order its Next
 * checks the fields (category, then time, then difficulty) and asserts each prompt on the way. It
 * then reads course_cate from the author's other phone to check what was saved. The second test
 * removes the active network before the page opens and checks that both category rows only toast a
 * failure.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.mainmodule.FragmentCreateGuide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** The wizard's classify page (603): the category trees, two levels chosen, time and difficulty, saved. */
@RunWith(RobolectricTestRunner.class)
public class ViewCreateGuideClassifyTest {

	private CrafterServer server;
	private WizardHost host;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server and host. tearDown destroys the main screen before it
		// stops the server.
		server = AppHost.startServer();
		host = new WizardHost();
	}

	@After
	public void tearDown() {
		host.finish();
		server.stop();
	}

	@Test
	public void categoryPathsTimeAndDifficultyAreChosenAndSaved() throws Exception {
		host.start();
		host.login();
		host.draft("毛线圣诞花环", "暖暖的门挂", 2, true);
		host.openDraft("毛线圣诞花环");
		host.next();
		// From the grid page the first Next leads to the cover page, and the second Next leads to
		// classify.
		assertTrue(host.current() instanceof ViewCreateGuideCover);
		host.next();
		WizardHost.waitFor("classify page", () -> host.current() instanceof ViewCreateGuideClassify, 5000);
		assertEquals("编辑分类", host.title());
		// The category trees load behind a progress dialog; waiting here lets the category dialogs
		// below find them.
		WizardHost.waitProgressClosed("category trees");

		// Next with nothing chosen is refused by a dialog that names the first missing field.
		host.next();
		assertEquals("请选择分类", WizardHost.dialogMessage());

		host.click(R.id.ll_cguide_classify_chengpin);
		choosePath(1, 2); // 圣诞装饰 → 花环
		assertEquals("圣诞装饰-->花环", text(R.id.tv_cguide_classify_chengpin));
		host.click(R.id.ll_cguide_classify_caizhi);
		choosePath(1, 1); // 布料 → 不织布
		assertEquals("布料-->不织布", text(R.id.tv_cguide_classify_caizhi));
		host.next();
		assertEquals("请输入制作时间", WizardHost.dialogMessage());
		((EditText) host.main.findViewById(R.id.tv_cguide_classify_coast_time)).setText("3");
		host.next();
		assertEquals("请选择制作难度", WizardHost.dialogMessage());
		// The fourth difficulty sign, which the server later holds as difficulty "4".
		host.click(R.id.iv_cguide_classify_diffcut_sign4);
		host.next();

		WizardHost.waitFor("tag page", () -> host.current() instanceof ViewCreateGuideTag, 10000);
		assertEquals("选择标签", host.title());
		// Reads the saved guide from the author's other phone, using the guideId the wizard holds.
		JSONObject info = JSONObject.parseObject(host.data.get(
				"http://www.crafts.example/index.php?m=Mob_handmade&a=course_cate&id=" + FragmentCreateGuide.guideId))
				.getJSONObject("course_info");
		// Index 1 of each gcate array holds the second level chosen, and index 0 holds the first
		// level.
		assertEquals("花环", info.getJSONArray("gcate_1").getJSONObject(1).getString("cate_name"));
		assertEquals("不织布", info.getJSONArray("gcate_2").getJSONObject(1).getString("cate_name"));
		assertEquals("3", info.getString("made_time"));
		assertEquals("4", info.getString("difficulty"));
	}

	@Test
	public void categoryRowsOfAPageOpenedOfflineOnlyReportTheFailure() throws Exception {
		host.start();
		host.login();
		host.draft("毛线圣诞花环", "暖暖的门挂", 1, true);
		host.openDraft("毛线圣诞花环");
		host.next();
		ConnectivityManager cm = (ConnectivityManager) host.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the live network info so it can be put back at the end.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the page opens without its category trees.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.next();
		assertTrue(host.current() instanceof ViewCreateGuideClassify);

		host.click(R.id.ll_cguide_classify_chengpin);
		assertEquals("分类信息获取失败...", WizardHost.toast());
		host.click(R.id.ll_cguide_classify_caizhi);
		assertEquals("分类信息获取失败...", WizardHost.toast());
		// Puts the saved network info back.
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	/** In the open category dialog: picks the first and second level rows (row 0 is "请选择..."), then OK. */
	private void choosePath(int first, int second) {
		// The dialog opened by the row tap; its spinners are looked up in its decor view.
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// The pauses let the dialog fill its first spinner and, once a first level is chosen, show
		// and fill the second one.
		AppHost.run(200);
		((Spinner) dialog.findViewById(R.id.sp_cguide_classify_cascad3_first)).setSelection(first);
		AppHost.run(300);
		Spinner level2 = (Spinner) dialog.findViewById(R.id.sp_cguide_classify_cascad3_second);
		// The second level must be visible after a first-level choice.
		assertEquals(View.VISIBLE, level2.getVisibility());
		level2.setSelection(second);
		AppHost.run(300);
		dialog.findViewById(R.id.bt_cguide_classify__ok).performClick();
		AppHost.run(100);
	}

	/**
	 * Reads a TextView on the main screen and throws if the id is missing there.
	 */
	private String text(int id) {
		return ((TextView) host.main.findViewById(id)).getText().toString();
	}
}
