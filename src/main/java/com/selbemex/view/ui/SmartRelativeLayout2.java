/*
 * A plain RelativeLayout subclass; its constructor only forwards the context and layout
 * attributes.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 创建教程页放 ViewPager 的容器（普通 RelativeLayout）。
 */
public class SmartRelativeLayout2 extends RelativeLayout {

	public SmartRelativeLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
