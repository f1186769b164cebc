/*
 * Robolectric tests drive the shop's entry screens: launching the tab host, clicking each bottom
 * radio, paging the home grid, and building the home screen with and without an active network.
 * Results are read from views (grid adapter counts, visibility), from the "config" shared
 * preferences and from static fields of GloableParams. In the offline test, the
 * ConnectivityManager shadow is changed and GloableParams flags are set before each new
 * MainHomeActivity is built, so the order of its steps matters.
 */
package com.ds365.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import com.ds365.order.activity.ActivityWebviewActivity;
import com.ds365.order.activity.MainHomeActivity;
import com.ds365.order.activity.MyCenterActivity;
import com.ds365.order.activity.ShopCartActivity;
import com.ds365.order.classify.ClassIFyActivity;
import com.ds365.order.main_page.activity.MianTabHostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1–3: the launcher opens the main tabs, the tabs switch, the home page fills (or falls back offline). */
public class StartTest extends ShopTestBase {

	/**
	 * Returns 0 while the grid has no adapter yet, so a waitFor condition can poll a grid the
	 * activity fills later without throwing a NullPointerException.
	 */
	private static int count(Activity activity, int gridId) {
		GridView grid = (GridView) activity.findViewById(gridId);
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	/**
	 * After launch, supplierId and defaultPayId must be stored as 1 in "config", the first banner
	 * entry must be 特价专区 and tab "a" must be current; the home tab must fill both the recommended
	 * and brand grids before its banner and dots are checked.
	 */
	@Test
	public void splashStoresDefaultsAndOpensHomeWithServerData() {
		MianTabHostActivity host = launch();
		SharedPreferences sp = host.getSharedPreferences("config", 0);
		assertEquals(1, sp.getInt("supplierId", 0));
		assertEquals(1, sp.getInt("defaultPayId", 0));
		assertEquals(1, GloableParams.SUPPLIERID);
		assertEquals("特价专区", GloableParams.BANNERLIST.get(0).getName());
		assertEquals("a", host.getTabHost().getCurrentTabTag());

		MainHomeActivity home = currentTab(host, MainHomeActivity.class);
		// Both grids are in one condition because each fills on its own; checking them straight
		// after launch could still see an empty adapter.
		waitFor(() -> count(home, R.id.tuijian_Tj) > 0 && count(home, R.id.pinpai_pav) > 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.homebanner).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.dot_2).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.dot_3).getVisibility());
		assertTrue(count(home, R.id.jing_theme) >= 3);
	}

	/**
	 * The three arrays are parallel: index i ties a radio id to the tab tag and activity class it
	 * must show. radio_a comes last, so its click switches back from tab "e" instead of clicking
	 * the tab the host starts on.
	 */
	@Test
	public void eachBottomRadioShowsItsTab() {
		MianTabHostActivity host = Robolectric.buildActivity(MianTabHostActivity.class).setup().get();
		TabHost tabs = host.getTabHost();
		int[] radios = { R.id.radio_b, R.id.radio_c, R.id.radio_d, R.id.radio_e, R.id.radio_a };
		String[] tags = { "b", "c", "d", "e", "a" };
		Class<?>[] screens = { ClassIFyActivity.class, ActivityWebviewActivity.class, ShopCartActivity.class,
				MyCenterActivity.class, MainHomeActivity.class };
		for (int i = 0; i < radios.length; i++) {
			host.findViewById(radios[i]).performClick();
			assertEquals(tags[i], tabs.getCurrentTabTag());
			// asSubclass converts each Class<?> to the bounded type currentTab needs, and it
			// throws ClassCastException for a class that is not an Activity.
			currentTab(host, screens[i].asSubclass(Activity.class));
		}
	}

	/**
	 * The phases depend on each other: the online build, with RESETMAIN set, loads both grids
	 * before the later offline builds, which are expected to show that data from the cache.
	 */
	@Test
	public void offlineHomeShowsItsCacheOrTheNoNetworkPrompt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active NetworkInfo is how the shadow reports that no connection exists.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		// Idling the main looper runs posted work, so the no-network view and the dialog are in
		// place before they are asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.mainNet).getVisibility());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		shadowOf(cm).setDefaultNetworkActive(true);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		// The flag is set before setup() so that it is in place while the new MainHomeActivity is
		// being created.
		GloableParams.RESETMAIN = true;
		MainHomeActivity online = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		waitFor(() -> count(online, R.id.tuijian_Tj) > 0 && count(online, R.id.pinpai_pav) > 0);
		settle();

		shadowOf(cm).setActiveNetworkInfo(null);
		GloableParams.ORLOADER = true;
		MainHomeActivity cached = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, cached.findViewById(R.id.mainNet).getVisibility());
		assertTrue(count(cached, R.id.tuijian_Tj) > 0);
		assertTrue(count(cached, R.id.pinpai_pav) > 0);

		// an empty recommended cache parses to null: the page still shows the other one
		cached.openFileOutput("ds356_homeJing.txt", 0).close();
		// openFileOutput with mode 0 (MODE_PRIVATE) truncates ds356_homeJing.txt to zero bytes
		// just before this build, and only the brand grid is asserted.
		MainHomeActivity half = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		assertTrue(count(half, R.id.pinpai_pav) > 0);
	}

	/**
	 * The first page gives 10 rows and a footer refresh adds page 1 for 20. A header refresh
	 * resets to 10, and the next footer refresh must ask for page 1 again, giving 20; asking for
	 * page 2 would give 10 + 9 = 19.
	 */
	@Test
	public void loadMoreAfterAPullDownRefreshAsksForTheSecondPage() {
		MainHomeActivity home = currentTab(launch(), MainHomeActivity.class);
		waitFor(() -> count(home, R.id.tuijian_Tj) == 10);
		home.onFooterRefresh(null);
		// idleFor advances the main looper's clock by one second, so work posted with a delay also
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
		waitFor(() -> count(home, R.id.tuijian_Tj) == 20);
		home.onHeaderRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(() -> count(home, R.id.tuijian_Tj) == 10);
		home.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
		// The wait ends on any count other than 10, so a wrong result such as 19 ends the wait too
		// and the assertion below reports it.
		waitFor(() -> count(home, R.id.tuijian_Tj) != 10);
		assertEquals(20, count(home, R.id.tuijian_Tj)); // pages 0 and 1, not 0 and 2 (9 rows)
	}
}
