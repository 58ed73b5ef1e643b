/*
 * Horizontally scrolling adapter view that builds every item at once and scrolls its own content.
 * An adapter change sets mDataChanged; the next onMeasure rebuilds all children, and onLayout
 * places them left to right and records mContentWidth. Drag, fling and tap handling all clamp
 * against that width. Touches reach the children first through dispatchTouchEvent and then the
 * gesture detector, so dragging works even when it starts on a clickable item.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表（首页“热门创作者”）：adapter 的每一项从左到右排开，
 * 手指左右拖动或甩动滚动，点一项回调 OnItemClickListener（position 即 adapter 的位置）。
 * 项数不多，数据变化时一次把所有项都建出来。
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by setAdapter and by the observer and cleared by onMeasure, so the children are rebuilt
	 * only once per change.
	 */
	private boolean mDataChanged;
	/** 所有项排开后的总宽度（含左右内边距） */
	private int mContentWidth;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only sets the flag; the rebuild waits for the next measure pass.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any running fling, so touching the list holds it in place.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					// 横向拖动时不让外层的 ScrollView 抢走事件
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the old x minus the new x, so dragging left gives a positive value
				// and moves the content left. For example, at scrollX 50 a 30 px drag gives 80,
				// which is then held within 0 to maxScrollX.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated so that flinging right scrolls back toward 0; the scroller's
				// bounds are 0 to maxScrollX, and computeScroll applies each step.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Child hit rects are in content coordinates, so scrollX is added to the tap
				// position; for example, a tap at x 20 with scrollX 300 tests x 320.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				Rect hit = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hit);
					if (hit.contains(x, y)) {
						// The child index equals the adapter position because onMeasure adds one
						// child per item, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so that its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		// A new adapter always starts at the left edge.
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 没有选中项的概念，不做事 */
	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			// Every item is built with a null convertView, so no views are recycled.
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(heightSize, 0), MeasureSpec.AT_MOST);
		// The width is unspecified so that each child takes its preferred width; the row as a
		// whole may be wider than the view.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// An exact height is used as given; otherwise the height is the tallest child plus
		// vertical padding, limited by the spec.
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		// The view's own width comes from the parent spec, not from the content; the part of the
		// content beyond it is what scrolls.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// For example, with padding 10 on each side and three children 100 px wide, left ends at
		// 310 and the content width is 320.
		mContentWidth = left + getPaddingRight();
		// Clamps again in case the data shrank or the view got wider, so scrollX never stays past
		// the end of the content.
		scrollTo(clamp(getScrollX()), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The |= still passes each event to the gesture detector even when a child has already
		// handled it.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	@Override
	public void computeScroll() {
		// Runs on every frame while a fling is active; postInvalidate schedules the next step.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	private int maxScrollX() {
		// Zero when the content fits, so short lists cannot scroll; for example, 320 px of content
		// in a 200 px view gives 120.
		return Math.max(0, mContentWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScrollX()));
	}
}
