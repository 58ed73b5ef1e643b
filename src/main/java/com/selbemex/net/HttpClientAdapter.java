/*
 * Sends HTTP GET, URL-encoded form POST and multipart file-upload POST requests through the
 * DefaultHttpClient that HttpConnectionManager hands out. Each method returns the response body as
 * a string only for status 200, and returns null for any other status or any exception, since
 * errors are logged and swallowed. Requests share one session id in the static PHPSESSID. Each
 * request sends it as a Cookie header when it is set. After each 200 response, the client's cookie
 * store is scanned and a non-empty PHPSESSID is saved, so later calls of any kind carry that
 * session.
 */
package com.selbemex.net;

import android.util.Log;

import com.selbemex.util.LogUtil;
import com.selbemex.util.StreamTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络联系管理类
 *
 */
public class HttpClientAdapter {

	/**
	 * Created eagerly when the class loads. getInstanceClient returns this one instance, and the
	 * private constructor blocks any other.
	 */
	private static HttpClientAdapter httpClientAdapter = new HttpClientAdapter();
	private HttpClient client;
	private String TAG = "HttpClientAdapter";
	/**
	 * Public and static, so every caller shares one session id. It is null until a 200 response
	 * yields a non-empty PHPSESSID cookie, and this class only ever replaces it with another
	 * non-empty value.
	 */
	public static String PHPSESSID = null;

	/**
	 * Each request method fetches the client through here. The cookie scans below cast the result
	 * to AbstractHttpClient, which DefaultHttpClient extends.
	 */
	public DefaultHttpClient getHttpClient() {
		return HttpConnectionManager.getHttpClient();

	}

	private static int count;

	private HttpClientAdapter() {
	}

	public static HttpClientAdapter getInstanceClient() {
		return httpClientAdapter;
	}

	/**
	 * Returns the body of a 200 response read via StreamTools, or null otherwise. For example, a
	 * 404 skips the read entirely and returns null.
	 */
	public String sendRequestByGet(String url) {

		String result = null;
		HttpClient client = getHttpClient();

		HttpGet get = new HttpGet(url);

		// 如果没有session 不会执行这里
		if (PHPSESSID != null) {
			// setHeader replaces any Cookie header already on this request, so only the saved
			// session id is sent this way.
			get.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
		}

		InputStream is = null;
		try {
			HttpResponse response = client.execute(get);
			Log.i(TAG, "GET访问网络");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.i(TAG, "GET访问网络得到响应");
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				result = StreamTools.readFromStream(is);
				
				// 取出session
				CookieStore mCookieStore = ((AbstractHttpClient) client)
						.getCookieStore();
				// Takes the first PHPSESSID cookie with a non-empty value and stops. An empty or
				// absent one leaves the previously saved id in place.
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						String value = cookies.get(i).getValue();
						if (value != null && !value.equals("")) {
							PHPSESSID = value;
							break;
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			LogUtil.i(TAG, "网络协议出错了.....");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.i(TAG, "出错了.....");
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.i(TAG, "出错了.....");
			e.printStackTrace();
		} finally {
			// 在finally关闭输入流
			try {
				// is stays null when the status was not 200 or execute threw, hence the check
				// before closing.
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtil.i(TAG, "出错了.....");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same result rule as the GET method. Form fields come from paramMap, and a null map sends the
	 * POST with no body.
	 */
	public String sendRequestByPost(String url, HashMap<String, String> paramMap) {

		String result = null;
		HttpClient client = getHttpClient();
		HttpPost post = new HttpPost(url);
		HttpResponse response = null;
		InputStream is = null;

		if (PHPSESSID != null) {
			post.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
		}

		if (paramMap != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// HashMap iteration order is unspecified, so fields may be encoded in any order;
			// {"name":"a b","id":"7"} can become "id=7&name=a+b".
			Iterator<String> it = paramMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = paramMap.get(key);
				NameValuePair pair = new BasicNameValuePair(key, value);
				params.add(pair);
			}
			UrlEncodedFormEntity entity = null;
			try {
				// Values are percent-encoded as UTF-8 form data, with spaces written as plus
				// signs.
				entity = new UrlEncodedFormEntity(params, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			post.setEntity(entity);

		}
		try {
			response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.i(TAG, "POST访问网络得到响应");
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				result = StreamTools.readFromStream(is);

				// 取出session
				CookieStore mCookieStore = ((AbstractHttpClient) client)
						.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						String value = cookies.get(i).getValue();
						if (value != null && !value.equals("")) {
							PHPSESSID = value;
							break;
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			LogUtil.i(TAG, "网络协议异常");
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.i(TAG, e.toString());
			e.printStackTrace();
		} finally {
			// 在finally关闭输入流
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtil.i(TAG, "出错了.....");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Uploads file as a multipart part named "file", with each paramMap entry sent as a UTF-8
	 * text/plain part. It returns the 200 body or null, like the other methods.
	 */
	public String postImage(File file, String url,
			HashMap<String, String> paramMap) {
		String result = null;
		HttpClient client = getHttpClient();

		InputStream is = null;
		try {
			HttpPost post = new HttpPost(url);

			// 如果没有session 不会执行这里
			if (PHPSESSID != null) {
				post.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
			}
			// Browser-compatible mode writes part headers the way an HTML form upload does.
			MultipartEntity mulentity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			if (paramMap != null) {
				Iterator<String> it = paramMap.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					String value = paramMap.get(key);
					mulentity.addPart(key, new StringBody(value,
							ContentType.create("text/plain", Consts.UTF_8)));
				}
			}
			// The file is only read when execute writes the body, so a missing or unreadable file
			// surfaces as an IOException caught below and the method returns null.
			FileBody filebody = new FileBody(file);
			mulentity.addPart("file", filebody);

			post.setEntity(mulentity);
			HttpResponse response = client.execute(post);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				LogUtil.i(TAG, "POST访问网络得到响应");
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				result = StreamTools.readFromStream(is);

				// 取出session
				CookieStore mCookieStore = ((AbstractHttpClient) client)
						.getCookieStore();
				// Same session capture as in the GET and form POST paths.
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						String value = cookies.get(i).getValue();
						if (value != null && !value.equals("")) {
							PHPSESSID = value;
							break;
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.i(TAG, "出错了.....");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			LogUtil.i(TAG, "出错了.....");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.i(TAG, "出错了.....");
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.i(TAG, "出错了.....");
			e.printStackTrace();
		} finally {
			// 在finally关闭输入流
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtil.i(TAG, "出错了.....");
				e.printStackTrace();
			}
		}
		return result;
	}
}
