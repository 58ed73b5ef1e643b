package com.selbemex.view;

import android.view.View;

import com.selbemex.view.base.BaseActivity;

public class ActivityPlatFriends extends BaseActivity {

	@Override
	protected void mySetContentView() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void layout() {
	}

	@Override
	public void onClick(View v) {
	}
}
