/*
 * A pull-to-refresh list that adds nothing to SmartListView1; it only passes the context and
 * layout attributes through.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页热门/最新列表和私信对话用的下拉刷新列表，行为与 SmartListView1 相同
 * （IXListViewListener、TimeSetListener 即 SmartListView1 的）。
 */
public class SmartListView2 extends SmartListView1 {

	public SmartListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
