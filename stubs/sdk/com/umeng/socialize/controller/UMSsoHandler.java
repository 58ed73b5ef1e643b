/*
 * Stand-in for the umeng social SDK's single-sign-on handler
 * (com.umeng.socialize.controller.UMSsoHandler). No platform app is started for SSO in this build,
 * so there is never a result to take.
 */
package com.umeng.socialize.controller;

import android.content.Intent;

/**
 * Base of the platform SSO handlers.
 */
public abstract class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
