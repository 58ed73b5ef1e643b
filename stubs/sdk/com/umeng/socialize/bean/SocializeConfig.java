/*
 * Stand-in for the umeng social SDK's service settings (com.umeng.socialize.bean.SocializeConfig),
 * written from the app's calls. It keeps the share panel's platform order and removed platforms,
 * which the stand-in panel lists; the SSO, WeChat, QQ and follow settings concern services this
 * build does not have and are taken without effect.
 */
package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of one social service.
 */
public class SocializeConfig {

	private final List<SHARE_MEDIA> order = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private final List<SHARE_MEDIA> removed = new ArrayList<SHARE_MEDIA>();

	/** No platform is ever picked in this build's share panel, which shares nothing. */
	public static SHARE_MEDIA getSelectedPlatfrom() {
		return null;
	}

	/** No SSO app is ever started here, so the handler is never looked up by a request code. */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	/** Always null: this build starts no SSO activity, so no request code is one of its own. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void addFollow(SHARE_MEDIA platform, String uid) {
	}

	public void setOauthDialogFollowListener(SocializeListeners.MulStatusListener listener) {
	}

	public void supportWXPlatform(Activity activity, String appId, String url) {
	}

	public void supportWXCirclePlatform(Activity activity, String appId, String url) {
	}

	public void supportQQPlatform(Activity activity, String url) {
	}

	/** The named platforms come first in the panel, in this order. */
	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		List<SHARE_MEDIA> first = Arrays.asList(platforms);
		order.removeAll(first);
		order.addAll(0, first);
	}

	public void removePlatform(SHARE_MEDIA platform) {
		removed.add(platform);
	}

	/** The stand-in panel reports a share's result only to the registered share listeners. */
	public void openToast() {
	}

	/** The platforms the panel lists, in order (read by the stand-in UMSocialService). */
	public List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>(order);
		list.removeAll(removed);
		return list;
	}
}
