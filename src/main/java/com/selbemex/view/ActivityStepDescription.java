/*
 * Read-only screen that shows one step's number and description, both taken as strings from the
 * launching intent's "stepNum" and "description" extras. The back image closes it.
 */
package com.selbemex.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ActivityStepDescription extends BaseActivity {
	private TextView tv_stepNum;
	private TextView tv_stepDes;
	private String stepNum;
	private String dec;
	private ImageView goBack;

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ActivityStepDescription"); 
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityStepDescription"); 
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		this.setContentView(R.layout.common_step_description);

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void initView() {
		tv_stepNum = (TextView) findViewById(R.id.tv_step_num);
		tv_stepDes = (TextView) findViewById(R.id.tv_step_description);
		goBack = (ImageView) findViewById(R.id.iv_common_step_des_back);
		Intent intent = getIntent();
		if (intent != null) {
			stepNum = intent.getStringExtra("stepNum");
			dec = intent.getStringExtra("description");
			// A step number of "0" stands for the guide's tips entry and gets a fixed heading
			// instead of a step label. Any other value follows the step prefix, so "4" is shown as
			// 步骤4.
			if ("0".equals(stepNum)) {
				tv_stepNum.setText("教程小贴士");
			} else {
				tv_stepNum.setText("步骤" + stepNum);
			}

			tv_stepDes.setText(dec);
		}
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		goBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_step_des_back:
			finish();
			break;
		}

	}
}
