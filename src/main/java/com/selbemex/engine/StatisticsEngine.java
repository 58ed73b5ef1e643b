package com.selbemex.engine;

import com.selbemex.pbean.CommonResp;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;

/**
 * 请求启动手机信息数据的接口
 */
public interface StatisticsEngine extends BaseEngine{

	/**
	 * 请求启动手机信息返回的json串
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean upPhoneInfo(String url, HashMap<String, String> paramMap);
	
	/**
	 * 获取启动手机信息返回的json串并解析到实体类中
	 * @return
	 */
	public CommonResp getUpPhoneInfoUp();
}
