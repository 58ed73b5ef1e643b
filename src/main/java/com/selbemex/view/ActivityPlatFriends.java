/*
 * Lists the user's platform friends and lets them follow or unfollow each one. initData reads
 * loginType, builds the list URL and starts one background request. Its parsed result goes into
 * friendList and then to the handler, which copies it into friends and refreshes the adapter. A
 * follow tap in a row goes through onAttentClick, which stores the friend and the direction in
 * shared fields and sends one request at a time, guarded by isAttentiong. The handler then keeps
 * or undoes the row's change based on attentResp.
 */
package com.selbemex.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbemex.ConstantValue;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.OtherP;
import com.selbemex.pbean.PlatFriendList;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 平台好友页：首次登录后（ActivityLogin）和“我”页面的好友一栏打开，extra loginType 为登录方式。
 * 列出服务器知道的该平台好友（m=Mob_member&a=adf&type=登录方式），自有账号（104）为推荐的达人；
 * 每行一个关注按钮（m=Mob_course&a=add_guan，act 1 关注 / -1 取消）。
 */
public class ActivityPlatFriends extends BaseActivity {
	private final int LOAD_SUCCESS = 0;// 获取列表成功
	private final int LOAD_FAIL = 1;// 获取列表失败
	private final int ATTENT_SUCCESS = 2;// 关注请求有应答
	private final int ATTENT_FAIL = 3;// 关注请求失败

	private ImageView iv_back;
	private TextView tv_title;
	private ListView lv_friends;
	private FriendsAdapter mAdapter;

	private int loginType;// 登录方式
	private ArrayList<OtherP> friends = new ArrayList<OtherP>();// 列表中的好友
	private PlatFriendList friendList;// 好友列表应答
	private CommonResp attentResp;// 关注应答
	private OtherP currentFriend;// 正在关注 / 取消关注的好友
	private boolean requestFollow;// 该请求是关注（true）还是取消关注
	private boolean isAttentiong = false;// 关注请求进行中，同时只发一个
	/**
	 * Reused for every follow request and cleared before it is filled, so only one request may use
	 * it at a time; isAttentiong makes sure of that.
	 */
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	/**
	 * Kept so initData can pass the list request to the progress dialog.
	 */
	private MyHttpTask<String, Boolean> runningTask;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				// A null response leaves the list as it was and shows nothing.
				if (friendList != null) {
					if (friendList.isStatus()) {
						// Replaces the rows instead of adding to them, so a repeated load does not
						// duplicate rows; a null list leaves the page empty and shows the is_null
						// toast.
						friends.clear();
						if (friendList.getList() != null) {
							friends.addAll(friendList.getList());
						}
						mAdapter.notifyDataSetChanged();
						if (friends.isEmpty()) {
							Utils.showToast(context, getString(R.string.is_null), Toast.LENGTH_SHORT);
						}
					} else {
						Utils.showToastReal(context, friendList.getMsg(), Toast.LENGTH_SHORT);
						// When msg is the server's not-logged-in marker, the user is sent to login
						// after the toast.
						if (ConstantValue.MARK_NO_LOGIN.equals(friendList.getMsg())) {
							Login.gotoLogin(ActivityPlatFriends.this);
						}
					}
				}
				break;
			case LOAD_FAIL:
				Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				break;
			case ATTENT_SUCCESS:
				isAttentiong = false;
				if (attentResp != null && attentResp.isStatus()) {
					// Only an accepted request changes the friend's relation: "follow" after a
					// follow, empty after an unfollow, which the adapter shows as not followed.
					currentFriend.setRelation(requestFollow ? "follow" : "");
					Utils.showToastReal(context, attentResp.getMsg(), Toast.LENGTH_SHORT);
				} else if (attentResp != null) {
					Utils.showToastReal(context, attentResp.getMsg(), Toast.LENGTH_SHORT);
					if (ConstantValue.MARK_NO_LOGIN.equals(attentResp.getMsg())) {
						Login.gotoLogin(ActivityPlatFriends.this);
					}
				}
				// 行按好友的关注关系重画：拒绝时按钮回到点击前的状态
				mAdapter.notifyDataSetChanged();
				break;
			case ATTENT_FAIL:
				isAttentiong = false;
				mAdapter.notifyDataSetChanged();
				Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ActivityPlatFriends");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityPlatFriends");
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_me_friends);
	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageView) findViewById(R.id.iv_me_friends_back);
		tv_title = (TextView) findViewById(R.id.tv_find_friends);
	}

	@Override
	protected void initView() {
		lv_friends = (ListView) findViewById(R.id.lv_me_friends);
		mAdapter = new FriendsAdapter();
		lv_friends.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		// A missing extra falls back to TYPE_LOGIN_NORMAL, which also picks the
		// recommended-experts title below.
		loginType = getIntent().getIntExtra("loginType", ConstantValue.TYPE_LOGIN_NORMAL);
		tv_title.setText(loginType == ConstantValue.TYPE_LOGIN_NORMAL ? "推荐达人" : "我的好友");
		if (NetUtil.cheackNet(context)) {
			// The type query parameter carries loginType, so the server returns friends for that
			// login platform.
			AsynFillData(ConstantValue.URL_CRAFTER_USER_PLATFORM_FRIENDS + "&type=" + loginType);
			// Called after AsynFillData so that runningTask is the task that has just started.
			PromptManager.showProgressDialog(context, "正在获取列表...", runningTask);
		} else {
			Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 获取好友列表
	 */
	private void AsynFillData(String url) {
		runningTask = new MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				// The engine is kept in a field because onPostExecute reads the parsed friend list
				// from this same instance.
				return userEngine.requestUser(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The dialog closes before either outcome is reported.
				PromptManager.closeProgressDialog();
				if (result) {
					friendList = userEngine.getUserPlateformFriends();
					handler.sendEmptyMessage(LOAD_SUCCESS);
				} else {
					handler.sendEmptyMessage(LOAD_FAIL);
				}
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	/**
	 * 发送关注或取消关注
	 */
	private void AsynFillData(final String url, final HashMap<String, String> paramMap) {
		// Not stored anywhere, so isAttentiong is the only thing that prevents overlapping follow
		// requests.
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
					// A false result goes to ATTENT_FAIL, which redraws rows from each friend's
					// unchanged relation and so undoes the toggled button.
					attentResp = guideContentEngine.attentGuide();
					handler.sendEmptyMessage(ATTENT_SUCCESS);
				} else {
					handler.sendEmptyMessage(ATTENT_FAIL);
				}
				super.onPostExecute(result);
			}
		}.executeProxy(url);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_me_friends_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 按钮显示为已关注 / 未关注（只改显示，不发请求） */
	private void showRelation(ToggleButton tb, boolean follow) {
		tb.setChecked(follow);
		tb.setBackgroundResource(follow ? R.drawable.attention_yes_platform : R.drawable.attention_no_platform);
	}

	/**
	 * 点击关注按钮：按钮已随点击切换，据新状态发送关注（1）或取消关注（-1）；
	 * 有请求进行中或没有网络时按钮退回原状态。
	 */
	private void onAttentClick(ToggleButton tb, OtherP friend) {
		// The ToggleButton has already flipped on the click, so isChecked is the state the user
		// asked for. For example, tapping a friend who is not followed gives true and sends act 1.
		boolean follow = tb.isChecked();
		if (isAttentiong) {
			// The button goes back to its old state because the request already in flight decides
			// the rows.
			showRelation(tb, !follow);
			Utils.showToast(context, "正在发送请求 关注...", Toast.LENGTH_SHORT);
			return;
		}
		if (!NetUtil.cheackNet(context)) {
			showRelation(tb, !follow);
			Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
			return;
		}
		// Applies the background that matches the new checked state; the friend's relation stays
		// unchanged until the server accepts the request.
		showRelation(tb, follow);
		currentFriend = friend;
		requestFollow = follow;
		paramMap.clear();
		paramMap.put("user_id", friend.getUid());
		paramMap.put("act", follow ? "1" : "-1");
		isAttentiong = true;
		AsynFillData(ConstantValue.URL_CRAFTER_GUIDE_ATTENT, paramMap);
	}

	private class FriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView, but every child view and the click listener are bound again for
			// this position, so a recycled row never keeps the previous friend.
			View view = convertView != null ? convertView
					: View.inflate(context, R.layout.crafter_me_friends_item, null);
			SmartImageView siv_friend = (SmartImageView) view.findViewById(R.id.siv_me_friend);
			TextView tv_info = (TextView) view.findViewById(R.id.tv_me_friend_info);
			final ToggleButton tb_attent = (ToggleButton) view.findViewById(R.id.tb_me_friend_attent);
			final OtherP friend = friends.get(position);
			siv_friend.setImageUrl(friend.getFace_pic(), ImageLoaderUtil.getHeaderOption());
			tv_info.setText(friend.getUname());
			// Only the relation "follow" shows as followed; any other value, including null, shows
			// as not followed.
			showRelation(tb_attent, "follow".equals(friend.getRelation()));
			tb_attent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAttentClick(tb_attent, friend);
				}
			});
			return view;
		}
	}
}
