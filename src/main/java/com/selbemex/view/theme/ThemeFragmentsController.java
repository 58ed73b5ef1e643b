/*
 * Hosts the theme screen as a right-side sliding-menu activity, with a theme fragment in the
 * content pane and a filter menu fragment in the menu pane. When the menu's completed button calls
 * filter, the menu closes. The listener gets a copy of the options only when they differ from the
 * last ones sent. That stored copy is cleared on every resume and pause. Any broadcast with the
 * registered action finishes the activity.
 */
package com.selbemex.view.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.selbemex.christmas.crafter4Android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ThemeFragmentsController extends SlidingFragmentActivity {

	private SlidingMenu menu;
	private Fragment mContent;
	private MBroadCastReceiver theReceiver;
	/**
	 * Snapshot of the options last sent to the listener; it is created in onCreate, which the
	 * clears in onResume and onPause rely on.
	 */
	private Map<String, String> optionMap;
	public OnSelectedCompListener listener;

	@Override
	protected void onResume() {
		// After clearing, the next filter call with any non-empty selection counts as a change and
		// triggers a refresh.
		optionMap.clear();
		super.onResume();
		MobclickAgent.onPageStart("ThemeFragmentsController");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		optionMap.clear();
		super.onPause();
		MobclickAgent.onPageEnd("ThemeFragmentsController");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSlidingMenu().setMode(SlidingMenu.RIGHT);
		setContentView(R.layout.responsive_content_frame);

		// set the Behind View
		menu = getSlidingMenu();

		// If the content layout already holds menu_frame, the menu fragment is shown there, so the
		// behind view is an empty placeholder and sliding is off. Otherwise the behind layout
		// supplies menu_frame, so the replace below always finds its container.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			menu.setSlidingEnabled(true);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			menu.setSlidingEnabled(false);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}

		// set the Above View Fragment
		if (savedInstanceState != null) {
			// Restores the fragment saved under the same key in onSaveInstanceState; a new
			// ThemeFragment is used when none was saved.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new ThemeFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new ThemeMenuFragment()).commit();

		// customize the SlidingMenu
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindScrollScale(0.25f);
		menu.setFadeDegree(0.25f);
		optionMap = new HashMap<String, String>();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 注册一个广播
		theReceiver = new MBroadCastReceiver();
		// A broadcast with this action reaches MBroadCastReceiver, which finishes the activity;
		// the receiver is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY");
		registerReceiver(theReceiver, intentFilter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 保存当前fragment的信息
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * 菜单结束，关闭菜单
	 */
	public void filter(final HashMap<String, String> conditionMap) {
		boolean needRequest = false;
		menu.showContent();
		// Different sizes always count as a change, so the entries are copied and sent without
		// comparing them.
		if (optionMap.size() != conditionMap.size()) {
			optionMap.clear();
			// Entries are copied rather than keeping conditionMap, because the menu goes on
			// editing its own map after this call.
			for (String s : conditionMap.keySet()) {
				optionMap.put(s, conditionMap.get(s));
			}
			listener.refreshData(optionMap);
		} else {
			if (optionMap.size() != 0) {
				// With equal sizes, a change is any stored key that is missing from conditionMap
				// or maps to another string. Example: stored {style=a} and new {style=b}
				// refreshes, while new {style=a} does not. Two empty maps never refresh.
				for (String s : optionMap.keySet()) {
					String theOption = conditionMap.get(s);
					if (theOption == null) {
						needRequest = true;
						break;
					} else if (!theOption.equals(optionMap.get(s))) {
						needRequest = true;
						break;
					}
				}
				if (needRequest) {
					optionMap.clear();
					for (String s : conditionMap.keySet()) {
						optionMap.put(s, conditionMap.get(s));
					}
					listener.refreshData(optionMap);
				}
			}
		}
	}

	public void onBirdPressed(int pos) {
	}

	public void setListener(OnSelectedCompListener listener) {
		this.listener = listener;
	}

	public interface OnSelectedCompListener {
		public void refreshData(Map<String, String> options);
	}

	@Override
	protected void onDestroy() {
		if (theReceiver != null)
			unregisterReceiver(theReceiver);
		super.onDestroy();
	}

	private class MBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

}
