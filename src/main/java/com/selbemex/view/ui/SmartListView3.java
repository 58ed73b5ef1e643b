/*
 * A pull-to-refresh list with no behaviour of its own; everything comes from SmartListView1
 * through its constructor.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 教程首页（目录 / 最受欢迎 / 最近更新）用的下拉刷新列表，行为与 SmartListView1 相同
 * （IXListViewListener 即 SmartListView1 的）。
 */
public class SmartListView3 extends SmartListView1 {

	public SmartListView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
