/*
 * Reads device identifiers and turns nulls, missing values and thrown errors into an empty string,
 * so none of these methods returns null.
 */
package com.ds365.order.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息，缺少权限时返回空串，不抛异常
 */
public class DensityUtil {

	/** 设备ID（ANDROID_ID） */
	public static String getDeviceID() {
		try {
			// Uses the application context from MyApplication.CONTEXT, so the caller does not pass
			// a context.
			String id = Settings.Secure.getString(MyApplication.CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Throwable e) {
			return "";
		}
	}

	/** 手机型号 */
	public static String getPhoneModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/** 设备串号：IMEI，取不到时用序列号，都取不到时为空串 */
	@SuppressWarnings("deprecation")
	public static String getDeviceSN(Context context) {
		String sn = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			sn = tm.getDeviceId();
		} catch (Throwable e) {
			// 没有权限或没有电话功能
		}
		if (sn == null || sn.length() == 0) {
			sn = Build.SERIAL;
		}
		// Build.UNKNOWN counts as missing; for example, a device with no IMEI and SERIAL "unknown"
		// yields "".
		return sn == null || Build.UNKNOWN.equals(sn) ? "" : sn;
	}
}
