/*
 * Stand-in for the umeng social SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA), with
 * the platforms the app names.
 */
package com.umeng.socialize.bean;

/**
 * Sign-in and share platforms.
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, QQ, QZONE, DOUBAN, RENREN, WEIXIN, WEIXIN_CIRCLE, EMAIL, SMS
}
