/*
 * Stand-in for the umeng social SDK's QZone SSO handler (com.umeng.socialize.sso.QZoneSsoHandler).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * QZone single sign-on (no QQ app is started in this build).
 */
public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity) {
	}
}
