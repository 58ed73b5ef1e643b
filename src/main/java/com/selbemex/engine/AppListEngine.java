package com.selbemex.engine;

import com.selbemex.pbean.AppsInfo;
import com.selbemex.view.base.BaseEngine;

/**
 * 更多应用接口类
 */
public interface AppListEngine extends BaseEngine{

	/**
	 * 获取更多应用的json
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean requestAppsInfo(String url);

	/**
	 * 获取更多应用的实例对象
	 * @return
	 */
	public AppsInfo getAppsInfo();
}
