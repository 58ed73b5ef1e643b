/*
 * Edits the text of one step in the guide draft kept in the app-wide map
 * CrafterApp.tempCreatGuide, keyed by step number. The launching intent names the step and the
 * total step count. The step's current description is loaded into the text box. OK writes the
 * trimmed text back into that step's map before closing, while Cancel closes without writing.
 */
package com.selbemex.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.app.CrafterApp;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ActivityStepDesc extends BaseActivity {

	private int currentStep;
	private Intent intent;
	private EditText et_desc;
	private Button bt_ok ,bt_cancel;
	private TextView tv_tip;
	private Intent intentBack;
	private HashMap<Integer,HashMap<String,String>> recentDraftInfo;
	private String TAG = "ActivityStepDesc";
	private int totalStep;
	private HashMap<String,String> stepInfo;
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ActivityStepDesc"); 
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ActivityStepDesc"); 
		super.onPause();
	}
	
	@Override
	protected void mySetContentView() {
		this.setContentView(R.layout.crafter_cguide_step_desc);
	}

	@Override
	protected void initData() {
		intent = getIntent();
		currentStep = intent.getIntExtra("currentStep", 0);
		if(currentStep ==0){
			LogUtil.i(TAG, "出错了，编辑步骤为0");
			Utils.showToastReal(context, "出错了亲^_^", Toast.LENGTH_SHORT);
		}else{
			recentDraftInfo = CrafterApp.tempCreatGuide;
			totalStep = intent.getIntExtra("totalStep", 1);
			
			stepInfo = recentDraftInfo.get(currentStep);
			// Shows position as step over total: currentStep 3 with totalStep 5 gives "3/5", and a
			// missing total defaults to 1.
			tv_tip.setText(currentStep+"/"+totalStep);
			et_desc.setText(stepInfo.get("stepDesc"));
			
			intentBack = new Intent();
			
		}
		
	}

	@Override
	protected void initTitleView() {
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		tv_tip = (TextView) findViewById(R.id.tv_position_tip);

	}

	@Override
	protected void initView() {
		et_desc = (EditText) findViewById(R.id.et_step_desc);
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		bt_cancel.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			this.finish();
			break;
		case R.id.bt_ok:
			// stepInfo is the same map object stored in the shared draft, so this put changes the
			// draft directly. No result is set for the caller.
			stepInfo.put("stepDesc", et_desc.getText().toString().trim());
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
