package com.selbemex.engine;

import com.selbemex.pbean.ThemeOptionOne;
import com.selbemex.view.base.BaseEngine;

import java.util.List;

/**
 * 专题分类接口类
 */
public interface ThemeCateEngine extends BaseEngine{	

	/**
	 * 获取专题分类的json串
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean getThemeCateInfo(String url);

	/**
	 * 获取专题分类的分类列表
	 * @return
	 */
	public List<ThemeOptionOne> getThemeCateCateInfo();
}
