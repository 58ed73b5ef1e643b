/*
 * A ListView that keeps at most one row expanded. setAdapter wraps the caller's adapter in
 * ExpandableAdapter, which shows or hides each row's expandable area whenever the row view is
 * built and hooks a click handler onto its toggle button. A toggle click changes the shared
 * mExpandedPosition and then invalidateViews rebuilds the visible rows, so every row's visibility
 * follows that one field. Every other adapter call passes straight through to the wrapped adapter.
 */
package com.selbemex.view.ui.slideexpandable;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.selbemex.christmas.crafter4Android.R;

/**
 * 可展开的 ListView：点一行里的 R.id.expandable_toggle_button 展开 / 收起这一行的
 * R.id.expandable，同一时间只展开一行；collapse() 收起展开的行。
 */
public class ActionSlideExpandableListView extends ListView {

	/** 展开的那一行，-1 表示都收起 */
	private int mExpandedPosition = -1;

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any previous expansion is dropped, so a new data set never opens with an old position
		// expanded.
		mExpandedPosition = -1;
		// A null adapter is passed on unwrapped. getAdapter on this list returns the wrapper, and
		// getWrappedAdapter gives back the caller's adapter.
		super.setAdapter(adapter == null ? null : new ExpandableAdapter(adapter));
	}

	/** 收起展开的行 */
	public void collapse() {
		mExpandedPosition = -1;
		// invalidateViews makes the list ask the adapter for every visible row again, which is how
		// the expandable area gets hidden; changing the field alone would leave rows already on
		// screen unchanged.
		invalidateViews();
	}

	/** 行内按钮的点击回调 */
	public interface OnActionClickListener {
		void onClick(View itemView, View clickedView, int position);
	}

	/** 包住调用者的 adapter，给每行设好展开状态和开关按钮 */
	private class ExpandableAdapter implements WrapperListAdapter {

		private final ListAdapter wrapped;

		ExpandableAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = wrapped.getView(position, convertView, parent);
			// Rows are reused, so visibility is set on every getView call; otherwise a recycled
			// row would keep the open or closed state of the row it showed before.
			View expandable = row.findViewById(R.id.expandable);
			if (expandable != null) {
				expandable.setVisibility(position == mExpandedPosition ? View.VISIBLE : View.GONE);
			}
			View toggle = row.findViewById(R.id.expandable_toggle_button);
			if (toggle != null) {
				// A new listener is set on each bind, so a recycled toggle always holds the
				// position of the row it shows now.
				toggle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the expanded row closes it, and tapping any other row moves the
						// expansion there. For example, with row 3 open, a tap on row 5 sets 5,
						// and a second tap on row 5 sets -1.
						mExpandedPosition = mExpandedPosition == position ? -1 : position;
						invalidateViews();
					}
				});
			}
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return wrapped;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return wrapped.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return wrapped.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered with the wrapped adapter, so that adapter's
			// notifyDataSetChanged still refreshes this list through the wrapper.
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			wrapped.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return wrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return wrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return wrapped.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types are passed through unchanged, because the wrapper changes only child
			// visibility and listeners and never the kind of row view.
			return wrapped.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return wrapped.isEmpty();
		}
	}
}
