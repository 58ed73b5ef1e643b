/*
 * A RelativeLayout whose touch interception can be switched on at runtime, so that touches stop at
 * the layout itself instead of reaching its children.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可以拦下触摸的 RelativeLayout：setIntercept(true) 时子View收不到触摸事件。
 */
public class SmartRelativeLayout1 extends RelativeLayout {

	private boolean intercept;

	public SmartRelativeLayout1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When intercept is true, the layout's own onTouchEvent takes the gesture and any child
		// holding the gesture gets ACTION_CANCEL. When it is false, RelativeLayout decides as
		// usual.
		return intercept || super.onInterceptTouchEvent(ev);
	}
}
