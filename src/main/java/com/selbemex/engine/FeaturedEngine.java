package com.selbemex.engine;

import com.selbemex.pbean.FeatruedInfo;
import com.selbemex.pbean.FeaturedCrafter;
import com.selbemex.pbean.FeaturedFocusImage;
import com.selbemex.pbean.FeaturedGuideImage;
import com.selbemex.pbean.FeaturedWorkImage;
import com.selbemex.view.base.BaseEngine;

import java.util.List;

/**
 * 推荐页面接口类
 */
public interface FeaturedEngine extends BaseEngine{

	/**
	 * 获取推荐页面jsonArr
	 * @param url
	 * @return
	 */
	public String[] getFeaturedInfo(String url);
	/**
	 * 获取推荐页面json
	 * @param url
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean requestFeaturedInfo(String url);

	/**
	 * 获取推荐页面图片信息
	 * @return
	 */
	public List<FeaturedFocusImage> getFocusesInfo();

	/**
	 * 获取推荐页面热门指南信息
	 * @return
	 */
	public List<FeaturedGuideImage> getGuidesInfo();

	/**
	 * 获取推荐页面热门作品信息
	 * @return
	 */
	public List<FeaturedWorkImage> getWorksInfo();

	/**
	 * 获取推荐页面热门手工信息
	 * @return
	 */
	public List<FeaturedCrafter> getCraftersInfo();

	/**
	 * 获取推荐页面
	 * @return
	 */
	public FeatruedInfo getFeturedInfo();
}
