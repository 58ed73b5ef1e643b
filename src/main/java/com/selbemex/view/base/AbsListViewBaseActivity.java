/*
 * Base Activity for list screens. onCreate sets the content view, reads the display size and then
 * calls the subclass hooks in a fixed order, so initView can look up views and use the width and
 * height. The pause-on-scroll and pause-on-fling flags are saved with the instance state and
 * restored after onCreate but before onResume, so restored values reach the image-loader scroll
 * listener attached in onResume. onResume and onPause are mirrored to MobclickAgent. MyHttpTask
 * runs a task only when a network is available.
 */
package com.selbemex.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.selbemex.manager.PromptManager;
import com.selbemex.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description:公共的activity
 * 
 */
public abstract class AbsListViewBaseActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Defaults: image loading keeps going while the list scrolls but pauses while it flings.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	protected Context context;
	protected int winWithd, windHeight;
	private WindowManager wm;

	protected AbsListView listView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected abstract void mySetContentView();

	protected abstract void initView();

	protected abstract void setListener();

	protected abstract void initTitleView();

	protected abstract void initData();

	protected abstract void layout();

	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The fallback values match the field defaults, so a state bundle without these keys
		// changes nothing.
		pauseOnScroll = state.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = state.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mySetContentView();
		winWithd = wm.getDefaultDisplay().getWidth();
		windHeight = wm.getDefaultDisplay().getHeight();
		initTitleView();
		initView();
		initData();
		layout();
		setListener();
		// Portrait is requested only after all the hooks have run.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
	}

	@Override
	public void onResume() {
		super.onResume();
		// A subclass hook must assign listView during onCreate, since it is dereferenced here.
		// Image loading pauses on scroll and on fling as pauseOnScroll and pauseOnFling say.
		applyScrollListener();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 图片加载监听
	private void applyScrollListener() {
		// A new listener replaces the old one on each resume, so changed flags take effect on the
		// next onResume.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}



	protected abstract class MyHttpTask<Params, Result> extends
			AsyncTask<Params, Void, Result> {
		/**
		 * Returns null when there is no network, after closing any progress dialog and showing the
		 * no-network prompt, so callers must check for null; each task instance can be executed
		 * only once.
		 */
		public final AsyncTask<Params, Void, Result> executeProxy(
				Params... params) {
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
}
