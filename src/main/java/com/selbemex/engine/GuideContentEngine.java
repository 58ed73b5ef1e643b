package com.selbemex.engine;

import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContent;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;

/**
 * 指南列表接口类
 */
public interface GuideContentEngine extends BaseEngine{	

	/**
	 * 获取指南内容的json串
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean getGuideContentInfo(String url);
	/**
	 * 获取指南内容的实例对象
	 * @return
	 */
	public GuideContent getGuideContentInfo();


	/**
	 * 指南互动访问数据接口(up_collect是收藏，up_good是点赞，up_correct是报错，comment是评论)
	 * @return
	 */
	public boolean interactGuide(String url, HashMap<String, String> paramMap);
	
	/**
	 * 将收藏指南成功返回的json串封装成实例对象
	 * @return
	 */
	public CommonResp collectGuide();
	/**
	 * 将点赞成功返回的json串封装成实例对象
	 * @return
	 */
	public CommonResp supportGuide();
	/**
	 * 将评论成功返回的json串封装成实例对象
	 * @return
	 */
	public CommonResp commentGuide();
	/**
	 * 将关注成功返回的json串封装成实例对象
	 * @return
	 */
	public CommonResp attentGuide();
}
