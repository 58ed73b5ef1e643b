/*
 * ListView with a pull-to-refresh header and a load-more footer. Finger moves change the header's
 * layout height, and on release the list either calls onRefresh or collapses the header. The
 * list's own scroll listener watches for the footer reaching the bottom. mPullRefreshing and
 * mPullLoading keep each callback from firing again until the caller ends it with stopRefresh or
 * stopLoadMore.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.christmas.crafter4Android.R;

/**
 * XListView 式的下拉刷新 / 加载更多列表。
 * 列表固定有一个头部行（下拉刷新头，所以数据项的 position 从 1 开始）；
 * setPullLoadEnable(true) 时显示底部的“查看更多”，点击它或滚动到它停下时回调 onLoadMore()。
 * setRefreshingState() 只把头部显示成刷新中，不回调 onRefresh()。
 */
public class SmartListView1 extends ListView implements AbsListView.OnScrollListener {

	/** 手指移动距离与头部拉出高度之比 */
	private static final float PULL_RATIO = 1.8f;

	/**
	 * Shared by header and footer: NORMAL is idle, READY means releasing or stopping will trigger,
	 * and LOADING waits for the caller.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	// 头部：外层是列表的头部行，里面的 header 高度在 0 到拉出的距离之间变化
	private View mHeader;
	/**
	 * The header height past which a pull counts as ready, and the height the header keeps while
	 * refreshing.
	 */
	private int mHeaderContentHeight;
	private ImageView mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;

	// 底部：不显示时把内容 GONE 掉，底部行高为 0
	private View mFooter;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * -1 means no drag is in progress; up and cancel reset it.
	 */
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;

	private IXListViewListener mListViewListener;
	private TimeSetListener mTimeSetListener;

	public SmartListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout headerRow = new LinearLayout(context);
		// Inflated against headerRow only to get the right layout params, then added with zero
		// height so the header starts hidden.
		mHeader = inflater.inflate(R.layout.smart_listview_header, headerRow, false);
		headerRow.addView(mHeader, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		View headerContent = mHeader.findViewById(R.id.xlistview_header_content);
		mHeaderContentHeight = headerContent.getLayoutParams().height;
		mHeaderArrow = (ImageView) mHeader.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		// Added as not selectable; because it is always position 0, adapter items start at 1.
		addHeaderView(headerRow, null, false);

		mFooter = inflater.inflate(R.layout.smart_listview_footer, null);
		mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer content starts hidden until setPullLoadEnable shows it.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooter, null, false);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		// Registers this class's onScroll and onScrollStateChanged, which drive the footer.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any pending load, so a later stopLoadMore does nothing.
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setmTimeSetListener(TimeSetListener listener) {
		mTimeSetListener = listener;
	}

	/** 头部“上次更新时间”后面显示的文字 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** 把头部显示成刷新中（不回调 onRefresh，调用者自己去取数据），stopRefresh() 收起 */
	public void setRefreshingState() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// Opens the header to its content height so that the loading row is fully visible.
		setHeaderHeight(mHeaderContentHeight);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		// Does nothing when no load is pending.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// Prevents a footer tap and a scroll stop from both starting a load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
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
			// The header only grows while the list is at its top; once it is open, upward moves
			// shrink it again.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				int oldHeight = getHeaderHeight();
				// For example, a 90 px finger move adds 50 px of header; setHeaderHeight never
				// lets the height go below 0.
				setHeaderHeight((int) (oldHeight + deltaY / PULL_RATIO));
				if (oldHeight == 0 && getHeaderHeight() > 0 && mTimeSetListener != null) {
					mTimeSetListener.onPullToShowHead();
				}
				setHeaderState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list on the header row while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// While a refresh is pending, releasing leaves the header as it is.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// Released past the content height, the header locks at that height and onRefresh
				// is called; otherwise it collapses.
				if (mEnablePullRefresh && getHeaderHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					setHeaderHeight(mHeaderContentHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// ListView always gets the event as well, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// 滚动停下时底部“查看更多”在屏幕上就加载下一页
		if (scrollState == SCROLL_STATE_IDLE && footerShown()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While scrolling, the footer only shows its ready hint; the load itself starts when
		// scrolling stops.
		if (mScrollState != SCROLL_STATE_IDLE && !mPullLoading && footerShown()) {
			setFooterState(STATE_READY);
		}
	}

	private boolean footerShown() {
		// True when the last visible position is the last row, which is the footer.
		return mEnablePullLoad && getLastVisiblePosition() == getCount() - 1;
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights become 0; requestLayout applies the new height.
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.requestLayout();
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees in the ready state.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.smart_listview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.smart_listview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.smart_listview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mFooterHint.setText(R.string.smart_listview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			// The footer's loading text uses the header's loading string.
			mFooterHint.setText(R.string.smart_listview_header_hint_loading);
		} else {
			mFooterHint.setText(R.string.smart_listview_footer_normal);
		}
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 头部开始被拉出时回调，调用者此时用 setRefreshTime 填上次刷新时间 */
	public interface TimeSetListener {
		void onPullToShowHead();
	}
}
