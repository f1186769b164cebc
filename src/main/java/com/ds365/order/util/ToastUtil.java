package com.ds365.order.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts through the application context. Callable from any thread: off the main thread the toast
 * is posted to the main looper.
 */
public class ToastUtil {

	public static void showShortToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	private static void show(final String text, final int duration) {
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.CONTEXT, text, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			new Handler(Looper.getMainLooper()).post(toast);
		}
	}
}
