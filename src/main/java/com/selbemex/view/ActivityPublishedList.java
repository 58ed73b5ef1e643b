/*
 * Shows a fixed list of ten rows built from the published-guide item layout, with a back button
 * that closes the screen. initView attaches publishedGuidesAdapter to the layout's list. Its
 * getCount always returns 10, and its getView reuses a recycled row or inflates the item layout,
 * looks up the row's image, text and button views, and sets the row to 80 dp high. initData loads
 * nothing.
 */
package com.selbemex.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.DensityUtil;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

public class ActivityPublishedList extends BaseActivity {
	private ListView lv_publishedGuides;
	private ImageButton iv_back;

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ActivityPublishedList");
		super.onResume();

	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityPublishedList");
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		this.setContentView(R.layout.crafter_me_published_guides);

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageButton) this.findViewById(R.id.ib_me_published_back);

	}

	@Override
	protected void initView() {
		lv_publishedGuides = (ListView) this
				.findViewById(R.id.lv_me_published_guides);

		publishedGuidesAdapter mAdapter = new publishedGuidesAdapter();
		lv_publishedGuides.setAdapter(mAdapter);

	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_me_published_back:
			finish();
			break;
		}

	}

	/**
	 * Reports positions as ids; getItem returns null for every row.
	 */
	private class publishedGuidesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Converts the 80 dp row height to pixels for the current screen density.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(ActivityPublishedList.this, 80));

			View view = null;

			// A recycled row is reused as it is, because every row uses the same layout.
			if (convertView != null) {
				view = convertView;
			} else {
				view = View.inflate(ActivityPublishedList.this,
						R.layout.crafter_me_published_guides_item, null);
			}
			SmartImageView siv_publishedGuide = (SmartImageView) view
					.findViewById(R.id.siv_me_published_guide);
			TextView tv_publishedGuideName = (TextView) view
					.findViewById(R.id.tv_me_published_guide_name);
			TextView tv_publishedGuideAct = (TextView) view
					.findViewById(R.id.tv_me_published_guide_activity);
			Button bt_alter = (Button) view
					.findViewById(R.id.bt_me_published_alter);

			bt_alter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			view.setLayoutParams(params);

			return view;
		}

	}
}
