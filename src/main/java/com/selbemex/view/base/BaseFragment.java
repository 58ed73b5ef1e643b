/*
 * Base Fragment for app screens. onCreateView caches the context, the application object and the
 * display size, builds the view through getfragView and then runs the hooks: initData first, then
 * initTitleView, layout, initView and setListener. findViewById searches that view, so it works
 * only after getfragView has returned. Two application-wide collections track HTTP tasks:
 * threadPool, capped at THREAD_MAX_COUNT with the oldest cancelled first, and threadsMap, which
 * groups tasks under a name so they can be cancelled together. onPause and onResume call the
 * subclass hooks before the framework methods.
 */
package com.selbemex.view.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selbemex.app.CrafterApp;
import com.selbemex.manager.PromptManager;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;

import java.util.LinkedList;

/**
 * @Description:公共的Fragment
 * 
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected View view;
	protected CrafterApp app;
	private WindowManager wm;
	public Context context;
	protected LayoutInflater inflater;
	protected int winWithd, windHeight;
	/**
	 * Cap for app.threadPool; adding one more task cancels the oldest.
	 */
	protected final int THREAD_MAX_COUNT = 3;
	protected boolean isOpenMenu = false;
	private String TAG = "BaseFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getActivity() must be non-null here, so the fragment has to be attached.
		context = getActivity();
		app = (CrafterApp) context.getApplicationContext();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.inflater = inflater;
		view = getfragView(inflater);
		winWithd = wm.getDefaultDisplay().getWidth();
		windHeight = wm.getDefaultDisplay().getHeight();
		initData();
		initTitleView();
		layout();
		initView();
		setListener();
		return view;

	}

	/**
	 * @param threadName
	 * 两个参数，1个是明确的线程名，2个是线程的异步任务
	 */
	protected synchronized  void addThreadInTool(String threadName,MyHttpTask threadInTool){
		// With three tasks held, 3+1 > 3 is true, so the first one is removed and cancelled with
		// interruption; with two held, 2+1 > 3 is false and nothing is evicted.
		if(app.threadPool.size()+1>THREAD_MAX_COUNT)
		{
			boolean cancleResult = app.threadPool.removeFirst().cancel(true);
			LogUtil.i(TAG, "销毁一个线程 ，销毁结果为"+cancleResult);
		}
		//添加到线程集合里面去
 		LinkedList<MyHttpTask> moduleThreadList = app.threadsMap.get(threadName);
 		// A name's first task gets a new list; putting it back under the same name is harmless
 		// when the list already existed.
 		if(moduleThreadList==null)
 			moduleThreadList = new LinkedList<MyHttpTask>();
 		moduleThreadList.add(threadInTool);
 		app.threadsMap.put(threadName, moduleThreadList);
 		app.threadPool.add(threadInTool);
	}
	
 	/**
	 * @param threadName
	 */
	protected synchronized void removeThreadFromPool(String threadName){
		// The name's entry is dropped first, then each of its tasks is cancelled with interruption
		// and removed from threadPool.
		LinkedList<MyHttpTask> moduleThreadList = app.threadsMap.remove(threadName);
		if(moduleThreadList!=null&&moduleThreadList.size()>0){
			while(moduleThreadList.size()>0){
				MyHttpTask remove = moduleThreadList.remove(0);
				remove.cancel(true);
				app.threadPool.remove(remove);
			}
		}
	}

	protected abstract void initTitleView();

	protected abstract void layout();

	protected abstract void setListener();

	protected abstract void initView();

	protected abstract void initData();
	
	public View findViewById(int id){
		return view.findViewById(id);
	}

	public abstract View getfragView(LayoutInflater inflater);

	@Override
	public void onPause() {
		// The subclass hook runs before the framework's onPause; onResume follows the same order.
		onfragPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		onfragResume();
		super.onResume();
	}

	public abstract void onfragPause();
	public abstract void onfragResume();
	
	public abstract class MyHttpTask<Params, Result> extends
			AsyncTask<Params, Void, Result> {
		/**
		 * Unlike the activity versions, this one shows the no-network prompt without closing a
		 * progress dialog, and it returns null when offline.
		 */
		public final AsyncTask<Params, Void, Result> executeProxy(Params... params) {
			AsyncTask<Params, Void, Result> execute = null;
			if (NetUtil.cheackNet(context)) {
				execute = execute(params);
			} else {
				PromptManager.showNoNetWork(context);
			}
			return execute;

		}
	}

}
