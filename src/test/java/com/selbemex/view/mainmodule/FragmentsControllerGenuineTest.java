/*
 * Tests the download of the normal edition that the main screen starts when the online setting
 * LOADCRAFTER is yes. setUp resets the static download helper in ChristToNormal and serves the
 * build's own resource APK as app_1.apk. It also makes the phone look connected on Wi-Fi with free
 * storage. Tests then start FragmentsController and wait either for the install offer dialog or
 * for the isGenuineReady flag in the user preferences. Online settings are umeng.config. system
 * properties, cleared in tearDown along with the served file, so every test starts from an unset
 * state.
 */
package com.selbemex.view.mainmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.selbemex.util.ChristToNormal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/**
 * The normal edition's download at the start (online setting LOADCRAFTER): the installer comes
 * from the server in ranged parts, is checked, and is offered for installing.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentsControllerGenuineTest {

	/**
	 * System property that names the local file the server returns for this download path.
	 */
	private static final String SERVED = "crafterserver.download/app/app_1.apk";
	/**
	 * Text set as LOADCRAFTER_INTRODUCE; it must reappear as the offer dialog's message.
	 */
	private static final String INTRODUCE = "圣诞过后，来好手工正式版继续学手工吧";

	private CrafterServer server;
	private File apk;

	@Before
	public void setUp() throws Exception {
		// each test is a new process: no download helper from an earlier one
		Field single = ChristToNormal.class.getDeclaredField("toNormal");
		single.setAccessible(true);
		// A static field outlives a single test in the same JVM, so it is set back to null here.
		single.set(null, null);
		// the build's own resource package is a real (small) APK
		Properties config = new Properties();
		// Robolectric's test configuration names the resource APK the build produced, under the
		// key android_resource_apk.
		InputStream in = getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties");
		config.load(in);
		in.close();
		apk = new File(config.getProperty("android_resource_apk"));
		System.setProperty(SERVED, apk.getPath());
		server = AppHost.startServer();
		// a phone on Wi-Fi with room for the file
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		server.stop();
		// Clears every online setting a test may set, so the next test starts with all of them
		// unset.
		for (String key : new String[] { "LOADCRAFTER", "LOADCRAFTER_INTRODUCE", "URL_LOAD_APK1", "URL_LOAD_APK2",
				"URL_LOAD_APK3" }) {
			System.clearProperty("umeng.config." + key);
		}
		System.clearProperty(SERVED);
	}

	@Test
	public void whenOnTheNormalEditionIsDownloadedInPartsAndOfferedForInstalling() throws Exception {
		System.setProperty("umeng.config.LOADCRAFTER", "yes");
		System.setProperty("umeng.config.LOADCRAFTER_INTRODUCE", INTRODUCE);
		FragmentsController main = AppHost.start(FragmentsController.class, null);

		// Allows up to 20 s for download, check and dialog; waitForOffer also requires the
		// positive button to read 安装.
		AlertDialog offer = waitForOffer(20000);
		assertEquals(INTRODUCE, shadowOf(offer).getMessage().toString());
		// The dialog must belong to this main screen, found by unwrapping its context.
		assertSame(main, ownerOf(offer));
		// apkFilePath records where the file was saved, and the saved bytes must equal the served
		// APK exactly.
		File got = new File(prefs().getString("apkFilePath", ""));
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath()));
		assertEquals("app_1.apk", got.getName());
		// No file named with the APK path plus 1.txt may remain once the download is done.
		assertFalse(new File(got.getPath() + "1.txt").exists());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Installing means a VIEW intent with the package-archive MIME type that points at the
		// saved file.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(got.getPath(), install.getData().getPath());

		// at the next start the downloaded file is offered at once, with no new download
		main.finish();
		// With the server stopped, a new offer can only come from the file already saved.
		server.stop();
		FragmentsController next = AppHost.start(FragmentsController.class, null);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog, not the earlier one, and it is already showing directly after start with
		// no wait.
		assertTrue(again != offer && again.isShowing());
		assertSame(next, ownerOf(again));
	}

	@Test
	public void whenUnsetNothingIsDownloaded() {
		FragmentsController main = AppHost.start(FragmentsController.class, null);
		// With LOADCRAFTER unset, there is no dialog after 2 s, no isGenuineReady key, and no
		// app_1.apk in the files dir.
		AppHost.run(2000);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(prefs().contains("isGenuineReady"));
		assertFalse(new File(main.getFilesDir(), "app_1.apk").exists());
	}

	@Test
	public void aFileTheServerDoesNotHaveIsNotOffered() {
		System.setProperty("umeng.config.LOADCRAFTER", "yes");
		for (int i = 1; i <= 3; i++) {
			// All three download URLs point at a file the server does not have.
			System.setProperty("umeng.config.URL_LOAD_APK" + i, "http://downloads.example/app/missing.apk");
		}
		AppHost.start(FragmentsController.class, null);
		// The key being written marks the attempt as finished, and its value must be false.
		AppHost.waitFor("isGenuineReady kept", 15000, () -> prefs().contains("isGenuineReady"));
		assertFalse(prefs().getBoolean("isGenuineReady", true));
		AppHost.run(500);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aDownloadThatIsNoPackageIsNotOfferedAndIsFetchedAgainAtTheNextStart() throws Exception {
		// A text file served in place of the APK.
		File notApk = File.createTempFile("not-an-apk", ".apk");
		notApk.deleteOnExit();
		Files.write(notApk.toPath(), "this is no package".getBytes(StandardCharsets.UTF_8));
		System.setProperty(SERVED, notApk.getPath());
		System.setProperty("umeng.config.LOADCRAFTER", "yes");
		FragmentsController main = AppHost.start(FragmentsController.class, null);
		// isGenuineReady turns true after this download, yet no dialog may appear, since the file
		// is no package.
		AppHost.waitFor("isGenuineReady true", 15000, () -> prefs().getBoolean("isGenuineReady", false));
		AppHost.run(500);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// the user leaves the app; the server now has the real package; the app is started again
		main.getSlidingMenu().showMenu();
		// With the menu open, two back presses are expected to finish the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run(300);
		assertTrue(main.isFinishing());
		// The real APK is served from here on; the next start must fetch it again instead of
		// offering the bad file.
		System.setProperty(SERVED, apk.getPath());
		FragmentsController next = AppHost.start(FragmentsController.class, null);
		AlertDialog offer = waitForOffer(20000);
		assertSame(next, ownerOf(offer));
		assertArrayEquals(Files.readAllBytes(apk.toPath()),
				Files.readAllBytes(new File(prefs().getString("apkFilePath", "")).toPath()));
	}

	private static AlertDialog waitForOffer(long millis) {
		// The latest dialog must also be showing, so an older, closed dialog does not count.
		AppHost.waitFor("offer dialog", millis, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("安装", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		return d;
	}

	/** The screen a dialog was built on. */
	private static Activity ownerOf(Dialog dialog) {
		Context c = dialog.getContext();
		// Unwraps ContextWrapper layers until an Activity or a plain Context is reached; if no
		// Activity is found, the cast below throws.
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return (Activity) c;
	}

	private static SharedPreferences prefs() {
		// The same user preferences file that holds apkFilePath and isGenuineReady.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}
}
