/*
 * Shows a pull-to-refresh, paged list of users (a user's follow list, their fan list, or user
 * search results), and each row has a toggle that follows or unfollows that user. initData picks
 * the mode from the intent extras, builds URL_PREFIX and starts the first load. The list overload
 * of AsynFillData runs a MyHttpTask whose onPostExecute stores attentList and posts
 * REFRESH_SUCCESS or LOADMORE_SUCCESS to handler. The handler rebuilds pagesInfo and
 * currentTotalItem and notifies the adapter, which maps flat positions onto pagesInfo by
 * singlePageItemCount. A row toggle sends a follow request through the other overload;
 * isAttentiong blocks refresh, load-more and further taps until ATTENT_SUCCESS or ATTENT_FAIL
 * clears it, and isTouchTog marks toggle changes made by code so they send nothing.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.AttentList;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.OtherP;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.SmartListView1;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 他人中心-----关注 页面 实现类
 * 
 */
public class ActivityOthersList extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_relation;
	private SmartListView1 slv;
	/**
	 * Toggle of the row whose follow request was sent last; the handler reads and reverts it when
	 * the result arrives.
	 */
	private ToggleButton tb_currentOperate;
	private String currentAttentedUser;// 当前操作的用户名
	private String currentAttentedUserId;// 当前操作的用户id

	/**
	 * Last list task started; it is handed to the progress dialog shown in initData.
	 */
	private MyHttpTask<String, Boolean> runningTask;
	private AttentList attentList;// 获取列表--实体
	private CommonResp attentResp;// 关注响应 --实体
	/**
	 * Overwritten by each row bound in getView, so it holds the most recently bound row.
	 */
	private OtherP otherP;// 他人用户信息 --实体

	// 网络请求前缀，后续需要加拼参数
	private String URL_PREFIX;
	/**
	 * Holds the list URL of the current request; in non-search load-more it gets the page number
	 * appended.
	 */
	private String url, url2;
	
	/**
	 * Shared by search list requests and follow requests, and each of them clears it before
	 * filling it, so search requests must rebuild the keyword each time.
	 */
	private HashMap<String, String> paramMap;// 请求参数键值对集合
	
	//集合
	private ArrayList<OtherP> othersInfo;
	/**
	 * One list per loaded page, in load order: index 0 is page 1. A refresh clears it back to a
	 * single page.
	 */
	private ArrayList<ArrayList<OtherP>> pagesInfo;// 分页信息数据集合，可以做到重用
	
    /**
     * Created on first use and cleared on later uses, then filled for one statistics event.
     */
    private HashMap<String,String> statisicsMap; 
    
	// 数据属性定义
	private final int 
	ATTENT_SUCCESS = 3,
	ATTENT_FAIL = 4,
	REFRESH_SUCCESS = 0,
	LOADMORE_SUCCESS = 1,
	ACCESS_REFRESH = 99,
	ACCESS_LOADMORE = 98;
	
	/**
	 * currentTotalItem is the sum of all loaded page sizes and is what the adapter reports as its
	 * row count.
	 */
	private int totalCount = 0,// 总记录条数
			totalPage = 0,// 总页数
			currentVisPage = 1,// 当前最大可见页数
			singlePageItemCount = 0,
			currentTotalItem;
	/**
	 * isAttentiong is true from sending a follow request until its result is handled; isTouchTog
	 * false means the next toggle change comes from code and must not send a request.
	 */
	private boolean isAttentiong = false,//标志，防抖动
			isTouchTog = true,// 响应listviewItem中关注Tb
			what;// true:该页为关注列表 false:该页为粉丝列表
	/**
	 * Set after a refresh returns an empty list; the adapter then shows one placeholder row
	 * instead of users.
	 */
	private boolean isNull = false;
	private boolean isListRefreshing = false;
	private long lastRefreshTime;
	private AttentionsAdapter mAdapter;

	/**
	 * Every list and follow result is applied here, on the thread that created the activity, after
	 * the background task has stored it in attentList or attentResp.
	 */
	private Handler handler = new Handler() {
		private boolean isAttentChecked;
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 刷新数据
			case REFRESH_SUCCESS:
				if (attentList != null) {
					if (attentList.isStatus()) {
						othersInfo = (ArrayList<OtherP>) attentList.getList();
						if (othersInfo.size() > 0) {
							isNull = false;
							// The first page's size becomes the page size used everywhere to map a
							// row position to a page and an index.
							singlePageItemCount = othersInfo.size();
							totalCount = attentList.getCount();
							// Rounds up: 25 records with 10 per page gives 25/10 + 1 = 3 pages,
							// while 20 records gives exactly 2.
							totalPage = (totalCount % singlePageItemCount == 0) ? (totalCount / singlePageItemCount)
									: (totalCount / singlePageItemCount + 1);
							// 多于一页时才允许加载更多
							if (totalPage > 1) {
								slv.setPullLoadEnable(true);
							} else {
								slv.setPullLoadEnable(false);
							}
							// A refresh always restarts at page 1 and discards any pages loaded
							// before.
							currentVisPage = 1;
							pagesInfo.clear();
							pagesInfo.add(othersInfo);// 将第一页首先添加到分页集合中

							lastRefreshTime = System.currentTimeMillis();
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(ActivityOthersList.this,getString(R.string.refresh_success), Toast.LENGTH_SHORT);
						} else {
							// The old pages stay in pagesInfo, but the adapter ignores them while
							// isNull is true.
							isNull = true;
							currentTotalItem = 0;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(ActivityOthersList.this,getString(R.string.is_null), Toast.LENGTH_SHORT);
						}

					} else {
						// The server answered with a failure status: its message is shown, and if
						// it equals MARK_NO_LOGIN the login flow starts.
						Utils.showToastReal(context, attentList.getMsg(), Toast.LENGTH_SHORT);// 状态信息
						if(ConstantValue.MARK_NO_LOGIN.equals(attentList.getMsg()))
							Login.gotoLogin(ActivityOthersList.this);
					}
				}
				// Runs whatever the outcome so the pull header and footer stop spinning.
				onLoadCompleted();
				break;
			// 加载更多
			case LOADMORE_SUCCESS:
				if (attentList != null) {
					if (attentList.isStatus()) {
						othersInfo = (ArrayList<OtherP>) attentList.getList();
						if (othersInfo.size() > 0) {
							// currentVisPage counts the pages held in pagesInfo, and onLoadMore
							// requests the next one after it.
							pagesInfo.add(othersInfo);// 将新增数据添加到分页集合中
							currentVisPage++;
							
							// Recounted from all pages, since the last page may be short: pages of
							// 10, 10 and 5 give 25 rows.
							currentTotalItem = 0;
							for (ArrayList<OtherP> pageInfo : pagesInfo) {
								currentTotalItem+=pageInfo.size();
							}
							mAdapter.notifyDataSetChanged();
							Utils.showToast(ActivityOthersList.this,getString(R.string.load_success), Toast.LENGTH_SHORT);

						} else {
							// An empty page appends nothing, so currentVisPage and the row count
							// stay unchanged.
							Utils.showToast(ActivityOthersList.this,getString(R.string.is_all), Toast.LENGTH_SHORT);
						}
					} else {
						Utils.showToastReal(context, attentList.getMsg(), Toast.LENGTH_SHORT);				
						if(ConstantValue.MARK_NO_LOGIN.equals(attentList.getMsg()))
							Login.gotoLogin(ActivityOthersList.this);
					}
				}
				onLoadCompleted();
				break;
			case ATTENT_SUCCESS:
				// The toggle already shows the state the user tapped to; it is read before any
				// revert.
				isAttentChecked = tb_currentOperate.isChecked();
				// Releases the lock taken when the follow request was sent (until then, refresh,
				// load-more and other toggles are refused), before the revert so that it re-arms
				// isTouchTog.
				isAttentiong =false;
				// 操作失败
				if(attentResp.isStatus()==false){
					// The revert below changes the toggle, so its listener runs once with
					// isTouchTog false, sends nothing and sets isTouchTog back to true.
					isTouchTog = false;
					tb_currentOperate.setChecked(!isAttentChecked);//恢复状态
				}
				Utils.showToast(context, attentResp.getMsg() + "(操作 "+ currentAttentedUser +")", Toast.LENGTH_SHORT);
				// 添加友盟统计
                if(statisicsMap == null){
                	statisicsMap = new HashMap<String,String>();
                }else{
                	statisicsMap.clear();
                }
                statisicsMap.put("attent_user_id", currentAttentedUserId);
                statisicsMap.put("attent_user_name", currentAttentedUser);
                MobclickAgent.onEvent(context, ConstantValue.STATIS_FOLLOW_MEMBER,statisicsMap);
				break;
			// The request itself did not succeed, so the tap is always undone, using the same
			// isTouchTog step as a failed status.
			case ATTENT_FAIL:
				isAttentChecked = tb_currentOperate.isChecked();
				isAttentiong =false;
				isTouchTog = false;
				tb_currentOperate.setChecked(isAttentChecked ? false : true);//恢复状态
				Utils.showToast(context, getResources().getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_me_relation_others);
	}

	private String TAG = "ActivityAttentionsList";
	/**
	 * Whose follow or fan list is loaded; when absent, the URL carries no id parameter.
	 */
	private String userId;// 若有则转他人中心

	// 搜索模式
	private boolean isSearchMode = false;
	private String searchUserName;

	/**
	 * Uses tv_relation and slv, so those views must already be found when this runs.
	 */
	@Override
	protected void initData() {
		
		pagesInfo = new ArrayList<ArrayList<OtherP>>();
		paramMap = new HashMap<String, String>();
		
		Intent intent = getIntent();
		// In search mode the keyword goes in the request parameters and the URL never changes.
		isSearchMode = intent.getBooleanExtra("isSearch", false);

		//搜索模式
		if (isSearchMode) {

			searchUserName = intent.getStringExtra("keyword");
			paramMap.clear();
			paramMap.put("keyword", searchUserName);
			
			URL_PREFIX = "http://crafts.example/index.php?m=Mob_User&a=search";
			tv_relation.setText("搜索结果");

			// 1.从网络获取数据
			LogUtil.i(TAG, "开始获取数据");
			url = URL_PREFIX;
			if (NetUtil.cheackNet(context)) {
				slv.setRefreshingState();
				// 异步访问网络
				AsynFillData(url, ACCESS_REFRESH, paramMap);
				// The dialog gets the task just started and is closed in that task's
				// onPostExecute.
				PromptManager.showProgressDialog(context,"正在获取列表...", runningTask);
			} else {
				Utils.showToast(context, getString(R.string.net_out),Toast.LENGTH_SHORT);
			}
			
		} else {
			
			userId = intent.getStringExtra("userId");
			// Defaults to the follow list when the extra is missing.
			what = intent.getBooleanExtra("what", true);
			if (what) {
				tv_relation.setText("关注");
				if (userId != null)
					URL_PREFIX = "http://crafts.example/index.php?m=Mob_User&a=follow" + "&id="+ userId;
				else
					URL_PREFIX = "http://crafts.example/index.php?m=Mob_User&a=follow";
			} else {
				tv_relation.setText("粉丝");
				if (userId != null)
					URL_PREFIX = "http://crafts.example/index.php?m=Mob_User&a=fans" + "&id=" + userId;
				else
					URL_PREFIX = "http://crafts.example/index.php?m=Mob_User&a=fans";
			}
			// 1.从网络获取数据
			LogUtil.i(TAG, "开始获取数据");
			url = URL_PREFIX;
			
			if (NetUtil.cheackNet(context)) {
				slv.setRefreshingState();
				// 异步访问网络
				AsynFillData(url, ACCESS_REFRESH, null);
				PromptManager.showProgressDialog(context,"正在获取列表...", runningTask);
			} else {
				Utils.showToast(context, getString(R.string.net_out),Toast.LENGTH_SHORT);
			}
			
		}
	}

	// http访问网络
	private void AsynFillData(String url, final int accessType,final HashMap<String, String> paramsMap) {
		runningTask = new MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				//搜索模式
				if(isSearchMode)
           		  return userEngine.requestUser(params[0],paramsMap);
				else // 非搜索模式
	               return userEngine.requestUser(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Closes the dialog on every result, including loads started without one.
				PromptManager.closeProgressDialog();
				if (result) {
					// Read from the engine only after a successful request; the handler then
					// judges the server status inside it.
					attentList = userEngine.getUserAttents();
					if (accessType == ACCESS_REFRESH) {
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					} else if (accessType == ACCESS_LOADMORE) {
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					}
				} else {
					// No handler message is posted on failure, so the spinners are stopped here.
					if (accessType == ACCESS_REFRESH)
						Utils.showToast(ActivityOthersList.this,getString(R.string.refresh_fail), Toast.LENGTH_SHORT);
					else
						Utils.showToast(ActivityOthersList.this,getString(R.string.load_fail), Toast.LENGTH_SHORT);
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(new String[] { url });
	}

	// http访问网络
	private void AsynFillData(String url,final HashMap<String, String> paramMap) {
		new MyHttpTask<String, Boolean>() {
			private GuideContentEngine guideContentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(url, paramMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					attentResp = guideContentEngine.attentGuide();
					handler.sendEmptyMessage(ATTENT_SUCCESS);
				} else {
					handler.sendEmptyMessage(ATTENT_FAIL);
				}
				super.onPostExecute(result);
			}
		}.executeProxy(new String[] { url });
	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageView) findViewById(R.id.iv_me_attentions_back);
		tv_relation = (TextView) findViewById(R.id.tv_others_relation);
	}

	@Override
	protected void initView() {
		slv = (SmartListView1) findViewById(R.id.lv_me_attentions);
		slv.setPullRefreshEnable(true);
		mAdapter = new AttentionsAdapter();
		slv.setAdapter(mAdapter);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		// The clicked position is one ahead of the adapter's row index, so it is shifted by 1
		// first: with 10 per page, position 11 gives index 10, page 1, item 0.
		slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// singlePageItemCount is 0 until a non-empty first page arrives; the check keeps
				// the division below from dividing by zero.
				if(singlePageItemCount<1){
					Utils.showToast(context, "无效的数据", Toast.LENGTH_SHORT);
					return ;
				}
				int currentPosAtPag = (position-1)/singlePageItemCount;
				int mPosition = (position-1)%singlePageItemCount;
				OtherP otherP = pagesInfo.get(currentPosAtPag).get(mPosition);
				Intent intent = new Intent(ActivityOthersList.this,ActivityOtherHome.class);
				intent.putExtra("userId", otherP.getUid());
				startActivity(intent);
			}
		});

		// 刷新数据时间设置监听
		slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {
			@Override
			public void onPullToShowHead() {
				// The header shows the time since the last successful refresh.
				String showTime = TimeUtil.getLasttime(lastRefreshTime);
				slv.setRefreshTime(showTime);
			}
		});

		// 下拉刷新，上拉加载更多监听
		slv.setXListViewListener(new SmartListView1.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Offline, or while a follow request is pending, a refresh is refused and the
				// spinner stopped.
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					if (isAttentiong) {// 关注状态锁死
						onLoadCompleted();
						Utils.showToast(context,getString(R.string.net_not_good), Toast.LENGTH_SHORT);
						return;
					}
					//搜索模式下重置参数
					if(isSearchMode){
						// Follow requests may have replaced the keyword in the shared map, so it
						// is restored.
						paramMap.clear();
						paramMap.put("keyword", searchUserName);
					}
					url = URL_PREFIX;
					AsynFillData(url, ACCESS_REFRESH, paramMap);
				}

			}

			@Override
			public void onLoadMore() {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					if (isAttentiong) {// 关注状态锁死
						onLoadCompleted();
						Utils.showToast(context,getString(R.string.net_not_good), Toast.LENGTH_SHORT);
						return;
					}
					// Only the page after the last loaded one is requested: with currentVisPage 2
					// and totalPage 3, page 3 is asked for; at 3 of 3 the else branch runs
					// instead.
					if ((currentVisPage + 1) <= totalPage) {
						int requestPage = currentVisPage + 1;
						 //搜索模式
						if(isSearchMode){
							paramMap.clear();
							paramMap.put("keyword", searchUserName);
							// Search mode sends the page as a parameter, while the other lists
							// append it to the URL.
							paramMap.put("page", String.valueOf(requestPage));
							
							url = URL_PREFIX;
							AsynFillData(url, ACCESS_LOADMORE, paramMap);
						}else{//非搜索模式
							url = URL_PREFIX + "&page="
									+ requestPage;
							AsynFillData(url, ACCESS_LOADMORE,null);
						}
						
					} else {
						Utils.showToast(ActivityOthersList.this,
								getString(R.string.is_all), Toast.LENGTH_SHORT);
						onLoadCompleted();
						// Disables pulling up once every page is loaded; the next refresh enables
						// it again when there is more than one page.
						slv.setPullLoadEnable(false);
					}
				}
			}
		});
	}

	/**
	 * 停止刷新和加载更多
	 */
	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_me_attentions_back:
			finish();
			break;

		default:
			break;
		}
	}

	/*
	 * ListView数据适配器
	 */
	private class AttentionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// While the result is empty the list holds exactly one row, the placeholder.
			return isNull ? 1 : currentTotalItem;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from pagesInfo by position, never through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view;
			//数据为空
			if (isNull) {
				// The placeholder fills the window height minus 100 dp.
				AbsListView.LayoutParams parmas = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, windHeight- DensityUtil.dip2px(context, 100));
				view = View.inflate(context,R.layout.crafter_no_attent, null);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_null_notification);
				if(isSearchMode)
					tv_content.setText("对不起，没有找到相关用户");
				else{
					if(what)
						tv_content.setText("您还没有关注的达人");
					else
						tv_content.setText("您还没有粉丝");
				}
				view.setLayoutParams(parmas);
			} else {
				AbsListView.LayoutParams parmas = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ActivityOthersList.this, 61));
				// Maps a row to its page: with 10 per page, position 23 is page index 2, item 3.
				// This relies on every page before the last holding singlePageItemCount entries.
				final int currentPosAtPag = position/singlePageItemCount;
				int mPosition = position%singlePageItemCount;
				SmartImageView siv_Other;
				ToggleButton tb_attent;
				final TextView tv_otherName;
				// The empty-list placeholder may come back as convertView; it has no holder.
				if (convertView != null && convertView.getTag() != null) {
					view = convertView;
					ViewHolder holder = (ViewHolder) view.getTag();
					siv_Other = holder.siv_Other;
					tb_attent = holder.tb_attent;
					tv_otherName = holder.tv_otherName;
				} else {
					view = View.inflate(ActivityOthersList.this,R.layout.crafter_me_attentions_item, null);
					siv_Other = (SmartImageView) view.findViewById(R.id.siv_me_attentions_other);
					tv_otherName = (TextView) view.findViewById(R.id.tv_me_attentions_othername);
					tb_attent = (ToggleButton) view.findViewById(R.id.tb_me_attentions_attent);
					ViewHolder holder = new ViewHolder();
					holder.tb_attent = tb_attent;
					holder.siv_Other = siv_Other;
					holder.tv_otherName = tv_otherName;
					view.setTag(holder);
				}

				// otherP is overwritten by each bound row. The statistics event on ATTENT_SUCCESS
				// reads the row whose request was sent (currentAttentedUserId) instead.
				otherP = pagesInfo.get(currentPosAtPag).get(mPosition);

				final String userId = otherP.getUid();
				final String userName = otherP.getUname();
				siv_Other.setImageUrl(otherP.getFace_pic(),ImageLoaderUtil.getHeaderOption());// 他人头像
				tv_otherName.setText(userName);

				// 为Tb赋值为关注状态
				final ToggleButton theTb = tb_attent;
				tb_attent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// While a follow request is pending, or offline, a tap only shows a toast, sends
						// nothing and is undone (setChecked inside this listener does not call it
						// again). Changes made by code (isTouchTog false) always pass to re-arm the flag.
						if(isAttentiong && isTouchTog) {
							Utils.showToast(context, "正在发送请求 关注...", Toast.LENGTH_SHORT);
							theTb.setChecked(!isChecked);
						} else{
							// A tap while offline is undone and only shows a toast.
							if (!NetUtil.cheackNet(context) && isTouchTog) {
								Utils.showToast(context,getString(R.string.net_out), Toast.LENGTH_SHORT);
								theTb.setChecked(!isChecked);
							} else {
								// The background follows the checked state for taps and for
								// changes made by code alike.
								theTb.setBackgroundResource(isChecked ? R.drawable.attention_yes : R.drawable.attention_no);
								if (!isTouchTog) {// 程序设置的状态变化，不发送请求
									isTouchTog = true;
								} else {
									// The row whose request is sent, for the handler's toast, revert and statistics.
									currentAttentedUser = userName;
									currentAttentedUserId = userId;
									tb_currentOperate = theTb;
									// Checking sends act 1 (follow) and unchecking sends act -1,
									// both to the same endpoint with the row's user_id.
									if (isChecked) {// 被选中时，向服务器发送关注指令
										paramMap.clear();
										paramMap.put("user_id", userId);
										paramMap.put("act", "1");// 关注命令
										// Set before sending, so later taps, refreshes and loads
										// are refused until the handler clears it.
										isAttentiong = true;
										AsynFillData("http://crafts.example/index.php?m=Mob_course&a=add_guan", paramMap);
									} else {
										paramMap.clear();
										paramMap.put("user_id", userId);// 向服务器传递取消关注指令
										paramMap.put("act", "-1");
										if (!NetUtil.cheackNet(context)) {
											Utils.showToast(context,getString(R.string.net_out),Toast.LENGTH_SHORT);
										} else {
											isAttentiong = true;
											AsynFillData("http://crafts.example/index.php?m=Mob_course&a=add_guan",paramMap);
										}
									}
								}
							}
						}
					}
				});
				// 加载原先关注状态
				// The toggle follows the relation ("follow" checks it). isTouchTog is cleared only
				// when the state changes, so the listener call re-arms it and binding sends nothing.
				if ("follow".equals(otherP.getRelation()) != tb_attent.isChecked()) {
					isTouchTog = false;
					tb_attent.setChecked(!tb_attent.isChecked());
				}
				view.setLayoutParams(parmas);
			}
			return view;
		}
	}

	/**
	 * Holds a row's views in its tag so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		SmartImageView siv_Other;
		TextView tv_otherName;
		ToggleButton tb_attent;
	}

	@Override
	protected void onResume() {
		// 关注关系变化后重新加载关注列表
		if(!isSearchMode && what && GloableParams.isRecentOtherRelationChanged()){
			if (NetUtil.cheackNet(context)) {
				slv.setRefreshingState();
				AsynFillData(URL_PREFIX, ACCESS_REFRESH, null);
			}else{
				onLoadCompleted();
			}
		}
		
		// 友盟统计
		MobclickAgent.onPageStart("ActivityOthersList");
		super.onResume();
		// 重置关系变化标志
		GloableParams.setRecentOtherRelationChanged(false);
	}

	@Override
	protected void onPause() {
		// 友盟统计
		MobclickAgent.onPageEnd("ActivityOthersList");
		super.onPause();
		// Clearing on pause means only relation changes made after leaving this page cause a
		// reload on return.
		GloableParams.setRecentOtherRelationChanged(false);
	}

}
