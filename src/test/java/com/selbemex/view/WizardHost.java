/*
 * Shared driver for the create-guide wizard tests. A test calls start and then login, or
 * openNewGuide for both plus the menu entry; after that every helper acts on main, the
 * FragmentsController built by mainController. mainPaused records whether main sits behind another
 * activity, and pauseMain, resumeMain, followFromMain and deliverToMain keep that flag in step
 * with the controller's lifecycle. Server-side setup (draft, classify, guide) goes through data, a
 * separate ServerData session. pickPicture answers camera and gallery intents with generated
 * JPEGs, and Gallery serves galleryPicture to MediaStore queries. Steps are followed by
 * AppHost.run or by a polling waitFor, and finish destroys main so the next test starts fresh.
 */
package com.selbemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.GloableParams;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.mainmodule.FragmentCreateGuide;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.manager.CreateGuideUiManger;
import com.selbemex.view.ui.SmartListView1;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import crafterlauncher.AppHost;

/**
 * What the create-guide tests share: a registered account logged in through the app's own login
 * screen, the main screen held by its controller (so an intent reaches it through onNewIntent, as
 * its singleTask launch mode does on a phone), pictures answered to the camera and gallery
 * intents, guides put on the server from the author's other phone, and waits that poll for the
 * state a step leads to.
 */
class WizardHost {

	static final String EMAIL = "xiaoxue@example.com";
	static final String NICK = "巧手小雪";
	static final String PASSWORD = "secret123";

	/** The author's other phone (its own session, logged in by registering). */
	final ServerData data = new ServerData();
	/**
	 * Set by start and null before it, which finish checks.
	 */
	ActivityController<FragmentsController> mainController;
	FragmentsController main;
	/**
	 * True while main is paused behind another activity. pauseMain and resumeMain flip this flag,
	 * so the controller never gets two pauses or two resumes in a row.
	 */
	private boolean mainPaused;

	/** The gallery's one picture, answered by {@link Gallery} for content://media/... queries. */
	static File galleryPicture;

	// ---- the app's start, login and the wizard's first page ----

	/** Registers the account (from another phone) and starts the main screen as the splash does. */
	FragmentsController start() throws Exception {
		// data registers the account and is logged in by doing so; later draft, classify and guide
		// calls act as its author.
		data.register(EMAIL, NICK, PASSWORD);
		// The gallery picture is written under external storage, which is marked mounted here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's setup runs create, start, postCreate, resume and visible, so main ends up
		// on top with mainPaused false.
		mainController = Robolectric.buildActivity(FragmentsController.class,
				new Intent(RuntimeEnvironment.getApplication(), FragmentsController.class)).setup();
		main = mainController.get();
		// Gives the main screen's start-up work 300 ms to run.
		AppHost.run(300);
		return main;
	}

	/** Logs in through the side menu's login button and the login screen. */
	void login() {
		main.findViewById(R.id.bt_crafter_login).performClick();
		// followFromMain pauses main, so the login screen is the one on top.
		Activity login = followFromMain(5000);
		assertTrue(login instanceof ActivityLogin);
		// The login uses the nickname, not the email.
		People.submit(login, NICK, PASSWORD);
		// Waits until the app is online and the login screen has also finished itself.
		waitFor("logged in", () -> GloableParams.isOnLine() && login.isFinishing(), 10000);
		// what the login screen opened on its way out (first-login friends list) is not followed
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Brings main back on top, as happens when the login screen closes.
		resumeMain();
	}

	/** Registers, starts, logs in and opens the menu entry 发布教程: the wizard's first page. */
	FragmentCreateGuide openNewGuide() throws Exception {
		start();
		login();
		// The 发布教程 entry makes FragmentCreateGuide main's content.
		main.findViewById(R.id.rl_slidingmenu_publishguides).performClick();
		waitFor("wizard home", () -> current() instanceof ViewCreateGuideHome, 5000);
		// The cast fails if any other fragment is shown.
		return (FragmentCreateGuide) main.mContent;
	}

	/** Home: types the title and brief and presses Next; waits for the grid page. */
	void createGuide(String title, String brief) {
		((EditText) main.findViewById(R.id.et_cguide_title)).setText(title);
		((EditText) main.findViewById(R.id.et_cguide_brief)).setText(brief);
		next();
		waitFor("grid page", () -> current() instanceof ViewCreateGuideTabloid, 10000);
	}

	// ---- the wizard ----

	BaseView current() {
		// The wizard's pages are views kept by the CreateGuideUiManger singleton, not activities,
		// so the current page is asked of that singleton.
		return CreateGuideUiManger.getInstance().getCurrentView();
	}

	void next() {
		click(R.id.iv_cguide_next_step);
	}

	void back() {
		click(R.id.ib_cguide_editstep_back);
	}

	void click(int id) {
		// Fails when the id is not found in main, and then gives the click's work 100 ms to start.
		View v = main.findViewById(id);
		assertNotNull(v);
		v.performClick();
		AppHost.run(100);
	}

	String title() {
		return ((TextView) main.findViewById(R.id.tv_cguide)).getText().toString();
	}

	/** The grid page's cell count (cover page, tools page, then one a step). */
	int gridCells() {
		// Counts adapter items, not drawn children, so cells off screen count too.
		return ((GridView) main.findViewById(R.id.gv_create_guide_tabloid)).getAdapter().getCount();
	}

	/** Grid cell {@code position} as the grid draws it. */
	View cell(int position) {
		GridView grid = (GridView) main.findViewById(R.id.gv_create_guide_tabloid);
		// getView with no recycled view builds a new cell as the grid would draw it, even when
		// that cell is off screen.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Taps grid cell {@code position}: opens the content pages there. */
	void tapCell(int position) {
		GridView grid = (GridView) main.findViewById(R.id.gv_create_guide_tabloid);
		// Both the position and the id are passed as position.
		grid.performItemClick(cell(position), position, position);
		waitFor("content pages", () -> current() instanceof ViewCreateGuideContent, 3000);
		AppHost.run(300);
	}

	/** On the grid page: adds {@code n} steps, each a camera picture, waiting for each to show. */
	void addSteps(int n) throws IOException {
		for (int i = 0; i < n; i++) {
			// The cell count before the tap. The step counts as added once the grid has one more
			// cell, which can take up to 20 s for the upload.
			int cells = gridCells();
			click(R.id.iv_create_guide_addstep);
			// Item 0 takes the camera, with a picture 800 wide and 600 high.
			pickPicture(0, 800, 600);
			waitFor("step uploaded", () -> gridCells() == cells + 1, 20000);
		}
	}

	/** Swipes the content pages to step {@code step} and returns its page (its counter reads "step/"). */
	View stepPage(int step) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_cguide_content);
		// Step n sits at pager item n+1, so step 1 is item 2. The pager is moved only when it is
		// not already there.
		if (pager.getCurrentItem() != step + 1) {
			pager.setCurrentItem(step + 1);
			AppHost.run(300);
		}
		// The pager keeps only some pages as children, so the page is found among them by its
		// counter text: step 2 needs a counter reading exactly "2/".
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView counter = (TextView) pager.getChildAt(i).findViewById(R.id.tv_cguide_currentstep);
			if (counter != null && (step + "/").equals(counter.getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		// fail throws, so the null return below is never reached.
		fail("no page for step " + step);
		return null;
	}

	/** Types a name and a count into the last row of a materials or tools list. */
	void fillLastRow(int listId, String name, String count) {
		ViewGroup rows = (ViewGroup) main.findViewById(listId);
		// The list must already hold a row; the newest row is its last child.
		View row = rows.getChildAt(rows.getChildCount() - 1);
		((EditText) row.findViewById(R.id.et_create_guide_tools_material_name)).setText(name);
		((EditText) row.findViewById(R.id.et_create_guide_tools_material_count)).setText(count);
	}

	/** On the tag page: taps tag {@code tag} in group {@code group} (风格, 节日, 场所 or 人群). */
	void chooseTag(String group, String tag) {
		ListView groups = (ListView) main.findViewById(R.id.slv_cguide_itme1s);
		// Scrolls to the group's index in this fixed order, from 风格 at 0 to 人群 at 3, so that
		// group's row is laid out.
		groups.setSelection(Arrays.asList("风格", "节日", "场所", "人群").indexOf(group));
		AppHost.run(200);
		// Then finds that group's row among the laid-out children by its name.
		for (int i = 0; i < groups.getChildCount(); i++) {
			TextView name = (TextView) groups.getChildAt(i).findViewById(R.id.tv_cguide_tag_item1);
			if (name != null && group.equals(name.getText().toString())) {
				GridView grid = (GridView) groups.getChildAt(i).findViewById(R.id.gv_cguide_tag_item_tags);
				for (int j = 0; j < grid.getAdapter().getCount(); j++) {
					// Cells are built anew through the adapter and matched on their whole text.
					// The click goes to the grid's item listener.
					View cell = grid.getAdapter().getView(j, null, grid);
					if (tag.equals(((TextView) cell).getText().toString())) {
						grid.performItemClick(cell, j, j);
						AppHost.run(100);
						return;
					}
				}
			}
		}
		fail("no tag " + group + "/" + tag);
	}

	// ---- pictures ----

	/** Picks source {@code item} (0 camera, 1 gallery) in the latest picture-source dialog and answers it with a JPEG. */
	void pickPicture(int item, int width, int height) throws IOException {
		// The dialog opened by the step before, such as the add-step tap.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("picture source dialog", dialog);
		shadowOf(dialog).clickOnItem(item);
		AppHost.run(100);
		// The camera or gallery intent that main started for a result, taken off main's queue.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("camera or gallery intent", started);
		Intent result = null;
		if (item == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
			// The camera's answer is the file that the app named in EXTRA_OUTPUT, so result stays
			// null.
			Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writeJpeg(new File(output.getPath()), width, height);
		} else {
			assertEquals(Intent.ACTION_PICK, started.intent.getAction());
			// A new name each time, taken from System.nanoTime, so pictures from one test do not
			// overwrite each other.
			galleryPicture = new File(Environment.getExternalStorageDirectory(), "DCIM-" + System.nanoTime() + ".jpg");
			writeJpeg(galleryPicture, width, height);
			// Gallery answers every query with galleryPicture, so the id at the end of this Uri is
			// never read.
			result = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
		}
		// Delivers RESULT_OK to main's onActivityResult for the intent it started.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		AppHost.run(100);
	}

	/** A JPEG of the given size, as the camera writes it. */
	static void writeJpeg(File file, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xC62828));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(0x2E7D32));
		// The oval fills the middle half: for 800×600 it is 400×300 at (200, 150).
		g.fillOval(width / 4, height / 4, width / 2, height / 2);
		g.dispose();
		// Creates any missing parent folders so the write works for a new path.
		file.getParentFile().mkdirs();
		// ImageIO.write returns false when no writer handles "jpg"; the assert turns that into a
		// failure.
		assertTrue(ImageIO.write(img, "jpg", file));
	}

	/** The width of the picture the server serves at {@code url}. */
	static int pictureWidth(String url) throws Exception {
		// Goes through the same HTTP proxy as the app, read from http.proxyHost and
		// http.proxyPort.
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("http.proxyHost"),
				Integer.parseInt(System.getProperty("http.proxyPort"))));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
		byte[] bytes = c.getInputStream().readAllBytes();
		// ImageIO.read returns null for bytes it cannot decode, and the getWidth call then throws.
		return ImageIO.read(new ByteArrayInputStream(bytes)).getWidth();
	}

	/** The phone's gallery: answers the MediaStore query for a picked picture with the path of {@link #galleryPicture}. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row in one DATA column, whatever uri, projection or selection is asked for; the
			// app reads the picture's path from that row.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { galleryPicture.getAbsolutePath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported here: insert returns null, and delete and update report 0
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---- the server, through the author's other phone ----

	/** The guide as the server holds it (a=edit, asked by the author's other phone). */
	JSONObject guide(String handId) throws Exception {
		// Asked from the author's other phone, with the session data holds.
		return JSON.parseObject(data.get("http://www.crafts.example/index.php?m=Mob_handmade&a=edit&id=" + handId));
	}

	/** A draft with {@code steps} step pictures (and a cover when asked), made from the author's other phone; its hand_id. */
	String draft(String subject, String summary, int steps, boolean cover) throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("subject", subject);
		form.put("summary", summary);
		// The add call creates the draft and answers with its hand_id, which every upload below
		// names.
		String handId = data.post("http://www.handicraft.example/index.php?m=Mob_handmade&a=add", form).getString("hand_id");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("hand_id", handId);
		// One a=batch upload per step picture; zero steps sends none.
		for (int i = 0; i < steps; i++) {
			data.postImage("http://www.crafts.example/index.php?m=Mob_handmade&a=batch", fields, ServerData.PICTURE);
		}
		if (cover) {
			// a=upload sends the cover picture.
			data.postImage("http://www.crafts.example/index.php?m=Mob_handmade&a=upload", fields, ServerData.PICTURE);
		}
		return handId;
	}

	/** Saves a category path (圣诞装饰 → 花环; 布料 → 不织布), time and difficulty for the guide, from the author's other phone. */
	void classify(String handId) throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("hand_id", handId);
		// Each gcate field is a JSON array of the first-level and second-level ids, written as
		// strings.
		form.put("gcate_1", "[\"1\",\"12\"]");
		form.put("gcate_2", "[\"501\",\"5011\"]");
		form.put("made_time", "2");
		form.put("difficulty", "3");
		JSONObject reply = data.post("http://www.crafts.example/index.php?m=Mob_handmade&a=save", form);
		// If status is false, the server's msg becomes the failure message.
		assertTrue(reply.getString("msg"), reply.getBooleanValue("status"));
	}

	// ---- activities around the wizard ----

	/** Delivers an intent for the main screen as its singleTask launch mode does: through onNewIntent, then back on top. */
	void deliverToMain(Intent intent) {
		// newIntent sends the intent to onNewIntent of the main screen that already exists,
		// instead of creating a second one.
		mainController.newIntent(intent);
		resumeMain();
		// Gives the new intent's work 300 ms to run.
		AppHost.run(300);
	}

	/** The main screen goes behind another activity. */
	void pauseMain() {
		// Pauses only once; a second call does nothing.
		if (!mainPaused) {
			mainController.pause();
			mainPaused = true;
		}
	}

	/** The main screen is on top again. */
	void resumeMain() {
		if (mainPaused) {
			mainController.resume();
			mainPaused = false;
		}
		// Runs whether or not main had to be resumed.
		AppHost.run(100);
	}

	/** Follows the activity the main screen just started (it goes behind it). */
	Activity followFromMain(long millis) {
		pauseMain();
		// Waits up to millis for the activity that main started and returns it.
		Activity a = AppHost.follow(millis);
		AppHost.run(100);
		return a;
	}

	/** Opens a list of the Me page with the intent its row builds (the main screen goes behind it). */
	<T extends Activity> T openList(Class<T> cls) {
		pauseMain();
		// Started directly through AppHost with the intent a row would build, not by tapping the
		// row.
		T list = AppHost.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("what", false));
		AppHost.run(100);
		return list;
	}

	/** Waits for a guide list's rows: at least {@code atLeast}; their count. */
	static int waitRows(SmartListView1 list, int atLeast) {
		// Waits up to 10 s and then returns the current count, which can be higher than atLeast.
		waitFor("list rows", () -> rows(list) >= atLeast, 10000);
		return rows(list);
	}

	static int rows(SmartListView1 list) {
		// The ListView wraps its adapter for the pull header and the footer; counting the inner
		// adapter gives data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static View row(SmartListView1 list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	/** Taps row {@code i} (the list's pull header is row 0 of the ListView). */
	static void tapRow(SmartListView1 list, int i) {
		// ListView position i + 1 skips the pull header, while the id stays i.
		list.performItemClick(row(list, i), i + 1, i);
		AppHost.run(100);
	}

	/** Taps the list's "查看更多" footer. */
	static void loadMore(SmartListView1 list) {
		ListAdapter a = list.getAdapter();
		// The last item of the wrapped adapter is the footer.
		a.getView(a.getCount() - 1, null, list).performClick();
		AppHost.run(100);
	}

	/**
	 * Waits for the list to start the main screen with the guide it fetched, then hands that
	 * intent to the main screen (the list is left behind, as singleTask does) and waits for the
	 * wizard's grid page.
	 */
	void openInWizard(Activity list) {
		// A one-element array lets the lambda keep the intent it polled. Each poll takes one
		// intent off the queue.
		Intent[] to = new Intent[1];
		waitFor("edit intent", () -> (to[0] = nextStarted()) != null, 10000);
		assertEquals(FragmentsController.class.getName(), to[0].getComponent().getClassName());
		// The intent must carry CREATE set to true.
		assertTrue(to[0].getBooleanExtra("CREATE", false));
		// The list finishes before main gets the intent.
		list.finish();
		deliverToMain(to[0]);
		waitFor("grid page", () -> current() instanceof ViewCreateGuideTabloid, 10000);
	}

	/** Opens the draft titled {@code subject} from the drafts list into the wizard. */
	void openDraft(String subject) {
		ActivityDraftGuidesList list = openList(ActivityDraftGuidesList.class);
		SmartListView1 lv = (SmartListView1) list.findViewById(R.id.lv_me_draft);
		// Waits for at least one row, then scans every row's name; fail ends the test when no row
		// matches.
		int n = waitRows(lv, 1);
		for (int i = 0; i < n; i++) {
			if (subject.equals(((TextView) row(lv, i).findViewById(R.id.tv_me_draft_guide_name)).getText().toString())) {
				tapRow(lv, i);
				openInWizard(list);
				return;
			}
		}
		fail("no draft " + subject);
	}

	/** The intent an activity started last (consumed), or null. */
	static Intent nextStarted() {
		// The application-wide queue, so it sees starts from any activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the latest progress dialog (a page's load or save) has closed. */
	static void waitProgressClosed(String what) {
		waitFor(what, () -> {
			// A dialog that never showed counts as closed.
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		}, 15000);
		AppHost.run(100);
	}

	static String toast() {
		// The latest toast's text, or null if no toast was shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the latest dialog (PromptManager's error dialogs). */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) {
		// Passes the arguments on to AppHost.waitFor in its own order.
		AppHost.waitFor(what, millis, condition);
	}

	/** Finishes the main screen as the system does, so the next test starts from a fresh wizard. */
	void finish() {
		// Acts only after start has run. It pauses first if needed, so stop follows pause as it
		// does on a phone.
		if (mainController != null) {
			pauseMain();
			mainController.stop().destroy();
		}
	}
}
