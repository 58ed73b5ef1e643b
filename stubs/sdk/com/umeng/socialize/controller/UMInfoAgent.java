/*
 * Stand-in for the umeng social SDK's auth query (com.umeng.socialize.controller.UMInfoAgent).
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Whether a platform is authorised (one state per platform, whatever the service descriptor).
 */
public class UMInfoAgent {

	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return UMSocialService.isAuthorised(platform);
	}
}
