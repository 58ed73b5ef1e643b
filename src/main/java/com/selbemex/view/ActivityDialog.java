/*
 * Shows a private-message conversation with one other user and sends new messages to them.
 * initData reads the conversation id and the other user's id from the launching intent, falling
 * back to the id remembered per user on the application object, and starts a background load.
 * Background tasks post result codes to the Handler, which fills the adapter, scrolls to the
 * newest row or reports the error. A successful send stores the returned id, remembers it for the
 * user and reloads. While the screen is resumed, a receiver reloads on incoming-message
 * broadcasts, stops the broadcast and plays the notification sound.
 */
package com.selbemex.view;

import com.selbemex.ConstantValue;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.DialogInfo;
import com.selbemex.pbean.MyDialog;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.SmartListView2;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 私信对话界面
 */
public class ActivityDialog extends BaseActivity{
	/**
	 * Used as the log tag when playing the notification sound fails.
	 */
	private String TAG="ActivityDialog";
	
	/**
	 * Result codes the background tasks post to the Handler, so list, toast and dialog work runs
	 * in handleMessage.
	 */
	private final int LOAD_DIALOG_SUCCESS=0;
	private final int LOAD_DIALOG_FAIL=1;
	private final int SEND_DIALOG_SUCCESS=2;
	private final int SEND_DIALOG_FAIL=3;
	/** 返回 **/
	private ImageButton bt_back;
	/**
	 * Only pull-to-refresh is used; initView turns load-more off.
	 */
	private SmartListView2 lv_dialogs;
	private EditText et_editLetter;
	private Button bt_sendLetter;
	private DialogAdapter mAdapter;
	/**
	 * Default notification sound, looked up in initData only when the network check passes, so it
	 * stays null when the screen opens offline.
	 */
	private Uri notifyRingUri;
	private String url;
	private String urlSend="http://www.craftsite.example/index.php?m=Mob_User&a=setmsg";
	private Intent intent;
	private DisplayImageOptions options;
	/**
	 * Conversation id; while null or empty no load is started, and the first successful send fills
	 * it from the server reply.
	 */
	private String _id;
	private DialogInfo dialogInfo;
	/**
	 * Rows behind the adapter, replaced on each successful load; null until then, which gives an
	 * empty list.
	 */
	private ArrayList<MyDialog> dialogListInfo;
	/**
	 * Latest task from either AsynFillData overload, handed to the progress dialog.
	 */
	private MyHttpTask<String,Boolean> runningTask;
	private SharedPreferences sp;
	/**
	 * Set after each successful load and shown as the last refresh time when the list header is
	 * pulled; zero before the first load.
	 */
	private long lastRefreshTime;
	private NotificationBroadCastReceiver notifiReceiver;
	private CrafterApp app;
	private HashMap<String,String> paramsMap;
	/**
	 * Reply of the latest send, read by the SEND_DIALOG_FAIL case for its message.
	 */
	private CommonResp sendResp;
	private boolean isSendRight=false;
	private LinearLayout ll_softSpace;
	private InputMethodManager imm;
	private HashMap<String,String> statisicsMap;
	/** 发送私信成功后，把_id存进userid:_id中 */
	private HashMap<String,String> userAndId;
	/**
	 * Other party's id: key into userAndId and the uid posted with each message.
	 */
	private String userId;
	/**初始DisplayImageOption**/
	public void initDefaultOptions(DisplayImageOptions options){
		 // Builds one set of avatar options: the default header is shown while loading, for an
		 // empty URI and on failure, and images are cached in memory and on disc. They are kept
		 // in the field the rows load avatars with.
		 this.options=new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.header_default)//设置图片在下载期间显示的图片	  
		 .showImageForEmptyUri(R.drawable.header_default)//设置图片Uri为空或是错误的时候显示的图片
		 .showImageOnFail(R.drawable.header_default)//设置图片加载/解码过程中错误时候显示的图片
		 .cacheInMemory(true)//设置下载的图片是否缓存在内存中
		 .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		 .build();//创建配置过得DisplayImageOption对象
	}
	
	@Override
	protected void initTitleView() {
		bt_back=(ImageButton) findViewById(R.id.ib_me_dialog_back);
	}

	@Override
	protected void initView() {
		lv_dialogs=(SmartListView2) findViewById(R.id.lv_me_message_dialog_list);
		lv_dialogs.setPullLoadEnable(false);
		lv_dialogs.setPullRefreshEnable(true);
		et_editLetter=(EditText) findViewById(R.id.et_me_message_dialog_editletter);
		et_editLetter.clearFocus();
		bt_sendLetter=(Button) findViewById(R.id.bt_dialog_send_letter);
		mAdapter=new DialogAdapter();
		lv_dialogs.setAdapter(mAdapter);
	}
	@Override
	protected void layout() {
		
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_me_message_dialog);
	}

	@Override
	protected void setListener() {
		bt_back.setOnClickListener(this);
		bt_sendLetter.setOnClickListener(this);
		/**
		 * XListView拉动刷新时显示上次刷新时间
		 * */
		lv_dialogs.setmTimeSetListener(
				new SmartListView2.TimeSetListener() {
				@Override
				public void onPullToShowHead() {
					String showTime2=TimeUtil.getLasttime(lastRefreshTime);
					lv_dialogs.setRefreshTime(showTime2);
				}
			});
		
		lv_dialogs.setXListViewListener(new SmartListView2.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				//加载
				if(!NetUtil.cheackNet(context)){
					onLoadCompleted();
				} else {
					// The id goes in as a query parameter, e.g. _id "42" gives url + "&_id=42".
					if(_id!=null&&!"".equals(_id)){
						AsynFillData(url+"&_id="+_id);
					} else {
						Utils.showToastReal(context,"没有对话内容", Toast.LENGTH_SHORT);
						// Stopping the refresh here keeps the pulled header from staying in its
						// loading state when no request is made.
						onLoadCompleted();
					}
				}
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
	}
	
	@Override
	protected void initData() {
		// userIds lives on the application object, so an id stored after a send is found again
		// when the screen is reopened for the same user.
		app=(CrafterApp) context.getApplicationContext();
		//保存userid:_id的键值对 
		userAndId=app.userIds;
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initDefaultOptions(options);
		
		intent=getIntent();
		_id=intent.getStringExtra("_id");
		userId=intent.getStringExtra("userId");
		//没有传入_id时，获取保存的userid:_id键值对
		if(_id==null||"".equals(_id)){
			// If no id is stored either, _id stays null or empty and nothing is loaded until a
			// message is sent.
			if(userAndId.get(userId)!=null){
				_id=userAndId.get(userId);
			}
		}
		// Set before any load; the receiver checks it for null before reloading.
		url="http://www.craftsite.example/index.php?m=Mob_User&a=dialogue";
		if(!NetUtil.cheackNet(context)){
			Utils.showToast(context,getString(R.string.net_out), Toast.LENGTH_SHORT);
		} else {
			//加载
			if(_id!=null&&!"".equals(_id)){
				AsynFillData(url+"&_id="+_id);
				// The progress dialog opens only when a load was actually started.
				PromptManager.showProgressDialog(context,"正在加载...",runningTask);
			}
			notifyRingUri=RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		}
	}
	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DIALOG_SUCCESS:
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				// dialogInfo was stored by the load task just before this message was posted.
				dialogListInfo=(ArrayList<MyDialog>) dialogInfo.getList();
				//反转dialogList让数据顺序到最后一个item
				if(dialogListInfo!=null){
					// Reversal is in place: a list [c, b, a] becomes [a, b, c], so its last entry
					// sits in the bottom row that setSelection scrolls to.
					Collections.reverse(dialogListInfo);
					mAdapter.notifyDataSetChanged();
					//刷新数据之后，调用setSelection滚到底部的位置
					lv_dialogs.setSelection(lv_dialogs.getCount() - 1);
					lastRefreshTime = System.currentTimeMillis();
				}	
				break;
			case LOAD_DIALOG_FAIL:
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				Utils.showToastReal(context,dialogInfo.getMsg(), Toast.LENGTH_SHORT);
				// A no-login reply also opens the login screen after the toast.
				if(ConstantValue.MARK_NO_LOGIN.equals(dialogInfo.getMsg())){
					Login.gotoLogin(ActivityDialog.this);
				}
				break;
			case SEND_DIALOG_SUCCESS:
				isSendRight=true;
				et_editLetter.setText("");
				// With an id the progress dialog stays open; the reload below closes it when its
				// result arrives.
				if("".equals(_id)||_id==null){
					PromptManager.closeProgressDialog();
					Utils.showToastReal(context,"没有对话内容", Toast.LENGTH_SHORT);
					onLoadCompleted();	
				}else{
					if(userId!=null){
						// Remembering the id lets a later visit that passes only userId load this
						// conversation.
						userAndId.put(userId, _id);
					}
					//发送之后刷新界面
					AsynFillData(url+"&_id="+_id);
					// One map is reused across sends and cleared each time, so no keys from an
					// earlier send remain.
					if(statisicsMap==null){
						statisicsMap=new HashMap<String,String>();
					}else{
						statisicsMap.clear();
					}
					statisicsMap.put("letter_sender_id", GloableParams.userId);
					statisicsMap.put("letter_sender_name", GloableParams.userName);
					statisicsMap.put("letter_receiver_id", userId);
					MobclickAgent.onEvent(context,ConstantValue.STATIS_LETTER_SEND, statisicsMap);
					
				}
				
				break;
			case SEND_DIALOG_FAIL:
				PromptManager.closeProgressDialog();
				Utils.showToastReal(context, sendResp.getMsg(),Toast.LENGTH_SHORT);
				if(ConstantValue.MARK_NO_LOGIN.equals(sendResp.getMsg())){
					Login.gotoLogin(ActivityDialog.this);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 获取数据
	 * @param url 加载地址
	 */
	private void AsynFillData(String url){
		// The task reads the captured url argument rather than its params, and keeps its engine so
		// onPostExecute can read the parsed result from it.
		runningTask=new MyHttpTask<String,Boolean>(){
			private UserEngine userEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				userEngine=BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(url);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				// False means the request itself did not complete; only the dialog is closed and a
				// network toast shown.
				if(result){
					dialogInfo=userEngine.getDialogInfo();
					if(dialogInfo.isStatus()){
						handler.sendEmptyMessage(LOAD_DIALOG_SUCCESS);
					}else{
						handler.sendEmptyMessage(LOAD_DIALOG_FAIL);
					}
				}else{
					PromptManager.closeProgressDialog();
					Utils.showToast(context,getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}
	/**
	 * 发送私信
	 * @param url 发送地址
	 * @param paramsMap 发送私信参数
	 */
	private void AsynFillData(String url,HashMap<String,String> paramsMap){
		runningTask=new MyHttpTask<String,Boolean>(){
			private UserEngine userEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				userEngine=BeanFactory.getImpl(UserEngine.class);
				// params[0] is urlSend, passed through executeProxy; paramsMap holds the message
				// and uid.
				return userEngine.requestUser(params[0],paramsMap);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					sendResp=userEngine.getSendResp();
					if(sendResp.isStatus()){
						//新增私信，将id赋给_id
						_id=sendResp.get_id();
						handler.sendEmptyMessage(SEND_DIALOG_SUCCESS);
					}else{
						onLoadCompleted();
						handler.sendEmptyMessage(SEND_DIALOG_FAIL);
					}
				}else{
					onLoadCompleted();
					PromptManager.closeProgressDialog();
					Utils.showToast(context,getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
			
		};
		runningTask.executeProxy(url);
	}
	
	/**私信列表适配器**/
	private class DialogAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Zero rows while no list is loaded, so getView is not asked for rows before the first
			// load.
			int count=0;
			if(dialogListInfo!=null){
				count=dialogListInfo.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Rows read dialogListInfo directly, so no item object is needed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and gives it full width and content height.
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			final MyDialog dialogItemInfo=dialogListInfo.get(position);
			View view;
			/**我发出去的私信**/
			if("1".equals(dialogItemInfo.getIs_master())){
				view=View.inflate(ActivityDialog.this, R.layout.crafter_me_message_dialog_sitem, null);
				SmartImageView siv_me=(SmartImageView) view.findViewById(R.id.siv_me_message_dialog_me);
				TextView tv_contentTime=(TextView) view.findViewById(R.id.tv_me_message_dialog_scontent_time);
				TextView tv_rContent=(TextView) view.findViewById(R.id.tv_me_message_dialog_me);
				//加载头像图片
				siv_me.setImageUrl(dialogItemInfo.getFace_pic(),options);
				tv_contentTime.setText(dialogItemInfo.getTime());
				tv_rContent.setText(dialogItemInfo.getMessage().trim());
			}else{
				view=View.inflate(ActivityDialog.this, R.layout.crafter_me_message_dialog_ritem, null);
				SmartImageView siv_he=(SmartImageView) view.findViewById(R.id.siv_me_message_dialog_he);
				TextView tv_contentTime=(TextView) view.findViewById(R.id.tv_me_message_dialog_rcontent_time);
				TextView tv_rContent=(TextView) view.findViewById(R.id.tv_me_message_dialog_he);
				// Sizes the received text bubble to its content.
				RelativeLayout.LayoutParams contentParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				tv_rContent.setLayoutParams(contentParam);
				//加载头像图片
				siv_he.setImageUrl(dialogItemInfo.getFace_pic(),options);
				tv_contentTime.setText(dialogItemInfo.getTime());
				tv_rContent.setText(dialogItemInfo.getMessage().trim());
				//点击进入对方主页
				siv_he.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the home page of the message's author.
						GoToOtherHome.goToUserHome(ActivityDialog.this,dialogItemInfo.getUid());
					}
				});
				
			}
			view.setLayoutParams(params);
			return view;
		}
		
	}
	/**
	 * XListView停止加载数据
	 * */
	private void onLoadCompleted() {
		// Both are stopped so either pull state is cleared.
		lv_dialogs.stopRefresh();
		lv_dialogs.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_dialog_send_letter:
			//取消键盘
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);	
			}
			// This check only warns; the send below is still attempted.
			if(!NetUtil.cheackNet(context)){
				Utils.showToast(context,getString(R.string.net_out), Toast.LENGTH_SHORT);
			}
			// Trimmed, so whitespace-only input is empty and nothing is sent.
			String sendContent=et_editLetter.getText().toString().trim();
			if(sendContent!=null&&sendContent.length()>=1){
				if(paramsMap==null){
					paramsMap=new HashMap<String,String>();
				} else {
					paramsMap.clear();
				}
				paramsMap.put("message", sendContent);
				paramsMap.put("uid", userId);
				//发送私信
				AsynFillData(urlSend,paramsMap);
				PromptManager.showProgressDialog(context,"发送中...",runningTask);
			}
			
			break;
		case R.id.ib_me_dialog_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Marks the screen as visible on the application while resumed; onPause clears it.
		app.setDialogVis(true);
		// A new receiver is registered on each resume and unregistered in onPause, keeping
		// registrations paired.
		notifiReceiver = new NotificationBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter("COM.WOWSAI.CRAFTER4ANDROID.NOTIFICATION");
		// High priority lets this receiver get the ordered broadcast ahead of lower-priority ones,
		// which abortBroadcast then stops.
		intentFilter.setPriority(10000);
		registerReceiver(notifiReceiver,intentFilter);
		MobclickAgent.onPageStart("ActivityDialog"); 
		super.onResume();
	}

	@Override
	protected void onPause() {
		app.setDialogVis(false);
		if(notifiReceiver!=null){
			unregisterReceiver(notifiReceiver);
		}
		MobclickAgent.onPageEnd("ActivityDialog"); 
		super.onPause();
	}
	/**私信接收通知广播接收器**/
	private class NotificationBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//未读消息数量
			String noReadCount =intent.getStringExtra("noReadCount");
			// Reloads unless the count is empty or "0"; a missing extra (null) also triggers a
			// reload.
			if(!("".equals(noReadCount)||"0".equals(noReadCount))){
				if(ActivityDialog.this.url!=null){
					if(_id!=null){
						if(!"".equals(_id)) {
							AsynFillData(url+"&_id="+_id);
						}
					}
				}
			}
			//终止该广播接收，不再继续传递
			abortBroadcast();
			try {
				if(notifyRingUri!=null){
					
				}
				// The sound plays for each broadcast, whatever the unread count; any exception,
				// such as a null ringtone, is caught and logged.
				Ringtone ringtone=RingtoneManager.getRingtone(context, notifyRingUri);
				ringtone.play();
			} catch (Exception e) {
				LogUtil.i(TAG,e.toString());
			}
			
		}
		
     }	
}
