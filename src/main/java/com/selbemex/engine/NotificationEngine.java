package com.selbemex.engine;

import com.selbemex.pbean.Notifications;
import com.selbemex.view.base.BaseEngine;

/**
 * 消息中心接口类
 */
public interface NotificationEngine extends BaseEngine{

	/**
	 * 获取消息中心的json串
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean requestNotifications(String url);

	/**
	 * 获取消息中心的实例对象
	 * @return
	 */
	public Notifications getNotificationList();
	
}
