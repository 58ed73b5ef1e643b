/*
 * Shows a paged list of users related to one user, either those they follow or their followers
 * depending on the "what" extra, and lets each row's toggle send a follow or unfollow request.
 * initData or onNewIntent builds URL_PREFIX and starts a refresh. The list task fetches through
 * UserEngine in the background, stores the parsed AttentList in a field and posts REFRESH_SUCCESS
 * or LOADMORE_SUCCESS to the handler. The handler stores pages in pagesInfo and sets
 * currentTotalItem, which the adapter reports as its count. Toggle changes go through the
 * two-argument AsynFillData, and the handler's ATTENT_SUCCESS and ATTENT_FAIL cases clear
 * isAttentiong and revert the toggle when the request fails. The flags isAttentiong and isTouchTog
 * are shared between the row listeners and the handler.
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
 * 他人(粉丝、关注的人)
 * 
 */
public class ActivityOthersList2 extends BaseActivity{
	
	/**
	 * Pull-to-refresh list; pull-to-load is enabled only when the first refresh reports more than
	 * one page.
	 */
	private SmartListView1 slv;
	private ImageView iv_back;
	/**
	 * Toggle of the row whose follow request is in flight; the handler reads its checked state to
	 * revert it on failure.
	 */
	private ToggleButton tb_currentOperate;
	private TextView tv_relation;
	private AttentionsAdapter mAdapter;
	private AttentList attentList;//关注列表
	/**
	 * Filled by the follow task's onPostExecute just before ATTENT_SUCCESS is sent.
	 */
	private CommonResp attentResp;//关注操作结果
	private OtherP otherP;
	/**
	 * Message codes for the handler; the ACCESS_* values below are passed to AsynFillData to
	 * choose which success message follows.
	 */
	private final int ATTENT_SUCCESS = 3;//关注成功
	private final int ATTENT_FAIL = 4;//关注失败
	private final int REFRESH_SUCCESS = 0;//刷新成功
	private final int LOADMORE_SUCCESS = 1;//加载更多成功
	private final int ACCESS_REFRESH = 99;//刷新事件
	private final int ACCESS_LOADMORE = 98;//加载更多事件
	/**
	 * Total item count reported by the server on the last non-empty refresh.
	 */
	private int totalCount = 0;//总数量
	/**
	 * Value returned by the adapter's getCount, so rows beyond it are never drawn.
	 */
	private int currentTotalItem;//ListView当前显示总项
	private int totalPage = 0;//共几页
	private int currentVisPage = 1;//当前显示页
	/**
	 * Size of the first page of a refresh, used as the divisor that maps a flat position to page
	 * and index; stays 0 until a non-empty refresh.
	 */
	private int singlePageItemCount = 0;//单页面显示Item
	
	private long lastRefreshTime;//上次刷新时间
	/**
	 * When null, the request URL carries no id parameter.
	 */
	private String userId;//当前可能是别人的userId
	private boolean what;// true为关注列表，false为粉丝列表
	private String URL_PREFIX;//当前路径
	private String url;//下拉或上啦后的路径
	private String searchUserName;//待搜索内容
	
	/**
	 * True while a follow or unfollow request runs; set in the toggle listener, cleared by the
	 * handler, and refresh and load-more are refused while it is true.
	 */
	private boolean isAttentiong = false;
	private ArrayList<OtherP> others;//当前页关注信息
	/**
	 * One list per fetched page in request order; index 0 holds page 1.
	 */
	private ArrayList<ArrayList<OtherP>> pagesInfo;//所有关注信息
	/**
	 * False marks the next toggle change as made by code, so the listener re-arms the flag and
	 * sends no request.
	 */
	private boolean isTouchTog = true;//判断是否触摸ToggleButton
	private String currentAttentedUser;
	private String currentAttentedUserId;
	private HashMap<String, String> statisicsMap;
	/**
	 * Shared by list requests and follow requests; each user clears it before filling it.
	 */
	private HashMap<String,String> paramMap;
	/**
	 * Latest list task, handed to the progress dialog in initData.
	 */
	private MyHttpTask<String, Boolean> runningTask;
	
	/**
	 * Created with the activity, so its messages are handled on the UI thread, where views and
	 * list state are changed.
	 */
	private Handler handler = new Handler(){
		// Checked state at message time; the toggle is set to its opposite to revert a failed
		// change.
		private boolean isAttentChecked;//判断刷新操作关注、取消关注
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				//刷新成功，刷新listview
				if(attentList != null){
					if(attentList.isStatus()){
						others = (ArrayList<OtherP>) attentList.getList();
						if(others.size()>0){
							//记录单页面显示的item个数
							singlePageItemCount = others.size();
							//记录总个数
							totalCount  = attentList.getCount();
							//记录页数
							totalPage = totalCount % singlePageItemCount == 0 ? totalCount / singlePageItemCount : totalCount / singlePageItemCount + 1;
							if (totalPage > 1) {
								slv.setPullLoadEnable(true);
							}else{
								slv.setPullLoadEnable(false);
							}
							//恢复当前显示的listview页面
							currentVisPage = 1;
							//恢复pagesInfo，并添加刚刚刷新的内容
							pagesInfo.clear();
							pagesInfo.add(others);
							//记录当前更新时间
							lastRefreshTime = System.currentTimeMillis();
							//设置当前显示的item
							currentTotalItem = singlePageItemCount;
							//刷新listView
							mAdapter.notifyDataSetChanged();
							
							Utils.showToast(ActivityOthersList2.this, getString(R.string.refresh_success), Toast.LENGTH_SHORT);
						}else{
							//恢复备份，刷新listview
							currentTotalItem = 0;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(ActivityOthersList2.this, getString(R.string.is_null), Toast.LENGTH_SHORT);
						}
					}else{
						Utils.showToast(ActivityOthersList2.this, attentList.getMsg(), Toast.LENGTH_SHORT);
					}
				}
				
				// Runs whatever the outcome so the dialog and the header or footer animation both
				// stop.
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				break;
			case LOADMORE_SUCCESS:
				//加载更多成功，添加内容 刷新listview
				if(attentList != null){
					if(attentList.isStatus()){
						others = (ArrayList<OtherP>) attentList.getList();
						// An empty page on load-more means the server has nothing further.
						if(others.size()>0){
							//添加到集合末尾
							pagesInfo.add(others);
							//页数记录加1
							currentVisPage++;
							//计算总Item
							currentTotalItem = 0;
							// Sums every page because the last page may be short, e.g. 10 + 10 + 4
							// = 24 rows.
							for(ArrayList<OtherP> pageInfo : pagesInfo){
								currentTotalItem += pageInfo.size();
							}
							//刷新listview
							mAdapter.notifyDataSetChanged();
							Utils.showToast(ActivityOthersList2.this, getString(R.string.load_success), Toast.LENGTH_SHORT);
						}else{
							Utils.showToast(ActivityOthersList2.this, getString(R.string.is_all), Toast.LENGTH_SHORT);
						}
					}else{
						Utils.showToastReal(ActivityOthersList2.this, attentList.getMsg(), Toast.LENGTH_SHORT);
					}
				}
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				break;
			case ATTENT_SUCCESS:
				//获取编辑按钮，判断是关注还是取消
				//根据相关信息发送关注请求或取消关注请求
				//更新关注列表
				isAttentChecked = tb_currentOperate.isChecked();
				isAttentiong = false;
				// A response with a false status counts as failure: the toggle is reverted as a
				// code change and an analytics event records the target user.
				if(!attentResp.isStatus()){
					isTouchTog = false;
					tb_currentOperate.setChecked(!isAttentChecked);
					//关注失败统计事件
					if(statisicsMap == null){
						statisicsMap = new HashMap<String,String>();
					}else{
						statisicsMap.clear();
					}
					statisicsMap.put("attent_user_id", currentAttentedUserId);
					statisicsMap.put("attent_user_name", currentAttentedUser);
					MobclickAgent.onEvent(context, ConstantValue.STATIS_FOLLOW_MEMBER, statisicsMap);
				}
				// Shows the server message with the target user's name for both outcomes.
				Utils.showToast(context, attentResp.getMsg()+"(操作 "+currentAttentedUser+")",Toast.LENGTH_SHORT);
				break;
			// The request itself failed, so the toggle is always reverted.
			case ATTENT_FAIL:
				isAttentChecked = tb_currentOperate.isChecked();
				isAttentiong = false;
				// 关注失败
				isTouchTog = false;
				tb_currentOperate.setChecked(!isAttentChecked);
				Utils.showToast(context, getResources().getString(R.string.net_not_good),Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	private String TAG = "ActivityAttentionsList";
	/**
	 * Set only from onNewIntent; when true, list requests pass a keyword map.
	 */
	private boolean isSearchMode = false;

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ActivityOthersList2");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityOthersList2");
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_me_relation_others);
	}

	@Override
	protected void initData() {
		pagesInfo = new ArrayList<ArrayList<OtherP>>();
		
		paramMap = new HashMap<String,String>();
		
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		// Defaults to the following list when the extra is absent.
		what = intent.getBooleanExtra("what", true);
		if(what){
			// tv_relation must already be bound by initTitleView when this runs.
			tv_relation.setText("关注");
			if(userId != null){
				URL_PREFIX = "http://api.app.example/index.php?m=Mob_User&a=follow&id="+userId;
			}else{
				URL_PREFIX = "http://api.app.example/index.php?m=Mob_User&a=follow";
			}
		}else{
			tv_relation.setText("粉丝");
			if(userId != null){
				URL_PREFIX = "http://api.app.example/index.php?m=Mob_User&a=fans&id="+userId;
			}else{
				URL_PREFIX = "http://api.app.example/index.php?m=Mob_User&a=fans";
			}
		}
		
		LogUtil.i(TAG, "开始获取数据");
		url = URL_PREFIX;
		// Offline, no request is sent and only a toast is shown.
		if (NetUtil.cheackNet(context)) {
			slv.setRefreshingState();
			AsynFillData(url,ACCESS_REFRESH,null);
			// Receives runningTask, which AsynFillData has just assigned.
			PromptManager.showProgressDialog(context, "正在获取列表...", runningTask);// 数据加载显示进度条
		} else {
			Utils.showToast(
					context,
					getString(R.string.net_out),Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses this activity for a new target or search keyword; unlike initData it shows no
		// progress dialog.
		isSearchMode = intent.getBooleanExtra("isSearch", false);
		searchUserName = intent.getStringExtra("keyword");
		userId = intent.getStringExtra("userId");
		what = intent.getBooleanExtra("what", true);
		if(what){
			tv_relation.setText("关注");
			if(userId != null){
				URL_PREFIX = "http://api.app.example/index.php?m=Mob_User&a=follow&id="+userId;
			}else{
				URL_PREFIX = "http://api.app.example/index.php?m=Mob_User&a=follow";
			}
		}else{
			tv_relation.setText("粉丝");
			if(userId != null){
				URL_PREFIX = "http://api.app.example/index.php?m=Mob_User&a=fans&id="+userId;
			}else{
				URL_PREFIX = "http://api.app.example/index.php?m=Mob_User&a=fans";
			}
		}
		
		LogUtil.i(TAG, "开始获取数据");
		url = URL_PREFIX;
		if (NetUtil.cheackNet(context)) {
			slv.setRefreshingState();
			// The map is null here; the keyword map is built only by pull-to-refresh and
			// load-more.
			AsynFillData(url,ACCESS_REFRESH,null);
		} else {
			Utils.showToast(context, getString(R.string.net_out),Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 异步获取数据
	 * @param url
	 * @param accessType
	 * @param paramsMap
	 */
	private void AsynFillData(final String url,final int accessType,final HashMap<String,String> paramsMap) {
		// doInBackground runs off the UI thread and picks the request form from isSearchMode at
		// run time; the engine keeps the parsed list, read back in onPostExecute on the UI thread.
		runningTask = new MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return isSearchMode ? userEngine.requestUser(params[0],paramsMap) : userEngine.requestUser(params[0]) ;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				PromptManager.closeProgressDialog();
				if (result) {
					// Written to the field that the handler reads when the message arrives.
					attentList = userEngine.getUserAttents();
					// Any other accessType posts no message.
					if (accessType == ACCESS_REFRESH) {
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					} else if (accessType == ACCESS_LOADMORE) {
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					}
				} else {

					// On failure no message is posted, so load completion is done here.
					if (accessType == ACCESS_REFRESH) {
						Utils.showToast(ActivityOthersList2.this,
								getString(R.string.refresh_fail),Toast.LENGTH_SHORT);
					} else{
						Utils.showToast(ActivityOthersList2.this,
								getString(R.string.load_fail),Toast.LENGTH_SHORT);
					}
					PromptManager.closeProgressDialog();
					onLoadCompleted();
				}
				super.onPostExecute(result);
			}
			
		};
		runningTask.executeProxy(new String[]{url});
	}
	
	/**
	 * 异步发送关注或取消关注请求
	 * @param url
	 * @param paramMap
	 */
	private void AsynFillData(final String url,final HashMap<String,String> paramMap) {
		// Not kept in a field, so it cannot be given to a progress dialog.
		new MyHttpTask<String, Boolean>() {
			private GuideContentEngine guideContentEngine;
			
			@Override
			protected Boolean doInBackground(String... params) {
				guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
				// interactGuide reports success; attentGuide then supplies the parsed response.
				return guideContentEngine.interactGuide(url,paramMap);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					attentResp = guideContentEngine.attentGuide();
					handler.sendEmptyMessage(ATTENT_SUCCESS);
				}else{
					handler.sendEmptyMessage(ATTENT_FAIL);
				}
				super.onPostExecute(result);
			}
		}.executeProxy(new String[]{url});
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
		slv.setRefreshingState();
	}

	/**
	 * Stops both header and footer because callers may come from either a refresh or a load-more.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions here are offset by one, e.g. with 10 per page position 15 gives (14) /
				// 10 = page 1 and 14 % 10 = index 4.
				int currentPosAtPag = (position - 1)/singlePageItemCount;
				int mPosition = (position - 1)%singlePageItemCount;
				OtherP otherP = pagesInfo.get(currentPosAtPag).get(mPosition);
				Intent intent = new Intent(ActivityOthersList2.this,ActivityOtherHome.class);
				intent.putExtra("userId", otherP.getUid());
				startActivity(intent);
			}
			
		});
		
		slv.setmTimeSetListener(new SmartListView1.TimeSetListener() {
			
			@Override
			public void onPullToShowHead() {
				// Shows how long ago lastRefreshTime was, as the header is pulled.
				String showTime = TimeUtil.getLasttime(lastRefreshTime);
				slv.setRefreshTime(showTime);
			}
		});
		
		slv.setXListViewListener(new SmartListView1.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
				// Refused while a follow request runs, to keep paramMap and list state from
				// overlapping.
				if(isAttentiong){
					onLoadCompleted();
					Utils.showToast(context, getString(R.string.net_not_good),Toast.LENGTH_SHORT);
				}else{
					// Outside search mode the map is passed but ignored, as the task then uses the
					// URL-only request.
					if(isSearchMode){
						paramMap.clear();
						paramMap.put("keyword", searchUserName);
					}
					url = URL_PREFIX;
					AsynFillData(url,ACCESS_REFRESH,paramMap);
				}
			}
			
			@Override
			public void onLoadMore() {
				if(isAttentiong){
					onLoadCompleted();
					Utils.showToast(context, getString(R.string.net_not_good),Toast.LENGTH_SHORT);
				}else{
					// Requests the next page only within totalPage, e.g. with 3 pages, page 2
					// leads to page 3 and page 3 stops; currentVisPage moves only when a non-empty
					// page arrives.
					if (currentVisPage + 1 <= totalPage) {
						int requestPage = currentVisPage + 1;
						// Search mode sends the page in the map; otherwise it is appended to the
						// URL.
						if (isSearchMode) {
							paramMap.clear();
							paramMap.put("keyword", searchUserName);
							paramMap.put("page", requestPage+"");
							url = URL_PREFIX;
							AsynFillData(url, ACCESS_LOADMORE, paramMap);
						} else {
							url = URL_PREFIX + "&page=" + requestPage;
							AsynFillData(url, ACCESS_LOADMORE, null);
						}
					} else {
						Utils.showToast(ActivityOthersList2.this,
								getString(R.string.is_all),Toast.LENGTH_SHORT);
						onLoadCompleted();
						// Hides the load-more footer once all pages are loaded.
						slv.setPullLoadEnable(false);
					}
				}
			}
		});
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
	
	/**
	 * Reports currentTotalItem rows and builds each from pagesInfo through the page and index
	 * mapping.
	 */
	private class AttentionsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return currentTotalItem;
		}

		@Override
		public Object getItem(int position) {
			// Rows read pagesInfo directly, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			SmartImageView siv_Other = null;
			TextView tv_otherName = null;
			ToggleButton tb_attent = null;
			AbsListView.LayoutParams params = null;
			// Fixed row height of 61dp converted to pixels for the current screen.
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DensityUtil.dip2px(ActivityOthersList2.this, 61.0F));
			
			// No offset here, e.g. with 10 per page position 23 gives page 2, index 3.
			int currentPosAtPag = position/singlePageItemCount;
			int mPosition = position%singlePageItemCount;
			
			// A recycled row reuses the views cached in its tag.
			if(convertView != null){
				view = convertView;
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				siv_Other = viewHolder.siv_Other;
				tb_attent = viewHolder.tb_attent;
				tv_otherName = viewHolder.tv_otherName;
				
			}else{
				view = View.inflate(ActivityOthersList2.this, R.layout.crafter_me_attentions_item, null);
				
				siv_Other = (SmartImageView) view.findViewById(R.id.siv_me_attentions_other);
				tv_otherName = (TextView) view.findViewById(R.id.tv_me_attentions_othername);
				tb_attent = (ToggleButton) view.findViewById(R.id.tb_me_attentions_attent);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tb_attent = tb_attent;
				viewHolder.siv_Other = siv_Other;
				viewHolder.tv_otherName = tv_otherName;
				view.setTag(viewHolder);
			}
			// Overwritten on every bind; the listener below captures id and name in finals
			// instead.
			otherP = pagesInfo.get(currentPosAtPag).get(mPosition);
			final String otherId = otherP.getUid();
			final String otherName = otherP.getUname();
			//填充数据
			siv_Other.setImageUrl(otherP.getFace_pic(), ImageLoaderUtil.getHeaderOption());
			tv_otherName.setText(otherName);
			final ToggleButton theTb = tb_attent;
			//关注
			theTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Only one follow request runs at a time. The flag is cleared only by the
					// ATTENT_SUCCESS or ATTENT_FAIL message. A tap while it runs, or offline, is
					// undone (setChecked inside this listener does not call it again); changes made
					// by code (isTouchTog false) always pass so that the flag is re-armed.
					if(isAttentiong && isTouchTog){
						Utils.showToast(context, "正在发送请求 关注...",Toast.LENGTH_SHORT);
						theTb.setChecked(!isChecked);
					}else{
						if(!NetUtil.cheackNet(context) && isTouchTog){
							Utils.showToast(context, getString(R.string.net_out),Toast.LENGTH_SHORT);
							theTb.setChecked(!isChecked);
						}else{
							// The background follows the checked state for user and code changes
							// alike.
							theTb.setBackgroundResource(isChecked ? R.drawable.attention_yes : R.drawable.attention_no);
							if(!isTouchTog){
								isTouchTog = true;
							}else{
								currentAttentedUser = otherName;
								currentAttentedUserId = otherId;
								// Remembered so the handler can revert this toggle when the
								// request fails.
								tb_currentOperate = theTb;
								// Checked sends act 1 to follow; unchecked sends act -1 to
								// unfollow, checking the network again first and sending nothing
								// offline.
								if(isChecked){
									paramMap.clear();
									paramMap.put("user_id", otherId);
									paramMap.put("act", "1");
									isAttentiong = true;
									AsynFillData("http://api.app.example/index.php?m=Mob_course&a=add_guan",paramMap);
								}else{
									paramMap.clear();
									paramMap.put("user_id", otherId);
									paramMap.put("act", "-1");
									if(!NetUtil.cheackNet(context)){
										Utils.showToast(context, getString(R.string.net_out),Toast.LENGTH_SHORT);
									}else{
										isAttentiong = true;
										AsynFillData("http://api.app.example/index.php?m=Mob_course&a=add_guan",paramMap);
									}
								}
							}
						}
					}
				}
			});
			//已关注的用户显示关注状态
			// The toggle follows the relation. isTouchTog is cleared only when the state changes,
			// so the listener (attached above) re-arms it, swaps the background and sends nothing.
			if("follow".equals(otherP.getRelation()) != tb_attent.isChecked()){
				isTouchTog = false;
				tb_attent.setChecked(!tb_attent.isChecked());
			}
			
			// Applied on every bind so recycled rows keep the fixed height.
			view.setLayoutParams(params);
			return view;
		}

	}
	
	/**
	 * Caches a row's three views in its tag to skip findViewById on reuse.
	 */
	static class ViewHolder{
		SmartImageView siv_Other;
		ToggleButton tb_attent;
		TextView tv_otherName;
	}
}
