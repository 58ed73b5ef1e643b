/*
 * Collects device and app details plus a coded network type into a string map and uploads them on
 * a background task. startThreadUp builds the map with getPhoneInfo and sends it with
 * submitNetInfo. The upload result is posted to a Handler, which resends the map after a failure
 * until upCount passes UP_NETINFO_MAX. checkNetworkType sorts the active connection into the TYPE_
 * codes: no network, WiFi, or carrier plus wap/net plus 3G/2G, read from the preferred APN user or
 * the network's extra info. Anything unmatched becomes TYPE_OTHER.
 */
package com.selbemex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selbemex.engine.StatisticsEngine;

import java.util.HashMap;

public class PhoneInfoStat {

	private static final String TAG = "PhoneInfoStat";

	// net
	/** 没有网络 **/
	public static final int TYPE_NET_WORK_DISABLED = 0;
	/** wap网络 **/
	public static final int TYPE_CT_WAP = 5;
	/** net网络 **/
	public static final int TYPE_CT_NET = 6;
	/** 2g wap **/
	public static final int TYPE_CT_WAP_2G = 7;
	/** 2g net **/
	public static final int TYPE_CT_NET_2G = 8;
	/** wifi网络 **/
	public static final int TYPE_WIFI = 4;
	/** wap网络 **/
	public static final int TYPE_CM_WAP = 9;
	/** net网络 **/
	public static final int TYPE_CM_NET = 10;

	public static final int TYPE_CM_WAP_2G = 11;

	public static final int TYPE_CM_NET_2G = 12;

	public static final int TYPE_CU_WAP = 13;

	public static final int TYPE_CU_NET = 14;

	public static final int TYPE_CU_WAP_2G = 15;

	public static final int TYPE_CU_NET_2G = 16;

	public static final int TYPE_OTHER = 17;

	/**
	 * Queried only for its user column, which is how the ctwap and ctnet prefixes are detected.
	 */
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	public static final String CMNET = "cmnet";// GPRS - internet
	public static final String CMWAP = "cmwap";// GPRS - wap
	public static final String UNINET = "uninet";// 联通3G - internet 3gnet
	public static final String UNIWAP = "uniwap";// 联通3G - wap 3gwap
	public static final String CTNET = "ctnet";// 电信 - internet
	public static final String CTWAP = "ctwap";// 电信 - wap

	public static final String NET_3G = "3gnet";
	public static final String WAP_3G = "3gwap";

	/**
	 * upCount counts failed uploads for the whole instance and is never reset, so this limit caps
	 * the retries over the object's lifetime.
	 */
	private final int UP_NETINFO_MAX = 1;

	private int upCount = 0;

	private final int STATISTICS_UP_SUCCESS = 0;

	private final int STATISTICS_UP_FAIL = 1;
	
	private final String url = "http://www.crafts.example/index.php?m=Mob_index&a=saveInfo";

	private HashMap<String, String> phoneInfo;
	private Context context;

	public PhoneInfoStat(Context context) {
		this.context = context;
	}

	/**
	 * Stores the map in the phoneInfo field, which the handler's retry sends again, and uploads
	 * nothing when the map is null or the network is "0".
	 */
	public void startThreadUp() {
		phoneInfo = getPhoneInfo(context);
		// "0" is the string form of TYPE_NET_WORK_DISABLED, as written into the map by
		// getPhoneInfo.
		if (phoneInfo != null && !"0".equals(phoneInfo.get("network"))) {
			submitNetInfo(url, phoneInfo);
		}
	}

	/**
	 * Any exception while reading the package or telephony details returns null. The map returned
	 * here is local; the phoneInfo field is set only by startThreadUp.
	 */
	public HashMap<String, String> getPhoneInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			String versionName = pinfo.versionName;

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();

			HashMap<String, String> phoneInfo = new HashMap<String, String>();
			phoneInfo.put("system", Build.VERSION.RELEASE);
			phoneInfo.put("device", Build.MODEL);
			phoneInfo.put("version", versionName != null ? versionName : "unknown");
			phoneInfo.put("app_name", "圣诞好手工");
			phoneInfo.put("app_type", "Android");
			// A null device id is stored as "refused", so every key always has a non-null value.
			phoneInfo.put("unique", imei != null ? imei : "refused");
			int netNetwork = checkNetworkType(context);
			phoneInfo.put("network", "" + netNetwork);
			return phoneInfo;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(TAG, "获取手机信息失败了");
			return null;
		}
	}

	/**
	 * 检查当前网络类型
	 * 
	 * @return
	 */
	public static int checkNetworkType(Context mContext) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfoActivity = connectivityManager
					.getActiveNetworkInfo();
			// A missing or unavailable active network returns 0 before any other check.
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
				// NetworkInfo 对象为空或者不可用时视为没有可用网络
				return TYPE_NET_WORK_DISABLED;
			} else {
				int netType = mobNetInfoActivity.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					return TYPE_WIFI;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					boolean is3G = isFastMobileNetwork(mContext);
					// Recognises the CT carrier from the preferred APN's user; the cursor is
					// closed in finally even when a return happens inside the try.
					Cursor c = mContext.getContentResolver().query(
							PREFERRED_APN_URI, null, null, null, null);
					if (c != null) {
						try {
							// The result of moveToFirst is not checked, so any exception while
							// reading the row falls to the outer catch and returns TYPE_OTHER.
							c.moveToFirst();
							String user = c.getString(c.getColumnIndex("user"));
							if (!TextUtils.isEmpty(user)) {
								// A prefix match, so a user such as "ctwap" followed by more text
								// still counts; a user matching neither prefix falls through to
								// the extra-info check.
								if (user.startsWith(CTWAP)) {
									return is3G ? TYPE_CT_WAP : TYPE_CT_WAP_2G;
								} else if (user.startsWith(CTNET)) {
									return is3G ? TYPE_CT_NET : TYPE_CT_NET_2G;
								}
							}
						} finally {
							c.close();
						}
					}

			
					String netMode = mobNetInfoActivity.getExtraInfo();
					LogUtil.i("", "==================netmode:" + netMode);
					if (netMode != null) {
						// 通过apn名称判断是否是联通和移动wap
						netMode = netMode.toLowerCase();
						if (netMode.equals(CMWAP)) {
							return is3G ? TYPE_CM_WAP : TYPE_CM_WAP_2G;
						} else if (netMode.equals(CMNET)) {
							return is3G ? TYPE_CM_NET : TYPE_CM_NET_2G;
						} else if (netMode.equals(NET_3G)
								|| netMode.equals(UNINET)) {
							return is3G ? TYPE_CU_NET : TYPE_CU_NET_2G;
						} else if (netMode.equals(WAP_3G)
								|| netMode.equals(UNIWAP)) {
							return is3G ? TYPE_CU_WAP : TYPE_CU_WAP_2G;
						}
					}
				}
				// Returned for a mobile link whose APN matched nothing and for any connection type
				// other than WiFi or mobile.
				return TYPE_OTHER;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return TYPE_OTHER;
		}
	}

	/**
	 * 是3G网络还是2G网络
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Every type listed as true, LTE included, counts as 3G for the codes; unlisted or unknown
		// types count as 2G.
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false; // ~ 14-64 kbps
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true; // ~ 400-1000 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true; // ~ 600-1400 kbps
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false; // ~ 100 kbps
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true; // ~ 2-14 Mbps
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true; // ~ 700-1700 kbps
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true; // ~ 1-23 Mbps
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true; // ~ 400-7000 kbps
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true; // ~ 1-2 Mbps
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true; // ~ 5 Mbps
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true; // ~ 10-20 Mbps
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false; // ~25 kbps
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true; // ~ 10+ Mbps
			default:
				return false;
		}
	}

	/**
	 * params[0] carries the url, and the map is captured through the final parameter.
	 * onPostExecute runs on the UI thread and reports the result to the Handler.
	 */
	public void submitNetInfo(final String url, final HashMap<String, String> info) {
		// 为了不影响主线程使用AsyncTask
		new AsyncTask<String, Void, Boolean>() {
			
			private StatisticsEngine statisticsEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				statisticsEngine = BeanFactory
						.getImpl(StatisticsEngine.class);
				return statisticsEngine.upPhoneInfo(params[0], info);
			}

			@Override
			protected void onPostExecute(Boolean isUpsuccess) {
				// A null result counts as a failure, because only Boolean.TRUE matches.
				if (Boolean.TRUE.equals(isUpsuccess)) {
					handler.sendEmptyMessage(STATISTICS_UP_SUCCESS);
				} else {
					handler.sendEmptyMessage(STATISTICS_UP_FAIL);
				}

			}

		}.execute(url);
	}
/**
 * A Handler built with no Looper binds to the constructing thread's looper, so the object has to
 * be created on a thread that has one.
 */
private Handler handler =new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STATISTICS_UP_SUCCESS:
					// 成功啦就不说了
					break;
	
				case STATISTICS_UP_FAIL:
					// With a limit of 1 and a start of 0, the first failure makes upCount 1 and
					// retries, and the second makes it 2 and stops, so there are at most two
					// attempts.
					upCount++;
					if (upCount <= UP_NETINFO_MAX) {
						// The retry sends the phoneInfo field set by startThreadUp, not the map
						// that was passed to the failed call.
						submitNetInfo(url, phoneInfo);
					}
					break;
			}
		};
	};

}
