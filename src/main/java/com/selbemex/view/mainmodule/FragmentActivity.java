/*
 * Shows a two-tab feed of activity entries, "all" and "friends", in a pull-to-refresh list.
 * AsynFillData fetches one page through ActivityEngine in a background task, and its onPostExecute
 * posts a message naming both the request kind and the tab. The handler keeps each tab's pages in
 * its own list of pages and sets currentVisPage and currentTotalItem for the tab on screen.
 * GuidesAdapter then turns a flat row position into a page and an index, and builds the row for
 * that entry's type. The flags isActivityAll and isActivityFriends decide which cache the handler,
 * the pull listeners and the adapter use.
 */
package com.selbemex.view.mainmodule;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.ActivityEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.ActivityChild;
import com.selbemex.pbean.ActivityFollow;
import com.selbemex.pbean.ActivityGuide;
import com.selbemex.pbean.ActivityInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.TextViewHelperActi;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityOtherHome;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentActivity extends BaseFragment {
	
	private FrameLayout fl_Activity_All;
	private FrameLayout fl_Activity_Friend;
	private ImageView iv_theme_hot_bt;
	private ImageView iv_theme_hot_selected_bt;
	private ImageView iv_theme_recent_bt;
	private ImageView iv_theme_recent_selected_bt;
	private FragmentsController activity;
	private ImageView actionBar;
	private SmartListView1 slv;
	private GuidesAdapter mAdapter;
	/**
	 * Latest task started by AsynFillData; each call replaces it, and initData hands it to the
	 * progress dialog.
	 */
	private BaseFragment.MyHttpTask<String, Boolean> task;
	/**
	 * Written by onPostExecute and initData, and overwritten by handleMessage from msg.obj before
	 * each case is handled.
	 */
	private ActivityInfo activityInfo;
	/**
	 * Set only on a successful "all" refresh; it is the same list stored as the first page of
	 * pagesActivityAllInfo.
	 */
	protected ArrayList<ActivityChild> activityList;
	private String TAG = "FragmentActivity";
	private String url;
	/**
	 * Request kinds passed to AsynFillData as accessType; 99 is a refresh of the first page, 98 is
	 * the next page.
	 */
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;
	/**
	 * Tab codes passed to AsynFillData as activityType, so the reply is routed to the tab that
	 * made the request.
	 */
	private final int ACTIVITY_ALL = 21;
	private final int ACTIVITY_FRIENDS = 22;
	/**
	 * Message codes sent by onPostExecute and initData and switched on in handleMessage.
	 */
	private final int REFRESH_ACTIVITY_FRIENDS_SUCCESS = 0;
	private final int REFRESH_ACTIVITY_ALL_SUCCESS = 1;
	private final int LOADMORE_ACTIVITY_FRIENDS_SUCCESS = 2;
	private final int LOADMORE_ACTIVITY_ALL_SUCCESS = 3;
	
	//动态内容的几种类型标识
	private final String ACTIVITY_CONTENT_FOLLOW ="follow";
	/**
	 * Compared with ActivityChild.getType in getView; any other value falls through to the
	 * launcher-icon branch.
	 */
	private final String ACTIVITY_CONTENT_COURSE = "course";
	private final String ACTIVITY_CONTENT_OPUS ="opus";
	private final String ACTIVITY_CONTENT_OTHER ="other";
	
	/**
	 * onClick always sets one flag true and the other false, so exactly one tab is current at any
	 * time.
	 */
	private boolean isActivityAll = true;
	private boolean isActivityFriends = false;
	
	private int currentVisPage = 1;//默认值为1 因为进里面的第一页 默认是刚进来就已经取到的
	private int currentTotalItem = 0;//初始化为0
	
	/**
	 * Total page counts reported by the server for each tab; onLoadMore stops once currentVisPage
	 * reaches them.
	 */
	private int activityFriendPage = 0;
	private int activityAllPage = 0;
	private HashMap<String, String> postParams;
	/**
	 * Created on the first tile click and cleared before each later one, so each event carries
	 * only guide_id and guide_title.
	 */
	private HashMap<String, String> statisicsMap;
	private String id;
	private String type;
	
	//改善寻找对象时候创建内部类的开销
	static class ViewHolder{
		SmartImageView siv_header;
		TextView tv_time ;
		TextView tv_name ;
		RelativeLayout rl_container;
	}
	
	
	public FragmentActivity() {
		super();
	}
	@Override
	public void onfragResume() {
		// Starts analytics page timing under TAG; onfragPause ends it with the same name.
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onfragPause() {
		MobclickAgent.onPageEnd(TAG);
	}
	@Override
	public void onDetach() {
		// Drops the task that AsynFillData registered under this thread name before the fragment
		// detaches.
		removeThreadFromPool(ConstantValue.THREAD_NAME_ACTIVITY_FRAGMENT);
		super.onDetach();
	}
	
	/**
	 * Each inner list is one page in load order, so index 0 is the first page; both are created in
	 * initData.
	 */
	private ArrayList<ArrayList<ActivityChild>> pagesActivityAllInfo;
	private ArrayList<ArrayList<ActivityChild>> pagesActivityFriendsInfo;
	/**
	 * Built without a Looper argument, so it runs handleMessage on the looper of the thread that
	 * constructed the fragment.
	 */
	public Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			// Each message carries its own result, so a later request cannot overwrite it first.
			activityInfo = (ActivityInfo) msg.obj;
			switch (msg.what) {
			case REFRESH_ACTIVITY_FRIENDS_SUCCESS://下拉刷新成功结果
				
				if (activityInfo!=null) {
					if (activityInfo.isStatus()) {//没有错误
						
						// A refresh replaces the cache with the single first page; with zero total
						// pages the old cache is kept and only the spinner stops.
						if (activityInfo.getTotalPages()>0) {
							pagesActivityFriendsInfo.clear();
							pagesActivityFriendsInfo.add((ArrayList<ActivityChild>) activityInfo.getList());
							// The page total goes with the cached page, so recoverTheGuides can use it
							// when the tab is shown again.
							activityFriendPage = activityInfo.getTotalPages();
							// The cache is updated even when the friends tab is hidden, but the
							// counters are touched only when it is shown, since they belong to the
							// visible tab.
							if (isActivityFriends) {
                                onLoadCompleted();
                                // Load more is switched on only when a second page exists, for
                                // example 3 total pages enables it and 1 disables it.
                                if (activityFriendPage>1) {
                                    slv.setPullLoadEnable(true);
                                }else{
                                    slv.setPullLoadEnable(false);
                                }
                                currentVisPage = 1;
                                currentTotalItem = (activityInfo.getList()).size();
                                refreshAdapter();
                            }
						}else{
                            if (isActivityFriends) {
                                onLoadCompleted();
                            }
						}
					}else{
                        if (isActivityFriends) {
                            onLoadCompleted();
                        }
						// Shows the server message; when it equals MARK_NO_LOGIN the user is also
						// sent to the login screen.
						Utils.showToastReal(context, activityInfo.getMsg(), Toast.LENGTH_SHORT);
						//未登录跳转登陆状态
						if(ConstantValue.MARK_NO_LOGIN.equals(activityInfo.getMsg())){
							Login.gotoLogin(getActivity());
						}
					}
				}else{
                    if (isActivityFriends) {
                        onLoadCompleted();
                    }
				}
				break;
			case REFRESH_ACTIVITY_ALL_SUCCESS:
				if (activityInfo!=null) {
					if (activityInfo.isStatus()) {//没有错误
						if (activityInfo.getTotalPages()>0) {
							// Kept globally so that initData can replay this reply through the
							// handler instead of fetching it again.
							GloableParams.activityInfo = activityInfo;
							activityList = (ArrayList<ActivityChild>) activityInfo.getList();
							pagesActivityAllInfo.clear();
							pagesActivityAllInfo.add(activityList);
							activityAllPage = activityInfo.getTotalPages();
							if (isActivityAll) {
								onLoadCompleted();
								
								if (activityAllPage>1) {
									slv.setPullLoadEnable(true);
								}else{
									slv.setPullLoadEnable(false);
								}
								
								currentVisPage = 1;
								currentTotalItem = (activityInfo.getList()).size();
								refreshAdapter();
							}
						}else{
							if (isActivityAll) {
								onLoadCompleted();
							}
						}
					}else{
						if (isActivityAll) {
							onLoadCompleted();
						}
					}
				}else{
					if (isActivityAll) {
						onLoadCompleted();
					}
				}
				break;
			case LOADMORE_ACTIVITY_FRIENDS_SUCCESS://上拉加载更多好友动态
				if (activityInfo!=null) {
					if (activityInfo.isStatus()) {
						// Only a non-empty page is appended; the page counter advances only when
						// this tab is on screen.
						if (activityInfo.getList().size()>0) {
							pagesActivityFriendsInfo.add((ArrayList<ActivityChild>) activityInfo.getList());
							if (isActivityFriends) {
								onLoadCompleted();
								// Example: cached pages of 10 and 8 give currentVisPage 2 and
								// currentTotalItem 18.
								currentVisPage++;
								currentTotalItem = 0;
								//当前的totalitem是多个页数加起来的
								for (ArrayList<ActivityChild> pageInfo : pagesActivityFriendsInfo) {
									currentTotalItem = currentTotalItem + pageInfo.size();
								}
								refreshAdapter();
							}
						}
					}else{
						if (isActivityFriends) {
							onLoadCompleted();
						}
						Utils.showToastReal(context, activityInfo.getMsg(), Toast.LENGTH_SHORT);
						//未登录跳转登陆状态
						if(ConstantValue.MARK_NO_LOGIN.equals(activityInfo.getMsg())){
							Login.gotoLogin(getActivity());
						}
					}
				}else{
					if (isActivityFriends) {
						onLoadCompleted();
					}
				}
				break;
			case LOADMORE_ACTIVITY_ALL_SUCCESS://上拉加载更多全部动态
				if (activityInfo!=null && activityInfo.isStatus()) {
					if (activityInfo.getList().size()>0) {
						pagesActivityAllInfo.add((ArrayList<ActivityChild>) activityInfo.getList());
						if (isActivityAll) {
							onLoadCompleted();
							currentVisPage++;
							currentTotalItem = 0;
							//当前的totalitem是多个页数加起来的
							for (ArrayList<ActivityChild> pageInfo : pagesActivityAllInfo) {
								currentTotalItem = currentTotalItem + pageInfo.size();
							}
							refreshAdapter();
						}
					}
				}else{
					if (isActivityAll) {
						onLoadCompleted();
					}
					// An error reply shows the server's message, as the friends tab does.
					if (activityInfo!=null) {
						Utils.showToastReal(context, activityInfo.getMsg(), Toast.LENGTH_SHORT);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 更新适配器
	 */
	private synchronized void refreshAdapter(){
			LogUtil.i(TAG,"更新适配器....");
			mAdapter.notifyDataSetChanged();
			
	}
	
	
	/**
	 *	更改未选中状态时候的动态信息
	 */
	private void recoverTheGuides(){
		// Rebuilds the counters from the newly selected tab's cache; onClick calls it after
		// switching flags and before redrawing. Example: cached pages of 10 and 5 give
		// currentVisPage 2 and currentTotalItem 15.
		if (isActivityFriends) {
			onLoadCompleted();
			if (pagesActivityFriendsInfo.size()!=0) {
				currentVisPage = pagesActivityFriendsInfo.size();
				if (activityFriendPage>1) {
					slv.setPullLoadEnable(true);
				}else{
					slv.setPullLoadEnable(false);
				}
				currentTotalItem = 0;
				//当前的totalitem是多个页数加起来的
				for (ArrayList<ActivityChild> pageInfo : pagesActivityFriendsInfo) {
					currentTotalItem = currentTotalItem +pageInfo.size();
				}
				
			}else{//全局的AdapterArray为空 说明没有取到值
				// An empty cache zeroes the counters, so the list shows no rows until a fetch for
				// this tab returns.
				currentVisPage  = 0;
				activityFriendPage = 0;
				slv.setPullLoadEnable(false);
				currentTotalItem = 0;
			}
		}else if(isActivityAll){
			onLoadCompleted();
			if (pagesActivityAllInfo.size()!=0) {
				currentVisPage = pagesActivityAllInfo.size();
				if (activityAllPage>1) {
					slv.setPullLoadEnable(true);
				}else{
					slv.setPullLoadEnable(false);
				}
				currentTotalItem = 0;
				//当前的totalitem是多个页数加起来的
				for (ArrayList<ActivityChild> pageInfo : pagesActivityAllInfo) {
					currentTotalItem = currentTotalItem + pageInfo.size();
				}
			}else{//全部的AdapterArray为空 说明没有取到值
				currentVisPage = 0;
				activityAllPage = 0;
				slv.setPullLoadEnable(false);
				currentTotalItem = 0;
			}
		}
		
	}
	/**
	 * 恢复刷新状态
	 */
	private void onLoadCompleted() {
		// Stops both the header and footer indicators, whichever one was running.
		slv.stopRefresh();
		slv.stopLoadMore();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The menu button opens the host's sliding menu; actionBar is assigned in initTitleView,
		// which must already have run.
		actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentsController activity = (FragmentsController) getActivity();
				activity.showMenu();
			}
		});
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View getfragView(LayoutInflater inflater) {
		// Stored in the view field that the other init methods search with findViewById.
		view = inflater.inflate(R.layout.crafter_activity, null);
		return view;
	}

	@Override
	protected void setListener() {
		// Both tab frames route to this fragment's onClick.
		fl_Activity_All.setOnClickListener(this);
		fl_Activity_Friend.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The host activity must be a FragmentsController, or this cast throws.
		activity = (FragmentsController) getActivity();
		pagesActivityAllInfo = new ArrayList<ArrayList<ActivityChild>>();
		pagesActivityFriendsInfo = new ArrayList<ArrayList<ActivityChild>>();
		url = "http://www.app.example/index.php?m=Mob_User&a=dynamic";
		// After DELAY_ACCESS_NET, a cached global reply goes through the same
		// REFRESH_ACTIVITY_ALL_SUCCESS path as a network reply; otherwise the first page is
		// fetched when the network is up.
		new DelayTask(){
			@Override
			protected void runOnUiThread() {
				if (GloableParams.activityInfo!=null) {
					activityInfo = GloableParams.activityInfo;
					handler.obtainMessage(REFRESH_ACTIVITY_ALL_SUCCESS, activityInfo).sendToTarget();
				}else{
					// With no network nothing is requested and the list stays empty until the user
					// refreshes.
					if (NetUtil.cheackNet(context)) {
						AsynFillData(url,ACTIVITY_ALL,ACCESS_REFRESH);
						PromptManager.showProgressDialog(activity, "正在加载...", task);
					}
				}
			}
		}.execute(ConstantValue.DELAY_ACCESS_NET);
	}

	@Override
	protected void initTitleView() {
		actionBar = (ImageView)view.findViewById(R.id.iv_common_slidingmenu);
		view.findViewById(R.id.bt_common_search).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ib_logout).setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.tv_common_module_title);
		title.setText("动态");
	}

	@Override
	protected void initView() {
		
		fl_Activity_All = (FrameLayout) view.findViewById(R.id.fl_activity_all);
		fl_Activity_Friend = (FrameLayout) view.findViewById(R.id.fl_activity_me);
		iv_theme_hot_bt = (ImageView) view.findViewById(R.id.iv_theme_hot_bt);
		iv_theme_hot_selected_bt = (ImageView) view.findViewById(R.id.iv_theme_hot_selected_bt);
		iv_theme_recent_bt = (ImageView) view.findViewById(R.id.iv_theme_recent_bt);
		iv_theme_recent_selected_bt = (ImageView) view.findViewById(R.id.iv_theme_recent_selected_bt);
		
		slv = (SmartListView1) view.findViewById(R.id.sl_theme);
		initSmartListView(inflater);
		
		mAdapter = new GuidesAdapter();
		slv.setAdapter(mAdapter);
		// A transparent selector, so tapping a row shows no highlight.
		slv.setSelector(new ColorDrawable(0));
		// Flags start on "all", so the "all" indicator is selected first.
		changeFuncButton();
	}

	@Override
	protected void layout() {

	}

	private void initSmartListView(final LayoutInflater inflater){
		  // Only refresh is enabled here; the handler enables load more once a reply reports more
		  // than one page.
		  slv.setPullRefreshEnable(true);
		  slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {
		    	@Override
		    	public void onPullToShowHead() {
		    		
		    	}
		    });
		  
		  slv.setXListViewListener(new SmartListView1.IXListViewListener() {
				
				@Override
				public void onRefresh() {

					// When offline, the indicator is stopped at once so the list is not left
					// spinning.
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
						return;
					}
					
					// Refresh asks for the first page of the current tab, with no page parameter.
					if (isActivityFriends) {
						String url = "http://www.app.example/index.php?m=Mob_User&a=friends";
						AsynFillData(url,ACTIVITY_FRIENDS,ACCESS_REFRESH);
					}else if (isActivityAll) {
						String url = "http://www.app.example/index.php?m=Mob_User&a=dynamic";
						AsynFillData(url,ACTIVITY_ALL,ACCESS_REFRESH);
					}
				}

				@Override
				public void onLoadMore() {
					
					if (!NetUtil.cheackNet(context)) {
						onLoadCompleted();
						return;
					}
					
					if (isActivityFriends) {
						// Example: with 2 pages loaded and 3 in total this requests page 3; at 3
						// of 3 the else branch turns load more off.
						if ((currentVisPage+1)<=activityFriendPage) {
							int requestPage = currentVisPage+1;
							String url = "http://www.app.example/index.php?m=Mob_User&a=friends"+"&page="+requestPage;
							AsynFillData(url,ACTIVITY_FRIENDS,ACCESS_LOADMORE);
						}else{
							onLoadCompleted();
							slv.setPullLoadEnable(false);
						}
					}else if (isActivityAll) {
						if ((currentVisPage+1)<=activityAllPage) {
							int requestPage = currentVisPage+1;
							String url = "http://www.app.example/index.php?m=Mob_User&a=dynamic"+"&page="+requestPage;
							AsynFillData(url,ACTIVITY_ALL,ACCESS_LOADMORE);
						}else{
							onLoadCompleted();
							slv.setPullLoadEnable(false);
						}
					}
					
				}
			});
	}
	
	/**
	 * Starts a fresh task per call and registers it so onDetach can remove it. activityType and
	 * accessType are captured, so a reply still reaches its own tab's cache after the user
	 * switches tabs.
	 */
	private void AsynFillData(final String url,final int activityType,final int accessType){
		
		task = new BaseFragment.MyHttpTask<String, Boolean>() {
			
			private ActivityEngine activityEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// The engine keeps the parsed reply, which onPostExecute reads on the UI thread
				// only after a true result.
				activityEngine = BeanFactory.getImpl(ActivityEngine.class);
				if (activityEngine.requestActivityInfo(params[0])) {
					return true;
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success the parsed result goes into activityInfo and travels in the message,
				// whose kind matches both the request (refresh or load more) and the tab it was
				// made for.
				if (result) {
					activityInfo = activityEngine.getActivityInfo();
					if (accessType == ACCESS_REFRESH) {//下拉刷新状态
						if(ACTIVITY_ALL == activityType){
							handler.obtainMessage(REFRESH_ACTIVITY_ALL_SUCCESS, activityInfo).sendToTarget();
						}else if(ACTIVITY_FRIENDS == activityType){
							handler.obtainMessage(REFRESH_ACTIVITY_FRIENDS_SUCCESS, activityInfo).sendToTarget();
						}
					}else if (accessType == ACCESS_LOADMORE) {//加载更多状态
						if(ACTIVITY_ALL == activityType){
							handler.obtainMessage(LOADMORE_ACTIVITY_ALL_SUCCESS, activityInfo).sendToTarget();
						}else if(ACTIVITY_FRIENDS == activityType){
							handler.obtainMessage(LOADMORE_ACTIVITY_FRIENDS_SUCCESS, activityInfo).sendToTarget();
						}
					}
				}else{
					
					// On failure no message is sent and the cache is unchanged; the indicators
					// stop only if the requesting tab is still shown.
					if (activityType == ACTIVITY_FRIENDS) {
						if (isActivityFriends) {
							onLoadCompleted();
						}
					}else if (activityType == ACTIVITY_ALL) {
						if (isActivityAll) {
							onLoadCompleted();
						}
					}
				}
				// Called after every reply, success or not, whether or not a dialog was opened.
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		task.execute(url);
		addThreadInTool(ConstantValue.THREAD_NAME_ACTIVITY_FRAGMENT, task);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_activity_all://点击全部动态
				// Tapping the tab already selected only scrolls to the top.
				if (!isActivityAll) {
					isActivityAll = true;
					isActivityFriends = false;
					changeFuncButton();
					slv.setPadding(0, DensityUtil.px2dip(context, 5), 0, 0);
					// Runs before the cache check, so the counters already describe the selected
					// tab when the adapter redraws.
					recoverTheGuides();
					if (pagesActivityAllInfo.size()==0) {
						url = "http://www.app.example/index.php?m=Mob_User&a=dynamic";
						if (!NetUtil.cheackNet(context)) {
							onLoadCompleted();
							slv.setSelection(0);
							return;
						}
						// With no cached pages, the refresh header is shown and the first page is
						// fetched; the rows appear when REFRESH_ACTIVITY_ALL_SUCCESS arrives.
						slv.setRefreshingState();
						AsynFillData(url,ACTIVITY_ALL,ACCESS_REFRESH);
					}else{
						LogUtil.i(TAG, "点击全部动态..好友动态缓存集合中原来有内容 直接更新适配器");
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.fl_activity_me://点击好友动态
				// The friends tab needs a logged-in user; otherwise this goes to login and returns
				// without switching tabs or scrolling.
				if (!GloableParams.isOnLine()) {
					Login.gotoLogin(getActivity());
					return;
				}
				if (!isActivityFriends) {
					isActivityFriends = true;
					isActivityAll = false;
					changeFuncButton();
					slv.setPadding(0, DensityUtil.px2dip(context, 5), 0, 0);
					recoverTheGuides();
					if (pagesActivityFriendsInfo.size()==0) {
						url = "http://www.app.example/index.php?m=Mob_User&a=friends";
						if (!NetUtil.cheackNet(context)) {
							onLoadCompleted();
							slv.setSelection(0);
							return;
						}
						slv.setRefreshingState();
						AsynFillData(url,ACTIVITY_FRIENDS,ACCESS_REFRESH);
					}else{
						LogUtil.i(TAG,"点击好友动态..好友动态缓存集合中原来有内容 直接更新适配器");
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
		}
		slv.setSelection(0);
	}
	
	/**
	 * The "hot" image pair marks the "all" tab and the "recent" pair marks the friends tab; each
	 * pair shows exactly one of its two images.
	 */
	private void changeFuncButton(){
		if (isActivityAll) {
			iv_theme_hot_bt.setVisibility(View.INVISIBLE);
			iv_theme_hot_selected_bt.setVisibility(View.VISIBLE);
			
			iv_theme_recent_bt.setVisibility(View.VISIBLE);
			iv_theme_recent_selected_bt.setVisibility(View.INVISIBLE);
		}
		if (isActivityFriends) {
			iv_theme_hot_bt.setVisibility(View.VISIBLE);
			iv_theme_hot_selected_bt.setVisibility(View.INVISIBLE);
			
			iv_theme_recent_bt.setVisibility(View.INVISIBLE);
			iv_theme_recent_selected_bt.setVisibility(View.VISIBLE);
		}
	}
	
	private class GuidesAdapter extends BaseAdapter {
		
		private Intent intent;

		@Override
		public int getCount() {
			int count=0;
			if (isActivityAll) {
				count = currentTotalItem;
			}else if (isActivityFriends) {
				count = currentTotalItem;
			}
			return count;
		}
		
		@Override
		public Object getItem(int position) {
			// Rows are resolved by position through getCurrentPos, not through getItem.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Turns the flat position into a page index and an index within that page.
			int[] posiInfo = null;
			if (isActivityFriends) {
				posiInfo = getCurrentPos(pagesActivityFriendsInfo, position);
			}else if (isActivityAll){
				posiInfo = getCurrentPos(pagesActivityAllInfo, position);
			}
			//当前item的 第一维是数组的第几页 第二维是第几个位置
			if (posiInfo==null) {
				return null;
			}
			View view = null;
			//viewholder的使用方法
			SmartImageView siv_header=null;
			TextView tv_time =null;
			TextView tv_name =null;
			RelativeLayout rl_container=null;
			
			if (convertView!=null) {
				view = convertView;
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				siv_header = viewHolder.siv_header;
				tv_name = viewHolder.tv_name;
				tv_time = viewHolder.tv_time;
				rl_container = viewHolder.rl_container;
				// Each call adds new children and listeners, so a recycled row is emptied first.
				rl_container.removeAllViews();
				//防止setOnclickListener()造成viewholder问题，复用时候置空
				siv_header.setOnClickListener(null);
			}else{//创建一级view
				view = View.inflate(context, R.layout.crafter_activity_item, null);
				siv_header = (SmartImageView) view.findViewById(R.id.siv_activity_header);
				tv_name = (TextView) view.findViewById(R.id.tv_activity_name);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				rl_container = (RelativeLayout) view.findViewById(R.id.rl_activity_pics_container);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.siv_header = siv_header;
				viewHolder.rl_container = rl_container;
				viewHolder.tv_time = tv_time;
				viewHolder.tv_name = tv_name;
				view.setTag(viewHolder);
			}
			
			ActivityChild activityInfo=null;
			if (isActivityFriends) {
				if (posiInfo[1]<pagesActivityFriendsInfo.get(posiInfo[0]).size()) {
					activityInfo = pagesActivityFriendsInfo.get(posiInfo[0]).get(posiInfo[1]);
				}
			}else if (isActivityAll) {
				if (posiInfo[1]<pagesActivityAllInfo.get(posiInfo[0]).size()) {
					activityInfo = pagesActivityAllInfo.get(posiInfo[0]).get(posiInfo[1]);
				}
			}
			//设置item的头像、时间和描述
			if (activityInfo!=null) {
				siv_header.setImageUrl(activityInfo.getHead_pic(), ImageLoaderUtil.getHeaderOption());
				tv_time.setText(activityInfo.getTimeline());
				tv_name.setText(TextViewHelperActi.getResult(getActivity(),activityInfo.getEvent()));
				tv_name.setMovementMethod(LinkMovementMethod.getInstance());
				final String userId = activityInfo.getUser_id();
				// The header opens the user's profile only when the entry has a non-empty user id.
				if (userId!=null&&!userId.equals("")) {
					siv_header.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							intent = new Intent(activity,ActivityOtherHome.class);
							intent.putExtra("userId", userId);
							activity.startActivity(intent);
						}
					});
				}
			}
			//判断当前item内容是属于哪种类型
			if (ACTIVITY_CONTENT_FOLLOW.equals(activityInfo.getType())) {//关注 type
				final ArrayList<ActivityFollow> followsInfo = (ArrayList<ActivityFollow>) activityInfo.getFollow();
				//获取用户的联级布局对象 容器对象
				View usersView = inflater.inflate(R.layout.crafter_activity_pic_element_user, null);
				LinearLayout followsView = (LinearLayout) usersView.findViewById(R.id.ll_user_container);
				for (final ActivityFollow follow : followsInfo) {//添加子view
					RelativeLayout followsViewChild = (RelativeLayout) inflater.inflate(R.layout.crafter_activity_pic_element_user_child, null);
					// Each followed user gets a full-width row 67dp tall, with the course count
					// shown as the introduction text.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 67));
					followsViewChild.setLayoutParams(params);
					
					//设置子view内容
					SmartImageView siv_follow = (SmartImageView) followsViewChild.findViewById(R.id.siv_activity_users_child);
					TextView tv_followName = (TextView) followsViewChild.findViewById(R.id.tv_activity_user_name);
					TextView tv_introduce = (TextView) followsViewChild.findViewById(R.id.tv_user_introduce);
					
					siv_follow.setImageUrl(follow.getHead_pic(), ImageLoaderUtil.getHeaderOption());
					tv_followName.setText(follow.getUser_name());
					tv_introduce.setText(follow.getCourse_count());
					
					followsView.addView(followsViewChild);
					//点击事件
					final String userId = follow.getUser_id();
					if (userId!=null&&!userId.equals("")) {
						followsViewChild.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								intent = new Intent(activity,ActivityOtherHome.class);
								intent.putExtra("userId", userId);
								activity.startActivity(intent);
							}
						});
					}
				}
				rl_container.addView(usersView);
				
			}else if (ACTIVITY_CONTENT_COURSE.equals(activityInfo.getType())) {//教程 课程(course)
				final ArrayList<ActivityGuide> guidesInfo = (ArrayList<ActivityGuide>) activityInfo.getCourse();
				// A single guide fills one large image; two or more are laid out as 126dp tiles in
				// two columns.
				if (guidesInfo.size()==1) {
					//容器对象
					View courseOne = inflater.inflate(R.layout.crafter_activity_pic_element_one, null);
					//设置子view内容
					SmartImageView siv_course = (SmartImageView) courseOne.findViewById(R.id.siv_activity_pics_one);
					siv_course.setImageUrl(guidesInfo.get(0).getHost_pic());
					
					rl_container.addView(courseOne);
					
					// Visible guides open their detail page and log an analytics event; the rest
					// only show a toast pointing to the website.
					if (guidesInfo.get(0).isVisible()) {
						//点击事件
						siv_course.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OpenGuideTools.openGuide(getActivity(),guidesInfo.get(0).getHand_id());
								if (statisicsMap==null) {
									statisicsMap = new HashMap<String, String>();
								}else{
									statisicsMap.clear();
								}
								statisicsMap.put("guide_id", guidesInfo.get(0).getHand_id());
								statisicsMap.put("guide_title", guidesInfo.get(0).getSubject());
								//动态内(活跃 item)点击进入详情的 事件统计
								MobclickAgent.onEvent(getActivity(), ConstantValue.STATIS_DETAIL_GUIDE_FROM_DYNAMIC,statisicsMap);
							}
						});
					}else{
						siv_course.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Utils.showToastReal(getActivity(), "很抱歉,请到网站查看详情", Toast.LENGTH_SHORT);
							}
						});
					}
					
				}else{
					LinearLayout ll_container = (LinearLayout) inflater.inflate(R.layout.crafter_activity_pic_element_many, null);
					LinearLayout ll_contanierLeft = (LinearLayout) ll_container.findViewById(R.id.ll_activity_pics_left);
					LinearLayout ll_contanierRight = (LinearLayout) ll_container.findViewById(R.id.ll_activity_pics_right);
					for (int i = 0; i < guidesInfo.size(); i++) {
						final ActivityGuide activityGuideInfo = guidesInfo.get(i);
						
						RelativeLayout coursesOne = (RelativeLayout) inflater.inflate(R.layout.crafter_activity_pic_element_many_child, null);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 126), DensityUtil.dip2px(context, 126));
						coursesOne.setLayoutParams(params);
						
						//设置子view内容
						SmartImageView siv_course = (SmartImageView) coursesOne.findViewById(R.id.siv_activity_pics_child);
						siv_course.setImageUrl(activityGuideInfo.getHost_pic());
						if (guidesInfo.get(i).isVisible()) {
							siv_course.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									OpenGuideTools.openGuide(getActivity(),activityGuideInfo.getHand_id());
									if (statisicsMap==null) {
										statisicsMap = new HashMap<String, String>();
									}else{
										statisicsMap.clear();
									}
									statisicsMap.put("guide_id", activityGuideInfo.getHand_id());
									statisicsMap.put("guide_title", activityGuideInfo.getSubject());
									//动态内(活跃 item)点击进入详情的 事件统计
									MobclickAgent.onEvent(getActivity(), ConstantValue.STATIS_DETAIL_GUIDE_FROM_DYNAMIC,statisicsMap);
								}
							});
						}else{
							siv_course.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Utils.showToastReal(getActivity(), "很抱歉,请到网站查看详情", Toast.LENGTH_SHORT);
								}
							});
						}
						// Even indices go to the left column and odd ones to the right, so 5
						// guides give left 0, 2, 4 and right 1, 3.
						if (i%2==0) {
							ll_contanierLeft.addView(coursesOne);
						}else{
							ll_contanierRight.addView(coursesOne);
						}
						
					}
					rl_container.addView(ll_container);
				}
			}else if (ACTIVITY_CONTENT_OTHER.equals(activityInfo.getType())){//其它动态 点击只提示到网站查看
				//动态中的task动态 内容 other
				View otherOne = inflater.inflate(R.layout.crafter_activity_pic_element_one, null);
				//设置子view内容
				SmartImageView siv_other = (SmartImageView) otherOne.findViewById(R.id.siv_activity_pics_one);
				// "other" entries show the user's head picture as the content image, and a tap
				// only shows a toast.
				siv_other.setImageUrl(activityInfo.getHead_pic(), ImageLoaderUtil.getHeaderOption());
				rl_container.addView(otherOne);
				siv_other.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.showToastReal(getActivity(), "很抱歉,请到网站查看详情", Toast.LENGTH_SHORT);
						
					}
				});
			}else if (ACTIVITY_CONTENT_OPUS.equals(activityInfo.getType())) {//作品 成品(opus)
				final ArrayList<ActivityGuide> guidesInfo = (ArrayList<ActivityGuide>) activityInfo.getOpus();
				if (guidesInfo.size()==1) {
					View courseOne = inflater.inflate(R.layout.crafter_activity_pic_element_one, null);
					//设置子view内容
					SmartImageView siv_course = (SmartImageView) courseOne.findViewById(R.id.siv_activity_pics_one);
					siv_course.setImageUrl(guidesInfo.get(0).getHost_pic());
					rl_container.addView(courseOne);
					
					// For opus entries, only guides that are not visible get a click handler,
					// which shows the toast.
					if (!guidesInfo.get(0).isVisible()) {
						//点击事件
						siv_course.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.showToastReal(getActivity(), "很抱歉,请到网站查看详情", Toast.LENGTH_SHORT);
								
							}
						});
					}
					
				}else{
					LinearLayout ll_container = (LinearLayout) inflater.inflate(R.layout.crafter_activity_pic_element_many, null);
					LinearLayout ll_contanierLeft = (LinearLayout) ll_container.findViewById(R.id.ll_activity_pics_left);
					LinearLayout ll_contanierRight = (LinearLayout) ll_container.findViewById(R.id.ll_activity_pics_right);
					for (int i = 0; i < guidesInfo.size(); i++) {
						
						RelativeLayout coursesOne = (RelativeLayout) inflater.inflate(R.layout.crafter_activity_pic_element_many_child, null);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 126), DensityUtil.dip2px(context, 126));
						coursesOne.setLayoutParams(params);
						
						//设置子view内容
						SmartImageView siv_course = (SmartImageView) coursesOne.findViewById(R.id.siv_activity_pics_child);
						siv_course.setImageUrl(guidesInfo.get(i).getHost_pic());
						if (i%2==0) {
							ll_contanierLeft.addView(coursesOne);
						}else{
							ll_contanierRight.addView(coursesOne);
						}
						
						if (!guidesInfo.get(i).isVisible()) {
							//点击事件
							siv_course.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Utils.showToastReal(getActivity(), "很抱歉,请到网站查看详情", Toast.LENGTH_SHORT);
									
								}
							});
						}
						
					}
					rl_container.addView(ll_container);
				}
			}else {
				//其它类型
				View unknownOne = inflater.inflate(R.layout.crafter_activity_pic_element_one, null);
				//设置子view内容
				SmartImageView siv_unknown = (SmartImageView) unknownOne.findViewById(R.id.siv_activity_pics_one);
				// An unrecognized type gets the launcher icon as a placeholder image.
				siv_unknown.setBackgroundResource(R.drawable.ic_launcher);
				rl_container.addView(unknownOne);
				
			}
			
			return view;
		}
		
		//根据position计算所在的页以及在该页中的位置
		private int[] getCurrentPos(ArrayList<ArrayList<ActivityChild>> activityContainer,int position){
			int[] result = new int[2];
			int count = 0 ;
			int currentPage = 0;
			for (ArrayList<ActivityChild> page : activityContainer) {
				count += page.size();
				if ((count-1) >= position) {//上一页如果是8个的话 position就从8算起  8-1 = 7
					result[0] = currentPage;
					result[1] = page.size()-(count-position);
					return result;
				}
				currentPage++;
			}
			return null;
		}

	}
	
}
