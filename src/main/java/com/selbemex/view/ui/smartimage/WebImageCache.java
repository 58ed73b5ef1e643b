/*
 * Owns a disk directory for cached images. The constructor picks its path, creates it, and
 * registers the instance in WebImage.webImageCache so other code can reach it. clear empties the
 * directory recursively but keeps the directory itself.
 */
package com.selbemex.view.ui.smartimage;

import android.content.Context;

import com.selbemex.GloableParams;

import java.io.File;

/**
 * 图片的磁盘缓存目录 GloableParams.imageCachePath（CrafterApp 设为 cacheDir/web_image_cache/）。
 * 创建时把自己登记为 WebImage.webImageCache；设置页“清除缓存”调用 clear()。
 */
public class WebImageCache {

	private final File diskCacheDir;

	public WebImageCache(Context context) {
		String path = GloableParams.imageCachePath;
		// A null or empty global path falls back to a directory under the app's cache dir.
		if (path == null || path.length() == 0) {
			// 与 CrafterApp 设的路径相同
			path = context.getCacheDir().getAbsolutePath() + "/web_image_cache/";
		}
		diskCacheDir = new File(path);
		// The result of mkdirs is not checked; if the directory already exists, it returns false
		// and nothing changes.
		diskCacheDir.mkdirs();
		WebImage.webImageCache = this;
	}

	/**
	 * 删除缓存目录里的全部文件（目录本身保留）。只做文件操作，可在后台线程调用。
	 */
	public void clear() {
		deleteChildren(diskCacheDir);
	}

	private static void deleteChildren(File dir) {
		// listFiles returns null when the path is not a directory or can't be read, and that case
		// ends the call without deleting anything.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first, because File.delete removes a directory only
				// when it is empty. The result of delete is ignored, so a file that can't be
				// removed stays without any error.
				deleteChildren(file);
			}
			file.delete();
		}
	}
}
