/*
 * Static helpers over Android system services. One checks whether the package manager can parse an
 * APK file at a path. The other checks whether a process with a given name is running at
 * foreground importance.
 */
package com.selbemex.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * APK包相关工具类
 *
 */

public class APKUtil {
    private static final String TAG = "APKUtil";

    /**
     * @description 描述：APK包安全性校验
     * @param @param context
     * @param @param apkFilePath APK包路径
     * @return boolean 返回值
     */
    public static boolean isApkLegal(Context context, String apkFilePath) {
        // True only when getPackageArchiveInfo returns package info. Any exception leaves false,
        // so a missing file and an unparsable archive both report false.
        boolean isLegal = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                isLegal = true;

            }
        } catch (Exception e) {
        }
        return isLegal;
    }

    /**
     * @description 描述：检测当前APP是否处于前台
     * @param @param context
     * @param @param packageName APP包名
     * @return boolean 返回值
     */
    public static boolean isTopActivity(Context context, String packageName) {
        boolean isTopActivity = false;
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // Every process's importance and name are logged. A match needs both foreground importance
        // and a process name equal to packageName, and the first match ends the loop.
        if (list.size() != 0) {
            for (RunningAppProcessInfo process : list) {
                LogUtil.i(TAG, Integer.toString(process.importance));
                LogUtil.i(TAG, process.processName);
                if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                    isTopActivity = true;
                    break;
                }
            }
        }
        return isTopActivity;
    }
}
