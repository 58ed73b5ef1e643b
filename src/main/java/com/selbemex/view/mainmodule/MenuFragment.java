/*
 * Builds the sliding menu. Each row calls FragmentsController.switchContent with a new fragment
 * and its module constant; the user, notification and publish rows need GloableParams.isOnLine()
 * and otherwise go to login through GoToLogin. onCreateView inflates the layout, sizes a filler
 * view and wires a brightness SeekBar. onActivityCreated attaches click listeners, caches the host
 * activity and registers a high-priority receiver for unread-count broadcasts, which onDestroy
 * unregisters. onResume redraws the user header and unread badge from GloableParams and the "user"
 * preferences, which the receiver also writes.
 */
package com.selbemex.view.mainmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.DelayTask;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToLogin;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.LuminanceSetUtil;
import com.selbemex.view.ActivityCrafterSetting;
import com.selbemex.view.ActivityLogin;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>左侧菜单
 * <p>{@link com.selbemex.view.mainmodule.MenuFragment.NotificationBroadCastReceiver#onReceive(Context context, Intent intent)} 通知的广播接收器，接收到更新通知消息
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
	
	private final String TAG = "MenuFragment";
	private FragmentsController activity;
	private Map<Integer, Fragment> fragMap;
	private RelativeLayout rl_slidingmenu_user;
	private SmartImageView siv_slidingmenu_user;
	private TextView tv_slidingmenu_user_content;
	private RelativeLayout rl_slidingmenu_featured, rl_slidingmenu_guide, rl_slidingmenu_notification, rl_slidingmenu_apps;
	private RelativeLayout rl_slidingmenu_activity, rl_slidingmenu_publishguides;
	private DisplayImageOptions options;
	private RotateAnimation ra;
	private CrafterApp app;
	private ImageButton bt_slidingmenu_user_settting, bt_crafter_login;
	private TextView tv_notification_tip;
	private NotificationBroadCastReceiver notifiReceiver;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private SeekBar sb_luminace_set;
	private HashMap<String,String> statisicsMap;
	private Intent loginIntent;
	private RelativeLayout rl_nullBg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.crafter_menu, null);
		rl_slidingmenu_user = (RelativeLayout) view.findViewById(R.id.rl_slidingmenu_user);  //用户菜单
		bt_slidingmenu_user_settting = (ImageButton) view.findViewById(R.id.bt_slidingmenu_user_settting);
		bt_crafter_login = (ImageButton) view.findViewById(R.id.bt_crafter_login);
		rl_slidingmenu_featured = (RelativeLayout) view.findViewById(R.id.rl_slidingmenu_featured); //精选
		rl_slidingmenu_guide = (RelativeLayout) view.findViewById(R.id.rl_slidingmenu_guide);//教程
		rl_slidingmenu_notification = (RelativeLayout) view.findViewById(R.id.rl_slidingmenu_notification); //通知
		rl_slidingmenu_apps = (RelativeLayout) view.findViewById(R.id.rl_slidingmenu_apps);
		tv_notification_tip = (TextView) view.findViewById(R.id.tv_menu_notification_tip);
		sb_luminace_set = (SeekBar)view.findViewById(R.id.sb_luminace_set);
		// Bar progress runs from 0 to 255 and is passed unchanged to setBrightness and
		// saveBrightness.
		sb_luminace_set.setMax(255);
		tv_notification_tip.setVisibility(View.INVISIBLE);
		rl_slidingmenu_activity = (RelativeLayout) view.findViewById(R.id.rl_slidingmenu_activity);// 活动
		rl_slidingmenu_publishguides = (RelativeLayout) view.findViewById(R.id.rl_slidingmenu_publishguides);//发布教程
		siv_slidingmenu_user = (SmartImageView) view.findViewById(R.id.iv_slidingmenu_user);
		tv_slidingmenu_user_content = (TextView) view.findViewById(R.id.tv_slidingmenu_user_content);
		//计算空白控件高度
		int h = getStatusBarHeight(getActivity());
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The filler takes whatever screen height is left after seven 67dp blocks, one 118dp block
		// and the status bar. Example: if dip2px gives 134 and 236, a 1280 px screen with a 50 px
		// status bar leaves 1280-938-236-50=56 px. A negative result, as on a shorter screen, is
		// clamped to 0 below.
		int nullBgHei = wm.getDefaultDisplay().getHeight() - 
						DensityUtil.dip2px(getActivity(),67)*7  -
						DensityUtil.dip2px(getActivity(),118) -
						h;
		rl_nullBg = (RelativeLayout) view.findViewById(R.id.rl_null_bg);
		LinearLayout.LayoutParams params ;
		if (nullBgHei>0) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nullBgHei);
		}else{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		}
		rl_nullBg.setLayoutParams(params);
		initLumiace();
		return view;
	}

	private void initLumiace() {
		// Auto brightness, if active, is stopped before the bar is set from the current screen
		// brightness.
		if(LuminanceSetUtil.isAutoBrightness(getActivity().getContentResolver())){
			LuminanceSetUtil.stopAutoBrightness(getActivity());
		}
		sb_luminace_set.setProgress(LuminanceSetUtil.getScreenBrightness(getActivity()));
		// The listener is attached after setProgress, so the initial value is not written back.
		// Every later change, whether by the user or by code, is both applied and saved, since
		// fromUser is ignored.
		sb_luminace_set.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				LuminanceSetUtil.setBrightness(getActivity(), progress);
				LuminanceSetUtil.saveBrightness(getActivity().getContentResolver(),progress);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (CrafterApp) getActivity().getApplicationContext();
		rl_slidingmenu_user.setOnClickListener(this);
		bt_slidingmenu_user_settting.setOnClickListener(this);
		bt_crafter_login.setOnClickListener(this);
		rl_slidingmenu_featured.setOnClickListener(this);
		rl_slidingmenu_guide.setOnClickListener(this);
		rl_slidingmenu_notification.setOnClickListener(this);
		rl_slidingmenu_activity.setOnClickListener(this);
		rl_slidingmenu_publishguides.setOnClickListener(this);
		rl_slidingmenu_apps.setOnClickListener(this);

		// The cast assumes the host is FragmentsController; every row that switches content goes
		// through it.
		activity = (FragmentsController) getActivity();
		/** --------- 广播通知处理 ---------- */
		notifiReceiver = new NotificationBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter("COM.WOWSAI.CRAFTER4ANDROID.NOTIFICATION");
		// Priority 1000 together with abortBroadcast in onReceive lets this receiver handle the
		// ordered broadcast first and stops lower-priority receivers from getting it.
		intentFilter.setPriority(1000);
		getActivity().registerReceiver(notifiReceiver, intentFilter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_slidingmenu_user:
			// 到个人中心页面
			if(GloableParams.isOnLine()){
				
				activity.switchContent(new FragmentMe(), ConstantValue.MODULE_USER);
			}else{
				GoToLogin.gotoLogin(getActivity(),"我");
			}

			break;
		case R.id.bt_crafter_login:
			loginIntent = new Intent(getActivity(), ActivityLogin.class);
			startActivity(loginIntent);
			break;
		case R.id.bt_slidingmenu_user_settting:
			// 旋转动画
			if (ra == null) {
				ra = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setFillAfter(true);
				ra.setDuration(500);
				ra.setRepeatCount(RotateAnimation.INFINITE);
				LinearInterpolator lin = new LinearInterpolator();
				ra.setInterpolator(lin);
			}
			bt_slidingmenu_user_settting.startAnimation(ra);
			// 动画播放后再打开设置页面
			DelayTask delayTask = new DelayTask() {

				@Override
				protected void runOnUiThread() {
					Intent it = new Intent(getActivity(), ActivityCrafterSetting.class);
					startActivity(it);
					//设置动画
					getActivity().overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
					//清除动画
					bt_slidingmenu_user_settting.clearAnimation();
				}
			};
			// The runOnUiThread body runs only after the delay passed here, so the spin is visible
			// before the settings screen opens.
			delayTask.execute(500L);
			
			break;
		case R.id.rl_slidingmenu_featured:
			activity.switchContent(new FragmentFeaturedHome(), ConstantValue.MODULE_FEATURED);
			break;
		case R.id.rl_slidingmenu_guide:
			activity.switchContent(new FragmentGuideHome(), ConstantValue.MODULE_GUIDE);
			break;
		case R.id.rl_slidingmenu_activity:
			activity.switchContent(new FragmentActivity(), ConstantValue.MODULE_ACTIVITY);
			break;
		case R.id.rl_slidingmenu_notification:
			if (GloableParams.isOnLine()) {
				// The unread badge is hidden as soon as the user opens notifications.
				tv_notification_tip.setVisibility(View.INVISIBLE);
				activity.switchContent(new FragmentNotification(), ConstantValue.MODULE_NOTIFICATION);
			} else {
				GoToLogin.gotoLogin(getActivity(),"通知");
			}
			break;
		case R.id.rl_slidingmenu_apps:
			activity.switchContent(new FragmentAppShare(), ConstantValue.MODULE_APPS);
			break;
		case R.id.rl_slidingmenu_publishguides:
			if (GloableParams.isOnLine()) {
				activity.switchContent(new FragmentCreateGuide(), ConstantValue.MODULE_PUBLISH_GUIDE);
				// The map is reused and cleared, so the event carries only the current user id and
				// name.
				if (statisicsMap == null) {
					statisicsMap = new HashMap<String, String>();
				} else {
					statisicsMap.clear();
				}
				statisicsMap.put("user_id", GloableParams.userId);
				statisicsMap.put("user_name", GloableParams.userName);
				MobclickAgent.onEvent(getActivity(), ConstantValue.STATIS_CREATE_GUIDE, statisicsMap);
			} else {
				GoToLogin.gotoLogin(getActivity(),"发布教程");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// 添加用户头像和用户名显示

		if (GloableParams.isOnLine()) {
			String userName = GloableParams.userName;
			if (userName != null) {
				tv_slidingmenu_user_content.setText(GloableParams.userName);
			}
			String userPic = GloableParams.userPic;
			if (userPic != null) {
				siv_slidingmenu_user.setImageUrl(userPic, ImageLoaderUtil.getHeaderOption());
			}
			bt_crafter_login.setVisibility(View.GONE);
			// 显示未读消息数
			if (sp == null) {
				sp = this.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			}
			// Defaults to "0" when nothing is stored. Any other stored string makes the badge
			// visible with that text.
			String noReadCount = sp.getString("noReadCount", "0");
			if (!"0".equals(noReadCount)) {
				tv_notification_tip.setText(noReadCount);
				tv_notification_tip.setVisibility(View.VISIBLE);
			} else {
				tv_notification_tip.setVisibility(View.INVISIBLE);
			}
		} else {
			siv_slidingmenu_user.setImageResource(R.drawable.crafter_sliding_user_face);
			tv_slidingmenu_user_content.setText("");
			bt_crafter_login.setVisibility(View.VISIBLE);
			tv_notification_tip.setText("");
			tv_notification_tip.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	public void updateNotifiView() {

	}
	public void clearNotiView(){
		tv_notification_tip.setText("");
		tv_notification_tip.setVisibility(View.INVISIBLE);
	}
	/** 广播接收器，接收到更新通知消息 */
	private class NotificationBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) { // 监听消息推送
			// The received count replaces the stored one, so onResume later shows the same badge
			// text. The badge is made visible whatever the count is.
			String noReadCount = intent.getStringExtra("noReadCount");
			if (sp == null) {
				sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("noReadCount", noReadCount);
			edit.commit();
			LogUtil.i(TAG, "菜单收到广播 未读消息：" + noReadCount);
			tv_notification_tip.setText(noReadCount);
			tv_notification_tip.setVisibility(View.VISIBLE);
			abortBroadcast();
		}
	}

	/** 销毁 */
	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(notifiReceiver);
		super.onDestroy();
	}
	
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// Reads the status bar height resource id by reflection. Any failure is caught and 0
			// is returned, so the filler height is then computed without the status bar.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

}
