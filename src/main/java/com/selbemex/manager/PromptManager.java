/*
 * Shows the app's modal prompts: one progress dialog held in a static field, simple alerts with
 * only an OK button, and a dialog that opens the package installer for a downloaded APK.
 * showProgressDialog always closes the previous progress dialog first, so at most one is
 * referenced at a time and closeProgressDialog can be called from any completion path without
 * checks.
 */
package com.selbemex.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.selbemex.GloableParams;

import java.io.File;

/**
 * 提示管理类：进度对话框、错误提示、无网络提示和安装正式版的引导对话框。
 */
public class PromptManager {

	/** 同一时间只有一个进度对话框，closeProgressDialog 关闭它 */
	private static ProgressDialog dialog;

	/**
	 * 显示进度对话框。用户取消对话框时取消 task（task 可为 null）。
	 */
	public static void showProgressDialog(Context context, String msg, final AsyncTask task) {
		// Dismisses any dialog still showing, so the static reference is not replaced while its
		// window is still up.
		closeProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// A back press or outside touch cancels the dialog, and the listener below turns that into
		// task.cancel(true), which also interrupts the task's thread if it is running.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (task != null) {
					task.cancel(true);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 关闭进度对话框；没有显示时什么也不做。
	 */
	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later call never tries to dismiss a
		// stale dialog.
		dialog = null;
	}

	/**
	 * 显示错误提示对话框
	 */
	public static void showErrorDialog(Context context, String msg) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * 提示当前没有可用网络
	 */
	public static void showNoNetWork(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络不可用")
				.setMessage("当前没有可用的网络连接，请检查网络设置")
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * 引导安装已下载的正式版：对话框文字为 GloableParams.christToNormal（未设置时用默认文字），
	 * 点击"安装"打开 apkFilePath 的安装界面。
	 */
	public static void leadToGenuine(final Activity activity, final String apkFilePath) {
		String text = GloableParams.christToNormal;
		// A null text and an empty text both fall back to the built-in message.
		if (text == null || text.length() == 0) {
			text = "正式版已下载完成，是否现在安装？";
		}
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage(text)
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Uri.fromFile gives a file URI for the APK path, and the package-archive
						// MIME type sends the VIEW intent to the system installer.
						intent.setDataAndType(Uri.fromFile(new File(apkFilePath)),
								"application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
