/*
 * Helpers that the people-screen tests call. login drives ActivityLogin through AppHost, waits for
 * it to finish and then drops the intents it fired, so a later started() sees only what the test
 * itself causes. uid, follow, collect, home and oauth talk to the server through a ServerData
 * session that stands for another phone; each builds its URL from HOST and its form fields with
 * NoticeScene.form. row, text, loadMore and toasted read and tap what a screen shows. unreachable
 * and started let a test cut the app's network and then see which activity it tried to open.
 */
package com.selbemex.view;

import static com.selbemex.view.NoticeScene.form;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.AESUtils4;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import crafterlauncher.AppHost;

/**
 * What the people-screen tests share: logging the app in through its login screen, the requests
 * another phone sends (follow, collect, third-party sign-in), and finding, pulling and tapping
 * what a screen shows.
 */
final class People {

	/**
	 * Every request URL here is this prefix followed by its query, such as m=Mob_User or
	 * m=Mob_course&a=collect.
	 */
	static final String HOST = "http://www.crafts.example/index.php?";

	private People() {
	}

	/** Logs the app in as the user types it on ActivityLogin; the intents it fires are dropped. */
	static void login(String account, String password) {
		ActivityLogin login = AppHost.start(ActivityLogin.class, null);
		AppHost.run(100); // laid out, so the field can take the focus a tap gives it
		submit(login, account, password);
		// The login counts as done when the login screen finishes itself; this blocks for up to
		// 10000 ms.
		AppHost.waitFor("login", 10000, login::isFinishing);
		// Clears the queue of started intents, so activities opened on the way out of the login
		// screen do not show up in a later started() call.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Types the account, then the password into its tapped field, on the login screen and taps 登录. */
	static void submit(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.et_user_name)).setText(account);
		// The password field takes the focus before its text is set, as a user's tap would give
		// it.
		EditText et = (EditText) login.findViewById(R.id.et_user_password);
		et.requestFocus();
		shadowOf(login).setCurrentFocus(et); // Robolectric keeps the activity's focus apart from the view's
		et.setText(password);
		login.findViewById(R.id.bt_login).performClick();
	}

	/** The uid of the phone's logged-in user. */
	static String uid(ServerData phone) throws Exception {
		// Without an id, m=Mob_User answers for the session's own user. fastjson's getString gives
		// null when the reply has no uid.
		return JSON.parseObject(phone.get(HOST + "m=Mob_User")).getString("uid");
	}

	/** The phone's user follows (act 1) or unfollows (act -1) {@code uid}. */
	static JSONObject follow(ServerData phone, String uid, String act) throws Exception {
		// user_id and act are sent as given, in that order, and the parsed JSON reply comes back
		// to the caller.
		return phone.post(HOST + "m=Mob_course&a=add_guan", form("user_id", uid, "act", act));
	}

	/**
	 * Sends hand_id to a=collect as the phone's user and returns the server's reply.
	 */
	static JSONObject collect(ServerData phone, String handId) throws Exception {
		return phone.post(HOST + "m=Mob_course&a=collect", form("hand_id", handId));
	}

	/** A user's home as anyone reads it (m=Mob_User&id=): the counts the server keeps. */
	static JSONObject home(String uid) throws Exception {
		// A new ServerData carries its own session, so the reply shows the home as someone other
		// than the phone's user sees it.
		return JSON.parseObject(new ServerData().get(HOST + "m=Mob_User&id=" + uid));
	}

	/** Signs a phone in with a third-party account as ActivityLogin sends it; returns the uid. */
	static String oauth(ServerData phone, String openType, String openUid, String name) throws Exception {
		// The plain key field and the AES key for open_uid are built from this one string, so the
		// two must change together.
		String key = "k3y9";
		JSONObject reply = phone.post(HOST + "m=Mob_member&a=OAuth", form("key", key,
				"open_uid", AESUtils4.encrypt(openUid, "SECRET" + key + "SECRET"), "open_type", openType,
				"email", "", "user_name", name, "sex", "1", "name", "demo_client"));
		// Null if the reply carries no uid.
		return reply.getString("uid");
	}

	/** The shown child of {@code list} that shows {@code text}, or null. */
	static View row(ViewGroup list, String text) {
		// Only direct children are checked, so a nested row is never found. isShown also skips a
		// child whose parent is hidden.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// The first shown child whose AppHost.texts output contains the text followed by a
			// newline wins.
			if (child.isShown() && AppHost.texts(child).contains(text + "\n")) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Throws if the view is missing or is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the "load more" footer of a SmartListView1. */
	static void loadMore(View list) {
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	/**
	 * True if a toast with exactly this text was shown at any time, not only the latest one.
	 */
	static boolean toasted(String text) {
		return ShadowToast.showedToast(text);
	}

	/** Points the app's proxy at a closed port, so its requests fail; returns the port to set back. */
	static String unreachable() throws IOException {
		// The old value is returned so the caller can put it back with System.setProperty.
		String port = System.getProperty("http.proxyPort");
		// Binding to port 0 lets the system choose a free port. Closing it at once leaves a port
		// that nothing listens on, so the app's proxied requests are refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		return port;
	}

	/** The next activity the app asked to start, or null. */
	static Intent started() {
		// Each call takes one intent off the application's queue, so two calls return two
		// different starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
