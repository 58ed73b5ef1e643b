/*
 * Test helpers meant to be called in order: startServer before any screen starts, since it clears
 * the app's static globals and sets the JVM's http.proxyHost and http.proxyPort, then start or
 * follow. follow and waitFor poll in 50 ms slices of run, which advances the main looper 50 ms per
 * pass but sleeps only 10 ms, so queued delays can come up to five times faster than wall time.
 */
package crafterlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.net.HttpClientAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import crafterserver.CrafterServer;

/**
 * Host stand-in: on a phone Android hosts this app; here Robolectric does. AppHost starts the
 * server replacement (stubs/server) on a loopback port and points the JVM's HTTP proxy setting at
 * it (the app takes the system proxy into GloableParams.PROXY_IP/PROXY_PORT), starts activities
 * the way Android does, follows the intents they fire, lets the main looper and the app's
 * background threads run, and reads back what a screen shows.
 */
public final class AppHost {

	private AppHost() {
	}

	/**
	 * Starts the server replacement with the seed file and sends the app's requests to it. The
	 * app's session and login globals start empty, as in a new process (a test JVM runs several
	 * tests in one process).
	 */
	public static CrafterServer startServer() throws IOException {
		HttpClientAdapter.PHPSESSID = null;
		GloableParams.logOutUser();
		GloableParams.loginType = ConstantValue.TYPE_LOGIN_NORMAL;
		GloableParams.featruedInfo = null;
		GloableParams.activityInfo = null;
		GloableParams.appsInfo = null;
		GloableParams.cateInfo = null;
		GloableParams.cateFocusInfo = null;
		CrafterServer server = CrafterServer.start(0, new File("stubs/server/seed.json").getAbsolutePath());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Creates, starts and resumes an activity with its intent, as the system does. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Runs the app for about {@code millis}: the main looper's messages, its delayed messages as
	 * the clock moves on, and the results the background threads post back.
	 */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Waits up to {@code millis} for the next activity an intent starts, then starts it with that
	 * intent; null when none was started.
	 */
	public static Activity follow(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			run(50);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					return start(cls, next);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/**
	 * Runs the app ({@code run(50)} between polls) until {@code condition} holds; fails with
	 * "timed out waiting for {@code what}" once {@code millis} have passed.
	 */
	public static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			run(50);
		}
	}

	/** The texts of the visible TextViews (buttons included) of the activity's window, one a line. */
	public static String texts(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		return decor.isShown() ? texts(decor) : "";
	}

	/**
	 * The texts of the visible TextViews (buttons included) under {@code view}, trimmed, one a line;
	 * a view counts as visible when it and its parents up to {@code view} are, so the rows an
	 * adapter makes outside a window can be read too.
	 */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				sb.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
