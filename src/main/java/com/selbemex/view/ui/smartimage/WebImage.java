/*
 * Holds one static reference to a WebImageCache so code anywhere can reach the shared cache.
 */
package com.selbemex.view.ui.smartimage;

/**
 * 网络图片缓存的全局入口：webImageCache 是应用里共用的那个 WebImageCache，
 * 由 WebImageCache 创建时登记进来（没有创建过时为 null）。
 */
public class WebImage {

	/**
	 * Each WebImageCache constructor overwrites this field, so it points to the most recently
	 * built cache.
	 */
	public static WebImageCache webImageCache;
}
