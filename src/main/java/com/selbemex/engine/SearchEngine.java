package com.selbemex.engine;

import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.SearchGuidesInfo;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;
import java.util.List;

/**
 * 指南搜索数据接口
 */
public interface SearchEngine extends BaseEngine{
	
	
	/**
	 * 获取指南列表的json串
	 * @return
	 */
	public String guideGuidesInfo(String url, HashMap<String, String> paramMap);
	
	/**
	 * 获取指南列表的json串,此方法是sort为0时调取,即不按发布时间/热度搜索
	 * @return
	 */
	public String guideGuidesInfo(String url);
	
	/**
	 * 获取指南列表的json串
	 * @return
	 */
	public SearchGuidesInfo getSearchGuidesInfo();
	
	/**
	 * 获取指南列表的图片信息
	 * @return
	 */
	public List<GuideListGuide> getGuidesInfo();
}
