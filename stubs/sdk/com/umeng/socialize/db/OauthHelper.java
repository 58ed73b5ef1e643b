/*
 * Stand-in for the umeng social SDK's auth store (com.umeng.socialize.db.OauthHelper).
 */
package com.umeng.socialize.db;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

/**
 * Whether a platform is authorised.
 */
public class OauthHelper {

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return UMInfoAgent.isOauthed(context, platform);
	}
}
