/*
 * Reports connectivity from the ConnectivityManager's active network. As a side effect it copies
 * the system proxy into the shared globals GloableParams.PROXY_IP and PROXY_PORT. Every call
 * overwrites both globals, so they always reflect the most recent check.
 */
package com.selbemex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.selbemex.GloableParams;

/**
 * 网络状态工具类
 */
public class NetUtil {

	/**
	 * 检查网络是否可用，每次联网前调用。
	 * 同时把系统代理（android.net.Proxy 的默认主机和端口，即 http.proxyHost / http.proxyPort）
	 * 记入 GloableParams.PROXY_IP / PROXY_PORT，没有代理时清空；HttpConnectionManager 据此设置代理。
	 * @return 当前活动网络已连接时返回 true
	 */
	public static boolean cheackNet(Context context) {
		takeSystemProxy();
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 把系统代理记入 GloableParams.PROXY_IP / PROXY_PORT，没有代理时清空。
	 * HttpConnectionManager 每次建立连接前也调用，因此启动时的请求同样走代理。
	 */
	public static void takeSystemProxy() {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// A proxy counts only with both a host and a positive port. Proxy.getDefaultPort returns
		// -1 when none is set, which takes the else branch.
		if (host != null && port > 0) {
			GloableParams.PROXY_IP = host;
			GloableParams.PROXY_PORT = port;
		} else {
			GloableParams.PROXY_IP = "";
			GloableParams.PROXY_PORT = 0;
		}
	}

	/**
	 * @return 当前活动网络是已连接的 WIFI 时返回 true
	 */
	public static boolean isWIFIConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give null, which both callers read as not
		// connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
