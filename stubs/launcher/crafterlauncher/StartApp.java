/*
 * follow waits 4 seconds for the screen after ActivityWelcom, then 2 seconds for each next one;
 * the first wait that finds no new activity ends the chain.
 */
package crafterlauncher;

import android.app.Activity;

import com.selbemex.view.ActivityWelcom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import crafterserver.CrafterServer;

/**
 * The README's start command (host stand-in, see AppHost): starts the server replacement, then the
 * app as Android does (CrafterApp, the launcher activity ActivityWelcom, then each activity the
 * last one's intent names), prints the texts the screen shows and writes target/screen.png.
 * System property "start.millis" sets how long the app runs on the last screen (default 5000).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CrafterServer server = AppHost.startServer();
		try {
			Activity screen = AppHost.start(ActivityWelcom.class, null);
			for (Activity next = AppHost.follow(4000); next != null; next = AppHost.follow(2000)) {
				screen = next;
			}
			AppHost.run(Long.getLong("start.millis", 5000));
			File png = new File("target/screen.png");
			AppHost.screenshot(screen, png);
			System.out.println("== " + screen.getClass().getName() + " shows:");
			System.out.println(AppHost.texts(screen));
			System.out.println("== screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
