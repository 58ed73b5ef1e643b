/*
 * Runs a keyword guide search and shows the results page by page in a pull-to-refresh list. The
 * first load, a pull-down refresh and a pull-up load-more each fill paramsMap and call
 * AsynFillData. That method runs SearchEngine off the UI thread and, when the reply has a true
 * status, posts REFRESH_SUCCESS or LOADMORE_SUCCESS to handler. handler stores each page as its
 * own list in pagesInfo and updates the counters that GuidesAdapter uses to map a row position to
 * a page and an index. When a refresh returns no guides, isNull switches the adapter to a single
 * placeholder row.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.SearchEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.SearchGuidesInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityGuideList extends BaseActivity {

	private ImageButton bt_back;
	/**
	 * Keyword read from the "keyword" intent extra; every request sends it again.
	 */
	private String searchConent;
	private GuidesAdapter mAdapter;
	private TextView tv_subject;
	private SmartListView1 slv;
	private String TAG = "ActivityGuidesList";
	private Intent intent;
	private SearchGuidesInfo searchGuidesInfo;

	/**
	 * REFRESH_SUCCESS and LOADMORE_SUCCESS are handler message codes; ACCESS_REFRESH and
	 * ACCESS_LOADMORE tell the task callback which kind of request it is finishing.
	 */
	private final int REFRESH_SUCCESS = 0;
	private final int LOADMORE_SUCCESS = 1;
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;
	private final int angleSize = 15;
	protected long lastRefreshTime;
	private String type;
	private String url;
	private String value;
	private HashMap<String, String> paramsMap;
	private ArrayList<GuideListGuide> guidesListInfo;
	/**
	 * totalCount comes from the server, and totalPage is derived from it and the page size.
	 */
	private int totalCount = 0;
	private int totalPage = 0;
	/**
	 * Number of the last page appended to pagesInfo, starting at 1.
	 */
	private int currentVisPage = 1;
	/**
	 * Row count reported by the adapter while isNull is false.
	 */
	private int currentTotalItem;
	/**
	 * Length of the first page, used as the page size for every position-to-page calculation.
	 */
	private int singlePageItemCount = 0;
	private boolean isNull = false;
	/**
	 * Latest task; it is also handed to the progress dialog.
	 */
	private BaseActivity.MyHttpTask<String, Boolean> runningTask;

	/**
	 * One list per loaded page, in request order. Position p is found at page p /
	 * singlePageItemCount, index p % singlePageItemCount.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesInfo;

	protected void onResume() {
		MobclickAgent.onPageStart("ActivityGuideList"); // 统计页面
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityGuideList");
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.guides_list);
	}

	@Override
	protected void initData() {
		paramsMap = new HashMap<String, String>();
		pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
		intent = getIntent();
		searchConent = intent.getStringExtra("keyword");
		url = "http://www.crafts.example/index.php?m=Mob_course&a=search";
		paramsMap.put("keyword", searchConent);

		// With no network only a toast is shown and no request starts, so the list keeps its zero
		// rows.
		if (!NetUtil.cheackNet(context)) {
			Utils.showToast(context, getString(R.string.net_out),
					Toast.LENGTH_SHORT);

		} else {
			LogUtil.i(TAG, "开始获取数据");
			AsynFillData(url, ACCESS_REFRESH, paramsMap);
			PromptManager.showProgressDialog(context, "正在搜索", runningTask);
		}

	}

	/**
	 * doInBackground treats a non-null engine return as success. onPostExecute then reads the
	 * parsed result back from the same engine instance on the UI thread and stores it in
	 * searchGuidesInfo for handler to read.
	 */
	private void AsynFillData(String url, final int accessType,
			final HashMap<String, String> paramsMap) {
		runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {

			private SearchEngine searchEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				searchEngine = BeanFactory.getImpl(SearchEngine.class);
				return searchEngine.guideGuidesInfo(params[0], paramsMap) != null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					searchGuidesInfo = searchEngine.getSearchGuidesInfo();
					if (accessType == ACCESS_REFRESH) {
						// A false status shows the server's message. The dialog and list
						// indicators are closed here because no handler message is sent on this
						// path.
						if (searchGuidesInfo.isStatus()) {
							handler.sendEmptyMessage(REFRESH_SUCCESS);
						} else {
							PromptManager.closeProgressDialog();
							onLoadCompleted();
							Utils.showToastReal(ActivityGuideList.this,
									searchGuidesInfo.getMsg(),
									Toast.LENGTH_SHORT);
						}

					} else if (accessType == ACCESS_LOADMORE) {
						if (searchGuidesInfo.isStatus()) {
							handler.sendEmptyMessage(LOADMORE_SUCCESS);
						} else {
							PromptManager.closeProgressDialog();
							onLoadCompleted();
							Utils.showToastReal(ActivityGuideList.this,
									searchGuidesInfo.getMsg(),
									Toast.LENGTH_SHORT);
						}
					}
				} else {
					// A null engine result shows a refresh-failed or load-failed toast, depending
					// on the request kind.
					if (accessType == ACCESS_REFRESH) {
						Utils.showToast(ActivityGuideList.this,
								getString(R.string.refresh_fail),
								Toast.LENGTH_SHORT);
					} else {
						Utils.showToast(ActivityGuideList.this,
								getString(R.string.load_fail),
								Toast.LENGTH_SHORT);
					}
					PromptManager.closeProgressDialog();
					onLoadCompleted();

				}
				super.onPostExecute(result);
			}

		};
		runningTask.executeProxy(url);
	}

	@Override
	protected void initTitleView() {
		bt_back = (ImageButton) findViewById(R.id.bt_guides_list_back);
		tv_subject = (TextView) findViewById(R.id.tv_guides_subject);
	}

	@Override
	protected void initView() {
		slv = (SmartListView1) findViewById(R.id.sl_guides_list);
		// Pull-to-refresh is on from the start. Load-more is only enabled by handler once more
		// than one page exists.
		slv.setPullRefreshEnable(true);
		mAdapter = new GuidesAdapter();
		slv.setAdapter(mAdapter);

	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		bt_back.setOnClickListener(this);
		slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isNull) {
					// Subtracts one from the click position before the page math. With a page size
					// of 10, click position 11 resolves to page 1, index 0.
					int currentPosAtPag = (position - 1)
							/ singlePageItemCount;
					int mPosition = (position - 1) % singlePageItemCount;
					GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag)
							.get(mPosition);
					
					OpenGuideTools.openGuide(ActivityGuideList.this, guideInfo.getHand_id());
				}
			}
		});

		slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {

			@Override
			public void onPullToShowHead() {
				// Shows the time since lastRefreshTime, which is updated on each non-empty
				// refresh.
				String showTime = TimeUtil.getLasttime(lastRefreshTime);
				slv.setRefreshTime(showTime);
			}
		});

		slv.setXListViewListener(new SmartListView1.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					// No "page" key is sent on refresh, unlike load-more.
					paramsMap.clear();
					paramsMap.put("keyword", searchConent);
					url = "http://www.crafts.example/index.php?m=Mob_course&a=search";
					AsynFillData(url, ACCESS_REFRESH, paramsMap);
				}
			}

			@Override
			public void onLoadMore() {
				if (!NetUtil.cheackNet(context)) {
					Utils.showToast(ActivityGuideList.this,
							getString(R.string.net_out), Toast.LENGTH_SHORT);
					onLoadCompleted();
				} else {
					// Requests the next page only while it is within totalPage. With 25 results
					// and a page size of 10, totalPage is 3, so pages 2 and 3 are fetched. A
					// further pull shows the all-loaded toast and disables load-more.
					if ((currentVisPage + 1) <= totalPage) {
						int requestPage = currentVisPage + 1;
						paramsMap.clear();
						paramsMap.put("keyword", searchConent);
						paramsMap.put("page", String.valueOf(requestPage));
						url = "http://www.crafts.example/index.php?m=Mob_course&a=search";
						AsynFillData(url, ACCESS_LOADMORE, paramsMap);
					} else {
						Utils.showToast(ActivityGuideList.this,
								getString(R.string.is_all), Toast.LENGTH_SHORT);
						onLoadCompleted();
						slv.setPullLoadEnable(false);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_guides_list_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread. It relies on searchGuidesInfo having been set just before the message
	 * was sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				guidesListInfo = (ArrayList<GuideListGuide>) searchGuidesInfo.getList();
				if (guidesListInfo != null && guidesListInfo.size() >= 1) {
					isNull = false;
					// Worked example for the page count: with 25 results and a page size of 10, 25
					// % 10 is 5, so totalPage is 25 / 10 + 1 = 3. An exact 20 would give 2.
					singlePageItemCount = guidesListInfo.size();
					totalCount = searchGuidesInfo.getCount();
					totalPage = (totalCount % singlePageItemCount) == 0 ? (totalCount / singlePageItemCount)
							: ((totalCount / singlePageItemCount) + 1);
					if (totalPage > 1) {
						slv.setPullLoadEnable(true);
					}
					// A refresh throws away all loaded pages and starts again from page 1.
					currentVisPage = 1;
					pagesInfo.clear();
					pagesInfo.add(guidesListInfo);
					lastRefreshTime = System.currentTimeMillis();
					currentTotalItem = singlePageItemCount;
					mAdapter.notifyDataSetChanged();
					Utils.showToast(ActivityGuideList.this,
							getString(R.string.refresh_success),
							Toast.LENGTH_SHORT);
				} else {
					isNull = true;
					// getCount ignores this value while isNull is set and returns 1 for the
					// placeholder.
					currentTotalItem = 1;
					mAdapter.notifyDataSetChanged();
					Utils.showToast(ActivityGuideList.this,
							getString(R.string.is_null), Toast.LENGTH_SHORT);
				}
				PromptManager.closeProgressDialog();
				onLoadCompleted();

				break;
			case LOADMORE_SUCCESS:
				guidesListInfo = (ArrayList<GuideListGuide>) searchGuidesInfo.getList();
				if (guidesListInfo != null && guidesListInfo.size() >= 1) {
					pagesInfo.add(guidesListInfo);
					currentVisPage++;
					currentTotalItem = 0;
					// The total is re-summed rather than incremented, because the last page may be
					// shorter. For example, 10 + 10 + 5 gives 25.
					for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
						currentTotalItem += pageInfo.size();
					}
					mAdapter.notifyDataSetChanged();
					Utils.showToast(ActivityGuideList.this,
							getString(R.string.load_success),
							Toast.LENGTH_SHORT);
				} else {
					// An empty page adds nothing and leaves currentVisPage unchanged.
					Utils.showToast(ActivityGuideList.this,
							getString(R.string.is_all), Toast.LENGTH_SHORT);
				}

				PromptManager.closeProgressDialog();
				onLoadCompleted();

				break;
			default:
				break;
			}
		};
	};

	private class GuidesAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return isNull ? 1 : currentTotalItem;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null, so the click handler and getView read guides from pagesInfo
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			AbsListView.LayoutParams param;
			ViewHolder viewHolder;

			if (isNull) {

				// The placeholder row is as tall as the window minus 100dp.
				param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, windHeight
						- DensityUtil.dip2px(context, 100));

				view = View.inflate(context, R.layout.crafter_search_guide_fail,
						null);

				view.setLayoutParams(param);
				return view;

			} else {

				int currentPosAtPag = position / singlePageItemCount;
				int mPosition = position % singlePageItemCount;
				SmartImageView siv_guide;
				TextView tv_title, tv_author, tv_activity;

				// The "nothing found" row has no ViewHolder and is never reused for a guide.
				if (convertView != null && convertView.getTag() != null) {
					view = convertView;

					viewHolder = (ViewHolder) view.getTag();
					siv_guide = viewHolder.siv_guide;
					tv_activity = viewHolder.tv_activity;
					tv_title = viewHolder.tv_title;
					tv_author = viewHolder.tv_author;

				} else {

					view = View.inflate(ActivityGuideList.this, R.layout.guides_list_item, null);
					siv_guide = (SmartImageView) view.findViewById(R.id.siv_guides_list_item);
					tv_title = (TextView) view.findViewById(R.id.tv_guides_list_item_title);
					tv_author = (TextView) view.findViewById(R.id.tv_guides_list_item_author);
					tv_activity = (TextView) view.findViewById(R.id.tv_guides_list_item_activity);

					viewHolder = new ViewHolder();
					viewHolder.tv_activity = tv_activity;
					viewHolder.siv_guide = siv_guide;
					viewHolder.tv_author = tv_author;
					viewHolder.tv_title = tv_title;
					view.setTag(viewHolder);
				}

				GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(
						mPosition);

				siv_guide.setImageUrl(guideInfo.getHost_pic(), angleSize);
				tv_activity.setText("人气" + guideInfo.getView() + "/收藏"
						+ guideInfo.getCollect() + "/评论" + guideInfo.getComment());
				tv_title.setText(guideInfo.getSubject());
				tv_author.setText(guideInfo.getUser_name());

				int marginSide = DensityUtil.dip2px(context, 11);

				// Row height is two-thirds of the width left after an 11dp margin on each side.
				// For example, a 1080 px width with a 33 px margin gives (1080 - 66) * 2 / 3 =
				// 676.
				int itemHeight = (winWithd - marginSide * 2) * 2 / 3;

				param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
				view.setLayoutParams(param);
			}

			return view;
		}
	}

	/**
	 * Cached child views stored in a row's tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_title, tv_author, tv_activity;
		SmartImageView siv_guide;
	}

	/**
	 * Stops both list indicators. Every completion path calls it so the list is not left in a
	 * loading state.
	 */
	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();
	}

}
