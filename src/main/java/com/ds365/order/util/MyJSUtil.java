package com.ds365.order.util;

import org.json.JSONObject;

/**
 * Reads the server's reply {"status": "success"|"error", "result": ...}. A missing status counts
 * as neither success nor error.
 */
public class MyJSUtil {

	public static boolean isSuccess(JSONObject jsonObj) {
		return jsonObj != null && "success".equals(jsonObj.optString("status"));
	}

	public static boolean isError(JSONObject jsonObj) {
		return jsonObj != null && "error".equals(jsonObj.optString("status"));
	}

	//true 得到数据成功;否则数据失败
	public static boolean isQQSuccess(JSONObject jsonObj) {
		return isSuccess(jsonObj);
	}

	public static String getErrorMsg(String msg) {
		String text = msg == null ? "" : msg;
		LogUtil.info("error: " + text);
		return text;
	}
}
