/*
 * Shows the signed-in user's draft guides in a pull-to-refresh list, fetches pages in the
 * background, and opens a draft for editing. A refresh or load-more request runs off the UI thread
 * and stores its parsed result in userCollects. It then posts a message to handler, which rebuilds
 * or extends pagesInfo, the list of fetched pages the adapter indexes into. Clicking a row fetches
 * that draft's full content into guideInfo while a progress dialog tied to runningTask is shown,
 * and handler then starts the editor with the intent prepared at click time. When a refresh
 * returns no drafts, isNull makes the adapter show a single placeholder row with a create button.
 */
package com.selbemex.view;

import com.selbemex.ConstantValue;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContent;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.UserCollects;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 草稿箱教程列表
 * 
 * @ClassName: ActivityDraftGuidesList
 */
public class ActivityDraftGuidesList extends BaseActivity {
	private ImageButton iv_back;
	private DraftAdapter mAdapter;
	private SmartListView1 slv;
	private ArrayList<GuideListGuide> guidesInfo;
	/**
	 * One inner list per fetched page, in page order. A flat row index maps to page index /
	 * singlePageItemCount and slot index % singlePageItemCount, so every page except the last must
	 * hold exactly singlePageItemCount entries. For example, with 10 per page, row 23 is page 2,
	 * slot 3.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesInfo;
	/**
	 * Message codes posted to handler. ACCESS_REFRESH and ACCESS_LOADMORE instead tell the
	 * list-fetching AsynFillData which of the two success messages to send.
	 */
	private final int REFRESH_SUCCESS = 0;
	private final int LOADMORE_SUCCESS = 1;
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;
	private final int LOAD_DETAILS_SUCCESS = 2;
	private final int LOAD_DETAILS_FALI = 3;
	/**
	 * Row height in dp, converted to pixels in getView.
	 */
	private final int itemHeight = 81;
	private boolean isUserDelete = true;
	/**
	 * Number of rows the adapter reports: the sum of all page sizes, or 1 while the empty
	 * placeholder is shown.
	 */
	private int currentTotalItem;// 当前的item总数
	/**
	 * Built when a row is clicked and kept so LOAD_DETAILS_SUCCESS can attach the fetched content
	 * before starting it.
	 */
	private Intent intent;
	private final int DATA_LOAD_SUCCESS = 0;
	/** 当前数据总条数 */
	private int totalCount = 0;
	/** 当前页总页数 */
	private int totalPage = 0;
	/** 当前访问页次 */
	private int currentVisPage = 1;
	/** 单页数据条数 */
	private int singlePageItemCount = 0;
	/**
	 * Set true when a successful refresh returns an empty list, and false again on the next
	 * non-empty refresh; it switches the adapter to the placeholder row.
	 */
	private boolean isNull = false;
	private UserCollects userCollects;
	private Button bt_edit;
	private CommonResp collectResp;
	/**
	 * Time of the last successful refresh, shown as a relative time when the pull header appears.
	 */
	private long lastRefreshTime;
	private GuideContent guideInfo;
	/**
	 * The draft-detail fetch that is in flight, kept so it can be handed to the progress dialog.
	 */
	private MyHttpTask<String, Boolean> runningTask;

	@Override
	protected void onResume() {
		// Umeng analytics page timing; each start here is paired with the end in onPause.
		MobclickAgent.onPageStart("ActivityDraftGuidesList");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityDraftGuidesList");
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_me_draft);
	}

	@Override
	protected void initData() {
		pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
		// The first load is a refresh, so handler resets the page counter and replaces any pages.
		AsynFillData("http://www.crafts.example/index.php?m=Mob_User&a=draft", ACCESS_REFRESH);
	}

	// 获取草稿箱列表数据
	private void AsynFillData(final String url, final int accessType) {
		new MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// The engine is kept in a field of the task so onPostExecute reads the result from
				// the same instance that made the request.
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					userCollects = userEngine.getUserCollects();
					if (accessType == ACCESS_REFRESH) {
						// Data travels through the userCollects field, not the message, so handler
						// reads whatever the field holds when the message is handled.
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					} else if (accessType == ACCESS_LOADMORE) {
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					}
				} else {
					// 网络不给力
					Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}
		}.executeProxy(url);
	}

	// 异步获取数据，跳转到编辑教程
	private void AsynFillData(final String url) {
		// Fetches one draft's full content. Both outcomes go through handler, which also closes
		// the progress dialog.
		runningTask = new MyHttpTask<String, Boolean>() {
			private GuideContentEngine guideContentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				guideContentEngine = BeanFactory
						.getImpl(GuideContentEngine.class);
				return guideContentEngine.getGuideContentInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					guideInfo = guideContentEngine.getGuideContentInfo();
					handler.sendEmptyMessage(LOAD_DETAILS_SUCCESS);
				} else {
					handler.sendEmptyMessage(LOAD_DETAILS_FALI);
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageButton) findViewById(R.id.ib_me_draft_back);
	}

	@Override
	protected void initView() {
		slv = (SmartListView1) findViewById(R.id.lv_me_draft);
		// 开启下拉刷新
		slv.setPullRefreshEnable(true);
		mAdapter = new DraftAdapter();
		slv.setAdapter(mAdapter);
		// Shows the refreshing header at once, matching the refresh started in initData;
		// onLoadCompleted clears it.
		slv.setRefreshingState();
	}

	/**
	 * Stops both list indicators. It is called after every refresh or load-more outcome, including
	 * failures, so neither spinner is left running.
	 */
	private void onLoadCompleted() {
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
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				// 没有草稿时只显示空白提示，没有可打开的草稿
				if (isNull) {
					return;
				}
				// The clicked position is shifted down by one before mapping, so list position 1
				// is the first draft. With 10 per page, position 12 gives page 1, slot 1.
				int currentPosAtPag = (position - 1) / singlePageItemCount;
				int mPosition = (position - 1) % singlePageItemCount;
				final GuideListGuide simpleGuideInfo = pagesInfo.get(
						currentPosAtPag).get(mPosition);
				// 点击草稿，进入教程发布页面
				intent = new Intent(context, FragmentsController.class);
				intent.putExtra("CREATE", true);
				intent.putExtra("isPublished", false);
				if (!NetUtil.cheackNet(context)) {
					Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
				} else {
					// 跳转到编辑教程页面，首先从服务器获取数据
					AsynFillData("http://www.crafts.example/index.php?m=Mob_handmade&a=edit&id="
							+ simpleGuideInfo.getHand_id());
					// The dialog is given the task just started; handler closes it on both success
					// and failure.
					PromptManager.showProgressDialog(context, "正在获取教程信息",
							runningTask);
				}
			}
		});
		slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {
			@Override
			public void onPullToShowHead() {
				// Converts the stored refresh time into the relative text shown in the header.
				String showTime = TimeUtil.getLasttime(lastRefreshTime);
				slv.setRefreshTime(showTime);
			}
		});
		slv.setXListViewListener(new SmartListView1.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull refresh requests the first page again, and handler replaces every page
				// with it.
				AsynFillData("http://www.crafts.example/index.php?m=Mob_User&a=draft", ACCESS_REFRESH);
			}

			@Override
			public void onLoadMore() {
				// Requests the next page only while it is within totalPage. currentVisPage
				// advances only when that page arrives. For example, with totalPage 3 and
				// currentVisPage 3, the code shows the all-loaded toast and disables load-more.
				if (currentVisPage + 1 <= totalPage) {
					int requestPage = currentVisPage + 1;
					AsynFillData("http://www.crafts.example/index.php?m=Mob_User&a=draft&page="
							+ requestPage, ACCESS_LOADMORE);
				} else {
					// 全部加载完毕..
					Utils.showToast(context, getString(R.string.is_all), Toast.LENGTH_SHORT);
					onLoadCompleted();
					slv.setPullLoadEnable(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_me_draft_back:
			finish();
			break;
		}
	}

	private class DraftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// In the empty state the list holds exactly one row, the placeholder.
			return isNull ? 1 : currentTotalItem;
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
			View view = null;
			if (isNull) {
				// The placeholder is as tall as the window minus 100 dp, so it fills most of the
				// screen.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, windHeight
								- DensityUtil.dip2px(context, 100));
				view = View.inflate(context, R.layout.crafter_me_no_draft_guide,
						null);
				Button bt_createGuide = (Button) view
						.findViewById(R.id.bt_create_guide);
				bt_createGuide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetUtil.cheackNet(context)) {
							Utils.showToast(context, getString(R.string.net_out),
									Toast.LENGTH_SHORT);
						} else {
							// 新建教程，进入教程发布页面
							Intent intent = new Intent(context,
									FragmentsController.class);
							intent.putExtra("CREATE", true);
							intent.putExtra("isPublished", false);
							startActivity(intent);
							overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_in);
						}
					}
				});
				view.setLayoutParams(params);
			} else {
				// Maps the adapter position onto pagesInfo using the same page-and-slot layout.
				int currentPosAtPag = position / singlePageItemCount;
				int mPosition = position % singlePageItemCount;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context,
								itemHeight));
				// Only a data row (tagged when inflated) is reused, never the placeholder.
				if (convertView != null && convertView.getTag() != null) {
					view = convertView;
				} else {
					view = View.inflate(context,
							R.layout.crafter_me_draft_guides_item, null);
					// The tag marks a data row, which the reuse check above relies on; the
					// placeholder is never tagged.
					view.setTag(R.layout.crafter_me_draft_guides_item);
				}
				SmartImageView siv_draftGuide = (SmartImageView) view
						.findViewById(R.id.siv_me_draft_guide);
				TextView tv_draftGuideName = (TextView) view
						.findViewById(R.id.tv_me_draft_guide_name);
				TextView tv_draftCreateTime = (TextView) view
						.findViewById(R.id.tv_me_draft_create_time);
				GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(
						mPosition);
				siv_draftGuide.setImageUrl(guideInfo.getHost_pic());
				tv_draftGuideName.setText(guideInfo.getSubject());
				view.setLayoutParams(params);
			}
			return view;
		}
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_activity;
		TextView tv_author;
		SmartImageView siv_guide;
	}

	/**
	 * Created in a field initializer, so it handles messages on the activity's main thread, where
	 * list and dialog updates are made.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				if (userCollects != null) {
					if (userCollects.isStatus()) {
						guidesInfo = (ArrayList<GuideListGuide>) userCollects
								.getList();
						if (guidesInfo.size() > 0) {
							isNull = false;
							// 数据列表为空时不予添加
							singlePageItemCount = guidesInfo.size();
							// 获取总条数
							totalCount = userCollects.getCount();
							// 设置总页数
							totalPage = totalCount % singlePageItemCount == 0 ? (totalCount / singlePageItemCount)
									: (totalCount / singlePageItemCount + 1);
							// totalPage is the ceiling of totalCount over the first page's size,
							// for example 25 items at 10 per page gives 3 pages. Load-more is
							// enabled only when more than one page exists.
							if (totalPage > 1) {
								slv.setPullLoadEnable(true);
							} else {
								slv.setPullLoadEnable(false);
							}
							// A refresh restarts at page 1 and clears all pages, so earlier
							// load-more results are dropped.
							currentVisPage = 1;
							pagesInfo.clear();
							pagesInfo.add(guidesInfo);
							lastRefreshTime = System.currentTimeMillis();
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context, getString(R.string.refresh_success), Toast.LENGTH_SHORT);
						} else {
							// Only currentTotalItem is changed here, so singlePageItemCount and
							// totalPage keep their previous values.
							isNull = true;
							currentTotalItem = 1;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context, getString(R.string.is_null), Toast.LENGTH_SHORT);
						}
					} else {
						// When the server reports a failure, the list is emptied and the server's
						// message is shown.
						currentTotalItem = 0;
						mAdapter.notifyDataSetChanged();
						Utils.showToastReal(context, userCollects.getMsg(), Toast.LENGTH_SHORT);
						// Only this exact message from the server sends the user to the login
						// screen.
						if (ConstantValue.MARK_NO_LOGIN.equals(userCollects.getMsg())) {
							Login.gotoLogin(ActivityDraftGuidesList.this);
						}
					}
				}
				onLoadCompleted();
				break;
			case LOADMORE_SUCCESS:
				if (userCollects != null) {
					if (userCollects.isStatus()) {
						guidesInfo = (ArrayList<GuideListGuide>) userCollects
								.getList();
						if (guidesInfo.size() > 0) {
							// New pages are appended, and the page counter advances only on a
							// non-empty page. The row total is recomputed by summing, for example
							// 10 + 10 + 5 = 25.
							pagesInfo.add(guidesInfo);
							currentVisPage++;
							currentTotalItem = 0;
							for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
								currentTotalItem += pageInfo.size();
							}
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context, getString(R.string.load_success), Toast.LENGTH_SHORT);
						} else {
							// 全部加载完毕
							Utils.showToast(context, getString(R.string.is_all), Toast.LENGTH_SHORT);
						}
					} else {
						Utils.showToastReal(context, userCollects.getMsg(), Toast.LENGTH_SHORT);
						if (ConstantValue.MARK_NO_LOGIN.equals(userCollects.getMsg())) {
							Login.gotoLogin(ActivityDraftGuidesList.this);
						}
					}
				}
				onLoadCompleted();
				break;
			case LOAD_DETAILS_SUCCESS:
				// If no content was parsed, only the dialog is closed.
				if (guideInfo != null) {
					if (guideInfo.isStatus()) {
						// Attaches the fetched content to the intent prepared when the row was
						// clicked.
						intent.putExtra("guideContent", guideInfo);
						startActivity(intent);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_in);
					} else {
						Utils.showToastReal(context, guideInfo.getMsg(), Toast.LENGTH_SHORT);
						if (ConstantValue.MARK_NO_LOGIN.equals(guideInfo.getMsg())) {
							Login.gotoLogin(ActivityDraftGuidesList.this);
						}
					}
				}
				PromptManager.closeProgressDialog();
				break;
			case LOAD_DETAILS_FALI:
				PromptManager.closeProgressDialog();
				// 网络不给力
				Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				break;
			}
		}
	};
}
