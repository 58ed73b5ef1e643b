package com.selbemex.engine;

import com.selbemex.pbean.GuideCateOne;
import com.selbemex.pbean.GuideFocusImage;
import com.selbemex.view.base.BaseEngine;

import java.util.List;

/**
 * 指南分类接口类
 */
public interface GuideCateEngine extends BaseEngine{
	
	
	
	/**
	 * 获取指南分类的json串
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean getGuideCateInfo(String url);

	/**
	 * 获取指南分类的图片
	 * @return
	 */
	public List<GuideFocusImage> getGuideCateFocusInfo();

	/**
	 * 获取指南分类的分类列表
	 * @return
	 */
	public List<GuideCateOne> getGuideCateCateInfo();
}
