/*
 * Checks the side effects of starting the app through ActivityWelcom: a home-screen shortcut
 * broadcast on the first start only, and an update check that leaves the user on the home screen
 * with nothing shown over it. Each test runs against a server that AppHost starts before it and
 * that is stopped after it.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selbemex.view.mainmodule.FragmentFeaturedHome;
import com.selbemex.view.mainmodule.FragmentsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

/** What the start does besides the splash: the home-screen shortcut and the update check. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomStartTest {

	/**
	 * Started fresh for every test, so no test sees another's server state.
	 */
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
	public void theFirstStartAddsTheHomeScreenShortcutAndLaterStartsDoNot() {
		AppHost.start(ActivityWelcom.class, null);
		// The shadow application keeps every broadcast sent so far, so this count covers all
		// starts in the test up to now.
		List<Intent> added = shortcutRequests();
		assertEquals(1, added.size());
		Intent shortcut = added.get(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(
				com.selbemex.christmas.crafter4Android.R.string.app_name),
				shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut's launch intent must point back at the splash, not at the main screen it
		// hands over to.
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ActivityWelcom.class.getName(), launch.getComponent().getClassName());
		assertTrue(AppHost.follow(5000) instanceof FragmentsController);

		// Same application and same broadcast log as the first start, so a count still at 1 proves
		// the second start sent no shortcut.
		AppHost.start(ActivityWelcom.class, null);
		assertTrue(AppHost.follow(5000) instanceof FragmentsController);
		assertEquals(1, shortcutRequests().size());
	}

	@Test
	public void theUpdateCheckAtTheStartFindsNoUpdateAndTheStartGoesOn() {
		AppHost.start(ActivityWelcom.class, null);
		Activity main = AppHost.follow(5000);
		assertTrue(main instanceof FragmentsController);
		// Gives the update check time to finish before the screen is inspected.
		AppHost.run(1500);
		assertTrue(((FragmentsController) main).mContent instanceof FragmentFeaturedHome);
		// no update dialog: nothing is left showing over the home screen
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(!d.isShowing());
		}
		// No activity is started after the main screen, so the update check opened no other
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(!main.isFinishing());
	}

	/**
	 * Filters the broadcast log by the launcher's install-shortcut action; other broadcasts the
	 * app sends are ignored.
	 */
	private static List<Intent> shortcutRequests() {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				list.add(i);
			}
		}
		return list;
	}
}
