/*
 * Runs a callback on the main thread after a delay. execute starts a new plain thread that sleeps,
 * then posts runOnUiThread to a Handler bound to the main Looper.
 */
package com.selbemex.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时任务：execute(ms) 在后台线程等待 ms 毫秒，然后在 UI 线程调用 runOnUiThread()。
 * 用法：new DelayTask(){ protected void runOnUiThread(){...} }.execute(600L);
 */
public class DelayTask {

	public DelayTask() {
	}

	/**
	 * 延时结束后在 UI 线程执行，由子类覆盖。
	 */
	protected void runOnUiThread() {
	}

	/**
	 * @param ms 延时的毫秒数（int 参数也可直接传入）
	 */
	public void execute(final long ms) {
		// Bound to the main looper explicitly, so the post reaches the UI thread whichever thread
		// calls execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					// An interrupt only cuts the wait short; the callback is still posted.
					Thread.sleep(ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						runOnUiThread();
					}
				});
			}
		}.start();
	}
}
