/*
 * Shows another user's profile page and lets the viewer follow or unfollow that user. When the
 * activity starts, or a new intent brings a userId, a background task loads the profile; the
 * handler then fills in the views and sets the follow toggle to match. Tapping the toggle sends a
 * follow or unfollow request, and the handler either confirms the change or puts the toggle back.
 * The fields isAttentiong and isTouchTog are shared by the toggle listener and the handler, so
 * that programmatic setChecked calls never send a request. onPause sets a global flag when the
 * relation recorded on first load differs from the latest one.
 */
package com.selbemex.view;

import com.selbemex.ConstantValue;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.UserHome;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.SmartRoundAngleImageView;
import com.selbemex.view.ui.SmartScrollView;
import com.selbemex.view.ui.mFrameLayout;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * initData reads sc_home_container and setListener reads every clickable view, so both depend on
 * initView having assigned those views first.
 */
public class ActivityOtherHome extends BaseActivity {
	private ImageButton iv_back;
	
	private SmartScrollView sc_home_container;
	private LinearLayout ll_oHome_element;
	/**
	 * Assigned only by adaptiveLowVersion on SDK levels below 14; stays null on newer devices.
	 */
	private mFrameLayout fl_top;
	//图片自动适配：安卓4.0以下使用mFrameLayout控制适应
	private SmartRoundAngleImageView raiv_topBg;//图片自动适配，同上
	private RelativeLayout rl_topView;
	
	private SmartImageView siv_otherPic;
	private TextView tv_userName;
	private TextView tv_topGuideCount;
	private TextView tv_otherBrief;
	private TextView tv_topAttentionCount;
	private TextView tv_topFansCount;
	private TextView tv_publishedGuideCount;
	private TextView tv_collectedGuideCount;
	private TextView tv_attentionCount;
	private TextView tv_fansCount;
	
	private LinearLayout bt_top_guide;
	private LinearLayout bt_top_attent;
	private LinearLayout bt_top_fans;
	private RelativeLayout bt_lookPuclishedGuide;
	private RelativeLayout bt_lookCollectedGuide;
	private RelativeLayout bt_lookAttentionGuide;
	private RelativeLayout bt_lookFans;
	private Button bt_sendLetter;
	private ToggleButton tb_attention;

	/**
	 * Holds the launching intent after initData, then is overwritten by each outgoing intent built
	 * in onClick.
	 */
	private Intent intent;
	
	/**
	 * Null until the first successful load and replaced on every later one; onClick reads it only
	 * after isLoadSuceess has been set.
	 */
	private UserHome userHome;
	/**
	 * Response to the latest follow or unfollow request, read by the ATTENT_SUCCESS case.
	 */
	private CommonResp attentResp;
	private String url;
	private String userId;
	
	/**
	 * Message codes passed from the two AsynFillData tasks to the handler.
	 */
	private final int LOAD_SUCCESS = 0;
	private final int LOAD_FAIL = 1;
	private final int ATTENT_SUCCESS = 2;
	private final int ATTENT_FAIL = 3;
	/**
	 * True while a follow or unfollow request is in flight; the toggle listener rejects user taps
	 * during that time.
	 */
	private boolean isAttentiong = false;
	/**
	 * True means the next toggle change comes from a user tap. It is set false just before each
	 * programmatic setChecked, and the listener sets it back to true.
	 */
	private boolean isTouchTog = true;
	private boolean isLoadSuceess = false;//是否已加载到数据
	private boolean isOnLine;//是否已登录
	private String oldRelation = null;//最初进入页面的关注关系
	private String newRelation = null;//刷新或关注操作后的关注关系
	/**
	 * Counts loads that returned status true; only the first one sets oldRelation.
	 */
	private int refreshInfoCount = 0;
	/**
	 * Reused for every follow request; it is cleared rather than reallocated.
	 */
	private HashMap<String, String> paramMap;
	/**
	 * Reused for every analytics event: cleared, refilled, then passed to onEvent.
	 */
	private HashMap<String, String> statisicsMap;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * each case below runs on the UI thread and can touch views.
	 */
	private Handler handler=new Handler(){
		// The toggle state at the moment a follow result arrives; since the tap has already
		// flipped the toggle, it is the state that was requested.
		private boolean isAttentChecked;
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so the progress dialog closes whatever the outcome.
			PromptManager.closeProgressDialog();
			switch (msg.what) {
			case LOAD_SUCCESS:
				// A null profile leaves the page unchanged and shows no message.
				if(userHome!=null) {
					// A false status shows the server's message and leaves isLoadSuceess as it
					// was.
					if(userHome.isStatus()) {
						isLoadSuceess = true;
						tv_userName.setText(userHome.getUname());
						siv_otherPic.setImageUrl(userHome.getFace_pic(),ImageLoaderUtil.getHeaderOption());
						tv_topGuideCount.setText(userHome.getCourse());
						tv_topAttentionCount.setText(userHome.getFollow());
						tv_topFansCount.setText(userHome.getFans());
						tv_publishedGuideCount.setText("(" + userHome.getCourse() + ")");
						tv_collectedGuideCount.setText("(" + userHome.getCollect() + ")");
						tv_attentionCount.setText("(" + userHome.getFollow() + ")");
						tv_fansCount.setText("(" + userHome.getFans() + ")");
						tv_otherBrief.setText(userHome.getDes());
						// The toggle follows the relation ("follow" checks it). isTouchTog is cleared
						// only when the state changes, so the listener call re-arms it.
						if("follow".equals(userHome.getRelation()) != tb_attention.isChecked()){
							isTouchTog = false;
							tb_attention.setChecked(!tb_attention.isChecked());
						}
						// Example: the first successful load sets oldRelation; a pull-to-refresh
						// that returns a different relation sets newRelation, which onPause then
						// compares.
						refreshInfoCount++;
						if(refreshInfoCount == 1) {//首次加载时的旧关系
							oldRelation = userHome.getRelation();
						} else {//刷新了，记下刷新后的新关系
							newRelation = userHome.getRelation();
						}
					} else {
						Utils.showToastReal(context, userHome.getMsg(), Toast.LENGTH_SHORT);
					}
				}
				break;

			case LOAD_FAIL:
				isLoadSuceess = false;
				Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				break;

			case ATTENT_SUCCESS:
				isAttentiong = false;
				isAttentChecked = tb_attention.isChecked();
				if(attentResp!=null && attentResp.isStatus()){
					if(statisicsMap == null) {
						statisicsMap = new HashMap<>();
					} else {
						statisicsMap.clear();
					}
					// Uses the profile from the last load, because the request itself returns only
					// a status and a message.
					statisicsMap.put("attent_user_id", userHome.getUid());
					statisicsMap.put("attent_user_name", userHome.getUname());
					MobclickAgent.onEvent(context, ConstantValue.STATIS_FOLLOW_MEMBER, statisicsMap);
					// A checked toggle means the follow succeeded, so the relation becomes
					// "follow"; unchecked gives "nofollow".
					if(isAttentChecked) {
						newRelation = "follow";
					} else {
						newRelation = "nofollow";
					}
					Utils.showToastReal(context, attentResp.getMsg(), Toast.LENGTH_SHORT);
				}else{
					// Reverts the toggle without sending a request: with isTouchTog false, the
					// listener only updates the background and re-arms the flag.
					isTouchTog = false;
					tb_attention.setChecked(isAttentChecked == true ? false : true);
					if(attentResp!=null) {
						Utils.showToastReal(context, attentResp.getMsg(), Toast.LENGTH_SHORT);
						// When the server's message equals MARK_NO_LOGIN, the login screen opens
						// after the toast.
						if(ConstantValue.MARK_NO_LOGIN.equals(attentResp.getMsg())) {
							Login.gotoLogin(ActivityOtherHome.this);
						}
					}
				}
				break;
			// Network or parsing failure: clears the in-flight flag and reverts the toggle just as
			// a rejected request does, then shows the network toast.
			case ATTENT_FAIL:
				isAttentiong = false;
				isAttentChecked = tb_attention.isChecked();
				isTouchTog = false;
				tb_attention.setChecked(isAttentChecked == true ? false : true);
				Utils.showToast(context, getResources().getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_other_home);
	}

	@Override
	protected void initData() {
		intent = getIntent();
		// If the extra is missing, userId is null, and Java string concatenation puts the text
		// "null" into the URL.
		userId = intent.getStringExtra("userId");
		if(statisicsMap == null) {
			statisicsMap = new HashMap<>();
		} else {
			statisicsMap.clear();
		}
		statisicsMap.put("user_id", userId);
		MobclickAgent.onEvent(context, ConstantValue.STATIS_DETAIL_USER, statisicsMap);
		url = "http://www.app-host.example/index.php?m=Mob_User&id=" + userId;
		// When offline, no request is made and no toast is shown, unlike onNewIntent.
		if(NetUtil.cheackNet(context)){
			sc_home_container.setRefreshingState();
			AsynFillData(url);//异步加载数据
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String userIdNew = intent.getStringExtra("userId");
		if(userIdNew != null) {
			userId = userIdNew;
			if(statisicsMap == null) {
				statisicsMap = new HashMap<>();
			} else {
				statisicsMap.clear();
			}
			statisicsMap.put("user_id", userId);
			MobclickAgent.onEvent(context, ConstantValue.STATIS_DETAIL_USER, statisicsMap);
			if(NetUtil.cheackNet(context)){
				sc_home_container.setRefreshingState();
				url = "http://www.app-host.example/index.php?m=Mob_User&id=" + userId;
				AsynFillData(url);//异步加载数据
			} else {
				Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
				return;
			}
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Follow-request overload. doInBackground ignores its varargs and uses the captured url and
	 * paramMap; on success the engine's follow response is stored before the handler is notified.
	 */
	private void AsynFillData(final String url,final HashMap<String, String> paramMap){
		new MyHttpTask<String, Boolean>(){

			private GuideContentEngine guideContentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// The engine is fetched on the background thread and kept in a field, so
				// onPostExecute can read the response it parsed.
				guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(url,paramMap);	
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					attentResp = guideContentEngine.attentGuide();
					handler.sendEmptyMessage(ATTENT_SUCCESS);
				}else					handler.sendEmptyMessage(ATTENT_FAIL);
				super.onPostExecute(result);
			}
		}.executeProxy(url);
	}
	
	/**
	 * Profile-load overload. The URL reaches doInBackground as params[0] through executeProxy.
	 */
	private void AsynFillData(final String url){
		new MyHttpTask<String, Boolean>(){
        	
        	private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0]);
				
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					userHome = userEngine.getUserHome();
					handler.sendEmptyMessage(LOAD_SUCCESS);
				}else					
					handler.sendEmptyMessage(LOAD_FAIL);
				// Called for both outcomes, so the refresh indicator started by setRefreshingState
				// or by a pull always stops.
				sc_home_container.onRefreshComplete();
				super.onPostExecute(result);
			}
		}.executeProxy(url);
	}


	@Override
	protected void initTitleView() {
		iv_back = (ImageButton) findViewById(R.id.ib_other_home_back);
	}

	@Override
	protected void initView() {
		sc_home_container = (SmartScrollView) findViewById(R.id.sv_other_home_container);
		// Inflated without a parent; it is attached to the scroll view only once all its children
		// have been looked up.
		ll_oHome_element = (LinearLayout) View.inflate(context, R.layout.crafter_other_home_element, null);
		
		siv_otherPic = (SmartImageView) ll_oHome_element.findViewById(R.id.iv_other_user_pic);
		tv_userName = (TextView) ll_oHome_element.findViewById(R.id.tv_other_home_username);
		tv_topGuideCount = (TextView) ll_oHome_element.findViewById(R.id.tv_other_top_guide_count);
		tv_otherBrief = (TextView) ll_oHome_element.findViewById(R.id.tv_other_brief);
		tv_topAttentionCount = (TextView) ll_oHome_element.findViewById(R.id.tv_top_other_attention_count);
		tv_topFansCount = (TextView) ll_oHome_element.findViewById(R.id.tv_other_top_fan_count);
		tv_publishedGuideCount = (TextView) ll_oHome_element.findViewById(R.id.tv_other_published_guide_count);
		tv_collectedGuideCount = (TextView) ll_oHome_element.findViewById(R.id.tv_other_collected_guide_count);
		tv_attentionCount = (TextView) ll_oHome_element.findViewById(R.id.tv_other_attention_count);
		tv_fansCount = (TextView) ll_oHome_element.findViewById(R.id.tv_other_home_fans_count);
		bt_top_guide = (LinearLayout) ll_oHome_element.findViewById(R.id.ll_other_top_guide_count);
		bt_top_attent = (LinearLayout) ll_oHome_element.findViewById(R.id.ll_other_top_attention_count);
		bt_top_fans = (LinearLayout) ll_oHome_element.findViewById(R.id.ll_other_top_fan_count);
		bt_lookPuclishedGuide = (RelativeLayout) ll_oHome_element.findViewById(R.id.rl_other_published);
		bt_lookCollectedGuide = (RelativeLayout) ll_oHome_element.findViewById(R.id.rl_other_collected);
		bt_lookAttentionGuide = (RelativeLayout) ll_oHome_element.findViewById(R.id.rl_other_attention);
		bt_lookFans = (RelativeLayout) ll_oHome_element.findViewById(R.id.rl_other_fans);
		tb_attention = (ToggleButton) ll_oHome_element.findViewById(R.id.tb_other_home_add_attention);
		bt_sendLetter = (Button) ll_oHome_element.findViewById(R.id.bt_other_home_send_letter);
		sc_home_container.addChild(ll_oHome_element);
		
		// Must run after the inflate, because it looks up views inside ll_oHome_element.
		adaptiveLowVersion();
	}

	/**
	 * Only below SDK level 14 does the frame layout get the image as its child view; on newer
	 * devices this method does nothing.
	 */
	private void adaptiveLowVersion() {
		//图片自动适配：安卓4.0以下使用mFrameLayout控制适应
		if(Build.VERSION.SDK_INT<14){
			fl_top = (mFrameLayout) ll_oHome_element.findViewById(R.id.rl_other_top_view);
			raiv_topBg = (SmartRoundAngleImageView) ll_oHome_element.findViewById(R.id.raiv_roudangle_bg);
			fl_top.setChildView(raiv_topBg);
		}
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		// The activity is the click listener for nine views; onClick tells them apart by view id.
		iv_back.setOnClickListener(this);
		bt_top_guide.setOnClickListener(this);
		bt_top_attent.setOnClickListener(this);
		bt_top_fans.setOnClickListener(this);
		bt_lookPuclishedGuide.setOnClickListener(this);
		bt_lookCollectedGuide.setOnClickListener(this);
		bt_lookAttentionGuide.setOnClickListener(this);
		bt_lookFans.setOnClickListener(this);
		bt_sendLetter.setOnClickListener(this);
		tb_attention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only one follow request runs at a time: isAttentiong is set just before the
				// request starts and cleared in both ATTENT_ handler cases. A programmatic change
				// (isTouchTog false) passes even then.
				if(!isAttentiong || !isTouchTog){
					// A programmatic change (isTouchTog false) passes even when offline, so the
					// flag still gets reset and the background still updates. A tap offline is
					// undone (setChecked inside this listener does not call it again).
					if(!NetUtil.cheackNet(context)&&isTouchTog){
						Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
						tb_attention.setChecked(!isChecked);
		        	}else{
						// With no profile loaded yet, a tap changes the toggle but sends no
						// request and is not reverted.
						if(userHome != null) {
							// The background is updated before the isTouchTog check, so
							// programmatic reverts also get the matching drawable.
							tb_attention.setBackgroundResource(isChecked == true ? R.drawable.attention_yes : R.drawable.attention_no);
							if(!isTouchTog){
								isTouchTog = true;
								return;
							}
							// Both directions use the same endpoint: checked sends act "1" and
							// unchecked sends act "-1", each with the target user's uid.
							if(isChecked){
								if(paramMap==null)
									paramMap = new HashMap<String, String>();
								else
									paramMap.clear();
								paramMap.put("user_id", userHome.getUid());
								paramMap.put("act", "1");
								// Set before the task starts, so a second tap before the handler
								// clears the flag is rejected.
								isAttentiong = true;
								AsynFillData("http://www.app-host.example/index.php?m=Mob_course&a=add_guan", paramMap);
							}else{
								if(paramMap==null)
									paramMap = new HashMap<String, String>();
								else
									paramMap.clear();
								paramMap.put("user_id", userHome.getUid());
								paramMap.put("act", "-1");
								isAttentiong = true;
								AsynFillData("http://www.app-host.example/index.php?m=Mob_course&a=add_guan", paramMap);
							}
						}	
		        	}
				}else {
					Utils.showToast(context, "正在发送请求关注...", Toast.LENGTH_SHORT);
					tb_attention.setChecked(!isChecked);
				}
			}
		});
		sc_home_container.setonRefreshListener(new SmartScrollView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(NetUtil.cheackNet(context)){
					// Pull-to-refresh reloads the same profile endpoint; the LOAD_SUCCESS case
					// then records the result as newRelation.
					url = "http://www.app-host.example/index.php?m=Mob_User&id=" + userId;
					AsynFillData(url);
				} else {
					Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Every target except the back button needs a loaded profile; otherwise a toast asks the
		// user to refresh.
		switch (v.getId()) {
		case R.id.ib_other_home_back:
			finish();
			break;
		case R.id.ll_other_top_guide_count:
			if(!isLoadSuceess) {
				Utils.showToast(context, "请先刷新一下~", Toast.LENGTH_SHORT);
				return;
			}
			// A count equal to the string "0" does nothing, and no message is shown.
			if(!"0".equals(userHome.getCourse())) {
				intent = new Intent(context, ActivityOtherPublishedGuidesList.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
			break;
		case R.id.ll_other_top_attention_count:
			if(!isLoadSuceess) {
				Utils.showToast(context, "请先刷新一下~", Toast.LENGTH_SHORT);
				return;
			}
			if(!"0".equals(userHome.getFollow())) {
				intent = new Intent(context, ActivityOthersList2.class);
				// The extra "what" chooses the list type: true for the users this person follows,
				// false for their fans.
				intent.putExtra("what", true);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
			break;
		case R.id.ll_other_top_fan_count:
			if(!isLoadSuceess) {
				Utils.showToast(context, "请先刷新一下~", Toast.LENGTH_SHORT);
				return;
			}
			if(!"0".equals(userHome.getFans())) {
				intent = new Intent(context, ActivityOthersList2.class);
				intent.putExtra("what", false);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
			break;
		case R.id.bt_other_home_send_letter:
			if(!isLoadSuceess) {
				Utils.showToast(context, "请先刷新一下~", Toast.LENGTH_SHORT);
				return;
			}
			// Messaging also requires the viewer to be logged in; otherwise a toast is shown and
			// the login screen opens.
			if(!GloableParams.isOnLine()) {
				Utils.showToastReal(context, "未登录", Toast.LENGTH_SHORT);
				Login.gotoLogin(this);
				return;
			}
			intent = new Intent(context, ActivityDialog.class);
			intent.putExtra("userId", userId);
			// Passes the profile's _id together with userId to the dialog screen.
			intent.putExtra("_id", userHome.get_id());
			startActivity(intent);
			break;
		case R.id.rl_other_published:
			if(!isLoadSuceess) {
				Utils.showToast(context, "请先刷新一下~", Toast.LENGTH_SHORT);
				return;
			}
			if(!"0".equals(userHome.getCourse())) {
				intent = new Intent(context, ActivityOtherPublishedGuidesList.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
			break;
		case R.id.rl_other_collected:
			if(!isLoadSuceess) {
				Utils.showToast(context, "请先刷新一下~", Toast.LENGTH_SHORT);
				return;
			}
			if(!"0".equals(userHome.getCollect())) {
				intent = new Intent(context, ActivityOtherCollectGuidesList.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
			break;
		case R.id.rl_other_attention:
			if(!isLoadSuceess) {
				Utils.showToast(context, "请先刷新一下~", Toast.LENGTH_SHORT);
				return;
			}
			if(!"0".equals(userHome.getFollow())) {
				intent = new Intent(context, ActivityOthersList2.class);
				intent.putExtra("userId", userId);
				intent.putExtra("what", true);
				startActivity(intent);
			}
			break;
		case R.id.rl_other_fans:
			if(!isLoadSuceess) {
				Utils.showToast(context, "请先刷新一下~", Toast.LENGTH_SHORT);
				return;
			}
			if(!"0".equals(userHome.getFans())) {
				intent = new Intent(context, ActivityOthersList2.class);
				intent.putExtra("userId", userId);
				intent.putExtra("what", false);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the login state each time the page returns to the foreground.
		isOnLine = GloableParams.isOnLine();
		MobclickAgent.onPageStart("ActivityOtherHome"); // 统计页面
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Example: oldRelation "nofollow" and newRelation "follow" set the global flag. The flag
		// is never cleared here, and a null on either side leaves it unchanged.
		if(oldRelation != null && newRelation != null && !oldRelation.equals(newRelation)) {
			if(!GloableParams.isRecentOtherRelationChanged()) {
				GloableParams.setRecentOtherRelationChanged(true);
			}
		}
		MobclickAgent.onPageEnd("ActivityOtherHome");
		super.onPause();
	}
}
