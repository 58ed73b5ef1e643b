package com.selbemex.engine;

import com.selbemex.pbean.AttentList;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.DialogInfo;
import com.selbemex.pbean.PlatFriendList;
import com.selbemex.pbean.User;
import com.selbemex.pbean.UserCollects;
import com.selbemex.pbean.UserHome;
import com.selbemex.view.base.BaseEngine;

import java.util.HashMap;

/**
 * 用户相关接口类
 */
public interface UserEngine extends BaseEngine{

	/**
	 * 用户登录接口
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean requestUser(String url);

	/**
	 * 用户注册接口
	 * @return true:请求成功,返回json串; false请求不成功,json串为null
	 */
	public boolean requestUser(String url, HashMap<String, String> paramMap);

	/**
	 * 获取登录用户信息
	 * @return 
	 */
	public User getLoginUser();

	/**
	 * 获取注册用户信息
	 * @return
	 */
	public User getRegistUser();

	/**
	 * 获取我的手工客
	 * @return 
	 */
	public UserHome getUserHome();

	/**
	 * 获取我收藏的指南
	 * @return
	 */
	public UserCollects getUserCollects();

	/**
	 * 删除我收藏的指南后返回的信息
	 * @return
	 */
	public CommonResp deleteUserCollects();

	/**
	 * 将qq和微信第三方登录中获取的用户信息保存到手工客
	 * @return
	 */
	public CommonResp getSendResp();

	/**
	 * 获取对话框
	 * @return
	 */
	public DialogInfo getDialogInfo();

	/**
	 * 获取退出登录返回的json解析实体类
	 * @return
	 */
	public CommonResp getLogOutResp();

	/**
	 * 获取关注用户（手工客）列表数据接口
	 * @return
	 */
	public AttentList getUserAttents();

	/**
	 * 获取用户的朋友列表数据接口
	 * @return
	 */
	public PlatFriendList getUserPlateformFriends();

}
