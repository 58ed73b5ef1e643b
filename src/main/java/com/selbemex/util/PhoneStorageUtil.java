/*
 * Returns the free space on external storage or on the app's internal partition, both measured by
 * StatFs on a path.
 */
package com.selbemex.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 手机存储空间工具类，单位为 MB
 */
public class PhoneStorageUtil {

	/**
	 * @return SD 卡（外部存储）剩余空间，单位 MB；未挂载时为 0
	 */
	public static int getPhoneSDAvaliableSize(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		return availableMB(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * @return 机身存储（应用 files 目录所在分区）剩余空间，单位 MB
	 */
	public static int getPhoneInternalSize(Context context) {
		return availableMB(context.getFilesDir().getPath());
	}

	private static int availableMB(String path) {
		StatFs statFs = new StatFs(path);
		// The integer divisions truncate. For example, 1,572,864 bytes is 1.5 MB and returns 1.
		return (int) (statFs.getAvailableBytes() / 1024 / 1024);
	}
}
