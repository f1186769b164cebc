package com.ds365.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.ds365.order.bean.Product;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.boot_page.activity.SplashActivity;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.ds365.order.util.BeanFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/**
 * Every test against the shop server stand-in: it runs in this JVM on the port of the app's
 * interface_address and holds its seed data again (and the app's globals their first values) before
 * each test. Seed users: 13800000000 / 123456 and ds365test / 123456.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

	protected ShopServer server;

	/** The screens that this test has created and not destroyed, and those of them that are resumed. */
	private final List<Activity> alive = new ArrayList<>(), resumed = new ArrayList<>();

	@Before
	public void startShopServer() throws Exception {
		String address = RuntimeEnvironment.getApplication().getString(R.string.interface_address);
		server = ShopServer.start(Integer.parseInt(address.replaceFirst("^https?://[^:/]+:(\\d+).*$", "$1")));
		server.reset();
		GloableParams.PROXY_IP = "";
		GloableParams.PROXY_PORT = 0;
		GloableParams.BANNERLIST = null;
		GloableParams.categoryList = null;
		GloableParams.CONTEXTLIST = null;
		GloableParams.HOTLIST = null;
		GloableParams.hotSearchList = null;
		GloableParams.WINDOW_WIDTH = 0;
		GloableParams.WINDOW_HEIGH = 0;
		GloableParams.isLogin = false;
		GloableParams.userInfo = null;
		GloableParams.MARKETINGTO = null;
		GloableParams.CONTEXT = null;
		GloableParams.USERID = -1;
		GloableParams.SUPPLIERID = 0;
		GloableParams.USERLOCATION = "";
		GloableParams.RESETMAIN = false;
		GloableParams.RESETCLASSIFY = false;
		GloableParams.WELCOMEPAGE = true;
		GloableParams.ORADAPTER = true;
		GloableParams.ORFEN = true;
		GloableParams.ORLOADER = true;
		GloableParams.USERNAME = "";
		GloableParams.SUBMITOK = false;
		GloableParams.SETDEFAULTADDRESS = false;
		GloableParams.CARTTO = false;
		GloableParams.RUUID = 0;
		GloableParams.MUSTUPDATE = false;
		GloableParams.formLogin = false;
		GloableParams.myCenterActivity = null;
		GloableParams.shopCartCount = null;
		GloableParams.isShowPhoneSet = false;
		GloableParams.isShopCarPayment = false;
		GloableParams.isAddressManageActivityReturn = false;
		GloableParams.YESORNO = " ";
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { resumed.add(a); }
			public void onActivityPaused(Activity a) { resumed.remove(a); }
			public void onActivityCreated(Activity a, Bundle state) { alive.add(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
			public void onActivityDestroyed(Activity a) { alive.remove(a); }
		});
	}

	/**
	 * Runs what the screens left on the main looper while this test's app still stands, not in the next test, then
	 * closes the screens left open, as leaving them would: their picture pagers and code countdowns would otherwise
	 * go on posting to the main looper of later tests.
	 */
	@After
	public void drainMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
		Instrumentation instrumentation = new Instrumentation();
		for (Activity a : new ArrayList<>(alive)) {
			try {
				if (resumed.contains(a)) {
					instrumentation.callActivityOnPause(a);
				}
				instrumentation.callActivityOnStop(a);
				instrumentation.callActivityOnDestroy(a);
			} catch (RuntimeException e) {
				// a screen that fails to close has nothing more to stop
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher as Android does and returns the main tab screen it opened. */
	protected MianTabHostActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		SharedPreferences sp = splash.getSharedPreferences("config", 0);
		waitFor(() -> sp.getInt("defaultShipId", 0) != 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MianTabHostActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MianTabHostActivity.class, next).setup().get();
	}

	/** Starts the activity that the tab host shows in its current tab. */
	protected <T extends Activity> T currentTab(MianTabHostActivity host, Class<T> expected) {
		Intent intent = shadowOf(host.getTabHost()).getCurrentTabSpec() == null ? null
				: shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs the main looper and sleeps in turn until cond holds; fails after about 10 s. */
	protected void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached within 10 s");
			}
			sleep(20);
		}
	}

	/** Runs the main looper until no work has come to it for about 300 ms (10 s at most). */
	protected void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long quiet = System.currentTimeMillis(), end = quiet + 10000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 300) {
			if (!main.isIdle()) {
				main.idle();
				quiet = System.currentTimeMillis();
			}
			sleep(10);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The server cart of the logged-in user, as ShopingCartList gives it. */
	protected List<Product> serverCart() {
		return BeanFactory.getImpl(CategoryEngine.class).getShoppingCart(GloableParams.USERID, GloableParams.SUPPLIERID).getArray();
	}

	/** Logs in through the app's engine and keeps the user as LoginActivity does. */
	protected UserInfo loginAs(String phone, String password) {
		UserInfo userInfo = new UserInfo();
		userInfo.setUserName(phone);
		userInfo.setPassword(password);
		UserInfo user = BeanFactory.getImpl(MyCentreEngine.class).getServiceLoginInfo(userInfo);
		assertNotNull("login of " + phone + " refused", user);
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putInt("userId", user.getUserId()).putInt("supplierId", user.getSupplierId()).commit();
		GloableParams.userInfo = user;
		GloableParams.USERID = user.getUserId();
		GloableParams.SUPPLIERID = user.getSupplierId();
		GloableParams.RESETMAIN = true;
		GloableParams.RESETCLASSIFY = true;
		GloableParams.isShowPhoneSet = true;
		return user;
	}
}
