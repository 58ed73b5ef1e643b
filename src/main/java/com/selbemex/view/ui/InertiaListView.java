/*
 * ListView subclass that adds no behaviour and provides only the two-argument constructor used by
 * layout inflation.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 编辑教程标签页里的标签分组列表（普通 ListView）。
 */
public class InertiaListView extends ListView {

	public InertiaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
