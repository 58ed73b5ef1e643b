/*
 * Base page controller that is not a Fragment and owns a view tree in showView. Both constructors
 * cache the context, the application object, the shared draft map and the input method manager,
 * then call init() and setListener(), so init() must assign showView before any findViewById call.
 * Hosts drive onResume and onPause and attach the tree through getView, which supplies default
 * full-size layout params. The soft-input helpers act on whatever field getEditTexter returns.
 */
package com.selbemex.view.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.selbemex.app.CrafterApp;
import com.selbemex.manager.PromptManager;
import com.selbemex.util.NetUtil;

import java.util.HashMap;

public abstract class BaseView implements View.OnClickListener {
	protected Bundle bundle;
	protected Context context;
	protected LayoutInflater inflater;
	protected CrafterApp app;
	private static final String TAG = BaseView.class.getSimpleName();
	protected InputMethodManager inputMethodManager;
	protected EditText editTexter;
	// 创建教程的临时数据
	protected HashMap<Integer, HashMap<String, String>> tempCreateGuide;
	protected ViewGroup showView;
	protected HashMap<String, String> stepInfo;// 步骤集合
	public BaseView(Context context, LayoutInflater inflater, Bundle bundle) {
		this.bundle = bundle;
		this.context = context;
		this.inflater = inflater;
		app = (CrafterApp) context.getApplicationContext();
		tempCreateGuide = CrafterApp.tempCreatGuide;
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// init and setListener run from the constructor before the subclass's own field
		// initializers and constructor body.
		init();
		setListener();
	}
	public BaseView(Context context, LayoutInflater inflater, Bundle bundle,HashMap<String, String> info) {
		this.bundle = bundle;
		this.context = context;
		this.inflater = inflater;
		app = (CrafterApp) context.getApplicationContext();
		tempCreateGuide = CrafterApp.tempCreatGuide;
		// stepInfo is assigned before init() so the subclass can read the step data while building
		// its views.
		stepInfo = info;
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
		setListener();
	}

	protected abstract void init();

	protected abstract void setListener();

	protected abstract void Layout();

	public abstract void onPause();

	public abstract void onResume();

	public abstract Integer getId();
	
	public abstract EditText getEditTexter();

	public View getView() {

		ViewGroup.LayoutParams layoutParams = showView.getLayoutParams();
		// A view inflated with a null parent has no layout params, so it is given RelativeLayout
		// params that fill both dimensions.
		if (layoutParams == null)
			showView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		return showView;
	}

	protected View findViewById(int id) {
		return showView.findViewById(id);
	}

	public void onClick(View v) {

	}
	
	public void openSoftInput(){
		// The result is cached, so closeSoftInput acts only after an openSoftInput call found a
		// non-null field.
		editTexter = getEditTexter();
		if(editTexter!=null){
			editTexter.requestFocus();
			// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown,
			// so two calls in a row close it again.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		
	}
	public void closeSoftInput(){
		if(editTexter!=null){
			getEditTexter().requestFocus();
			inputMethodManager.hideSoftInputFromWindow(getEditTexter().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public void setBundle(Bundle arg){
		// Only the reference is replaced; nothing here reads bundle again afterwards.
		bundle = arg;
	}

	public abstract class MyHttpTask<Params, Result> extends
			AsyncTask<Params, Void, Result> {
		protected MyHttpTask() {
		}

		/**
		 * Returns null without a network, after closing the progress dialog and showing the
		 * no-network prompt.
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
