/*
 * Builds a new Apache DefaultHttpClient on every call, with fixed connect and read timeouts. It
 * re-reads the system proxy each time, so a proxy change applies from the next request on.
 */
package com.selbemex.net;

import com.selbemex.GloableParams;
import com.selbemex.util.NetUtil;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient 的创建：每次调用返回一个新的 DefaultHttpClient（会话由 HttpClientAdapter 用
 * PHPSESSID 自行携带），带连接和读取超时；GloableParams.PROXY_IP 非空时
 * （由 NetUtil 从系统代理取得）使用 PROXY_IP:PROXY_PORT 作为代理。
 */
public class HttpConnectionManager {

	/**
	 * Both values are milliseconds: 10 s to open the connection and 20 s of socket inactivity
	 * while reading.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int SO_TIMEOUT = 20000;

	public static DefaultHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		// Runs before PROXY_IP is read, so the GloableParams proxy fields below reflect the
		// current system setting.
		NetUtil.takeSystemProxy();
		String proxyIp = GloableParams.PROXY_IP;
		if (proxyIp != null && proxyIp.length() > 0) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyIp, GloableParams.PROXY_PORT));
		}
		return new DefaultHttpClient(params);
	}
}
