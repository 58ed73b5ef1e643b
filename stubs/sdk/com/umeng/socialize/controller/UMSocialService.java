/*
 * Stand-in for the umeng social SDK's service (com.umeng.socialize.controller.UMSocialService),
 * written from the app's calls. There is no network and no platform: a sign-in is answered with the
 * account a setting hands it, the JVM system properties
 *   oauth.<platform>.uid, oauth.<platform>.screen_name, oauth.<platform>.gender,
 *   oauth.<platform>.profile_image_url
 * (<platform> = SHARE_MEDIA name in lower case, e.g. oauth.sina.uid). Without a uid the sign-in is
 * cancelled. Authorisation is kept in memory, one state per platform for all descriptors.
 * Callbacks come on the main thread. The share panel and user center are simple dialogs. A share
 * goes to the platform account the same settings hand it (oauth.<platform>.uid): with one it is
 * reported done (200) to the registered share listeners, without one not done. Nothing leaves the
 * device.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in, follow and share for one descriptor.
 */
public class UMSocialService {

	/** Status for requests the missing platform could not answer (only 200 means success). */
	private static final int NO_SERVICE = -1;
	private static final Set<SHARE_MEDIA> AUTHORISED = Collections.synchronizedSet(EnumSet.noneOf(SHARE_MEDIA.class));

	private final SocializeConfig config = new SocializeConfig();
	private final List<SocializeListeners.SnsPostListener> postListeners = new ArrayList<SocializeListeners.SnsPostListener>();

	UMSocialService() {
	}

	static boolean isAuthorised(SHARE_MEDIA platform) {
		return platform != null && AUTHORISED.contains(platform);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Authorises with the platform's account setting; cancelled when none is set. */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		final String uid = account(platform, "uid");
		if (uid != null) {
			AUTHORISED.add(platform);
		}
		post(new Runnable() {
			public void run() {
				listener.onStart(platform);
				if (uid != null) {
					Bundle value = new Bundle();
					value.putString("uid", uid);
					listener.onComplete(value, platform);
				} else {
					listener.onCancel(platform);
				}
			}
		});
	}

	/** The authorised account's profile: uid, screen_name, gender, profile_image_url. */
	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		// Profile fields come from system properties rather than the platform's user API as in
		// umeng's SDK, and only for a platform that doOauthVerify authorised in this process.
		final String uid = isAuthorised(platform) ? account(platform, "uid") : null;
		post(new Runnable() {
			public void run() {
				listener.onStart();
				if (uid == null) {
					listener.onComplete(NO_SERVICE, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", uid);
				for (String key : new String[] { "screen_name", "gender", "profile_image_url" }) {
					String v = account(platform, key);
					info.put(key, v == null ? "" : v);
				}
				listener.onComplete(200, info);
			}
		});
	}

	/** Following needs the platform, which this build does not have: answered as not done. */
	public void follow(Context context, SHARE_MEDIA platform,
			final SocializeListeners.MulStatusListener listener, String uid) {
		post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(null, NO_SERVICE, null);
			}
		});
	}

	/** Forgets the platform's authorisation (nothing for a null platform); always 200. */
	public void deleteOauth(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		// Only the in-memory flag is cleared; nothing is revoked with any platform.
		post(new Runnable() {
			public void run() {
				listener.onStart();
				if (platform != null) {
					AUTHORISED.remove(platform);
				}
				listener.onComplete(200, null);
			}
		});
	}

	/** A dialog listing the platforms and whether each is authorised. */
	public void openUserCenter(Context context, int flags) {
		// flags is ignored; the dialog lists config.getPlatforms(), so setPlatformOrder and
		// removePlatform shape it too.
		List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] items = new String[platforms.size()];
		for (int i = 0; i < items.length; i++) {
			SHARE_MEDIA p = platforms.get(i);
			items[i] = label(p) + (isAuthorised(p) ? "：已授权" : "：未授权");
		}
		new AlertDialog.Builder(context).setTitle("账号管理").setItems(items, null)
				.setPositiveButton("确定", null).show();
	}

	/** Nothing is shared in this build. */
	public void setShareContent(String content) {
	}

	/** Nothing is shared in this build. */
	public void setShareMedia(UMImage image) {
	}

	/** The listener hears the result of every later share from the panel. */
	public void registerListener(SocializeListeners.SnsPostListener listener) {
		if (!postListeners.contains(listener)) {
			postListeners.add(listener);
		}
	}

	public void unregisterListener(SocializeListeners.SnsPostListener listener) {
		postListeners.remove(listener);
	}

	/**
	 * A panel listing the platforms; picking one shares to that platform's account setting and
	 * reports the result to the registered listeners.
	 */
	public void openShare(final Activity activity, boolean forceShowPanel) {
		// forceShowPanel is ignored: the stub always shows its own list dialog in place of umeng's
		// share board.
		final List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] items = new String[platforms.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = label(platforms.get(i));
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final SHARE_MEDIA platform = platforms.get(which);
						final int eCode = account(platform, "uid") != null ? 200 : NO_SERVICE;
						for (final SocializeListeners.SnsPostListener l : new ArrayList<SocializeListeners.SnsPostListener>(postListeners)) {
							post(new Runnable() {
								public void run() {
									l.onStart();
									l.onComplete(platform, eCode, null);
								}
							});
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String account(SHARE_MEDIA platform, String key) {
		String v = System.getProperty("oauth." + platform.name().toLowerCase(Locale.ROOT) + "." + key);
		return v == null || v.isEmpty() ? null : v;
	}

	private static String label(SHARE_MEDIA p) {
		switch (p) {
		case SINA:
			return "新浪微博";
		case TENCENT:
			return "腾讯微博";
		case QQ:
			return "QQ";
		case QZONE:
			return "QQ空间";
		case DOUBAN:
			return "豆瓣";
		case RENREN:
			return "人人网";
		case WEIXIN:
			return "微信";
		case WEIXIN_CIRCLE:
			return "微信朋友圈";
		case EMAIL:
			return "邮件";
		default:
			return "短信";
		}
	}
}
