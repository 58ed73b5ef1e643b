/*
 * A Scroller whose scroll duration is set by the caller instead of being passed per call. Both
 * startScroll overloads replace any given duration with mDuration, which is 250 ms until
 * setmDuration changes it.
 */
package com.selbemex.view.ui.helper;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller（反射换进 ViewPager 的 mScroller）：startScroll 一律用 setmDuration 设的时长。
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * The value is read on every startScroll, so a change made with setmDuration applies from the
	 * next scroll on, including one started right away.
	 */
	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is ignored; only mDuration decides how long the scroll runs.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
