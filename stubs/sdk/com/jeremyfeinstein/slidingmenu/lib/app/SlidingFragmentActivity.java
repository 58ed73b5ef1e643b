/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity
 * (com.jeremyfeinstein.slidingmenu.lib.app), which no package registry serves. Written from this
 * project's callers: the activity's window holds one SlidingMenu, the content set with
 * setContentView sits above, the view set with setBehindContentView sits behind. Both are in the
 * activity's view hierarchy at once, so fragment transactions find either container.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A support FragmentActivity whose window is a SlidingMenu.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean menuInWindow;

	/** The activity's menu; made on first use, so it can be set up before setContentView. */
	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		getSlidingMenu().setContent(view);
		// Unlike the library, which throws IllegalStateException after onCreate unless both
		// setContentView and setBehindContentView were called, this stub has no such check and
		// works with either one alone.
		putMenuInWindow();
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
		putMenuInWindow();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	private void putMenuInWindow() {
		if (!menuInWindow) {
			menuInWindow = true;
			super.setContentView(getSlidingMenu(), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
