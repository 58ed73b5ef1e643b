/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no
 * package registry serves. A small working replacement written from this project's callers: a
 * frame holding the menu behind and the content above. Showing the menu makes the behind view
 * visible and shifts the content aside so that only the behind offset of it stays on screen;
 * showing the content puts it back in front. No drag gestures: calls, and a tap on the visible edge
 * of the content closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame with the menu (behind) and the content (above); one shown/hidden state.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu sits at the left; the content moves right to show it. */
	public static final int LEFT = 0;
	/** The menu sits at the right; the content moves left to show it. */
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int behindOffset;
	private Drawable shadow;
	private int shadowWidth;
	private boolean slidingEnabled = true;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyState();
	}

	/** Puts the content view above the menu (used by SlidingFragmentActivity.setContentView). */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	/** Puts the menu view behind the content (used by SlidingFragmentActivity.setBehindContentView). */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// Any value other than RIGHT puts the menu on the left here, with no check; the library
		// throws IllegalStateException for a mode that is not LEFT, RIGHT or LEFT_RIGHT.
		this.mode = mode;
		layoutBehind();
	}

	/** With sliding off, a tap on the content's edge no longer closes the menu; calls still work. */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** Only chooses where a drag may start; this stand-in has no drag. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** How much of the content stays visible while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** Only affects the menu while it is dragged; this stand-in has no drag. */
	public void setBehindScrollScale(float scale) {
	}

	/** Only affects the menu while it is dragged; this stand-in has no drag. */
	public void setFadeDegree(float degree) {
	}

	public void showContent() {
		// The content snaps back at once, while the library's showContent() slides it back with an
		// animation.
		menuShowing = false;
		applyState();
	}

	public void showMenu() {
		showMenu(true);
	}

	/** Shows the menu; it is not animated, so the flag makes no difference. */
	public void showMenu(boolean animate) {
		menuShowing = true;
		applyState();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private void layoutBehind() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		lp.leftMargin = mode == RIGHT ? behindOffset : 0;
		lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
		behind.setLayoutParams(lp);
		applyState();
	}

	private void applyState() {
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		int shift = menuShowing ? Math.max(0, getWidth() - behindOffset) : 0;
		above.setTranslationX(mode == RIGHT ? -shift : shift);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isOnShiftedContent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isOnShiftedContent(ev)) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnShiftedContent(MotionEvent ev) {
		return menuShowing && slidingEnabled
				&& ev.getX() >= above.getX() && ev.getX() < above.getX() + above.getWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && shadowWidth > 0) {
			int edge = (int) above.getX();
			if (mode == RIGHT) {
				edge += above.getWidth();
				shadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
			} else {
				shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			}
			shadow.draw(canvas);
		}
	}
}
