package com.selbemex.engine;

import com.selbemex.pbean.CGuideCateInfo;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideTag;

import java.io.File;
import java.util.HashMap;

/**
 * 发布指南接口类
 */
public interface CreateGuideEngine{

	/**
	 * 上传图片
	 * @param url
	 * @param file
	 * @param paramMap
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean upImage(String url, File file, HashMap<String, String> paramMap);
	/**
	 * 将imgid封装成的json串转封到相应对象实例中
	 * @return
	 */
	public CommonResp getUpInfoRep();
	/**
	 * 将发布指南成功返回的json串封装成实例对象
	 * @return
	 */
	public CommonResp getCreateGuideRep();
	/**
	 * 将删除步骤成功返回的json串封装成实例对象
	 * @return
	 */
	public CommonResp getDeleteStepResp();
	/**
	 * 将返回的标签json串封装成实例对象
	 * @return
	 */
	public GuideTag getTags();


	/**
	 * 以post方式提交发布指南的数据
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean upRecentInfo(String url, HashMap<String, String> paramMap);

	/**
	 * 将返回指南的分类json串封装成实例对象
	 * @return
	 */
	public CGuideCateInfo getGuideCateInfo();

	/**
	 * Has the same name as the POST variant but sends a GET with no parameters; its response goes
	 * to the same stored body the getters read.
	 */
	public boolean upRecentInfo(String url);
}
