/*
 * addActivity prunes closed entries before appending the new one. finishSingleActivityByClass
 * removes and finishes activities whose class matches exactly.
 */
package com.ds365.order.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.app.Activity;

/**
 * 记录的Activity，可按类关闭
 */
public class CacheActivityUtil {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		// 去掉已经关闭的
		Iterator<Activity> it = activityList.iterator();
		// Pruning on each add stops the list from keeping finishing or destroyed activities
		// indefinitely.
		while (it.hasNext()) {
			Activity a = it.next();
			if (a.isFinishing() || a.isDestroyed()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	/** 关闭并移除该类的所有Activity */
	public static void finishSingleActivityByClass(Class<?> cls) {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			// Exact class match, so activities of subclasses of cls are left alone.
			if (a.getClass() == cls) {
				it.remove();
				if (!a.isFinishing()) {
					a.finish();
				}
			}
		}
	}
}
