/*
 * Stand-in for the umeng social SDK's Tencent Weibo SSO handler
 * (com.umeng.socialize.sso.TencentWBSsoHandler).
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Tencent Weibo single sign-on (no Tencent Weibo app is started in this build).
 */
public class TencentWBSsoHandler extends UMSsoHandler {
}
