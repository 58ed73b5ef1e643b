/*
 * Sets up two users on the server: ann, who the app under test logs in as, and bob, whose actions
 * on ann's guide and account become her notices. Each ServerData is a separate client with its own
 * login, so bob's requests are never made as ann. The static helpers read what a notice list or
 * conversation shows, walking the adapter between its header and footer rows. waitFor runs the app
 * until a condition holds.
 */
package com.selbemex.view;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selbemex.ServerData;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.SmartListView1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import crafterlauncher.AppHost;

/**
 * Two users acting through the server replacement: ann, the app's user (registered from another
 * phone, with one published guide), and bob on his own phone, who does what becomes ann's notices.
 * Also reads what a notice list or a conversation shows.
 */
public final class NoticeScene {

	public static final String ANN_EMAIL = "ann@crafts.org";
	public static final String ANN_PASSWORD = "annpass1";

	/** ann's own phone (not the app under test): registers her and publishes her guide. */
	public final ServerData annPhone = new ServerData();
	/**
	 * bob's own client, logged in as bob after registering.
	 */
	public final ServerData bob = new ServerData();
	public final String annUid;
	public final String bobUid;
	public final String guideId;

	/**
	 * ann's guide exists before bob registers, so every bob action has a guide to target.
	 */
	public NoticeScene() throws Exception {
		annUid = annPhone.register(ANN_EMAIL, "ann", ANN_PASSWORD);
		guideId = annPhone.publishGuide("纸星星", "一颗纸折的星星", 1);
		bobUid = bob.register("bob@crafts.org", "bob", "bobpass1");
	}

	/** Starts the app with ann remembered as logged in (the splash logs her in). */
	public FragmentsController launchAsAnn() throws Exception {
		// The stored login is ann's, so the splash logs the app in as her.
		return RememberedLogin.start(ANN_EMAIL, ANN_PASSWORD);
	}

	public void bobLauds() throws Exception {
		bob.post("http://www.crafts.example/index.php?m=Mob_course&a=laud", form("hand_id", guideId));
	}

	public void bobCollects() throws Exception {
		bob.post("http://www.crafts.example/index.php?m=Mob_course&a=collect", form("hand_id", guideId));
	}

	public void bobComments(String text) throws Exception {
		bob.post("http://www.crafts.example/index.php?m=Mob_course&a=add_comment",
				form("hand_id", guideId, "comment", text));
	}

	public void bobFollows() throws Exception {
		// act "1" is the follow action's value sent with ann's uid.
		bob.post("http://www.crafts.example/index.php?m=Mob_course&a=add_guan", form("user_id", annUid, "act", "1"));
	}

	/** bob sends ann a private message; returns the conversation id. */
	public String bobWrites(String text) throws Exception {
		// The conversation id is read from the "_id" field of the answer.
		return bob.post("http://www.craftsite.example/index.php?m=Mob_User&a=setmsg",
				form("message", text, "uid", annUid)).getString("_id");
	}

	/** ann comments on a guide of bob's from her phone and bob replies to that comment. */
	public void bobRepliesToAnnsComment() throws Exception {
		String bobGuide = bob.publishGuide("布艺杯垫", "杯垫", 1);
		annPhone.post("http://www.crafts.example/index.php?m=Mob_course&a=add_comment",
				form("hand_id", bobGuide, "comment", "真好看"));
		// The new guide has only ann's comment, so the first entry of the list is hers.
		String commentId = JSON.parseObject(bob.get("http://www.crafts.example/index.php?m=Mob_course&a=comment_list&id=" + bobGuide))
				.getJSONArray("comment_list").getJSONObject(0).getString("_id");
		// Passing comment_id makes bob's comment a reply to ann's.
		bob.post("http://www.crafts.example/index.php?m=Mob_course&a=add_comment",
				form("hand_id", bobGuide, "comment", "谢谢", "comment_id", commentId));
	}

	/**
	 * Reads the arguments as key, value pairs; insertion order is kept and a repeated key keeps
	 * its last value. An odd count fails on the missing last value.
	 */
	public static Map<String, String> form(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- what a notice list or conversation shows ----

	/** Each data row of a notice list as "name|message". */
	public static List<String> rows(SmartListView1 list) {
		List<String> rows = new ArrayList<String>();
		for (View row : rowViews(list)) {
			TextView name = (TextView) row.findViewById(R.id.tv_me_message_the_name);
			if (name != null) {
				// Rows without a name view are skipped rather than reported.
				rows.add(name.getText() + "|" + ((TextView) row.findViewById(R.id.tv_me_message_last)).getText());
			}
		}
		return rows;
	}

	/** Each message of a conversation, in the order shown, as "me|text" or "he|text". */
	public static List<String> messages(SmartListView1 list) {
		List<String> rows = new ArrayList<String>();
		for (View row : rowViews(list)) {
			TextView me = (TextView) row.findViewById(R.id.tv_me_message_dialog_me);
			TextView he = (TextView) row.findViewById(R.id.tv_me_message_dialog_he);
			// A row without the "me" view is read as the other side's message.
			rows.add(me != null ? "me|" + me.getText() : "he|" + he.getText());
		}
		return rows;
	}

	private static List<View> rowViews(SmartListView1 list) {
		List<View> rows = new ArrayList<View>();
		// A null list or one without an adapter gives no rows.
		ListAdapter a = list == null ? null : list.getAdapter();
		if (a == null) {
			return rows;
		}
		// Header and footer rows are left out: with one header, one footer and a count of 5,
		// positions 1 to 3 are read.
		int end = a.getCount() - list.getFooterViewsCount();
		for (int i = list.getHeaderViewsCount(); i < end; i++) {
			// Each view is built fresh with no view to reuse, so it shows the adapter's current
			// data.
			rows.add(a.getView(i, null, list));
		}
		return rows;
	}

	/** The list's "more" (load more) footer, as the user taps it. */
	public static View footer(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is taken to be the adapter's last position.
		return a.getView(a.getCount() - 1, null, list);
	}

	public static void tap(SmartListView1 list, int row) {
		// Rows are counted from the first data row, so the headers are added to get the adapter
		// position, which is also passed as the id.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Runs the app until the condition holds (15 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		AppHost.waitFor("the condition", 15000, condition);
	}
}
