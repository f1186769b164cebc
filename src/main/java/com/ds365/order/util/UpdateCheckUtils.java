/*
 * Checks the server's version against this build and offers an update. lookVersion fetches the
 * version info in a background task. Back on the main thread it compares version codes and either
 * shows the update dialog or, for a manual check only, a toast. One lazily made instance holds the
 * single dialog so that closeMissDialog can dismiss it. A forced update sets
 * GloableParams.MUSTUPDATE and shows a dialog that cannot be cancelled.
 */
package com.ds365.order.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.ds365.order.BuildConfig;
import com.ds365.order.GloableParams;
import com.ds365.order.bean.VersionInfo;
import com.ds365.order.engine.MyCentreEngine;

/**
 * 版本更新检查
 */
public class UpdateCheckUtils {

	private static UpdateCheckUtils instance;
	// 更新对话框，同一时间只有一个
	private AlertDialog dialog;

	/**
	 * Private, so getInstanse is the only way in and every caller shares the one dialog field.
	 */
	private UpdateCheckUtils() {
	}

	public static synchronized UpdateCheckUtils getInstanse() {
		if (instance == null) {
			instance = new UpdateCheckUtils();
		}
		return instance;
	}

	/**
	 * 检查版本。isAuto为true是自动检查，只在有新版本时提示；false是手动检查，已是最新也提示
	 */
	public void lookVersion(final Activity activity, final boolean isAuto) {
		// Without a network an automatic check stays silent, while a manual one shows the
		// no-network dialog.
		if (!NetUtil.checkNet(activity)) {
			if (!isAuto) {
				PromptManager.showNoNetWork(activity);
			}
			return;
		}
		new AsyncTask<Void, Void, VersionInfo>() {
			@Override
			protected void onPreExecute() {
				if (!isAuto) {
					PromptManager.showCommonProgressDialog(activity);
				}
			}

			@Override
			protected VersionInfo doInBackground(Void... params) {
				// Runs off the main thread; a null result is treated below as a failed request.
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceCheckVersion();
			}

			@Override
			protected void onPostExecute(VersionInfo info) {
				if (!isAuto) {
					PromptManager.closeProgressDialog();
				}
				// The screen may have closed during the request, and then no dialog or toast is
				// shown.
				if (activity.isFinishing()) {
					return;
				}
				if (info == null) {
					if (!isAuto) {
						PromptManager.showMyToast(activity, "网络连接繁忙,请稍后再试！！！");
					}
				} else if (info.getVersionCode() > BuildConfig.VERSION_CODE) {
					// Only a strictly higher version code counts as new: server 12 against build
					// 11 shows the dialog, and 11 against 11 does not.
					showUpdateDialog(activity, info);
				} else if (!isAuto) {
					PromptManager.showMyToast(activity, "当前版本   V" + BuildConfig.VERSION_NAME + "  为最新版");
				}
			}
		}.execute();
	}

	// 有新版本：强制更新时不能关闭，所有请求都被拦下
	private void showUpdateDialog(final Activity activity, final VersionInfo info) {
		// Dismisses any earlier update dialog so at most one stays open.
		closeMissDialog();
		final boolean force = info.isForceUpdate();
		if (force) {
			GloableParams.MUSTUPDATE = true;
		}
		String content = info.getContent() == null ? "" : info.getContent();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本 V" + info.getVersionName())
				.setMessage(force ? content + "\n当前版本已停止使用，请更新后使用" : content)
				.setCancelable(!force).setPositiveButton("立即更新", null);
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		dialog = builder.create();
		// The click listener is replaced only after show, once getButton has a button to return.
		// The replacing listener no longer dismisses the dialog by itself, which is why the
		// optional case calls closeMissDialog.
		dialog.show();
		// 强制更新时点击后对话框不关闭
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
				} catch (Exception e) {
					// A null or unparsable download URL, or no app to open it, ends up here
					// instead of crashing.
					PromptManager.showMyToast(activity, "下载地址有误，请稍后再试");
				}
				if (!force) {
					closeMissDialog();
				}
			}
		});
	}

	/** 关闭更新对话框 */
	public void closeMissDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// 所属窗口已经不在
			}
			dialog = null;
		}
	}
}
