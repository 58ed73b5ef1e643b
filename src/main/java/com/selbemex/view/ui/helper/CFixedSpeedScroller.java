/*
 * A Scroller that ignores any duration it is asked for and always scrolls over a fixed 400 ms.
 * Both startScroll overloads pass DURATION to the five-argument version of the parent.
 */
package com.selbemex.view.ui.helper;

import android.content.Context;
import android.widget.Scroller;

/**
 * 创建教程步骤页 ViewPager 用的固定时长 Scroller：startScroll 一律用 DURATION 毫秒。
 */
public class CFixedSpeedScroller extends Scroller {

	private static final int DURATION = 400;

	public CFixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// A ViewPager page change calls this overload with its own computed duration, which is
		// thrown away here.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
