/*
 * Stand-in for the umeng social SDK's Sina Weibo SSO handler (com.umeng.socialize.sso.SinaSsoHandler).
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Sina Weibo single sign-on (no Sina app is started in this build).
 */
public class SinaSsoHandler extends UMSsoHandler {
}
