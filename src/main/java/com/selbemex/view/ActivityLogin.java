/*
 * Signs the user in to the app's own account, either with a username and password or through Sina
 * Weibo, Tencent Weibo, Douban or QQ. Button clicks go to onClick, which either checks the typed
 * credentials or calls anthorization; the third-party paths pass through SDK listeners and then
 * getPlatformInfo or getQQInfo. Every path fills the shared loginParams map, sets currentLoginType
 * and ends in AsynFillData. The background task there posts a result code to handler, which on
 * success writes global state and the "user" preferences, logs an analytics event and closes the
 * screen. isQQ must be set before authorization starts, because it decides which SDK receives
 * onActivityResult.
 */
package com.selbemex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.ConstantValue;
import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.User;
import com.selbemex.util.AESUtils4;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.RandomUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {
	private String TAG = "ActivityLogin";
	private Button bt_cancel, bt_login, bt_gotoRegist, bt_loginSina, bt_loginTqq,
			bt_loginQQ, bt_loginDouban;
	private ImageButton ib_clearUser;// 清除
	private EditText et_userName, et_password;
	private TextView tv_warning;
	/**
	 * Result codes that the login task in AsynFillData posts to handler.
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FAIL = 1;
	private static final int LOGIN_NO_RESPONSE = 2;
	/**
	 * Set and cleared inside the background task; onClick checks it to refuse a second password
	 * login while a request is running.
	 */
	private boolean isLogining;
	private SharedPreferences sp;
	/**
	 * One map is reused by every login path, and the task receives this same object. handler reads
	 * "key", "open_uid" and the other entries back from it after success, so it must still hold
	 * the values of the request that succeeded.
	 */
	private HashMap<String, String> loginParams;
	private UMSocialService mController;
	/**
	 * Chooses the receiver of onActivityResult: true hands the result to the Tencent SDK, false to
	 * the SSO handler registered with mController. Both branches reset it afterwards.
	 */
	private boolean isQQ;
	private User loginUser;// 登录成功后得到的用户信息
	/**
	 * Set just before each request is sent. On success it is saved as "loginType" and also forms
	 * part of the per-platform preference key "theKey" + type.
	 */
	private int currentLoginType; // 当前登录的类型
	private String theKey;
	private Tencent mTencent;

	private HashMap<String, String> statisicsMap;
	/**
	 * Latest login task, handed to PromptManager together with the progress dialog.
	 */
	private MyHttpTask<String, Boolean> runningTask;

	public ActivityLogin() {
		super();
		isLogining = false;
		isQQ = false;
		currentLoginType = 0;
	}

	/**
	 * Runs on the main thread, so the view and preference updates for a finished request happen
	 * here and not in the background task.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				if (loginUser != null) {
					if (loginUser.isStatus()) {
						GloableParams.userName = loginUser.getUsername();
						GloableParams.userId = loginUser.getUid();
						// Third-party paths have already set userPic from the platform profile
						// before the request, so the server's face_pic is only used when nothing
						// was set.
						if (null == GloableParams.userPic) {
							GloableParams.userPic = loginUser.getFace_pic();
						}
						GloableParams.theKey = loginParams.get("key");
						GloableParams.loginType = currentLoginType; // 记录已登录的用户的类型
						// Read before the editor below stores false, so the friends screen opens
						// only on the first successful login recorded in these preferences.
						boolean isNewUser = sp.getBoolean("isNewUser", true);

						SharedPreferences.Editor edit = sp.edit();
						edit.putString("userId", loginUser.getUid());
						edit.putString("noReadCount",
								loginUser.getNew_count());
						edit.putInt("loginType", currentLoginType);
						edit.putBoolean("isNewUser", false);
						// Third-party logins save the profile fields and a key under "theKey" +
						// type, so each platform keeps its own key. A password login saves the
						// encrypted username and password with the key under plain "theKey", and
						// onResume uses these to fill in the fields again.
						if (ConstantValue.TYPE_LOGIN_NORMAL != currentLoginType) {
							edit.putString("open_uid",
									loginParams.get("open_uid"));
							edit.putString("open_type",
									loginParams.get("open_type"));
							edit.putString("email",
									loginParams.get("email"));
							edit.putString("user_name",
									loginParams.get("user_name"));
							edit.putString("sex", loginParams
									.get("sex"));
							edit.putString("userPic",
									GloableParams.userPic);
							edit.putString(
									"theKey" + currentLoginType,
									loginParams.get("key"));
						} else {
							edit.putString("username",
									loginParams.get("username"));
							edit.putString("password",
									loginParams.get("password"));
							edit.putString("theKey",
									loginParams.get("key"));
							edit.putString("userPic",
									GloableParams.userPic);
						}
						// commit writes synchronously, so the preferences are stored before finish
						// closes the screen.
						edit.commit();
						// Every branch starts the same screen with the same extra; a type that
						// matches none of the five constants starts nothing.
						if (isNewUser) {
							Intent intent = new Intent(context,
									ActivityPlatFriends.class);
							if (ConstantValue.TYPE_LOGIN_SINA == currentLoginType) {
								intent.putExtra("loginType",
										currentLoginType);
								startActivity(intent);
							} else if (ConstantValue.TYPE_LOGIN_TENCENT == currentLoginType) {
								intent.putExtra("loginType",
										currentLoginType);
								startActivity(intent);
							} else if (ConstantValue.TYPE_LOGIN_DOUBAN == currentLoginType) {
								intent.putExtra("loginType",
										currentLoginType);
								startActivity(intent);
							} else if (ConstantValue.TYPE_LOGIN_QQ == currentLoginType) {
								intent.putExtra("loginType",
										currentLoginType);
								startActivity(intent);
							} else if (ConstantValue.TYPE_LOGIN_NORMAL == currentLoginType) {
								intent.putExtra("loginType",
										currentLoginType);
								startActivity(intent);
							}
						}
						// The map is reused across logins and cleared so that values from a
						// previous event are not sent again.
						if (statisicsMap == null) {
							statisicsMap = new HashMap<String, String>();
						} else {
							statisicsMap.clear();
						}
						// 统计进入时的渠道号
						statisicsMap.put("app_channel",
								Utils.getMetaValue(ActivityLogin.this,
										"UMENG_CHANNEL"));
						// 登录用户名
						statisicsMap.put("user_name", loginUser.getUsername());
						// 登录用户ID
						statisicsMap.put("user_id", loginUser.getUid());
						// 登录类型
						statisicsMap.put("loginType", currentLoginType + "");
						// MobClickEvent : 登录活动
						MobclickAgent.onEvent(context, ConstantValue.STATIS_LOGIN,
								statisicsMap);
						Utils.showToast(ActivityLogin.this, "登录成功",
								Toast.LENGTH_SHORT);
						// Only a successful login closes the screen; the failure cases below leave
						// the user on the form with a message.
						finish();
					} else {
						// The task posts LOGIN_SUCCESS only when status is true, so this message
						// branch is reached only if the status changes in between.
						Utils.showToastReal(context, loginUser.getMsg(), Toast.LENGTH_SHORT);
					}
				}
				break;
			// Posted only when loginUser is non-null and its status is false, so getMsg here shows
			// the server's reason.
			case LOGIN_FAIL:
				tv_warning.setText(loginUser.getMsg());
				break;
			// Covers both a failed request and a successful response that produced no user.
			case LOGIN_NO_RESPONSE:
				tv_warning.setText("网络状况不佳...");
				Utils.showToast(ActivityLogin.this,
						getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_login);
	}

	@Override
	protected void initData() {
		loginParams = new HashMap<String, String>();
		// Private preference file holding the saved credentials, per-platform keys, the push token
		// and the login state. onResume and showClearUserNoti read and change it as well.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// The SSO handlers registered here are looked up again by request code in
		// onActivityResult.
		mController = UMServiceFactory.getUMSocialService(
				"com.umeng.login", RequestType.SOCIAL);
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 腾讯微博SSO授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 设置QQ授权APPKey
		mTencent = Tencent.createInstance(ConstantValue.QQ_APP_ID,
				getApplicationContext());
	}

	@Override
	protected void initTitleView() {
		bt_cancel = (Button) findViewById(R.id.bt_cancel_login);
		bt_login = (Button) findViewById(R.id.bt_login);
	}

	@Override
	protected void initView() {
		et_userName = (EditText) findViewById(R.id.et_user_name);
		et_password = (EditText) findViewById(R.id.et_user_password);
		ib_clearUser = (ImageButton) findViewById(R.id.ib_clear_user);
		// Kept hidden until the username field gains focus while it holds text.
		ib_clearUser.setVisibility(View.INVISIBLE);
		bt_gotoRegist = (Button) findViewById(R.id.bt_goto_regist);
		tv_warning = (TextView) findViewById(R.id.tv_login_warning);

		bt_loginSina = (Button) findViewById(R.id.bt_login_sina);
		bt_loginTqq = (Button) findViewById(R.id.bt_login_tqq);
		bt_loginQQ = (Button) findViewById(R.id.bt_login_qq);
		bt_loginDouban = (Button) findViewById(R.id.bt_login_douban);

	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		bt_cancel.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_gotoRegist.setOnClickListener(this);
		ib_clearUser.setOnClickListener(this);
		// Visibility changes only when focus changes, not while the user types, so the button can
		// stay hidden after text is entered until focus moves away and back.
		et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String userRealName = et_userName.getText().toString()
							.trim();
					if (userRealName != null && userRealName.length() != 0) {
						ib_clearUser.setVisibility(View.VISIBLE);
					}
				} else {
					ib_clearUser.setVisibility(View.INVISIBLE);
				}
			}
		});
		bt_loginSina.setOnClickListener(this);
		bt_loginTqq.setOnClickListener(this);
		bt_loginQQ.setOnClickListener(this);
		bt_loginDouban.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel_login:
			finish();
			break;
		case R.id.bt_login:
			// Without a network nothing else runs: no warning is cleared and no request or dialog
			// is started.
			if (!NetUtil.cheackNet(context)) {
				Utils.showToastReal(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
				break;
			}
			tv_warning.setText("");
			if (isLogining) {
				Utils.showToast(ActivityLogin.this, "正在登陆...",
						Toast.LENGTH_SHORT);
			} else {
				String userName = et_userName.getText().toString().trim();

				String userPassword = et_password.getText().toString().trim();

				if (userName == null | userPassword == null) {
					Utils.showToast(ActivityLogin.this, "请输入用户名和密码",
							Toast.LENGTH_SHORT);
					tv_warning.setText("请输入用户名和密码");
					break;
				}
				// Usernames must be 3 to 25 characters after trim unless the text matches isEmail.
				// For example "ab" is rejected as too short, while a 30-character address such as
				// one at mail.example.com is accepted.
				if (userName.length() < 3 && (!isEmail(userName))) {
					Utils.showToastReal(ActivityLogin.this, "用户名在3~25字符之间",
							Toast.LENGTH_SHORT);
					tv_warning.setText("用户名过短");
					break;
				} else if (userName.length() > 25 && (!isEmail(userName))) {
					Utils.showToastReal(ActivityLogin.this, "用户名在3~25字符之间",
							Toast.LENGTH_SHORT);
					tv_warning.setText("用户名过长");
					break;
				}
				// The password length is checked after trim: "abcd" (4) is rejected, and 5 to 25
				// characters are accepted.
				if (userPassword.length() < 5 || userPassword.length() > 25) {
					Utils.showToastReal(ActivityLogin.this, "用户密码在5~25个字符之间",
							Toast.LENGTH_SHORT);
					tv_warning.setText("用户密码不合法");
				} else {
					// A fresh random seed is used for every request. Both fields are encrypted
					// with a key built by wrapping that seed, and the raw seed itself is sent as
					// "key". On success it is saved next to the ciphertexts, so onResume can build
					// the same key again.
					String theKey = RandomUtil.getRawSeed4();
					// Clearing the map first keeps open_uid, isQQ and similar entries from an
					// earlier third-party attempt out of this request.
					loginParams.clear();
					try {
						String passEncry = AESUtils4.encrypt(
								userPassword,
								"SECRET" + theKey
										+ "SECRET");
						String nameEncry = AESUtils4.encrypt(
								userName,
								"SECRET" + theKey
										+ "SECRET");
						// 用户名
						loginParams.put("username", nameEncry);
						// 用户密码
						loginParams.put("password", passEncry);
						// 密钥
						loginParams.put("key", theKey);
						// 标识
						loginParams.put("name", "demo_client");
						// 记录是否 推送 令牌
						String token = sp.getString("token", ""); // 推送
						// The push token is added only when one has been stored; an empty default
						// means no "token" entry is sent.
						if (!"".equals(token)) {
							loginParams.put("token", token);
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					// Set before the request so handler saves the result as a password login.
					currentLoginType = ConstantValue.TYPE_LOGIN_NORMAL;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// AsynFillData replaces runningTask before the next line, so the dialog
					// receives the task that was just started.
					AsynFillData("http://www.crafts.example/index.php?m=Mob_member&a=login", loginParams);
					PromptManager.showProgressDialog(ActivityLogin.this,
							"登录中...", runningTask);
				}
			}
			break;
		case R.id.ib_clear_user:
			showClearUserNoti();
			break;
		case R.id.bt_login_sina:
			// isQQ is set before authorization begins, because the result arrives later through
			// onActivityResult.
			isQQ = false;
			anthorization(SHARE_MEDIA.SINA);
			break;
		case R.id.bt_login_qq:
			isQQ = true;
			anthorization(SHARE_MEDIA.QQ);
			break;
		case R.id.bt_login_tqq:
			isQQ = false;
			anthorization(SHARE_MEDIA.TENCENT);
			break;
		case R.id.bt_login_douban:
			isQQ = false;
			anthorization(SHARE_MEDIA.DOUBAN);
			break;
		// The register screen opens and this one closes, so returning from registration does not
		// come back to this form.
		case R.id.bt_goto_regist:
			tv_warning.setText("");
			Intent loginIntent = new Intent(ActivityLogin.this,
					ActivityRegist.class);
			startActivity(loginIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void AsynFillData(String url,
			final HashMap<String, String> loginParams) {
		// Each call builds a new task and replaces the field. The url passed to executeProxy
		// arrives in doInBackground as params[0].
		runningTask = new MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// The finally block clears the flag even when requestUser throws, so one failed
				// request does not block later logins.
				isLogining = true;
				userEngine = BeanFactory.getImpl(UserEngine.class);
				try {
					return userEngine.requestUser(params[0], loginParams);
				} finally {
					isLogining = false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The dialog is closed before the result is sent on, whichever code is chosen.
				PromptManager.closeProgressDialog();
				// Result mapping: a true result with a user whose status is true gives
				// LOGIN_SUCCESS; status false gives LOGIN_FAIL; a null user or a false result
				// gives LOGIN_NO_RESPONSE.
				if (result) {
					// Stored in the field because handler reads it when the message is handled.
					loginUser = userEngine.getLoginUser();
					if (loginUser != null) {
						if (loginUser.isStatus()) {
							handler.sendEmptyMessage(LOGIN_SUCCESS);
						} else {
							handler.sendEmptyMessage(LOGIN_FAIL);
						}
					} else {
						handler.sendEmptyMessage(LOGIN_NO_RESPONSE);
					}
				} else {
					handler.sendEmptyMessage(LOGIN_NO_RESPONSE);
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	/**
	 * 判断是否是有效的邮箱格式
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 清除账号通知
	 */
	public void showClearUserNoti() {
		// After confirmation only the password-login entries are removed. The per-platform keys,
		// profile fields, loginType and isNewUser stay stored. The form and the global login state
		// are then cleared as well.
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name)
				.setMessage("清除账号")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								SharedPreferences.Editor editClear = sp.edit();
								editClear.remove("theKey");
								editClear.remove("username");
								editClear.remove("password");
								editClear.remove("userId");
								editClear.remove("noReadCount");
								editClear.commit();
								et_userName.setText("");
								et_password.setText("");
								GloableParams.logOutUser();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 对接各个第三方应用授权
	 * 
	 * @param platform
	 */
	public void anthorization(final SHARE_MEDIA platform) {
		// isQQ is reset here because no activity result will follow to reset it.
		if (!NetUtil.cheackNet(context)) {
			Utils.showToastReal(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
			isQQ = false;
			return;
		}
		// The dialog is shown before any SDK call; every failure callback in the listeners below
		// closes it again.
		PromptManager.showProgressDialog(ActivityLogin.this, "登录中...",
				runningTask);
		// When the QQ session is still valid, login is skipped. The map is marked with "isQQ" but
		// has no open_uid, so BaseApiListener falls back to the stored "QQ_Open_uid".
		if (isQQ) {
			if (!mTencent.isSessionValid()) {// QQ未授权
				MyLoginIUiListener iUiListener = new MyLoginIUiListener();
				mTencent.login(this, "all", iUiListener);
			} else {
				loginParams.clear();
				loginParams.put("isQQ", "yes");
				getQQInfo();
			}
		} else {
			// Other platforms run OAuth only when the SDK has no stored authorization; otherwise
			// they go straight to fetching the profile.
			if (!OauthHelper.isAuthenticated(getApplicationContext(), platform)) {
				MyUMAuthListener authListener = new MyUMAuthListener();
				mController.doOauthVerify(ActivityLogin.this, platform,
						authListener);
			} else {
				getPlatformInfo(platform);
			}
		}
	}

	/**
	 * 获取平台信息
	 * 
	 * @param platform
	 */
	public void getPlatformInfo(final SHARE_MEDIA platform) {// 获取用户信息
		// Reads uid, screen_name, gender and profile_image_url from the platform profile and turns
		// them into a request to the OAuth endpoint.
		mController.getPlatformInfo(ActivityLogin.this, platform,
				new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status,
							Map<String, Object> info) {
						// Only status 200 with a non-null info map continues; any other reply just
						// closes the dialog and logs the status.
						if (status == 200 && info != null) {
							// A new seed for each attempt; it encrypts the platform uid and is
							// sent as "key".
							String theKey = RandomUtil.getRawSeed4();
							Log.d("TestData", "获取信息成功");
							String openIdEncr;
							switch (platform) {
							case SINA:
								currentLoginType = ConstantValue.TYPE_LOGIN_SINA;
								loginParams.clear();
								loginParams.put("key", theKey);
								openIdEncr = AESUtils4.encrypt(
										info.get("uid").toString(),
										"SECRET" + theKey
												+ "SECRET");

								loginParams.put("open_uid", openIdEncr);// 第三方平台用户ID；
								loginParams.put("open_type",
										"sina");
								loginParams.put("email", "");
								loginParams.put("user_name", info.get(
										"screen_name").toString());
								loginParams.put("sex", info.get(
										"gender").toString());

								break;
							case TENCENT:
								currentLoginType = ConstantValue.TYPE_LOGIN_TENCENT;
								loginParams.clear();
								loginParams.put("key", theKey);
								openIdEncr = AESUtils4.encrypt(
										info.get("uid").toString(),
										"SECRET" + theKey
												+ "SECRET");
								loginParams.put("open_uid", openIdEncr);// 第三方平台用户ID；
								loginParams.put("open_type",
										"tqq");
								loginParams.put("email", "");
								loginParams.put("user_name", info.get(
										"screen_name").toString());
								loginParams.put("sex", info.get(
										"gender").toString());
								break;
							case DOUBAN:
								currentLoginType = ConstantValue.TYPE_LOGIN_DOUBAN;
								loginParams.clear();
								loginParams.put("key", theKey);
								openIdEncr = AESUtils4.encrypt(
										info.get("uid").toString(),
										"SECRET" + theKey
												+ "SECRET");
								loginParams.put("open_uid", openIdEncr);// 第三方平台用户ID；
								loginParams.put("open_type",
										"douban");
								loginParams.put("email", "");
								loginParams.put("user_name", info.get(
										"screen_name").toString());
								// Douban gets sex "0" instead of a value from the profile, unlike
								// the two weibo cases.
								loginParams.put("sex", "0");
								break;
							default:
								break;
							}
							loginParams.put("name",
									"demo_client");
							// 记录是否 推送 令牌
							String token = sp.getString("token", ""); // 推送
							if (!"".equals(token)) {
								loginParams.put("token", token);
							}
							// Set before the request so that handler, which only fills userPic
							// when it is null, keeps the platform avatar.
							GloableParams.userPic = info.get(
									"profile_image_url").toString();
							// 登录请求（访问网络获取数据）
							AsynFillData("http://www.crafts.example/index.php?m=Mob_member&a=OAuth",
									loginParams);
						} else {
							PromptManager.closeProgressDialog();
							Log.d("TestData", "发生错误：" + status);
						}
					}
				});
	}

	/**
	 * 获取QQ平台用户信息
	 */
	public void getQQInfo() {
		// The simple-profile request runs asynchronously, and its reply goes to BaseApiListener,
		// which continues the QQ login.
		BaseApiListener userInfoListener = new BaseApiListener();
		mTencent.requestAsync("user/get_simple_userinfo", null,
				"GET", userInfoListener, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches reset isQQ, so any later result takes the SSO path unless the QQ button is
		// pressed again.
		if (isQQ) {
			mTencent.onActivityResult(requestCode, resultCode, data);
			isQQ = false;
		} else {
			// Request codes that match none of the handlers registered in initData return null and
			// are ignored.
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			isQQ = false;
		}
	}

	@Override
	protected void onResume() {

		// 打开界面 ，设置账号（登陆成功后，重新进入）
		String theKey = sp.getString("theKey", "");
		String nameEncrypt = sp.getString("username", "");
		String passwordEncrypt = sp.getString("password", "");
		if (!"".equals(nameEncrypt) && !"".equals(passwordEncrypt)) {
			String realName = AESUtils4.desEncrypt(nameEncrypt,
					"SECRET" + theKey + "SECRET");
			String realPass = AESUtils4.desEncrypt(passwordEncrypt,
					"SECRET" + theKey + "SECRET");
			if (realName != null && realPass != null) {
				et_userName.setText(realName.trim());
				et_password.setText(realPass.trim());
			}
		}

		// Analytics page timing starts here and ends in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);

		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

	/**
	 * Receives the QQ login result. A "ret" of 0 leads to the profile request, and every other
	 * outcome closes the dialog.
	 */
	private class MyLoginIUiListener implements IUiListener {
		@Override
		public void onError(UiError error) {
			PromptManager.closeProgressDialog();
			Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
			Log.i(TAG, "请求QQ授权出错了");
		}

		@Override
		public void onCancel() {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "请求QQ授权取消了");
		}

		@Override
		public void onComplete(JSONObject jsonObj) {
			Log.i(TAG, "请求QQ授权成功了");
			try {
				if (jsonObj != null) {
					if (jsonObj.getInt("ret") == 0) {// 获取信息
						loginParams.clear();
						loginParams.put("isQQ", "yes");
						// The openid is kept unencrypted here and also saved as "QQ_Open_uid", for
						// later logins whose session is still valid; BaseApiListener encrypts it
						// before sending.
						loginParams.put("open_uid", jsonObj.getString("openid"));
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("QQ_Open_uid", jsonObj.getString("openid"));
						editor.commit();
						getQQInfo();
					} else {
						Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
						PromptManager.closeProgressDialog();
					}
				} else {
					Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
					PromptManager.closeProgressDialog();
				}
			} catch (JSONException e) {
				PromptManager.closeProgressDialog();
				Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives the QQ profile reply and builds the OAuth request from it. Transport failures only
	 * close the dialog and log, without a toast.
	 */
	private class BaseApiListener implements IRequestListener {
		@Override
		public void onComplete(JSONObject jsonObj, Object state) {
			try {
				if (jsonObj != null) {
					if (jsonObj.getInt("ret") == 0) {// 获取信息
						// Only replies that follow a QQ login attempt, marked with "isQQ", are
						// used.
						if ("yes".equals(loginParams.get("isQQ"))) {
							// The session-valid path in anthorization put no open_uid into the
							// map, so the stored openid is used.
							if (!loginParams.containsKey("open_uid")) {
								loginParams.put("open_uid", sp.getString(
										"QQ_Open_uid", ""));
							}
							String uid = loginParams.get("open_uid");
							if (uid != null) {
								String theKey = RandomUtil.getRawSeed4();
								loginParams.put("key", theKey);
								// Encryption overwrites the plain openid in the map, so the
								// request carries only the ciphertext.
								String openIdEncr = AESUtils4.encrypt(uid,
										"SECRET" + theKey
												+ "SECRET");
								loginParams.put("open_uid", openIdEncr);// 第三方平台用户ID；
								loginParams.put("open_type",
										"qq");
								loginParams.put("email", "");
								loginParams.put("user_name",
										jsonObj.getString("nickname"));
								// Gender mapping: "男" gives "1"; any other value, or an empty one,
								// gives "0".
								String userSex = jsonObj.getString("gender");
								if (userSex != null && !"".equals(userSex)) {
									if ("男".equals(userSex)) {
										loginParams.put("sex", "1");
									} else {
										loginParams.put("sex", "0");
									}
								} else {
									loginParams.put("sex", "0");
								}
								loginParams.put("name",
										"demo_client");
								// 记录是否 推送 令牌
								String token = sp.getString("token", ""); // 推送
								if (!"".equals(token)) {
									loginParams.put("token", token);
								}
								GloableParams.userPic = jsonObj.get(
										"figureurl_qq_2").toString();
								// Set just before the request so handler records this as a QQ
								// login.
								currentLoginType = ConstantValue.TYPE_LOGIN_QQ;
								AsynFillData("http://www.crafts.example/index.php?m=Mob_member&a=OAuth",
										loginParams);
							} else {
								mTencent.logout(ActivityLogin.this);
								PromptManager.closeProgressDialog();
								Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
							}
						} else {
							PromptManager.closeProgressDialog();
							Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
						}
					} else {
						// A non-zero "ret" ends the QQ session, so the next attempt goes through
						// login again.
						mTencent.logout(ActivityLogin.this);
						PromptManager.closeProgressDialog();
						Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
					}
				} else {
					PromptManager.closeProgressDialog();
					Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
				PromptManager.closeProgressDialog();
				e.printStackTrace();
			}
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "请求超时了");
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "异常");
		}

		@Override
		public void onIOException(IOException e, Object state) {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "异常");
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "异常");
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "异常");
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "异常");
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "异常");
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "异常");
		}
	}

	private class MyUMAuthListener implements SocializeListeners.UMAuthListener {

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			PromptManager.closeProgressDialog();
			Log.i(TAG, "请求授权取消了");
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			// Authorization counts as successful only when the bundle has a non-empty "uid". The
			// profile is then fetched, and Sina and Tencent also follow a fixed account.
			if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
				Log.i(TAG, "请求授权成功了");
				getPlatformInfo(platform);
				if (SHARE_MEDIA.SINA == platform) {// 微博
					attentionOfficial(platform, "1234567890");
				} else if (SHARE_MEDIA.TENCENT == platform) {// 腾讯
					attentionOfficial(platform, "craftofficial");
				}
			} else {
				// An empty or missing uid closes the dialog, and no request is sent.
				PromptManager.closeProgressDialog();
				Utils.showToastReal(context, "授权失败", Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			PromptManager.closeProgressDialog();
			Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
			Log.i(TAG, "请求授权出错了");
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
			Log.i(TAG, "请求授权开始了");
		}
	}

	/**
	 * 关注官方微博
	 * 
	 * @param platForm
	 */
	public void attentionOfficial(SHARE_MEDIA platForm, String officialId) {
		// The follow runs alongside the login request and does not change it. Only status 200 is
		// logged, and any other status is ignored.
		mController.follow(context, platForm, new SocializeListeners.MulStatusListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(MultiStatus multiStatus, int status,
					SocializeEntity entity) {
				if (status == 200) {
					LogUtil.i(TAG, "关注官方微博成功...");
				}
			}
		}, officialId);
	}

}
