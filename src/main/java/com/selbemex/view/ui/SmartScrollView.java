/*
 * A ScrollView that wraps a vertical LinearLayout holding a pull-down header and then the page
 * content. A ScrollView may have only one direct child, so content must go in through addChild.
 * Touch moves at the top of the scroll grow the header's height and switch its arrow and tip text
 * between states. Releasing past the header's content height puts it into the refreshing state and
 * calls the listener, and the caller ends the refresh with onRefreshComplete.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbemex.christmas.crafter4Android.R;

/**
 * 可下拉刷新的 ScrollView。页面内容用 addChild 放进来（布局里不要再写子View），
 * 顶部是下拉刷新头；在顶端下拉松开后回调 OnRefreshListener.onRefresh()，
 * setRefreshingState() 只显示刷新中的头，onRefreshComplete() 收起。
 */
public class SmartScrollView extends ScrollView {

	/** 手指移动距离与头部拉出高度之比 */
	private static final float PULL_RATIO = 1.8f;

	/**
	 * Header display states, used only by setState. They are separate from mRefreshing, which is
	 * the flag that blocks dragging.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private LinearLayout mBody;
	private View mHeader;
	/**
	 * This is the declared layout height of the header's content block. Drags are measured against
	 * it: the header is ready to refresh once it is pulled taller than this, and it rests at this
	 * height while refreshing.
	 */
	private int mHeaderContentHeight;
	private ImageView mArrow;
	private View mProgress;
	private TextView mTips;

	private boolean mRefreshing;
	/**
	 * -1 means no start point has been recorded for the current gesture.
	 */
	private float mLastY = -1;
	private OnRefreshListener mRefreshListener;

	public SmartScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBody = new LinearLayout(context);
		mBody.setOrientation(LinearLayout.VERTICAL);
		mHeader = LayoutInflater.from(context).inflate(R.layout.smart_scrollview_header, mBody, false);
		mHeaderContentHeight = mHeader.findViewById(R.id.head_contentLayout).getLayoutParams().height;
		mArrow = (ImageView) mHeader.findViewById(R.id.head_arrowImageView);
		mProgress = mHeader.findViewById(R.id.head_progressBar);
		mTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		// The header starts at height 0, so it is hidden until it is dragged or a refresh is
		// shown.
		mBody.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mBody, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** 把页面内容加到刷新头下面 */
	public void addChild(View child) {
		mBody.addView(child);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** 显示刷新中的头（不回调 onRefresh，调用者自己去取数据） */
	public void setRefreshingState() {
		mRefreshing = true;
		setState(STATE_REFRESHING);
		// The header is held at exactly its content height so the progress row shows fully;
		// setting mRefreshing first stops drags from resizing it.
		setHeaderHeight(mHeaderContentHeight);
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		mRefreshing = false;
		setState(STATE_NORMAL);
		// Collapsing to 0 also makes the next drag start from nothing, because a move only grows
		// the header while scrollY is 0 and either the header is open or the finger moves down.
		setHeaderHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下可能被子View收走，这时第一次 MOVE 才记下起点
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling only counts at the very top and outside a refresh. An open header also takes
			// upward moves, and the negative delta shrinks it back down; this clamps at 0 in
			// setHeaderHeight. Example: with a 60px content height and PULL_RATIO 1.8, a 90px
			// downward move opens the header 50px (normal state), and a further 36px opens it to
			// 70px, which is ready.
			if (!mRefreshing && getScrollY() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
				// The cast to int truncates each step, so many tiny moves can add less height than
				// one large move.
				setState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
				// 拉头的时候内容不跟着滚
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the start point here makes the next gesture's first MOVE take a fresh start
			// if its DOWN went to a child.
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				// Past the content height the header snaps to it and the listener runs. Anything
				// shorter simply collapses, with no callback.
				if (getHeaderHeight() > mHeaderContentHeight) {
					setRefreshingState();
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// DOWN, UP, CANCEL and any MOVE that isn't pulling the header still reach ScrollView, so
		// normal scrolling and flinging keep working.
		return super.onTouchEvent(ev);
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, because a negative layout height would be read as a
		// special size value instead of a pixel height.
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.requestLayout();
	}

	private void setState(int state) {
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees only in the ready state, showing that a release will
		// refresh; it is hidden while refreshing and the progress view shows instead.
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mTips.setText(R.string.smart_listview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			mTips.setText(R.string.smart_listview_header_hint_loading);
		} else {
			mTips.setText(R.string.smart_listview_header_hint_normal);
		}
	}

	/** 下拉刷新的回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
