/*
 * Owns the wizard's middle content area and swaps the views shown in it, notifying observers such
 * as the top-bar manager on every swap. setMiddleContainer must run first, because changeView uses
 * the container, input method manager, fragment and inflater it stores. changeView builds the
 * target view by reflection, pauses the old view, publishes the new view's id to observers, and
 * then resumes and attaches the new view. The task type and fragment kept here let other managers
 * choose where back navigation leads.
 */
package com.selbemex.view.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.selbemex.view.base.BaseView;
import com.selbemex.view.mainmodule.FragmentCreateGuide;

import java.lang.reflect.Constructor;
import java.util.Observable;

/**
 * 
 * @ClassName: CreateGuideUiManger
 * @Description: UI管理
 * 
 */
public class CreateGuideUiManger extends Observable {
	private static final String TAG = CreateGuideUiManger.class.getSimpleName();
	private static CreateGuideUiManger instance = new CreateGuideUiManger();
	private RelativeLayout middleContainer; // 中间内容区域
	private InputMethodManager imm;
	public BaseView currentView;
	public Context context;
	private LayoutInflater inflater;
	private FragmentCreateGuide frag;
	private boolean isFirstOpen = true;// 首次编辑
	private int currentTaskType;// 当前任务类型

	private CreateGuideUiManger() {

	}

	public static CreateGuideUiManger getInstance() {
		return instance;
	}

	/**
	 * 
	 * @Title: changeView
	 * @Description: 切换视图 根据传入的class来创建初始化View对象
	 * @param: @param targetViewClazz 目标view
	 * @param: @param bundle
	 * @param: @return true:发生切换 false未发生切换，相等
	 * @return: boolean
	 */
	public boolean changeView(Class<? extends BaseView> targetViewClazz,
			Bundle bundle) {
		boolean hasChanged = false;
		// Hide the keyboard for whichever view holds focus before the content is replaced.
		if (imm.isActive()) {
			View view = frag.getActivity().getCurrentFocus();
			if (view != null) {

				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
						0);
			}
		}
		// When the target has the same class as the current view, nothing is rebuilt, the bundle
		// is dropped and false is returned.
		if (currentView == null
				|| currentView.getClass() != targetViewClazz) {

			BaseView targetView = null;
			try {
				// getConstructor finds only a public constructor taking Context, LayoutInflater
				// and Bundle, so every target view class needs one.
				Constructor<? extends BaseView> cons = targetViewClazz
						.getConstructor(Context.class, LayoutInflater.class,
								Bundle.class);
				targetView = cons.newInstance(context, inflater,
						bundle);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, e.toString());
			}
			middleContainer.removeAllViews();
			if (currentView != null)
				currentView.onPause();
			// currentView is set before changeTitle so observers that read it, as update does for
			// the editor, see the new view.
			currentView = targetView;
			changeTitle(); // 通知观察者改变标题
			View targetLayout = targetView.getView();
			targetView.onResume();
			middleContainer.addView(targetLayout);
			hasChanged = true;
		}
		return hasChanged;
	}

	public void setMiddleContainer(RelativeLayout middleContainer,
			Context context, FragmentCreateGuide frag, LayoutInflater inflater) {
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.middleContainer = middleContainer;
		this.context = context;
		this.frag = frag;
		this.inflater = inflater;
	}

	/**
	 * 
	 * @Title: startActivityForResult
	 * @Description: View中转Activity
	 * @param: @param intent
	 * @param: @param requestCode
	 * @return: void
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		// Routes through the fragment so the result comes back to FragmentCreateGuide rather than
		// to a view.
		frag.startActivityForResult(intent, requestCode);
	}

	private void changeTitle() {
		// Observable notifies only after setChanged; the payload is the view's id, which observers
		// parse as a step.
		setChanged();
		notifyObservers(currentView.getId());
	}

	public BaseView getCurrentView() {
		return currentView;
	}

	public FragmentCreateGuide getFragment() {
		return frag;
	}
	
	public void setCurrentTaskType(int currentTaskType) {
		this.currentTaskType = currentTaskType;
	}
				
	public int getCurrentTaskType() {
		return currentTaskType;
	}

	public void invalMiddleContainer() {
		middleContainer.invalidate();
	}
}
