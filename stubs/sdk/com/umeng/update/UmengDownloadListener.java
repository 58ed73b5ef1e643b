/*
 * Stand-in for the umeng auto-update SDK's download callback (com.umeng.update.UmengDownloadListener),
 * with the method names as the app implements them.
 */
package com.umeng.update;

/**
 * Progress of an update download.
 */
public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
