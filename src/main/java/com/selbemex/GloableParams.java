/*
 * Keeps process-wide mutable state in static fields: screen size, the signed-in user, cached page
 * data, proxy settings, login type and a flag for relation changes. None of these fields is
 * synchronized or volatile, so any thread reads and writes them without locking. isOnLine decides
 * whether a user is signed in from userId alone, and logOutUser clears that field along with the
 * other user fields.
 */
package com.selbemex;

import com.selbemex.pbean.ActivityInfo;
import com.selbemex.pbean.AppsInfo;
import com.selbemex.pbean.FeatruedInfo;
import com.selbemex.pbean.GuideCateOne;
import com.selbemex.pbean.GuideFocusImage;
import com.selbemex.pbean.UserHome;

import java.util.ArrayList;

public class GloableParams {

	/**
	 * 应用信息
	 */
	public static int winWidth;

	public static int winHeight;

	/**
	 * 用户相关信息
	 */
	public static String userName;

	public static String userId;
	
	public static String userPic;
	
	public static String theKey;
	
	public static UserHome userHome = null;

    /**
     * 动态相关信息
     */
    public static ActivityInfo activityInfo = null;

	/**
	 * app相关信息
	 */
	public static AppsInfo appsInfo = null;
    /**
     * 节日精选相关信息
     */
    public static FeatruedInfo featruedInfo = null;

	/**
	 * 主题1级分类
	 */
	public static ArrayList<GuideCateOne> cateInfo = null;
	
	/**
	 * 节日主题banner
	 */
	public static ArrayList<GuideFocusImage> cateFocusInfo = null;

    public static String christToNormal;

	/**
	 * 用户相关设置
	 */
	public static String PROXY_IP = "";

	/**
	 * An empty PROXY_IP together with port 0 is the starting, unset proxy state.
	 */
	public static int PROXY_PORT = 0;

	public static String imageCachePath = "";
	
	/**
	 * 第三方登录的类型
	 */
	public static int loginType= ConstantValue.TYPE_LOGIN_NORMAL;

    /**
     * crafter APK的URL_LOAD_APK地址
     */
    public static String URL_LOAD_APK = null;

	/**
	 * 用户退出时，清除对应信息
	 */
	public static void logOutUser(){
		// Clears only the five user fields. loginType, activityInfo, appsInfo and the cached
		// category data keep their values after logout.
		GloableParams.userName=null;
		GloableParams.userId=null;
		GloableParams.userPic=null;
		GloableParams.theKey=null;
		GloableParams.userHome=null;
	}
	
	public static boolean isOnLine(){
		// Returns true whenever userId is set, even if userName or theKey is still null.
		return GloableParams.userId!=null;
	}

	/**
	 * Java allows a field and a method to share one name. The field is public, so code can bypass
	 * the getter and setter.
	 */
	public static boolean isRecentOtherRelationChanged = false;

	/**
	 * 获取用户是否打开过【他人】用户信息界面，并且进行了【关注】或【取消关注】操作。
	 * @return 是否打开过【他人】用户信息界面，并且进行了【关注】或【取消关注】操作。
	 */
	public static boolean isRecentOtherRelationChanged() {
		return isRecentOtherRelationChanged;
	}

	/**
	 * 设置是否打开过【他人】用户信息界面，并且进行了【关注】或【取消关注】操作。
	 * @param isChanged true为被改变了，false为没被改变
	 */
	public static void setRecentOtherRelationChanged(boolean isChanged) {
		isRecentOtherRelationChanged = isChanged;
	}
}
