/*
 * Opens ActivitySearch and, right after startActivity so that it applies to this transition,
 * replaces the default animation with push_up_in and push_up_out.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.ActivitySearch;

public class GoToSearch {
	public static void gotoSearch(Activity activity){
		Intent intent = new Intent(activity, ActivitySearch.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

}
