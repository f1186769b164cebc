// Stand-in for StatService of the Baidu mobile statistics SDK (com.baidu.mobstat), which no registry serves.
// Analytics only, with no service to send to: every call does nothing, accepts a null Context and never throws.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void setAppChannel(Context context, String channel, boolean saveToFile) {
	}

	public static void setOn(Context context, int flags) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {
	}
}
