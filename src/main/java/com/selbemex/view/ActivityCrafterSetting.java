/*
 * A settings screen that shows the app version and offers logout, image-cache clearing, a share
 * center, feedback and an about page. Logout runs in steps: onClick calls AsynFillData, which
 * starts a MyHttpTask that sends the request through UserEngine off the main thread. Its
 * onPostExecute stores the reply in logOutResp and posts EXIT_SUCCESS or EXIT_FAIL to the handler.
 * The handler then clears the saved login data and, for third-party logins, revokes that
 * platform's authorization. The progress dialog shown on click is closed at the end of each of
 * these branches.
 */
package com.selbemex.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.WebImage;
import com.selbemex.view.ui.smartimage.WebImageCache;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

/**
 * 
 * <Pre>
 * "我"--"设置"
 * </Pre>
 * 
 */
public class ActivityCrafterSetting extends BaseActivity {
	/** 退出失败 */
	protected static final int EXIT_FAIL = 1;
	/**
	 * Message codes the logout task posts to the handler; the handler's switch matches on these
	 * two values.
	 */
	private static final int EXIT_SUCCESS = 0;
	private String TAG = "ActivityCrafterSetting";
	private ImageButton iv_back;
	/** 分享设置 */
	private Button bt_share;
	/** 清除图片缓存 */
	private Button bt_clearCache;
	/** 关于我们 */
	private Button bt_aboutUs;
	/** 反馈 */
	private Button bt_feedback;
	/** 退出登录 */
	private Button bt_logout;
	/** 版本 */
	private TextView tv_version;
	/** 图片的缓存 */
	private WebImageCache webImageCache;
	/**
	 * The handler is created on the UI thread, so its work runs there and may touch views and
	 * dialogs.
	 */
	private Handler handler = new Handler() {
		// Created on first use and then kept for later logout messages.
		private SharedPreferences sp;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXIT_SUCCESS:
				// 退出登录的返回
				if (logOutResp != null) {
					// A reply that parsed but has a false status is a refused logout; its message
					// is shown as a toast.
					if (logOutResp.isStatus()) {
						// 清除本地Crafter数据
						GloableParams.logOutUser();
						bt_logout.setVisibility(View.INVISIBLE);
						if (sp == null) {
							sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
						}
						SharedPreferences.Editor edit = sp.edit();
						edit.remove("userId");
						edit.remove("noReadCount");
						// Which saved keys are cleared depends on how the user logged in. The
						// third-party key name ends with the login-type number, so each platform
						// keeps its own key.
						if (ConstantValue.TYPE_LOGIN_NORMAL == GloableParams.loginType) {
							edit.remove("username");
							edit.remove("password");
							edit.remove("theKey");
							edit.remove("userPic");
						} else {
							edit.remove("open_uid");
							edit.remove("open_type");
							edit.remove("email");
							edit.remove("user_name");
							edit.remove("sex");
							edit.remove("userPic");
							edit.remove("theKey" + GloableParams.loginType);
						}
						// The login type is reset after the branch above has been chosen. commit()
						// writes synchronously, so the data is cleared before any later read.
						edit.putInt("loginType", ConstantValue.TYPE_LOGIN_NO);
						edit.commit();
						// For a normal login there is no platform authorization to revoke, so the
						// dialog closes here. Other login types close it inside deleteOauth.
						if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_NORMAL) {
							PromptManager.closeProgressDialog();
						} else {
							SHARE_MEDIA plat = null;
							if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_SINA) {
								plat = SHARE_MEDIA.SINA;
							} else if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_TENCENT) {
								plat = SHARE_MEDIA.TENCENT;
							} else if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_QQ) {
								plat = SHARE_MEDIA.QQ;
							} else if (GloableParams.loginType == ConstantValue.TYPE_LOGIN_DOUBAN) {
								plat = SHARE_MEDIA.DOUBAN;
							}
							deleteOauth(plat);
						}
					} else {
						PromptManager.closeProgressDialog();
						Utils.showToastReal(context, logOutResp.getMsg(), Toast.LENGTH_SHORT);
					}
				} else {
					// No parsed reply was available, so only the dialog is closed.
					PromptManager.closeProgressDialog();
				}
				break;
			// Sent when the request itself did not succeed, for example on a network error.
			case EXIT_FAIL:
				// 退出失败
				Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				PromptManager.closeProgressDialog();
				break;
			}
		}
	};
	private Tencent mTencent;

	/** 退出登录返回的数据 */
	private CommonResp logOutResp;
	/**
	 * Kept so the progress dialog can be given the running logout task.
	 */
	private MyHttpTask<String, Boolean> runningTask;

	/**
	 * 本地的分享调用
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void onResume() {
		// 友盟的统计
		if (GloableParams.isOnLine()) {
			bt_logout.setVisibility(View.VISIBLE);
		} else {
			bt_logout.setVisibility(View.INVISIBLE);
		}
		MobclickAgent.onPageStart("ActivityCrafterSetting");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityCrafterSetting");
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_setting);
	}

	// 删除第三方平台的授权
	private void deleteOauth(final SHARE_MEDIA platform) {

		// A QQ login is ended through the Tencent SDK, which returns at once, so the dialog closes
		// right away. Other platforms close it in the listener's onComplete.
		if (SHARE_MEDIA.QQ == platform) {
			mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
			mTencent.logout(ActivityCrafterSetting.this);
			PromptManager.closeProgressDialog();
		} else {
			// The onStart and onComplete logs show whether the platform still counts as authorized
			// before and after removal.
			mController.deleteOauth(context, platform, new SocializeListeners.SocializeClientListener() {
				@Override
				public void onStart() {
					Log.d(TAG, "result=" + UMInfoAgent.isOauthed(context, platform));
				}

				@Override
				public void onComplete(int status, SocializeEntity entity) {
					PromptManager.closeProgressDialog();
					Log.d(TAG, status + "  result=" + UMInfoAgent.isOauthed(context, platform));
				}
			});
		}
	}

	@Override
	protected void initData() {
		// 获取当前显示为当前的版本
		String version = "";
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo;
		// If the package lookup fails, version stays empty and the label shows the prefix alone;
		// for versionName "1.2" it reads "圣诞好手工，版本1.2".
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.i(TAG, "获取版本号失败");
			e.printStackTrace();
		}
		// tv_version must already have been bound by initView, or this line throws.
		tv_version.setText("圣诞好手工，版本" + version);
		// Sina, Tencent Weibo and QZone SSO handlers are registered here; onActivityResult later
		// looks them up by request code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 关注该用户
		SocializeConfig config = mController.getConfig();
		// 添加对该用户的关注（新浪微博）
		config.addFollow(SHARE_MEDIA.SINA, "YOUR_SINA_FOLLOW_UID");

		config.setOauthDialogFollowListener(new SocializeListeners.MulStatusListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(MultiStatus multiStatus, int st, SocializeEntity entity) {

			}
		});

		// 添加腾讯微博SSO授权的Handler
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 添加QQ、QZone平台
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageButton) findViewById(R.id.ib_setting_common_back);
		bt_logout = (Button) findViewById(R.id.bt_logout);
	}

	@Override
	protected void initView() {
		bt_share = (Button) findViewById(R.id.bt_share_setting);
		bt_clearCache = (Button) findViewById(R.id.bt_crafter_clear_pic_cache);
		bt_aboutUs = (Button) findViewById(R.id.bt_crafter_about_me);
		bt_feedback = (Button) findViewById(R.id.bt_crafter_feedback);
		tv_version = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		bt_logout.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		bt_clearCache.setOnClickListener(this);
		bt_aboutUs.setOnClickListener(this);
		bt_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		String url = null;
		switch (v.getId()) {
		case R.id.ib_setting_common_back:
			finish();
			break;
		case R.id.bt_logout:
			// The request starts only when a network is available; otherwise a toast is shown and
			// no task is created.
			if (NetUtil.cheackNet(context)) {
				url = "http://www.handcraft.example/index.php?m=Mob_member&a=loginOut&name=sample_user";
				AsynFillData(url);
				// runningTask is only assigned by the AsynFillData call just above, so the dialog
				// receives the task that was started.
				PromptManager.showProgressDialog(context, "正在退出登录...", runningTask);
			} else {
				Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.bt_share_setting:
			mController.openUserCenter(context, 16);
			break;
		case R.id.bt_crafter_clear_pic_cache:
			// 清除缓存图片
			webImageCache = WebImage.webImageCache;
			PromptManager.showProgressDialog(context, "清除缓存...", null);
			// Clearing runs off the main thread because the disk cache is cleared here too.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					if (webImageCache != null) {
						webImageCache.clear();
					}
					// Calling ImageLoader before it has been initialized is skipped, so clearing
					// still works and still reports success.
					if (ImageLoader.getInstance().isInited()) {
						ImageLoader.getInstance().clearDiscCache();
						ImageLoader.getInstance().clearMemoryCache();
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					PromptManager.closeProgressDialog();
					Utils.showToastReal(context, "清除缓存成功", Toast.LENGTH_SHORT);
				}
			}.execute(new Void[0]);
			break;
		case R.id.bt_crafter_feedback:
			// 友盟的反馈
			FeedbackAgent agent = new FeedbackAgent(context);
			agent.startFeedbackActivity();
			break;
		case R.id.bt_crafter_about_me:
			// 展示关于我们
			intent = new Intent(context, ActivityReadMe.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Builds and starts the logout task; only the first element of its arguments is used as the
	 * request URL.
	 */
	private void AsynFillData(String url) {
		runningTask = new MyHttpTask<String, Boolean>() {

			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// The engine is kept in a field so onPostExecute can read the logout reply from it
				// after the request finishes.
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// result is a boxed Boolean, so a null from requestUser would throw here when
				// unboxed.
				if (result) {
					logOutResp = userEngine.getLogOutResp();
					handler.sendEmptyMessage(EXIT_SUCCESS);
				} else {
					handler.sendEmptyMessage(EXIT_FAIL);
				}
				// Kept last so the base task's own post-processing runs after the message has been
				// posted.
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(new String[] { url });
	}

	/**
	 * SSO授权的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 使用SSO授权必须添加如下代码 */
		super.onActivityResult(requestCode, resultCode, data);
		// Sends SSO results back to the handler registered for this request code; codes with no
		// handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}
}
