/*
 * Shows toasts, one shared loading dialog and one no-network dialog. The dialogs are held in
 * static fields, so later calls can replace or close what earlier ones opened. Toasts may be asked
 * for from any thread; the dialogs are built directly on the given context without switching
 * threads.
 */
package com.ds365.order.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 提示管理：吐司、加载对话框、无网络提示
 */
public class PromptManager {

	// 共用的加载对话框，同一时间只有一个
	private static ProgressDialog dialog;
	/**
	 * The context the current loading dialog was built on; a second call with the same context
	 * while that dialog shows is ignored.
	 */
	private static Context dialogOwner;
	// 无网络对话框，不叠加
	private static AlertDialog noNetDialog;

	/** 显示吐司，任何线程都可调用 */
	public static void showMyToast(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		// Off the main thread the call re-posts itself to the main looper and returns, and the
		// toast is made there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showMyToast(context, msg);
				}
			});
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 测试吐司，与showMyToast一样显示 */
	public static void showToastTest(Context context, String msg) {
		showMyToast(context, msg);
	}

	/** 显示加载对话框，再次显示时替换前一个 */
	public static void showCommonProgressDialog(Context context) {
		if (dialog != null && dialogOwner == context && dialog.isShowing()) {
			return;
		}
		// A dialog left over from another context is dismissed first, so only one loading dialog
		// exists.
		closeProgressDialog();
		// A finishing activity can no longer host a window, so nothing is shown for it.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		dialog = new ProgressDialog(context);
		dialogOwner = context;
		dialog.setMessage("正在加载中，请稍候...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 关闭加载对话框，没有显示时什么也不做 */
	public static void closeProgressDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// 所属窗口已经不在
			}
			// Cleared even when dismiss threw, so the next show starts fresh.
			dialog = null;
			dialogOwner = null;
		}
	}

	/** 提示没有网络，可进入系统网络设置 */
	public static void showNoNetWork(final Context context) {
		// Skips while a no-network dialog is already showing, so repeated checks do not stack
		// dialogs.
		if (context == null || (noNetDialog != null && noNetDialog.isShowing())
				|| (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		noNetDialog = new AlertDialog.Builder(context).setTitle("网络不可用")
				.setMessage("当前没有可用的网络，请检查网络设置")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						// Starting an activity from a context that is not an activity needs the
						// new-task flag.
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).create();
		noNetDialog.show();
	}
}
