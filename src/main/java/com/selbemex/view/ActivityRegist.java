/*
 * Collects an email, a nickname and two passwords, and checks them locally. It then encrypts each
 * field with a freshly generated key and posts them through a background task. The task's Boolean
 * result and the parsed user decide which code is sent to the handler. On success the handler
 * stores the new user in GloableParams, logs a registration event to Umeng and closes the screen;
 * otherwise it shows the failure text. The isRegisting flag and registUser are shared by the click
 * handler, the task and the handler.
 */
package com.selbemex.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.selbemex.util.NetUtil;
import com.selbemex.util.RandomUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityRegist extends BaseActivity {

	private EditText et_mailBox, et_nikeName, et_password1, et_password2;
	private Button bt_cancel, bt_regist, bt_gotoLogin;

	private HashMap<String, String> registParams;

	private TextView tv_warning;

	/**
	 * Message codes sent from onPostExecute to handler, which switches on them.
	 */
	private final int REGIST_SUCCESS = 0;
	private final int REGIST_FAIL = 1;
	private final int REGIST_NO_RESPONSE = 2;
	private String url = "http://www.craftsite.example/index.php?m=Mob_member&a=register";
	private User registUser;

	private SharedPreferences sp;

	private MyHttpTask<String, Boolean> runningTask;
	//友盟统计数据统计变量
	private HashMap<String, String> statisicsMap;
	
	/**
	 * 当前是否正在进行注册任务，true 为正在注册中
	 */
	private boolean isRegisting = false;

	/**
	 * Created without an explicit Looper while the activity is being constructed, so messages run
	 * on the main thread and may touch views. Every message first closes the progress dialog
	 * opened when the request started.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PromptManager.closeProgressDialog();
			switch (msg.what) {
			case REGIST_SUCCESS:
				// registUser is non-null here, because onPostExecute only sends REGIST_SUCCESS
				// after checking it.
				GloableParams.userName = registUser.getUsername();
				GloableParams.userPic = registUser.getFace_pic();
				GloableParams.userId = registUser.getUid();
				//umeng统计数据
				if (statisicsMap == null) {
					statisicsMap = new HashMap<String, String>();
				} else {
					statisicsMap.clear();
				}
				//渠道	App下载渠道，如：qq，weixin等
				statisicsMap.put("app_channel", Utils.getMetaValue(ActivityRegist.this, "UMENG_CHANNEL"));
				//用户名	注册用户的用户名
				statisicsMap.put("user_name", registUser.getUsername());
				//用户ID	注册用户的id
				statisicsMap.put("user_id", registUser.getUid());
				MobclickAgent.onEvent(context, ConstantValue.STATIS_REGIST, statisicsMap);
				
				finish();

				break;

			case REGIST_FAIL:
				// 未注册成功，
				String failMsg = registUser == null ? "" : registUser.getMsg();
				Utils.showToastReal(ActivityRegist.this, "注册失败" + failMsg, Toast.LENGTH_SHORT);
				tv_warning.setText(failMsg);
				break;

			case REGIST_NO_RESPONSE:
				// 无法连接服务器，
				Utils.showToast(ActivityRegist.this, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				tv_warning.setText(R.string.net_not_good);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Seed from the latest attempt, used to build the encryption key and also sent as the key
	 * parameter.
	 */
	private String theKey;
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ActivityRegist");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityRegist");
		super.onPause();
	}
	
	
	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_regist);
	}

	@Override
	protected void initData() {
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		registParams = new HashMap<String, String>();

	}

	@Override
	protected void initTitleView() {
		bt_cancel = (Button) findViewById(R.id.bt_cancel_regist);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		bt_gotoLogin = (Button) findViewById(R.id.bt_goto_login);

	}

	@Override
	protected void initView() {
		et_mailBox = (EditText) findViewById(R.id.et_user_mailbox);
		et_nikeName = (EditText) findViewById(R.id.et_user_nikename);
		et_password1 = (EditText) findViewById(R.id.et_regist_user_password);
		et_password2 = (EditText) findViewById(R.id.et_user_verify_password);
		tv_warning = (TextView) findViewById(R.id.tv_regist_warning);
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		bt_cancel.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		bt_gotoLogin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel_regist:
			finish();
			break;

		case R.id.bt_regist:

			// The network check comes first, so an offline device sees only this warning and none
			// of the input checks.
			if (!NetUtil.cheackNet(context)) {
				tv_warning.setText("请检查网络");
				break;
			} else {
				tv_warning.setText("");
			}

			// Blocks a second submission while a task is in its background phase. The task's
			// finally block clears the flag even if the request throws.
			if (isRegisting) {
				Utils.showToastReal(this, "正在注册...", Toast.LENGTH_SHORT);
				break;
			}

			// 需要对非法输入进行检查
			String mailBox = et_mailBox.getText().toString().trim();
			String nickName = et_nikeName.getText().toString().trim();
			String password1 = et_password1.getText().toString().trim();
			String password2 = et_password2.getText().toString().trim();

			if ((mailBox == null) | (nickName == null) | (password1 == null)
					| (password2 == null)) {
				Utils.showToastReal(this, "信息不完善,请完善个人信息", Toast.LENGTH_SHORT);
				tv_warning.setText("信息不完善,请完善个人信息");
				break;
			}

			// Limits apply to the trimmed length and are inclusive, 3 to 25, so "ab" is rejected
			// as too short.
			if (nickName.length() < 3) {
				Utils.showToastReal(this, "昵称在3~25字符之间", Toast.LENGTH_SHORT);
				tv_warning.setText("昵称过短");
				break;
			}
			if (nickName.length() > 25) {
				Utils.showToastReal(this, "昵称在3~25字符之间", Toast.LENGTH_SHORT);
				tv_warning.setText("昵称过长");
				break;
			}

			if (!isEmail(mailBox)) {
				Utils.showToastReal(this, "邮箱格式不合法，请重新输入", Toast.LENGTH_SHORT);
				tv_warning.setText("邮箱格式不合法，请重新输入");
				break;
			}

			// The password uses an inclusive 5 to 25 range after trimming. Only password1 is
			// length-checked; password2 just has to equal it.
			if (password1.length() < 5 || password1.length() > 25) {
				Utils.showToastReal(this, "密码长度为5-25", Toast.LENGTH_SHORT);
				tv_warning.setText("密码不合法");
				break;
			}

			if (!password2.equals(password1)) {
				Utils.showToastReal(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT);
				tv_warning.setText("两次密码不一致，请重新输入");
				break;
			}

			// Each attempt gets a new seed, and all four fields are encrypted with the same key
			// built from it.
			theKey = RandomUtil.getRawSeed4();
			// 向后台发送注册信息
			registParams.clear();
			String emailEncry = AESUtils4.encrypt(mailBox, "SECRET" + theKey
					+ "SECRET");
			String nicknameEncry = AESUtils4.encrypt(nickName, "SECRET"
					+ theKey + "SECRET");
			String passwordEncry = AESUtils4.encrypt(password1, "SECRET"
					+ theKey + "SECRET");
			String password2Encry = AESUtils4.encrypt(password2, "SECRET"
					+ theKey + "SECRET");
			registParams.put("email", emailEncry);
			registParams.put("nickname", nicknameEncry);
			registParams.put("password", passwordEncry);
			registParams.put("repassword", password2Encry);
			registParams.put("key", theKey);

			String token = sp.getString("token", "");
			if (!"".equals(token)) {
				registParams.put("token", token);
			}
			registParams.put("sex", "0");
			registParams.put("name", "demouser");
			// showProgressDialog receives runningTask, so AsynFillData must run first; it assigns
			// the field synchronously.
			AsynFillData(url, registParams);

			PromptManager.showProgressDialog(this, "注册中...", runningTask);
			tv_warning.setText("");

			Utils.showToast(this, mailBox + "-'\n'-" + nickName, Toast.LENGTH_SHORT);
			break;

		case R.id.bt_goto_login:
			Intent loginIntent = new Intent(this, ActivityLogin.class);
			startActivity(loginIntent);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Builds a new task on every call, so runningTask refers to the latest attempt. The url is
	 * passed as the only execute argument and read back as params[0].
	 */
	private void AsynFillData(String url,
			final HashMap<String, String> registParams) {
		runningTask = new MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				isRegisting = true;

				userEngine = BeanFactory.getImpl(UserEngine.class);
				try {
					return userEngine.requestUser(params[0], registParams);
				} finally {
					isRegisting = false;
				}

			}

			@Override
			protected void onPostExecute(Boolean result) {
				// false is treated as no response. true still ends in REGIST_FAIL unless a user
				// was parsed and its status is set, so exactly one of the three codes is sent.
				if (result) {
					registUser = userEngine.getRegistUser();
					if (registUser != null) {
						if (registUser.isStatus()) {
							handler.sendEmptyMessage(REGIST_SUCCESS);
						} else {
							handler.sendEmptyMessage(REGIST_FAIL);
						}
					} else {
						handler.sendEmptyMessage(REGIST_FAIL);
					}
				} else {
					handler.sendEmptyMessage(REGIST_NO_RESPONSE);
				}
				super.onPostExecute(result);
			}
		};

		runningTask.executeProxy(new String[] { url });
	}

	/**
	 * 检验邮箱格式
	 * 
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
