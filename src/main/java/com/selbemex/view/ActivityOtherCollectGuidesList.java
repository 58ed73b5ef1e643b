/*
 * Shows a paged list of collected guides fetched over HTTP, for the user id passed in the intent
 * or, without one, through the request that carries no id. initData builds the base URL and starts
 * a refresh. AsynFillData runs UserEngine.requestUser off the UI thread and posts the parsed
 * UserCollects to handler as REFRESH_SUCCESS or LOADMORE_SUCCESS. The handler keeps each fetched
 * page in pagesInfo, takes the page size from the first page and sets currentTotalItem.
 * CollectsAdapter reports that total as its count and maps each row back to a page and offset.
 */
package com.selbemex.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.UserEngine;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.UserCollects;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户收藏的攻略列表
 */
public class ActivityOtherCollectGuidesList extends BaseActivity {
	private final int REFRESH_SUCCESS = 0;// 刷新成功
	private final int LOADMORE_SUCCESS = 1;// 加载更多成功

	/**
	 * Passed to AsynFillData so that onPostExecute knows which message code to send to handler.
	 */
	private final int ACCESS_REFRESH = 99;// 刷新接口标识值
	private final int ACCESS_LOADMORE = 98;// 加载更多接口标识值
	protected String TAG = "context";
	/**
	 * Time in milliseconds of the last successful refresh, formatted for the header whenever it is
	 * pulled into view.
	 */
	protected long lastRefreshTime;
	/**
	 * Row height in dp, converted to pixels for every row in getView.
	 */
	private final int collectsItemHeight = 81;
	private final int DATA_LOAD_SUCCESS = 0;

	private ImageButton iv_back;
	private SmartListView1 slv;
	private String url;
	private CollectsAdapter mAdapter;

	private HashMap<String, String> paramMap;
	private UserCollects userCollects;
	private ArrayList<GuideListGuide> guidesInfo;
	private ArrayList<String> selectedGuideId;
	private ArrayList<Integer> guideNames;

	/**
	 * Item total reported by the server, used only to derive totalPage.
	 */
	private int totalCount = 0;
	private int totalPage = 0;
	/**
	 * Number of pages loaded so far; a refresh resets it to 1 and each non-empty load-more adds 1.
	 */
	private int currentVisPage = 1;
	/**
	 * Size of the first page of the latest refresh, used as the divisor that turns a row position
	 * into a page index and offset.
	 */
	private int singlePageItemCount = 0;
	/**
	 * Sum of the sizes of all loaded pages, returned by the adapter as its row count.
	 */
	private int currentTotalItem;

	private boolean isRefreshing = false;

	/**
	 * One list per fetched page in request order, so a row lies on page position /
	 * singlePageItemCount.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesInfo;

	@Override
	protected void onResume() {//友盟统计
		MobclickAgent.onPageStart("ActivityOtherCollectGuidesList");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityOtherCollectGuidesList");
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_other_collected_guides);

	}

	@Override
	protected void initData() {
		// Without a "userId" extra the collect request is sent without an id parameter.
		String userId = getIntent().getStringExtra("userId");
		selectedGuideId = new ArrayList<String>();
		paramMap = new HashMap<String, String>();
		pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
		if( userId != null )
		{
			url = "http://www.crafts.example/index.php?m=Mob_User&a=collect&id=" + userId;
		}
		else
		{
			url = "http://www.crafts.example/index.php?m=Mob_User&a=collect";
		}
		AsynFillData(url, ACCESS_REFRESH);
	}

	/**
	 * 获取指定的数据
	 */
	@SuppressWarnings("unchecked")
	private void AsynFillData(String url, final int accessType) {
		new BaseActivity.MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... arg0) {
				isRefreshing = true;
				userEngine = BeanFactory.getImpl(UserEngine.class);
				// Only the success flag is returned here; the parsed collects are read from the
				// engine later on the UI thread.
				if(userEngine.requestUser(arg0[0]))
				{
					return true;
				}
				else
				{
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				isRefreshing = false;
				// The result goes through the handler inside its own message, so a request
				// finishing before the message is handled does not replace it.
				if(result)
				{
					userCollects = userEngine.getUserCollects();
					if( accessType == ACCESS_REFRESH )
					{
						handler.obtainMessage(REFRESH_SUCCESS, userCollects).sendToTarget();
					}
					else if ( accessType == ACCESS_LOADMORE )
					{
						handler.obtainMessage(LOADMORE_SUCCESS, userCollects).sendToTarget();
					}
				}
				else
				{
					// On failure only the refresh and load-more indicators are stopped; rows
					// already shown stay.
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}

		}.executeProxy(new String[] { url });
	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageButton) findViewById(R.id.ib_me_collects_back);
	}

	@Override
	protected void initView() {
		slv = (SmartListView1) findViewById(R.id.lv_me_collected_guides);
		slv.setPullRefreshEnable(true);
		mAdapter = new CollectsAdapter();
		slv.setAdapter(mAdapter);
		slv.setRefreshingState();
	}

	private void onLoadCompleted()
	{
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);

		slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// 列表头部占一个位置
				int currentPosAtPag = (position - 1) / (singlePageItemCount);
				int mPosition = (position - 1) % (singlePageItemCount);
				GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
				OpenGuideTools.openGuide(ActivityOtherCollectGuidesList.this, guideInfo.getHand_id());
			}
		});

		// 下拉显示头部时更新上次刷新时间
		slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {

			@Override
			public void onPullToShowHead() {
				String showTime = TimeUtil.getLasttime(lastRefreshTime);
				slv.setRefreshTime(showTime);
			}
		});
		slv.setXListViewListener(new SmartListView1.IXListViewListener() {

			@Override
			public void onRefresh() {
				AsynFillData(url,ACCESS_REFRESH);
			}

			@Override
			public void onLoadMore() {
				// Example: with 2 pages loaded and totalPage 3, page 3 is requested; once
				// currentVisPage reaches 3 the "all loaded" toast shows instead.
				if (currentVisPage + 1 <= totalPage) {
					int requestPage = currentVisPage + 1;
					// The base URL already has a query string, so the page number is appended with
					// "&".
					AsynFillData(url + "&page=" + requestPage,ACCESS_LOADMORE);
				}
				else
				{
					Utils.showToast(context, getString(R.string.is_all), Toast.LENGTH_SHORT);
					onLoadCompleted();
					// Load-more stays off until a refresh finds more than one page and turns it
					// back on.
					slv.setPullLoadEnable(false);
				}
			}
		});


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_me_collects_back:
			finish();
			break;
		default:
			break;
		}
	}

	static class ViewHolder {
		SmartImageView siv_guide;
		TextView tv_title;
		TextView tv_author;
		TextView tv_activity;
	}


	private class CollectsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Rows appear only after the handler updates this total and calls
			// notifyDataSetChanged.
			return currentTotalItem;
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
			// Adapter positions have no header offset, unlike the positions in onItemClick; every
			// page before the last is taken to hold singlePageItemCount items.
			int currentPosAtPag = position / (singlePageItemCount);
			int mPosition = position % (singlePageItemCount);
			// The layout params are rebuilt for each row so a recycled view still gets the fixed
			// row height.
			AbsListView.LayoutParams params=new AbsListView.LayoutParams( 
					AbsListView.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context, collectsItemHeight));          
			View view;
			if (convertView == null) {
				view = View
						.inflate(context, R.layout.crafter_other_collected_guides_item, null);
			} else {
				view = convertView;
			}
			SmartImageView siv_collectetGuide  = (SmartImageView)view.findViewById(R.id.siv_me_collected_guide);
			TextView tv_collectGuideName  = (TextView)view.findViewById(R.id.tv_me_collect_guide_name);
			TextView tv_collectActivity  = (TextView)view.findViewById(R.id.tv_me_collects_guide_activity);
			GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
			siv_collectetGuide.setImageUrl(guideInfo.getHost_pic());
			tv_collectGuideName.setText(guideInfo.getSubject());
			tv_collectActivity.setText(guideInfo.getView()+"人气/"+guideInfo.getCollect()+"收藏/"+guideInfo.getComment()+"评价");
			view.setLayoutParams(params);

			return view;
		}
	}


	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The field is replaced with the object carried by this message, not with whatever a
			// later request may have stored.
			userCollects = (UserCollects) msg.obj;
			switch (msg.what) {
			case REFRESH_SUCCESS:
				if(userCollects != null)
				{
					if(userCollects.isStatus())
					{
						guidesInfo = (ArrayList<GuideListGuide>) userCollects.getList();
						if( guidesInfo.size() > 0 )
						{
							singlePageItemCount = guidesInfo.size();
							totalCount = userCollects.getCount();
							// Ceiling division, for example 23 items with 10 per page gives 23 /
							// 10 + 1 = 3 pages, and 20 items gives exactly 2.
							totalPage = (totalCount % singlePageItemCount == 0) ? (totalCount / singlePageItemCount) : (totalCount / singlePageItemCount + 1);
							if( totalPage > 1 )
							{
								slv.setPullLoadEnable(true);
							}
							else
							{
								slv.setPullLoadEnable(false);// 一页就加载完毕了
							}
							currentVisPage = 1;
							// A refresh drops every page loaded before and starts again from the
							// first page.
							pagesInfo.clear();
							pagesInfo.add(guidesInfo);
							lastRefreshTime = System.currentTimeMillis();
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context, getString(R.string.refresh_success), Toast.LENGTH_SHORT);
						}
						else
						{
							// An empty first page clears the list and leaves the page counters as
							// they were.
							currentTotalItem = 0;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context, getString(R.string.is_null), Toast.LENGTH_SHORT);
						}
					}
					else
					{
						currentTotalItem = 0;
						mAdapter.notifyDataSetChanged();
						Utils.showToastReal(context, userCollects.getMsg(), Toast.LENGTH_SHORT);
					}
				}   
				// Runs for every refresh outcome, including a null result, so the header always
				// stops spinning.
				onLoadCompleted();
				break;
			case LOADMORE_SUCCESS:
				if(userCollects != null)
				{
					if(userCollects.isStatus())
					{
						guidesInfo = (ArrayList<GuideListGuide>) userCollects.getList();
						if( guidesInfo.size() > 0 )
						{
							// The new page is appended as its own list, so earlier pages keep
							// their indexes.
							pagesInfo.add(guidesInfo);
							currentVisPage = currentVisPage + 1;
							currentTotalItem = 0;
							// The total is recomputed from every page rather than added to, so a
							// last page shorter than the first is counted correctly.
							for( ArrayList<GuideListGuide> pageInfo:pagesInfo )
							{
								currentTotalItem += pageInfo.size();
							}
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context, getString(R.string.load_success), Toast.LENGTH_SHORT);
						}
						else
						{
							// An empty page leaves currentVisPage unchanged, so the next load-more
							// asks for the same page number again.
							Utils.showToast(context, getString(R.string.is_all), Toast.LENGTH_SHORT);
						}
					}
					else
					{
						Utils.showToastReal(context, userCollects.getMsg(), Toast.LENGTH_SHORT);
					}
				}
				// Stops the footer indicator for every load-more outcome, including a failed
				// status or a null result.
				onLoadCompleted();
				break;
			default:
				break;
			}
		}

	};

}
