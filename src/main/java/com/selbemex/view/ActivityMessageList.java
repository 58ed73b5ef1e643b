/*
 * Shows the signed-in user's notices as a paged list with pull-to-refresh and load-more. Each
 * fetch runs in the background through NotificationEngine. The result goes into the shared field
 * userNotifications, and a message to the handler then applies it on the main thread. A refresh
 * replaces all pages and fixes the page size and page count. Each load-more appends one page. The
 * adapter and the click listener both map a flat list position to a page and an index within it,
 * using singlePageItemCount, so a refresh must succeed before load-more or clicks can reach any
 * notice.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.NotificationEngine;
import com.selbemex.pbean.Notification;
import com.selbemex.pbean.Notifications;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.TextViewHelperNoti;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityMessageList extends BaseActivity {
	private final String TAG = "ActivityMessageList";
	private SmartListView1 slv;
	private ImageButton bt_back;
	private ImageView actionBar;
	private long lastRefreshTime;// 最后一次刷新的时间
	private final int REFRESH_SUCCESS = 0;// 刷新成功
	private final int LOADMORE_SUCCESS = 1;// 加载成功
	private NotificationAdapter mAdapter;
	private Intent intent;
	private final int ACCESS_REFRESH = 99;//刷新
	private final int ACCESS_LOADMORE = 98;//加载更多
	private LinearLayout ll_messageList;// 主界面显示布局
	private ArrayList<Notification> notificationsInfo;//储存每页消息的集合
	private int totalCount = 0;//总数据量
	private int totalPage = 0;//总页数
	private int currentVisPage = 1;//当前显示的页

	private int singlePageItemCount = 0;//每页的条目数
	private boolean isNull = false;//当前集合是否为空的标识
	/**
	 * One inner list per fetched page, in load order. Index 0 is always the page from the latest
	 * refresh, and each load-more appends the next page.
	 */
	private ArrayList<ArrayList<Notification>> pagesInfo;//分页信息存储
	/**
	 * Written in onPostExecute just before the handler is messaged, and read only by the handler.
	 */
	private Notifications userNotifications;
	private String[] lastMessages;
	private Notification notification;
	/**
	 * When the caller passes true, setListener attaches no item-click, refresh-time or
	 * refresh/load-more listeners.
	 */
	private boolean isEmpty;
	/**
	 * The row count the adapter reports. A refresh sets it to the first page's size, load-more
	 * re-sums every stored page, an empty result sets it to 1 for the placeholder row, and a
	 * failed status sets it to 0.
	 */
	private int currentTotalItem;//已加载条目的总和
	private HashMap<String, String> statisicsMap;

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ActivityMessageList"); //统计页面
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityMessageList");
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		// Read here so the flag is set when setListener checks it.
		isEmpty = getIntent().getBooleanExtra("isEmpty",false);
		setContentView(R.layout.crafter_notification_list);
	}

	@Override
	protected void initData() {
		// Created before the first fetch because the handler adds pages to it.
		pagesInfo = new ArrayList<ArrayList<Notification>>();
		// The first load is a refresh, which is what sets singlePageItemCount and totalPage.
		AsynFillData("http://www.craftsite.example/index.php?m=Mob_User&a=notice", ACCESS_REFRESH);
	}

	/**
	 * Runs the request for accessUrl in the background. On success it stores the engine's list and
	 * messages the handler with the code matching accessType.
	 */
	private void AsynFillData(String accessUrl, final int accessType) {
		new MyHttpTask<String, Boolean>() {
			private NotificationEngine notificationEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				notificationEngine = BeanFactory.getImpl(NotificationEngine.class);
				return notificationEngine.requestNotifications(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					userNotifications = notificationEngine.getNotificationList();
					if (accessType == ACCESS_REFRESH) {
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					} else if (accessType == ACCESS_LOADMORE) {
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					}

				} else {
					Utils.showToast(context,getString(R.string.net_not_good), Toast.LENGTH_SHORT);
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}
		}.executeProxy(accessUrl);
	}

	@Override
	protected void initTitleView() {
		bt_back = (ImageButton) findViewById(R.id.ib_me_message_back);
	}

	@Override
	protected void initView() {
		slv = (SmartListView1) findViewById(R.id.slv_me_message_list);
		slv.setPullRefreshEnable(true);
		mAdapter = new NotificationAdapter();
		slv.setAdapter(mAdapter);
		// Leaves the list in its refreshing state until onLoadCompleted calls stopRefresh after
		// the initial fetch.
		slv.setRefreshingState();
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		bt_back.setOnClickListener(this);
		if (!isEmpty){
			slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// the empty-list row has no notice behind it
					if (!isNull && singlePageItemCount != 0){
						// Positions here are offset by one, so position 1 is the first notice.
						// With 20 per page, position 25 gives page (24)/20 = 1 and index 24%20 =
						// 4.
						int currentPosAtPag = (position - 1) / singlePageItemCount;
						int mPosition = (position - 1) % singlePageItemCount;
						Notification notification = pagesInfo.get(currentPosAtPag).get(mPosition);
						boolean visible = notification.isVisible();
						if(visible){
							String type = notification.getType();
							//统计每种消息的点击率
							if (statisicsMap == null) {
								statisicsMap = new HashMap<String, String>();
							}else{
								statisicsMap.clear();
							}
							statisicsMap.put("message_type", type);
							MobclickAgent.onEvent(context, ConstantValue.STATIS_MESSAGE, statisicsMap);
							// Note notices open a dialog, while laud, collect and comment open the
							// guide for getZhutiid. Follow opens the sender's home page, and the
							// remaining listed types only show a toast.
							if ("note".equals(type)) {
								intent = new Intent(context, ActivityDialog.class);
								intent.putExtra("_id", notification.get_id());
								intent.putExtra("userId", notification.getUid());
								startActivity(intent);
							}else if ("laud".equals(type) ||
									"collect".equals(type) ||
									"comment".equals(type)) {
								OpenGuideTools.openGuide(ActivityMessageList.this, notification.getZhutiid());
							}else if ("follow".equals(type)) {//关注
								intent = new Intent(context, ActivityOtherHome.class);
								intent.putExtra("userId", notification.getUid());
								context.startActivity(intent);
							}else if ("competion".equals(type)) {
								Utils.showToastReal(context,"很抱歉，请去网站查看详情", Toast.LENGTH_SHORT);
							}else if ("syspm".equals(type)) {
								Utils.showToastReal(context,"很抱歉，请去网站查看详情", Toast.LENGTH_SHORT);
							}else if ("reply".equals(type)) {
								Utils.showToastReal(context,"很抱歉，请去网站查看详情", Toast.LENGTH_SHORT);
							}
						}else{
							Utils.showToastReal(context,"很抱歉，请去网站查看详情", Toast.LENGTH_SHORT);
						}

					}

				}
			});
			slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {
				@Override
				public void onPullToShowHead() {
					// lastRefreshTime stays 0 until the first successful refresh.
					String showTime = TimeUtil.getLasttime(lastRefreshTime);
					slv.setRefreshTime(showTime);
				}
			});

			slv.setXListViewListener(new SmartListView1.IXListViewListener() {
				@Override
				public void onRefresh() {
					AsynFillData("http://www.craftsite.example/index.php?m=Mob_User&a=notice",
							ACCESS_REFRESH);
				}

				@Override
				public void onLoadMore() {
					// For example, with currentVisPage 2 and totalPage 3, page 3 is requested. At
					// page 3 of 3 the user is told everything is loaded, and pulling to load is
					// turned off.
					if ((currentVisPage + 1) <= totalPage){
						int requestPage = currentVisPage + 1;
						AsynFillData("http://www.craftsite.example/index.php?m=Mob_User&a=notice&page=" + requestPage,
								ACCESS_LOADMORE);
					}else{
						Utils.showToast(context,getString(R.string.is_all), Toast.LENGTH_SHORT);
						onLoadCompleted();
						slv.setPullLoadEnable(false);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.ib_me_message_back://返回
                finish();
                break;
		}
	}

	private class NotificationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reporting 1 while isNull is set makes the list draw exactly one placeholder row.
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
			// The placeholder fills the window height (windHeight) less 100 dp and is inflated
			// fresh on every call.
			if (isNull){
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, windHeight - DensityUtil.dip2px(context,100));
				view = View.inflate(context,R.layout.crafter_no_notification,null);
				view.setLayoutParams(layoutParams);
			}else{
				// Unlike the click listener, adapter positions start at 0, so no offset is
				// subtracted. With 20 per page, position 45 maps to page 2, index 5.
				int currentPosAtPag = position / singlePageItemCount;
				int mPosition = position % singlePageItemCount;

				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context,70));

				ImageView iv_isRead;
				SmartImageView siv_userPic;
				TextView tv_name;
				TextView tv_lastMessage;
				TextView tv_lastTime;

				// Only a RelativeLayout is treated as a recycled row carrying a ViewHolder tag.
				// Anything else, such as a view inflated for another layout, is replaced by a new
				// row.
				if (view == null || !(view instanceof RelativeLayout)){
					view = View.inflate(context,R.layout.crafter_me_message_item,null);
					iv_isRead = (ImageView) view.findViewById(R.id.iv_read);
					siv_userPic = (SmartImageView) view.findViewById(R.id.siv_me_message_he);
					tv_name = (TextView) view.findViewById(R.id.tv_me_message_the_name);
					tv_lastMessage = (TextView) view.findViewById(R.id.tv_me_message_last);
					tv_lastTime  = (TextView) view.findViewById(R.id.tv_me_message_lasttime);

					ViewHolder viewHolder = new ViewHolder();
					viewHolder.iv_isRead = iv_isRead;
					viewHolder.siv_userPic = siv_userPic;
					viewHolder.tv_name = tv_name;
					viewHolder.tv_lastMessage = tv_lastMessage;
					viewHolder.tv_lastTime = tv_lastTime;
					view.setTag(viewHolder);
				}else{//有就重用，并将数据更新到相应控件上
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					iv_isRead = viewHolder.iv_isRead;
					siv_userPic = viewHolder.siv_userPic;
					tv_name = viewHolder.tv_name;
					tv_lastMessage = viewHolder.tv_lastMessage;
					tv_lastTime = viewHolder.tv_lastTime;
				}

				final Notification notification = pagesInfo.get(currentPosAtPag).get(mPosition);
				// Every row gets the same dot drawable, whatever its read state.
				iv_isRead.setBackgroundResource(R.drawable.notification_dot_normal);
				siv_userPic.setImageUrl(notification.getFace_pic(), ImageLoaderUtil.getHeaderOption());

				// A uid of "0" gets no profile link. The listener is cleared explicitly because a
				// recycled row would otherwise keep the previous notice's listener.
				if (!"0".equals(notification.getUid())){
					siv_userPic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intent = new Intent(context, ActivityOtherHome.class);
							intent.putExtra("userId", notification.getUid());
							context.startActivity(intent);
						}
					});
				}else{
					siv_userPic.setOnClickListener(null);
				}


				tv_name.setText(notification.getUname());
				tv_lastMessage.setText(TextViewHelperNoti.getResult(ActivityMessageList.this,notification));
				tv_lastTime.setText(notification.getTime());
				view.setLayoutParams(layoutParams);
			}

			return view;
		}
	}

	/**
	 * Created with the no-argument constructor during activity construction, so messages are
	 * handled on the thread that built the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case LOADMORE_SUCCESS:
					if (userNotifications != null){
						if (userNotifications.isStatus()){
							notificationsInfo = (ArrayList<Notification>) userNotifications.getList();
							if (notificationsInfo.size() > 0){
								int size = pagesInfo.size();
								if (size == 15){
									LogUtil.i(TAG,"上一页是第十五页");
								}
								// Appends the new page and advances currentVisPage, which
								// onLoadMore uses to choose the next page number.
								pagesInfo.add(notificationsInfo);
								currentVisPage += 1;

								// Recounted from all pages rather than incremented, so getCount
								// always matches pagesInfo.
								currentTotalItem = 0;
								for (ArrayList<Notification> pageInfo : pagesInfo){
									currentTotalItem += pageInfo.size();
								}
								mAdapter.notifyDataSetChanged();
								Utils.showToast(context,getString(R.string.load_success), Toast.LENGTH_SHORT);
							}else{
								Utils.showToast(context,getString(R.string.is_all), Toast.LENGTH_SHORT);
							}
						}else{
							Utils.showToastReal(context,userNotifications.getMsg(), Toast.LENGTH_SHORT);
							// A not-logged-in message sends the user to the login screen after the
							// toast.
							if (ConstantValue.MARK_NO_LOGIN.equals(userNotifications.getMsg())){
								Login.gotoLogin(ActivityMessageList.this);
							}
						}

					}
					onLoadCompleted();

					break;
				case REFRESH_SUCCESS:
					if (userNotifications != null){
						if (userNotifications.isStatus()){
							notificationsInfo = (ArrayList<Notification>) userNotifications.getList();
							// Only a non-empty first page resets the paging state. Its size
							// becomes the page size used for every later position mapping.
							if (notificationsInfo.size() > 0 ){
								isNull = false;
								//进行新的数据填充时，单页的条目数就要重新赋值
								singlePageItemCount = notificationsInfo.size();
								//总条目数发生变化
								totalCount = userNotifications.getCount();
								//总页数发生变化
								totalPage = totalCount%singlePageItemCount == 0 ?
										totalCount/singlePageItemCount : totalCount/singlePageItemCount + 1;
								// Worked example: 45 notices with 20 per page gives 45%20 = 5, so
								// totalPage = 2 + 1 = 3 and load-more is enabled. With 20 notices
								// the result is exactly 1 page, and load-more is disabled.
								if (totalPage > 1){
									slv.setPullLoadEnable(true);
								}else{
									slv.setPullLoadEnable(false);
								}
								//当前所在页就是第一页
								currentVisPage = 1;
								// Older pages are dropped so that page 1 again sits at index 0.
								pagesInfo.clear();
								pagesInfo.add(notificationsInfo);
								lastRefreshTime = System.currentTimeMillis();
								currentTotalItem = singlePageItemCount;
								mAdapter.notifyDataSetChanged();
								Utils.showToast(context,getString(R.string.refresh_success), Toast.LENGTH_SHORT);
							}else{
								// An empty first page switches the adapter to its single
								// placeholder row.
								isNull = true;
								currentTotalItem = 1;
								mAdapter.notifyDataSetChanged();
							}
						}else{
							// A rejected request empties the list before showing the server's
							// message.
							currentTotalItem = 0;
							mAdapter.notifyDataSetChanged();
							Utils.showToastReal(context,userNotifications.getMsg(), Toast.LENGTH_SHORT);
							if (ConstantValue.MARK_NO_LOGIN.equals(userNotifications.getMsg())){
								Login.gotoLogin(ActivityMessageList.this);
							}
						}
					}
					onLoadCompleted();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView iv_isRead;
		SmartImageView siv_userPic;
		TextView tv_name;
		TextView tv_lastMessage;
		TextView tv_lastTime;
	}

	/**
	 * Called after every request outcome, so both indicators stop whichever one was running.
	 */
	private void onLoadCompleted(){
		slv.stopRefresh();
		slv.stopLoadMore();
	}
}
