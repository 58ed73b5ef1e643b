/*
 * Stand-in for the Tencent SDK's density helper (com.tencent.plus.DensityUtil).
 */
package com.tencent.plus;

import android.content.Context;

/**
 * Unit conversion.
 */
public class DensityUtil {

	/** Scaled pixels to pixels. */
	public static int sp2px(Context context, int sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
