/*
 * Base Activity that sets the content view, reads the display size and then runs the subclass
 * hooks in a fixed order before forcing portrait. It also registers a receiver for one fixed
 * broadcast action, so one broadcast finishes every live activity built on this class. The
 * receiver is unregistered in onDestroy. MyHttpTask runs a task only when a network is available.
 */
package com.selbemex.view.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.selbemex.manager.PromptManager;
import com.selbemex.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description:公共的Activity
 * 
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {


	protected Context context;
	protected int winWithd,windHeight;
	private WindowManager wm;


	protected abstract void mySetContentView();
	protected abstract void initView();
	protected abstract void setListener();
	protected abstract void initTitleView();
	protected abstract void initData();
	protected abstract void layout();
	/**
	 * Set at the end of onCreate; onDestroy checks it for null before unregistering.
	 */
	private MBroadCastReceiver theReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mySetContentView();
		winWithd = wm.getDefaultDisplay().getWidth();
		windHeight = wm.getDefaultDisplay().getHeight();
		initTitleView();
		initView();
		initData();
		layout();
		setListener();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		theReceiver = new MBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY");
		registerReceiver(theReceiver, intentFilter);
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	private class MBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with the filtered action finishes this activity; its extras are ignored.
			finish();
		}
	}
	public abstract class MyHttpTask<Params, Result> extends AsyncTask<Params, Void, Result>{
		protected MyHttpTask() {
		}

		/**
		 * Returns null without a network, after closing the progress dialog and showing the
		 * prompt.
		 */
		public final AsyncTask<Params, Void, Result> executeProxy(Params... params) {
			AsyncTask<Params, Void, Result> execute = null;
			if (NetUtil.cheackNet(context)) {
				execute = execute(params);
			} else {
				PromptManager.closeProgressDialog();
				PromptManager.showNoNetWork(context);
			}
			return execute;
			
		}
	}
	
	@Override
	protected void onDestroy() {
		if (theReceiver!=null) {
			unregisterReceiver(theReceiver);
		}
		super.onDestroy();
	}

}
