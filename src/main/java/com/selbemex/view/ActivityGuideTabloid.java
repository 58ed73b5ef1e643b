/*
 * Lays out the guide passed in the "guideInfo" extra as a three-column grid: a cover cell, one
 * cell per step, then a closing cell. initData sizes the cells from the window width and sets the
 * adapter. Tapping any cell opens ActivityGuideContent with the cell position as the "guideStep"
 * extra and closes this screen.
 */
package com.selbemex.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.pbean.GuideContent;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.AbsListViewBaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 攻略步骤的网格概览：首页、各步骤、尾页
 */
public class ActivityGuideTabloid extends AbsListViewBaseActivity {

	private final String TAG = "ActivityGuideTabloid";
	private final int angleSize = 10;
	/**
	 * Number of grid columns; the cell width is the window width shared between this many cells.
	 */
	public static final int ROW_NUMBER = 3;
	private int tabloidItemWidth;
	private int tabloidItemHeight;
	private int tabloidItemTipheight;
	private ImageView goBack;
	private GuideContent guideContent;
	private ArrayList<GuideContentStep> stepsInfo;
	private int totalItemCount = 0;
	private TabloidAdapter tabloidAdapter;
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private DisplayImageOptions options;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.guide_content_tabloid);
	}

	@Override
	protected void initData() {
		// Leaves four 11dp gaps, then splits the rest three ways. With a 1080 px width and a 33 px
		// gap, this gives (1080 - 132) / 3 = 316 px width, 426 px height and a 284 px tip margin.
		tabloidItemWidth = (winWithd - DensityUtil.dip2px(context, 11) * 4) / ROW_NUMBER;
		tabloidItemHeight = (int) (tabloidItemWidth * 1.35);
		tabloidItemTipheight = tabloidItemHeight * 2 / 3;

		guideContent = (GuideContent) getIntent().getSerializableExtra("guideInfo");
		stepsInfo = (ArrayList<GuideContentStep>) guideContent.getStep();
		// With no step list, totalItemCount stays 0 and the grid shows nothing, not even the
		// cover.
		if (stepsInfo != null) {
			totalItemCount = stepsInfo.size() + 2;
		}
		tabloidAdapter = new TabloidAdapter();
		// listView must already have been assigned by initView, or this call has no grid to use.
		listView.setAdapter(tabloidAdapter);
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initView() {
		listView = (GridView) findViewById(R.id.gv_guide_content_tabloid);
		goBack = (ImageView) findViewById(R.id.iv_tabloid_back);

	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 跳转至step详情
			 */
			@Override
			public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
				Utils.showToastReal(ActivityGuideTabloid.this.getApplicationContext(), "跳转中...", Toast.LENGTH_SHORT);
				Intent intent = new Intent(getApplicationContext(), ActivityGuideContent.class);
				// Positions run from 0 for the cover, through 1..n for the steps, to n + 1 for the
				// closing cell.
				intent.putExtra("guideStep", position);
				startActivity(intent);
				finish();
			}
		});
		goBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tabloid_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("ActivityGuideTabloid"); // 统计页面
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityGuideTabloid");
		super.onPause();
	}

	private class TabloidAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return totalItemCount;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			View view;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(tabloidItemWidth, tabloidItemHeight);

			// Cells strictly between the first and last are steps, so position 1 reads step 0.
			if (position > 0 && position < totalItemCount - 1) {

				SmartImageView stepImage;
				TextView stepDescription;
				TextView stepNum;
				RelativeLayout rl_step_tip;
				GuideContentStep stepInfo = stepsInfo.get(position - 1);

				// Only step cells set a tag, so cover and closing views are never recycled as
				// steps.
				if (contentView != null && contentView.getTag() != null) {
					view = contentView;
					ViewHolder holder = (ViewHolder) view.getTag();
					stepDescription = holder.stepDescription;
					stepImage = holder.stepImage;
					stepNum = holder.stepNum;
					rl_step_tip = holder.rl_step_tip;
					// Reused cells had another step's number, so the number is written again.
					stepNum.setText(position + "");
				} else {
					ViewHolder holder = new ViewHolder();
					view = View.inflate(context, R.layout.guide_content_tabloid_step, null);
					stepImage = (SmartImageView) view.findViewById(R.id.siv_guide_content_tabloid_step);
					stepDescription = (TextView) view.findViewById(R.id.tv_guide_content_tabloid_step_decription);
					stepNum = (TextView) view.findViewById(R.id.tv_guide_tabloid_currentstep);
					rl_step_tip = (RelativeLayout) view.findViewById(R.id.rl_step_tip);
					
					RelativeLayout.LayoutParams tipLayoutParam = (RelativeLayout.LayoutParams) rl_step_tip.getLayoutParams();
					// The tip's bottom margin is set once, at inflation, and kept on reuse.
					tipLayoutParam.setMargins(0, 0, 0, tabloidItemTipheight);

					holder.stepDescription = stepDescription;
					holder.stepImage = stepImage;
					holder.stepNum = stepNum;
					holder.rl_step_tip = rl_step_tip;
					
					stepNum.setText(position + "");
					
					view.setTag(holder);
				}
				stepImage.setImageUrl(stepInfo.getPic(), ImageLoaderUtil.getGrideViewOption());
				stepDescription.setText(stepInfo.getContent());

			} else if (position == 0) {
				// The cover cell is inflated on every call and shows the subject, author picture
				// and author name.
				view = View.inflate(context, R.layout.guide_content_tabloid_home_page, null);
				TextView description = (TextView) view.findViewById(R.id.tv_guide_content_tabloid_description);
				SmartImageView authorPic = (SmartImageView) view.findViewById(R.id.iv_tabloid_author_pic);
				TextView authorName = (TextView) view.findViewById(R.id.tv_guide_content_tabloid_title);

				description.setText(guideContent.getSubject());
				authorPic.setImageUrl(guideContent.getFace_pic(), options);
				authorName.setText(guideContent.getUser_name());

			} else {
				view = View.inflate(context, R.layout.guide_content_tabloid_last_page, null);
			}

			// Every cell, whatever its kind, is forced to the computed width and height.
			view.setLayoutParams(params);
			return view;
		}
	}

	static class ViewHolder {
		TextView stepDescription;
		SmartImageView stepImage;
		TextView stepNum;
		RelativeLayout rl_step_tip;
	}
}
