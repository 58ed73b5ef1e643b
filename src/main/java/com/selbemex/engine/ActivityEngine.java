package com.selbemex.engine;

import com.selbemex.pbean.ActivityInfo;
import com.selbemex.view.base.BaseEngine;

/**
 * 活动接口类
 */
public interface ActivityEngine extends BaseEngine{


	/**
	 * 获取活动的json
	 * @param url
	 * @return
	 */
	public boolean requestActivityInfo(String url);

	/**
	 * 获取活动的实例对象
	 * @return
	 */
	public ActivityInfo getActivityInfo();
}
