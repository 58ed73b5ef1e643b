/*
 * Placeholder screen for a login-only feature: it shows the "title" extra as its heading, closes
 * on back, and opens the login flow from the go-login row. Every time it comes back to the front
 * it checks whether the user is online and closes itself if so. BaseActivity is expected to run
 * the setup hooks in order, because setListener uses views that initTitleView and initView found
 * earlier.
 */
package com.selbemex.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.GloableParams;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.Login;
import com.selbemex.view.base.BaseActivity;

/**
 * 需要登录的模块在未登录时显示的页面（GoToLogin打开），标题为传入的"title"，点击跳转登录页
 */
public class ActivityNoLogin extends BaseActivity {

	private ImageButton ib_back;
	private TextView tv_title;
	private RelativeLayout rl_goLogin;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_no_login);
	}

	@Override
	protected void initTitleView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void initView() {
		rl_goLogin = (RelativeLayout) findViewById(R.id.rl_go_login);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		rl_goLogin.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录成功返回后不再停留在此页
		if (GloableParams.isOnLine()) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.rl_go_login:
			// Login only starts here and this screen stays underneath; onResume closes it if the
			// login succeeded.
			Login.gotoLogin(this);
			break;
		default:
			break;
		}
	}
}
