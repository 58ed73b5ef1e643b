/*
 * Converts between dp and pixels using the screen density from the context's resources.
 */
package com.selbemex.util;

import android.content.Context;

/**
 * dp 与 px 的换算工具类
 */
public class DensityUtil {

	/**
	 * dp 转为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest value. For example, 3 dp at density 1.5
		// gives 4.5, plus 0.5 gives 5.0, so the result is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
