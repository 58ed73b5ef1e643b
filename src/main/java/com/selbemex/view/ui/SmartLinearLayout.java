/*
 * LinearLayout subclass that adds no behaviour and provides only the two-argument constructor used
 * by layout inflation.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 教程目录第一行（焦点图 ViewPager）的容器（普通 LinearLayout）。
 */
public class SmartLinearLayout extends LinearLayout {

	public SmartLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
