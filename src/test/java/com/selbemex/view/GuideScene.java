/*
 * Builds the state the guide-reader tests start from: an author's two-step guide with step texts,
 * tools and materials saved through the same requests the create wizard sends, plus a registered
 * reader. It also drives the reader screen like a user: opening a guide, swiping pages with touch
 * events and drawing frames so the pager's scrolling moves on. Each ServerData acts as its own
 * client, so the author's session is separate from the ones used to read the guide back or
 * register the reader.
 */
package com.selbemex.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.OpenGuideTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import crafterlauncher.AppHost;

/**
 * The reader tests' scene: an author who published a two-step guide with step texts, tools and
 * materials (put in through the create wizard's own requests), a reader account for the app, and
 * the moves a user makes on the reader (open from the main screen, swipe, log in).
 */
final class GuideScene {

	/**
	 * Every request appends its query to this base.
	 */
	static final String HOST = "http://www.crafts.example/index.php?";
	static final String SUBJECT = "红色窗花";
	static final String SUMMARY = "过年贴在窗上的窗花";
	static final String AUTHOR = "剪纸阿姨";
	static final String STEP1 = "把红纸对折三次";
	static final String STEP2 = "沿着画好的线剪开";
	static final String READER_EMAIL = "reader@example.com";
	static final String READER = "小读者";
	static final String PASSWORD = "secret12";

	/**
	 * The author's own client; stays logged in as the author for every later author action.
	 */
	final ServerData author = new ServerData();
	final String authorUid;
	final String guideId;
	final Application app = RuntimeEnvironment.getApplication();

	GuideScene() throws Exception {
		authorUid = author.register("ayi@example.com", AUTHOR, "secret11");
		guideId = author.publishGuide(SUBJECT, SUMMARY, 2);
		// The steps are read back from the edit view so the save sends each step's server fields
		// unchanged, with only content added.
		JSONArray steps = JSON.parseObject(author.get(HOST + "m=Mob_handmade&a=edit&id=" + guideId)).getJSONArray("step");
		steps.getJSONObject(0).put("content", STEP1);
		steps.getJSONObject(1).put("content", STEP2);
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("hand_id", guideId);
		form.put("step", steps.toJSONString());
		form.put("tools", "[{\"name\":\"剪刀\",\"num\":\"1把\"},{\"name\":\"铅笔\",\"num\":\"1支\"}]");
		form.put("material", "[{\"name\":\"红纸\",\"num\":\"2张\"}]");
		// One save carries steps, tools and materials together, in the form fields the wizard
		// uses.
		author.post(HOST + "m=Mob_handmade&a=save", form);
		// A separate client, so registering the reader does not replace the author's session.
		new ServerData().register(READER_EMAIL, READER, PASSWORD);
	}

	/** A real picture (60x40 PNG) as step {@code index}'s photo, sent as the wizard uploads it. */
	void realStepPicture(int index) throws Exception {
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("hand_id", guideId);
		// The step is named by its index as a string, the form the batch upload reads.
		fields.put("step", String.valueOf(index));
		author.postImage(HOST + "m=Mob_handmade&a=batch", fields, png.toByteArray());
	}

	/** The guide as the server now tells another phone (counts and fields of GuideContent). */
	JSONObject serverGuide() throws Exception {
		// A fresh client with no login, so the answer is what any other user gets.
		return JSON.parseObject(new ServerData().get(HOST + "m=Mob_course&id=" + guideId));
	}

	/** Logs the app in as the reader, as the user types it on the login screen. */
	void login() {
		People.login(READER_EMAIL, PASSWORD);
	}

	/** A guide opened with OpenGuideTools from the screen the user is on. */
	ActivityController<ActivityGuideContent> open(String id) {
		// A plain shown activity to start from; the started-activity queue is cleared so the
		// intent read back is the one openGuide sent.
		android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		shadowOf(app).clearNextStartedActivities();
		OpenGuideTools.openGuide(from, id);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// setup takes the activity through create, start and resume with the captured intent.
		return Robolectric.buildActivity(ActivityGuideContent.class, intent).setup();
	}

	/** Opens this scene's guide and waits until its pages are there. */
	ActivityController<ActivityGuideContent> openGuide() {
		ActivityController<ActivityGuideContent> guide = open(guideId);
		ViewPager pager = pager(guide.get());
		// Pages exist once the adapter is set and the pager has at least one child; the short run
		// after lets them settle.
		AppHost.waitFor("guide pages", 10000, () -> pager.getAdapter() != null && pager.getChildCount() > 0);
		AppHost.run(200);
		return guide;
	}

	static ViewPager pager(ActivityGuideContent guide) {
		return (ViewPager) guide.findViewById(R.id.view_pager);
	}

	/** The page the user sees now. */
	static View currentPage(ActivityGuideContent guide) {
		ViewPager pager = pager(guide);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page in view is the one whose left edge equals the pager's scroll; mid-scroll no
			// page matches and this throws.
			if (page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		throw new AssertionError("no page at the pager's position");
	}

	/** Swipes the pages right to left with a finger, once. */
	static void swipeToNext(ActivityGuideContent guide) {
		ViewPager pager = pager(guide);
		int next = pager.getCurrentItem() + 1;
		View frame = guide.findViewById(R.id.pager_layout);
		// The finger moves across the middle height, starting at 80% of the width.
		float y = frame.getHeight() / 2f;
		float from = frame.getWidth() * 0.8f;
		long down = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		float x = from;
		for (int i = 1; i <= 10; i++) {
			// Ten moves 6% of the width apart, 10 ms each; on a 1000-wide frame the finger goes
			// from 800 to 200.
			x = from - frame.getWidth() * 0.06f * i;
			frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifted 110 after the down, right after the last move, so the pager sees a quick fling to
		// the left.
		frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.waitFor("page " + next, 5000, () -> {
			drawFrame(guide);
			// Each check draws a frame so the pager's scroll can advance; done only when both the
			// item and the scroll have reached the next page.
			return pager.getCurrentItem() == next && currentPageIs(guide, next);
		});
	}

	/** Draws the window once, as the display does every frame (scrolls and animations move on a draw). */
	static void drawFrame(android.app.Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Bitmaps cannot be zero-sized, so an unmeasured window is drawn onto a 1x1 bitmap.
		decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
	}

	private static boolean currentPageIs(ActivityGuideContent guide, int position) {
		ViewPager pager = pager(guide);
		// Settled only when the scroll is exactly that many page widths, e.g. page 2 on a 720-wide
		// pager at 1440.
		return pager.getScrollX() == position * pager.getWidth();
	}

	/** Swipes on to the end page. */
	static View toLastPage(ActivityGuideContent guide) {
		ViewPager pager = pager(guide);
		// Swipes one page at a time until the last index, count minus one; with one page it swipes
		// none.
		while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
			swipeToNext(guide);
		}
		return currentPage(guide);
	}

	/** The next activity the app started, or null. */
	Intent nextStarted() {
		// Reading takes the intent off the queue, so each start is returned once.
		return shadowOf(app).getNextStartedActivity();
	}
}
