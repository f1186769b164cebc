package com.ds365.order.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ds365.order.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide Application. The three server addresses come from res/values/settings.xml and
 * are read again on each call. Recorded activities are held weakly, so a destroyed screen is not
 * kept alive by the lists.
 */
public class MyApplication extends Application {

	public static Context CONTEXT;

	private static MyApplication myApplication;

	private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private static final List<WeakReference<Activity>> oneKeyDownActivities = new ArrayList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = this;
		CONTEXT = getApplicationContext();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// A second Application in the same process (as under test) gets a loader bound to itself.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(new ImageLoaderConfiguration.Builder(CONTEXT)
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(CONTEXT)))
				.build());
	}

	public static MyApplication getMyApplication() {
		return myApplication;
	}

	/** The JSON-RPC endpoint of the shop server. */
	public String getInterfaceAddress() {
		return getString(R.string.interface_address);
	}

	/** The site base URL, without a trailing slash. */
	public String getServerDoMain() {
		return getString(R.string.server_domain);
	}

	/** The page of the "活动" tab. */
	public String getActivityUrl() {
		return getString(R.string.activity_url);
	}

	public static void addActivity(Activity activity) {
		add(activities, activity);
	}

	public static void addOneKeyDownActivities(Activity activity) {
		add(oneKeyDownActivities, activity);
	}

	/** Finishes every activity recorded by addActivity. */
	public static void finishActivity() {
		finishAll(activities);
	}

	/** Finishes every shopping-flow screen recorded by addOneKeyDownActivities. */
	public static void closeBeforeActivity() {
		finishAll(oneKeyDownActivities);
	}

	private static synchronized void add(List<WeakReference<Activity>> list, Activity activity) {
		list.add(new WeakReference<Activity>(activity));
	}

	private static synchronized void finishAll(List<WeakReference<Activity>> list) {
		for (WeakReference<Activity> ref : list) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		list.clear();
	}
}
