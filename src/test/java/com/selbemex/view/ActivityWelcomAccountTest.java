/*
 * Checks two things ActivityWelcom does at launch: logging in with an account saved in the user
 * SharedPreferences, and uploading device details to the server. The first test writes the saved
 * account as the login screen would, starts the welcome screen, waits for the login, then follows
 * into FragmentsController to read the menu header. The second reads the uploads straight out of
 * the server's private store by reflection.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import com.selbemex.GloableParams;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.AESUtils4;
import com.selbemex.view.mainmodule.FragmentsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;
import crafterserver.Store;

/** What the launch does for the account: auto-login with the saved account, device info upload. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomAccountTest {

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
	public void savedAccountLogsInAtLaunchAndTheUnreadCountReachesTheMenu() throws Exception {
		String ivyUid = new ServerData().register("ivy@example.com", "Ivy", "secret10");
		ServerData jo = new ServerData();
		jo.register("jo@example.com", "Jodie", "secret11");
		Map<String, String> follow = new LinkedHashMap<String, String>();
		follow.put("user_id", ivyUid);
		follow.put("act", "1");
		// Jodie follows Ivy, which leaves Ivy one unread notification, the 1 checked later.
		jo.post("http://www.crafts.example/index.php?m=Mob_course&a=add_guan", follow);

		// The account as an earlier login on the login screen saved it.
		String key = "q7w8";
		SharedPreferences.Editor edit = RuntimeEnvironment.getApplication()
				.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		// 104 is the loginType a typed-in login carries in ActivityPlatFriendsTest.
		edit.putInt("loginType", 104);
		edit.putString("theKey", key);
		// The encryption key embeds the theKey value stored just above, so the two are written
		// together.
		edit.putString("username", AESUtils4.encrypt("Ivy", "SECRET" + key + "SECRET"));
		edit.putString("password", AESUtils4.encrypt("secret10", "SECRET" + key + "SECRET"));
		// commit writes synchronously, so the values are in place before the welcome screen reads
		// them.
		edit.commit();

		// The splash shows for 2 s (instant under Robolectric's clock): the main screen opens once the
		// login it started has come back, as on a phone.
		AppHost.start(ActivityWelcom.class, null);
		// Waits up to 15 s for GloableParams.isOnLine, which turns true once the auto-login
		// succeeds.
		AppHost.waitFor("auto-login", 15000, GloableParams::isOnLine);
		assertEquals("Ivy", GloableParams.userName);
		// The unread count from the login answer is saved under noReadCount.
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("noReadCount", null));

		// The menu header shows the user and the unread badge.
		FragmentsController main = (FragmentsController) AppHost.follow(8000);
		assertEquals("Ivy", ActivityLoginTest.text(main, R.id.tv_slidingmenu_user_content));
		assertEquals("1", ActivityLoginTest.text(main, R.id.tv_menu_notification_tip));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_menu_notification_tip).getVisibility());
		// The menu's login button is hidden while a user is logged in.
		assertEquals(View.GONE, main.findViewById(R.id.bt_crafter_login).getVisibility());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void deviceInfoIsUploadedAtLaunch() throws Exception {
		// Throws NoSuchFieldException if the server's field is renamed; setAccessible lets the
		// test read the private field.
		Field field = CrafterServer.class.getDeclaredField("store"); // the in-process server's data
		field.setAccessible(true);
		// Read once as a reference, which lets waitFor poll it while the launch uploads.
		List<Map<String, String>> infos = ((Store) field.get(server)).deviceInfos;

		AppHost.start(ActivityWelcom.class, null);
		AppHost.waitFor("device info", 15000, () -> !infos.isEmpty());

		assertFalse(infos.isEmpty());
		// The first upload after launch carries the device model, the OS release, and the app's
		// name, type and version.
		Map<String, String> info = infos.get(0);
		assertEquals(Build.MODEL, info.get("device"));
		assertEquals(Build.VERSION.RELEASE, info.get("system"));
		assertEquals("圣诞好手工", info.get("app_name"));
		assertEquals("Android", info.get("app_type"));
		assertEquals("1.0", info.get("version"));
	}
}
