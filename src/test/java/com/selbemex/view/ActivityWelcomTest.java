/*
 * Follows the splash screen into the main screen and checks how its delay reacts when the user
 * leaves or the activity is recreated. The first test goes through AppHost and sees the featured
 * home and its side menu. The second builds ActivityWelcom directly and reads the started-activity
 * queue to count how often the main screen is opened.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.mainmodule.FragmentFeaturedHome;
import com.selbemex.view.mainmodule.FragmentsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import crafterlauncher.AppHost;
import crafterserver.CrafterServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomTest {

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
	public void splashOpensMainScreenWithFeaturedHomeAndMenu() {
		ActivityWelcom welcom = AppHost.start(ActivityWelcom.class, null);
		// The splash is expected to have handed over within 5000.
		Activity main = AppHost.follow(5000);

		assertTrue(main instanceof FragmentsController);
		// The splash finishes itself once it has started the main screen.
		assertTrue(welcom.isFinishing());
		FragmentsController controller = (FragmentsController) main;
		assertTrue(controller.mContent instanceof FragmentFeaturedHome);
		assertNotNull(controller.findViewById(R.id.rl_slidingmenu_featured));

		// Back on the featured screen opens the side menu behind it.
		controller.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Lets the menu's opening run before its state is read.
		AppHost.run(300);
		assertTrue(controller.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void backOrARecreationDuringTheDelayOpensTheMainScreenOnlyFromTheShownSplash() {
		ActivityController<ActivityWelcom> left = Robolectric.buildActivity(ActivityWelcom.class).create().start().resume();
		left.get().onBackPressed();
		// The splash is left and destroyed before its delay ends; 2500 later no start may have
		// happened.
		left.pause().stop().destroy();
		AppHost.run(2500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ActivityController<ActivityWelcom> turned = Robolectric.buildActivity(ActivityWelcom.class).create().start().resume();
		// Recreation replaces the instance; the single start checked below shows that only the
		// new, shown splash opens the main screen, not the replaced one as well.
		turned.recreate();
		AppHost.run(2500);
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FragmentsController.class.getName(), main.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
