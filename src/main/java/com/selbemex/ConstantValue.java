/*
 * Holds only constants, which as interface fields are implicitly public, static and final: thread
 * names, server endpoints, module and task codes, login type codes, message text and statistic
 * event names. Every endpoint except LOTTERY_URI is built by appending an m module parameter, and
 * usually an a action parameter, to the shared address prefix, so changing that prefix moves all
 * of them together. Because these are compile-time constants, Java inlines their values into the
 * classes that use them, so after a change every dependent class must be recompiled to see the new
 * value.
 */
package com.selbemex;

public interface ConstantValue {


	/**
	 * Carries no unit here. Its value of 600 also equals MODULE_CREATE_GUIDE_HOME, so it must
	 * never be compared with module codes.
	 */
	int DELAY_ACCESS_NET=600;

	/**
	 * Thread names, one per screen area. All eight values differ, so a thread can be told apart by
	 * its name.
	 */
	String THREAD_NAME_THEME_MENU_FRAGMENT = "thread_theme_menu_fragmet";
	String THREAD_NAME_THEME_FRAGMENT = "thread_theme_fragmet";
	String THREAD_NAME_FEATURED_FRAGMENT = "thread_featured_fragmet";
	String THREAD_NAME_GUIDE_FRAGMENT = "thread_guide_fragmet";
	String THREAD_NAME_NOTIFICATION_FRAGMENT = "thread_notification_fragmet";
	String THREAD_NAME_ME_FRAGMENT = "thread_me_fragmet";
	String THREAD_NAME_ACTIVITY_FRAGMENT = "thread_activity_fragmet";
	String THREAD_NAME_APP_SHARE = "thread_app_share";

	/*
	 * crafter 接口前缀
	 */
	public static final String address = "http://www.crafter.example/index.php?";

	/*
	 * interface model
	 */
	public static final String URL_CRAFTER_LOGIN = address + "m=Mob_member&a=login";
	/**
	 * Each endpoint is the address prefix plus query parameters. A line such as URL_CRAFTER_USER
	 * gives only the m module and no a action.
	 */
	public static final String URL_CRAFTER_LOGOUT = address +"m=Mob_member&a=loginOut";
	public static final String URL_CRAFTER_REGIST = address+"m=Mob_member&a=register";
	public static final String URL_CRAFTER_USER = address +"m=Mob_User";
	public static final String URL_CRAFTER_USER_PUBLISHED = address+"m=Mob_User&a=course";
	public static final String URL_CRAFTER_USER_FANS = address+"m=Mob_User&a=fans";
	public static final String URL_CRAFTER_USER_ATTENT = address+"m=Mob_User&a=follow";
	public static final String URL_CRAFTER_USER_DRAFT = address+"m=Mob_User&a=draft";
	public static final String URL_CRAFTER_USER_COLLECT = address+"m=Mob_User&a=collect";
    /**
     * Unlike URL_CRAFTER_USER_COLLECT, which uses the Mob_User module, cancelling a collect goes
     * through the Mob_course module.
     */
    public static final String URL_CRAFTER_USER_COLLECT_CANCEL = address+"m=Mob_course&a=CancelCollect";
	public static final String URL_CRAFTER_ACTIVITY_ALL = address+"m=Mob_User&a=dynamic";
	public static final String URL_CRAFTER_ACTIVITY_FRIENDS = address+"m=Mob_User&a=friends";
	public static final String URL_CRAFTER_NOTIFICATION = address+"m=Mob_User&a=notice";
	public static final String URL_CRAFTER_DIALOG = address+"m=Mob_User&a=dialogue";
	public static final String URL_CRAFTER_DIALOG_SEND = address+"m=Mob_User&a=setmsg";
	public static final String URL_CRAFTER_SEARCH_GUIDES = address + "m=Mob_course&a=search";
	public static final String URL_CRAFTER_SEARCH_USER = address + "m=Mob_User&a=search";
	public static final String URL_CRAFTER_NOTIFICATION_UPDATE = address + "m=Mob_member&a=bindAndroid";
	public static final String URL_CRAFTER_PHONEINFO_UP = address + "m=Mob_index&a=saveInfo";
	public static final String URL_CRAFTER_USER_PLATFORM_FRIENDS = address + "m=Mob_member&a=adf";

	/**
	 * Guide endpoints are split between the Mob_cate module, for categories and lists, and the
	 * Mob_course module, for content, comments, attention, collect and laud.
	 */
	public static final String URL_CRAFTER_GUIDE_CATE = address + "m=Mob_cate";
	public static final String URL_CRAFTER_GUIDE_CONTENT = address + "m=Mob_course";
	public static final String URL_CRAFTER_GUIDE_COMMON = address + "m=Mob_course&a=comment_list";
	public static final String URL_CRAFTER_GUIDE_ATTENT = address + "m=Mob_course&a=add_guan";
	public static final String URL_CRAFTER_GUIDE_COLLECT = address + "m=Mob_course&a=collect";
	public static final String URL_CRAFTER_GUIDE_LAUD = address + "m=Mob_course&a=laud";
	public static final String URL_CRAFTER_GUIDE_COMMENT = address + "m=Mob_course&a=add_comment";
	public static final String URL_CRAFTER_GUIDE_LIST = address + "m=Mob_cate&a=course_list";

    public static final String URL_CRAFTER_LOGIN_UNITE = address + "m=Mob_member&a=OAuth";

	/*
	 * 主题分类
	 */
	public static final String URL_CRAFTER_THEME_CATE = address + "m=Mob_cate&a=option_list";

	/*
	 * 精选页面
	 */
	public static final String URL_CRAFTER_FEATURED = address + "m=Mob_data&a=Christmas";

	/*
	 * app分享
	 */
	public static final String URL_CRAFTER_APPS_SHARE = address + "m=Mob_member&a=otherApp";

	/*
	 * interface crafter
	 */
	public static final String SOURCE = "ivr";
	/**
	 * A charset name in the lower-case form that Java charset lookup accepts.
	 */
	public static final String ENCODING = "utf-8";
	public static final String KEY_PREFIX = "YOUR_KEY_PREFIX";
	public static final String KEY_SUFFIX = "YOUR_KEY_SUFFIX";

	/**
	 * The only endpoint here not built from the address prefix, so changing the prefix does not
	 * move it.
	 */
	public static final String LOTTERY_URI = "http://10.0.2.2:8080/ZCWService/Entrance";

	/**
	 * Module codes run from 0 to 7 in steps of one. Each value is unique within this group only,
	 * since CREATE_GUIDE_INFOINDEX_HOME is also 0.
	 */
	public static final int MODULE_USER = 0;

	public static final int MODULE_FEATURED = 1;

	public static final int MODULE_GUIDE = 2;

	public static final int MODULE_NOTIFICATION = 3;

	public static final int MODULE_ACTIVITY = 4;

	public static final int MODULE_PUBLISH_WORK = 5;

	public static final int MODULE_PUBLISH_GUIDE = 6;

	public static final int MODULE_APPS = 7;

	/**
	 * These MODEL codes and MODEL_ALTER_GUIDE are spelled MODEL, not MODULE, and their values lie
	 * outside every other module range shown.
	 */
	public static final int MODEL_CREATE_GUIDE = 1562;

	/**
	 * The guide-creation screens take the consecutive codes 600 to 604, in the order home,
	 * tabloid, cover, classify and tag.
	 */
	public static final int MODULE_CREATE_GUIDE_HOME = 600;

	public static final int MODULE_CREATE_GUIDE_TABLOID = 601;

	public static final int MODULE_CREATE_GUIDE_COVER = 602;
	
	public static final int MODULE_CREATE_GUIDE_CLASSIFY = 603;
	
	public static final int MODULE_CREATE_GUIDE_TAG = 604;


	public static final int MODEL_ALTER_GUIDE = 1262;

	public static final int MODULE_CREATE_GUIDE_SHOW = 5114;

	/**
	 * All guide-creation and guide-editing endpoints use the Mob_handmade module and differ only
	 * in the a action.
	 */
	public static final String URL_CRAFTER_CREATE_GUIDE = address + "m=Mob_handmade&a=add";
	
	public static final String URL_CRAFTER_CREATE_GUIDE_GET_CATEGORY = address + "m=Mob_handmade&a=course_cate";
	
	public static final String URL_CRAFTER_CREATE_GUIDE_GET_TAG = address + "m=Mob_handmade&a=course_label";

	public static final String URL_CRAFTER_CREATE_GUIDE_UPCOVER = address + "m=Mob_handmade&a=upload";

	public static final String URL_CRAFTER_CREATE_GUIDE_UPSTEP = address + "m=Mob_handmade&a=batch";

	public static final String URL_CRAFTER_CREATE_GUIDE_PUBLISH = address + "m=Mob_handmade&a=release";

	public static final String URL_CRAFTER_CREATE_GUIDE_SAVE_DRAFT = address + "m=Mob_handmade&a=save";

	public static final String URL_CRAFTER_CREATE_GUIDE_DELETESTEP = address + "m=Mob_handmade&a=delete_step";

	public static final String URL_CRAFTER_EDIT_GUIDE = address + "m=Mob_handmade&a=edit";


	public static final int MIN_SPACE_SIZE = 8;

	/**
	 * The three task codes are distinct. The two edit tasks differ by one, so the codes must be
	 * compared exactly and not as a range.
	 */
	public static final int TASK_CREATE_GUIDE = 9645;

	public static final int TASK_EDIT_DRAFT_GUIDE = 9467;
	
	public static final int TASK_EDIT_PUBLISH_GUIDE = 9466;

	public static final String ACTION_ACTIVITY_FINISH = "COM.EXAMPLE.CRAFTER4ANDROID.ACTIVITY";

	/**
	 * These indexes are 0, 1000, 10001 and 10002. They are not one evenly spaced sequence, so they
	 * cannot be derived from each other by arithmetic.
	 */
	public static final int CREATE_GUIDE_INFOINDEX_HOME = 0;

	public static final int CREATE_GUIDE_INFOINDEX_TOOLSINFO = 1000;

	public static final int CREATE_GUIDE_INFOINDEX_MATERIAINFO = 10001;

	public static final int CREATE_GUIDE_INFOINDEX_COVERINFO = 10002;

	public static final String IV = "YOUR_IV";


	public static final String DES_PASSWORD = "YOUR_DES_PASSWORD";

	/**
	 * Despite the name COMPRESS, the value is the name of the DES cipher, not a compression
	 * format.
	 */
	public static final String COMPRESS = "DES";
	
	/**
	 * Login type codes run from 99 to 104 in steps of one. GloableParams.loginType starts at
	 * TYPE_LOGIN_NORMAL, which is 104.
	 */
	public static final int TYPE_LOGIN_NO = 99;
	
	public static final int TYPE_LOGIN_SINA = 100;
	
	public static final int TYPE_LOGIN_TENCENT = 101;
	
	public static final int TYPE_LOGIN_QQ = 102;
	
	public static final int TYPE_LOGIN_DOUBAN = 103;
	
	public static final int TYPE_LOGIN_NORMAL = 104;

    public static final String QQ_APP_ID="YOUR_QQ_APP_ID";

	/**
	 * Message text in Chinese, meaning "not logged in", "an error occurred" and "no network at
	 * present, please check your settings".
	 */
	public static final String MARK_NO_LOGIN = "未登录";

	public static final String NET_NOT_GOOD = "出错了亲^_^...";
	public static final String NET_OUT_NOTIFY = "当前没有网络,请设置...";

    /**
     * The constant names and their string values often differ. For example, STATIS_LETTER_SEND
     * holds SendMessageClickCount, so an event must be traced by its value, not by the constant
     * name.
     */
    public static final String STATIS_LOGIN="LoginSuccess";
    public static final String STATIS_REGIST="RegistSuccess";
    public static final String STATIS_APPSHARE_LOAD="AppShareLoad";
    public static final String STATIS_LETTER_SEND="SendMessageClickCount";
    public static final String STATIS_MESSAGE="MessageClickCount";
    public static final String STATIS_LAUD="LaudClickCount";
    public static final String STATIS_COMMENT_SEND="SendCommentClickCount";
    public static final String STATIS_COMMENT="CommentClickCount";
    public static final String STATIS_DETAIL_USER="MemberDetailClickCount";
    public static final String STATIS_COLLECT="CollectClickCount";
    public static final String STATIS_FOLLOW_MEMBER="FollowMemberClickCount";
    public static final String STATIS_CATALOG_FROM_GUIDE="GuideCatalogClickCount";
    public static final String STATIS_GUIDE_FROM_GUIDE="GuideDetailClickCount";
    public static final String STATIS_DETAIL_GUIDE_FROM_DYNAMIC="DynamicGotoDetailClickCount";
    public static final String STATIS_SEARCH="SearchClickCount";
    public static final String STATIS_CREATE_GUIDE="CreateGuideClickCount";
    public static final String STATIS_PUBLISH_GUIDE="PublishGuideClickCount";
    public static final String STATIS_APP_UPDATE_START="crafter4Android_updatet_start";
    public static final String STATIS_APP_UPDATE_COMPLETE="crafter4Android_updatet_complete";
    public static final String STATIS_CRAFTER_FROM_FEATURE="FeatureCrafterClickCount";
    public static final String STATIS_FOCUS_FROM_FEATURE="FeatureFocusImageClickCount";
    public static final String STATIS_HOT_FROM_FEATURE="FeatureHotGuideClickCount";

	public static final String ONLINE_PARAMS_LOAD_CRAFTER= "LOADCRAFTER";//在线APK升级参数表里的字段名字
	public static final String ONLINE_PARAMS_LOAD_CRAFTER_URL= "URL_LOAD_APK";//在线APK升级参数表里加载APK的URL
	public static final String ONLINE_PARAMS_LOAD_CRAFTER_INTRODUCE= "LOADCRAFTER_INTRODUCE";//在线APK升级后面的简介
}
