/*
 * Shows the signed-in user's notifications in a pull-to-refresh list that is filled one server
 * page at a time. Each request runs in a MyHttpTask built by AsynFillData. Its result goes into
 * the shared userNotifications field, and the task posts a REFRESH_SUCCESS or LOADMORE_SUCCESS
 * message to the handler, which updates the paging fields and pagesInfo on the main thread. The
 * adapter and the item click listener turn a flat list position into a page and an index using the
 * size of the first page. A refresh reloads page 1 and replaces everything loaded so far.
 * Load-more appends the next page until totalPage is reached.
 */
package com.selbemex.view.mainmodule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.ConstantValue;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.NotificationEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.Notification;
import com.selbemex.pbean.Notifications;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.TextViewHelperNoti;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityDialog;
import com.selbemex.view.ActivityOtherHome;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentNotification extends BaseFragment {
	private String TAG = "FragmentNotification";
	private Intent intent;
	private SmartListView1 slv;
	private LinearLayout ll_messageList;
	private NotificationAdapter mAdapter;
	/**
	 * Set only on a successful non-empty refresh and shown as the "last refreshed" text when the
	 * list header is pulled; it stays 0 until then.
	 */
	private long lastRefreshTime;
	private Notifications userNotifications;
	private String[] lastMessages;
	private boolean isEmpty;
	/**
	 * Row count the adapter reports: the sum of the loaded page sizes, 1 for the empty
	 * placeholder, or 0 when the server rejects a refresh.
	 */
	private int currentTotalItem;
	private final int REFRESH_SUCCESS = 0;
	private final int LOADMORE_SUCCESS = 1;
	/**
	 * Latest request task; initData hands it to the progress dialog, and it is registered by
	 * thread name so onDetach can remove it.
	 */
	private MyHttpTask<String, Boolean> myTask;
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;

	/**
	 * totalCount comes from the server, and totalPage is derived from it by rounding up.
	 * singlePageItemCount is the size of the first page and is the divisor for every
	 * position-to-page mapping.
	 */
	private int totalCount = 0;
	private int totalPage = 0;
	private int currentVisPage = 1;
	private int singlePageItemCount = 0;
	private ArrayList<Notification> notificationsInfo;
	/**
	 * Loaded pages in request order, with index 0 being page 1; a refresh clears it and a
	 * load-more appends one page.
	 */
	private ArrayList<ArrayList<Notification>> pagesInfo;
	/**
	 * True after a refresh that returned zero items; the adapter then draws a single placeholder
	 * row instead of notifications.
	 */
	private boolean isNull = false;
	private Notification notification;
	private HashMap<String, String> statisicsMap;
	private FragmentsController fragmentsController;
	private ImageView actionBar;
	@Override
	public void onfragResume() {
		MobclickAgent.onPageStart("FragmentNotification"); //统计页面
	}

	@Override
	public void onfragPause() {
		MobclickAgent.onPageEnd("FragmentNotification");
	}

	@Override
	public void onDetach() {
		// Unregisters the task stored under this fragment's thread name by AsynFillData.
		removeThreadFromPool(ConstantValue.THREAD_NAME_NOTIFICATION_FRAGMENT);
		super.onDetach();
	}

	@Override
	public View getfragView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.crafter_notification_list2, null);
		return view;
	}

	@Override
	protected void initData() {
		// Created here because the handler and the adapter both index into pagesInfo.
		pagesInfo = new ArrayList<ArrayList<Notification>>();
		// The first request starts after DELAY_ACCESS_NET and only when a network is available;
		// runOnUiThread lets the progress dialog be shown from there.
		new DelayTask() {

			@Override
			protected void runOnUiThread() {
				// 联网时才加载数据
				if (NetUtil.cheackNet(context)) {
					AsynFillData(ConstantValue.URL_CRAFTER_NOTIFICATION, ACCESS_REFRESH);
					// Called after AsynFillData so that myTask already refers to the task just
					// started.
					PromptManager.showProgressDialog(context, "正在加载...", myTask);
				}
			}

		}.execute(ConstantValue.DELAY_ACCESS_NET);
	}

	private class NotificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(int position, View view, ViewGroup parent) {
			// The placeholder row fills the window height minus 100dp.
			if (isNull == true) {
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						windHeight
								- DensityUtil.dip2px(
										context, 100));
				view = View.inflate(context,
						R.layout.crafter_no_notification, null);
				view.setLayoutParams(param);
			}else{
				// Example: with 20 items per page, position 45 maps to page 45/20 = 2 and index
				// 45%20 = 5, which is the sixth item of the third loaded page.
				int currentPosAtPag = position / singlePageItemCount;
				int mPosition = position % singlePageItemCount;
				RelativeLayout item;
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context,
								70));
				ImageView iv_isRead;
				SmartImageView siv_userPic;
				TextView tv_name;
				TextView tv_lastMessage;
				TextView tv_lastTime;
				// A recycled RelativeLayout is expected to carry the ViewHolder tag set in the
				// branch below; any other view is replaced by a fresh inflate.
				if (view != null && view instanceof RelativeLayout) {
					item = (RelativeLayout) view;
					ViewHolder holder1 = (ViewHolder) item.getTag();
					iv_isRead = holder1.iv_isRead;
					siv_userPic = holder1.siv_userPic;
					tv_name = holder1.tv_name;
					tv_lastMessage = holder1.tv_lastMessage;
					tv_lastTime = holder1.tv_lastTime;
				} else {
					item = (RelativeLayout) View.inflate(context,
							R.layout.crafter_me_message_item, null);
					iv_isRead = (ImageView) item.findViewById(R.id.iv_read);
					siv_userPic = (SmartImageView) item
							.findViewById(R.id.siv_me_message_he);
					tv_name = (TextView) item
							.findViewById(R.id.tv_me_message_the_name);
					tv_lastMessage = (TextView) item
							.findViewById(R.id.tv_me_message_last);
					tv_lastTime = (TextView) item
							.findViewById(R.id.tv_me_message_lasttime);
					ViewHolder holder = new ViewHolder();
					holder.iv_isRead = iv_isRead;
					holder.siv_userPic = siv_userPic;
					holder.tv_name = tv_name;
					holder.tv_lastMessage = tv_lastMessage;
					holder.tv_lastTime = tv_lastTime;
					item.setTag(holder);
				}
				final Notification notification = pagesInfo.get(currentPosAtPag).get(
						mPosition);
				iv_isRead
						.setBackgroundResource(R.drawable.notification_dot_normal);
				siv_userPic.setImageUrl(notification.getFace_pic(),
						ImageLoaderUtil.getHeaderOption());
				// The avatar opens that user's home page only when the uid is not "0". Otherwise
				// the listener is cleared so that a recycled row does not keep a previous row's
				// listener.
				if (!"0".equals(notification.getUid())) {
					siv_userPic.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							intent = new Intent(context, ActivityOtherHome.class);
							intent.putExtra("userId", notification.getUid());
							context.startActivity(intent);
						}
					});
				}else {
					siv_userPic.setOnClickListener(null);
				}
				
				tv_name.setText(notification.getUname());
				tv_lastMessage.setText(TextViewHelperNoti.getResult(getActivity(), notification));
				tv_lastTime.setText(notification.getTime());
				item.setLayoutParams(param);
				view = item;
			}

			return view;
		}
	}
	static class ViewHolder {
		ImageView iv_isRead;
		SmartImageView siv_userPic;
		TextView tv_name;
		TextView tv_lastMessage;
		TextView tv_lastTime;
	}
	/**
	 * Each call starts a new task. The fetch runs in the background through NotificationEngine,
	 * and onPostExecute runs on the UI thread. On success it chooses the handler message from
	 * accessType; on failure it only stops the list indicators and closes the dialog.
	 */
	private void AsynFillData(String url, int accessType) {
		myTask = new MyHttpTask<String, Boolean>() {
			private NotificationEngine notificationEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				notificationEngine = BeanFactory
						.getImpl(NotificationEngine.class);
				return notificationEngine
						.requestNotifications(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// Shared with the handler, which reads whatever the latest completed task
					// stored here.
					userNotifications = notificationEngine
							.getNotificationList();
					if (accessType == ACCESS_REFRESH) {
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					} else if (accessType == ACCESS_LOADMORE) {
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					}
				} else {
					onLoadCompleted();
					PromptManager.closeProgressDialog();
				}
				super.onPostExecute(result);
			}
		};
		myTask.execute(url);
		// Registered under the fragment's thread name so onDetach can remove it.
		addThreadInTool(ConstantValue.THREAD_NAME_NOTIFICATION_FRAGMENT, myTask);
	}
	/**
	 * Handles the results on the main thread and is the only place that changes pagesInfo and the
	 * paging counters.
	 */
	private Handler handler = new Handler() {
		private SharedPreferences sp;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				if(userNotifications!=null){
					if (userNotifications.isStatus()) {
						notificationsInfo = (ArrayList<Notification>) userNotifications.getList();
						if(notificationsInfo.size()>0){
							isNull = false;
							singlePageItemCount = notificationsInfo.size();
							totalCount = userNotifications.getCount();
							// Rounds up: 45 items at 20 per page gives 45%20 = 5, which is not 0,
							// so 45/20 + 1 = 3 pages; footer loading is enabled only when there is
							// more than one page.
							totalPage = totalCount % singlePageItemCount == 0 ? totalCount / singlePageItemCount
									: totalCount / singlePageItemCount + 1;
							if (totalPage > 1) {
								slv.setPullLoadEnable(true);
							} else {
								slv.setPullLoadEnable(false);
							}
							// A refresh drops all loaded pages and starts again from page 1.
							currentVisPage = 1;
							pagesInfo.clear();
							pagesInfo.add(notificationsInfo);
							lastRefreshTime = System.currentTimeMillis();
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
						}else {
							isNull = true;
							currentTotalItem = 1;
							mAdapter.notifyDataSetChanged();
						}
						// The host activity is cached as FragmentsController the first time so
						// that its menu view can be cleared.
						if (fragmentsController == null) {
							fragmentsController = (FragmentsController)getActivity();
						}
						if (fragmentsController != null) {
							fragmentsController.clearMenuView();
						}
						// 清除未读通知数
						if (sp == null) {
							sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.remove("noReadCount");
						editor.commit();
					} else {
						// When the server reports failure the list is emptied and the server's
						// message is shown.
						currentTotalItem = 0;
						mAdapter.notifyDataSetChanged();
						Utils.showToastReal(context,
								userNotifications.getMsg(), Toast.LENGTH_SHORT);
					}
					
				}
				// Runs even when userNotifications is null, so the refresh indicator and dialog
				// never stay open.
				onLoadCompleted();
				PromptManager.closeProgressDialog();
				break;
			case LOADMORE_SUCCESS:
				if (userNotifications!= null&&userNotifications.isStatus()) {
					notificationsInfo = (ArrayList<Notification>) userNotifications
							.getList();
					if (notificationsInfo.size() > 0) {
						// Only logs; the page is appended either way.
						if (pagesInfo.size() == 15) {
							LogUtil.i(TAG, "上一页是第十五页");
						}
						pagesInfo.add(notificationsInfo);
						// currentVisPage counts the loaded pages, and onLoadMore uses it to pick
						// the next page number.
						currentVisPage = currentVisPage + 1;
						// Recounted from all pages rather than added to, so that a short last page
						// is counted correctly.
						currentTotalItem = 0;
						for (ArrayList<Notification> pageInfo : pagesInfo) {
							currentTotalItem = currentTotalItem + pageInfo.size();
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				onLoadCompleted();
				PromptManager.closeProgressDialog();
				break;
			}
		}
	};

	/**
	 * Stops both the header and footer indicators, whichever one started the request.
	 */
	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	@Override
	protected void initTitleView() {
		// actionBar is dereferenced in onActivityCreated, so this lookup has to happen before
		// that.
		actionBar = (ImageView) view.findViewById(R.id.iv_common_slidingmenu);
		view.findViewById(R.id.bt_common_search).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ib_logout).setVisibility(View.GONE);
		TextView tv_common_title = (TextView) view
				.findViewById(R.id.tv_common_module_title);
		tv_common_title.setText("通知");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Assumes the hosting activity implements FragmentsController.
				FragmentsController activity = (FragmentsController) getActivity();
				activity.showMenu();
			}
		});
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void initView() {
		slv = (SmartListView1) findViewById(R.id.slv_me_message_list);
		slv.setPullRefreshEnable(true);
		mAdapter = new NotificationAdapter();
		slv.setAdapter(mAdapter);
	}

	@Override
	protected void layout() {
	}


	@Override
	protected void setListener() {
		if (!isEmpty) {
			slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position 减 1 以跳过列表头部
					if (isNull == false) {
						// Example: with 20 items per page, tapped position 21 becomes 20, which is
						// page 1 and index 0, the first item of the second page.
						int currentPosAtPag = (position - 1)
								/ singlePageItemCount;
						int mPosition = (position - 1) % singlePageItemCount;
						Notification notification = pagesInfo.get(
								currentPosAtPag).get(mPosition);
						// Notifications flagged invisible only show a toast pointing to the
						// website.
						if (notification.isVisible() == false) {
							Utils.showToastReal(context, "很抱歉，请去网站查看详情", Toast.LENGTH_SHORT);
						}else {
							String type = notification.getType();
							// The map is reused between taps and cleared, so each analytics event
							// carries only the current message_type.
							if (statisicsMap == null) {
								statisicsMap = new HashMap<String, String>();
							}else {
								statisicsMap.clear();
							}
							statisicsMap.put("message_type", type);
							MobclickAgent.onEvent(context, ConstantValue.STATIS_MESSAGE, statisicsMap);
							// Routing by type: "note" opens the dialog screen with the
							// notification id and uid. "laud", "collect" and "comment" open the
							// guide by zhutiid, and "follow" opens the sender's home. "competion",
							// "syspm" and "reply" show a toast, and any other type does nothing.
							if ("note".equals(type)) {
								intent = new Intent(context,
										ActivityDialog.class);
								intent.putExtra("_id", notification.get_id());
								intent.putExtra("userId",
										notification.getUid());
								startActivity(intent);
							} else if ("laud".equals(type)) {
								OpenGuideTools.openGuide(FragmentNotification.this.getActivity(), notification.getZhutiid());
							}else if ("collect".equals(type)) {
								OpenGuideTools.openGuide(FragmentNotification.this.getActivity(), notification.getZhutiid());
							}else if ("follow".equals(type)) {
								intent = new Intent(context,
										ActivityOtherHome.class);
								intent.putExtra("userId",
										notification.getUid());
								context
								.startActivity(intent);
							}else if ("comment".equals(type)) {
								OpenGuideTools.openGuide(FragmentNotification.this.getActivity(), notification.getZhutiid());
							}else if ("competion".equals(type)) {
								Utils.showToastReal(context, "很抱歉，请去网站查看详情", Toast.LENGTH_SHORT);
							}else if ("syspm".equals(type)) {
								Utils.showToastReal(context, "很抱歉，请去网站查看详情", Toast.LENGTH_SHORT);
							}else if ("reply".equals(type)) {
								Utils.showToastReal(context, "很抱歉，请去网站查看详情", Toast.LENGTH_SHORT);
							}
						}
					}
				}
			});

			slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {

				@Override
				public void onPullToShowHead() {
					// Formats the time since lastRefreshTime for the pull header.
					String showTime = TimeUtil
							.getLasttime(lastRefreshTime);
					slv.setRefreshTime(showTime);

				}
			});
			slv.setXListViewListener(new SmartListView1.IXListViewListener() {

				@Override
				public void onRefresh() {
					// Without a network the indicators are stopped right away so the list does not
					// stay in the refreshing state.
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
					} else {
						AsynFillData(ConstantValue.URL_CRAFTER_NOTIFICATION,
								ACCESS_REFRESH);
					}
				}

				@Override
				public void onLoadMore() {
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
					} else {
						// Example: with currentVisPage 2 and totalPage 3, page 3 is requested; at
						// page 3 of 3 the footer is disabled instead.
						if (currentVisPage + 1 <= totalPage) {
							int requestPage = currentVisPage + 1;
							// The page number is appended with '&', so the base URL is expected to
							// already carry a query string.
							AsynFillData(ConstantValue.URL_CRAFTER_NOTIFICATION
									+ "&page=" + requestPage, ACCESS_LOADMORE);
						} else {
							onLoadCompleted();
							slv.setPullLoadEnable(false);
						}

					}
				}
			});

		}
	}

	/**
	 * Public trigger for a reload: it shows the refresh header and then requests page 1 as a
	 * pull-to-refresh would; without a network it does nothing.
	 */
	public void updateList() {
		// 联网时才加载数据
		if (NetUtil.cheackNet(context)) {
			slv.setRefreshingState();
			AsynFillData(ConstantValue.URL_CRAFTER_NOTIFICATION, ACCESS_REFRESH);
		}
	}
	

}
