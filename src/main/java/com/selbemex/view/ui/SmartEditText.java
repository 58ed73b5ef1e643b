/*
 * EditText that reports taps on its right compound drawable through OnIconClickListener and
 * consumes those taps; all other touches behave as usual.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右边带图标的 EditText（图标用布局里的 drawableRight），点图标时回调 OnIconClickListener。
 */
public class SmartEditText extends EditText {

	private OnIconClickListener mRightIconListener;

	public SmartEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRightIconlistener(OnIconClickListener listener) {
		mRightIconListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mRightIconListener != null) {
			// Index 2 is the right drawable, since the array is ordered left, top, right, bottom.
			Drawable right = getCompoundDrawables()[2];
			// The tap area is the icon's width measured inward from the right padding edge; only
			// the x position is checked, not y.
			if (right != null
					&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
				mRightIconListener.onRightIconClick();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/** 右边图标被点击 */
	public interface OnIconClickListener {
		void onRightIconClick();
	}
}
