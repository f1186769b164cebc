/*
 * Exercises the home tab, the web-page screens and their cart bar, the scanner path, the version
 * check, the bottom bar of the return screens and Back to exit, all through Robolectric against
 * the shop server. Helpers fetch the HTML served at a web view's last URL and hand a chosen link
 * to the page's WebViewClient as if it were tapped. This way app: links such as AddCart and
 * ProductDetail go through the app's own handling. The tests set up and rely on global state in
 * GloableParams (USERID, BANNERLIST and MUSTUPDATE) and on cart rows stored through DbUtils.
 */
package com.ds365.order.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.ShopTestBase;
import com.ds365.order.activity.ActivityWebviewActivity;
import com.ds365.order.activity.BannerWebViewActivity;
import com.ds365.order.activity.CouponWebViewActivity;
import com.ds365.order.activity.LoginActivity;
import com.ds365.order.activity.MainHomeActivity;
import com.ds365.order.activity.MyCenterActivity;
import com.ds365.order.activity.ProductDetailActivity;
import com.ds365.order.activity.ReturnGoodsActivity;
import com.ds365.order.activity.SearchActivity;
import com.ds365.order.activity.ShopCartActivity;
import com.ds365.order.activity.ShoppingCartSingleActivity;
import com.ds365.order.bean.Product;
import com.ds365.order.classify.ClassIFyActivity;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.DbUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4–11: home links, web pages and their cart, scan, version check, bottom bar, exit. */
public class HomeJobsTest extends ShopTestBase {

	/**
	 * server_domain is the host that web-page URLs are built on, so every expected URL starts with
	 * it.
	 */
	private static String site() {
		return RuntimeEnvironment.getApplication().getString(R.string.server_domain);
	}

	/**
	 * Unlike ExtrasBase.next, this only returns the checked intent without starting the screen, so
	 * a test can read its extras or build the activity itself.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The page the web view was given, as the stand-in serves it. */
	private static String page(WebView webView) throws Exception {
		// Fetches the last loaded URL again over HTTP. The \A delimiter makes Scanner return the
		// whole body as one token; an empty body would make next throw.
		try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream();
				Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			return s.next();
		}
	}

	/** Taps the first link of the page that starts with prefix. */
	private static void tap(WebView webView, String page, String prefix) {
		// The prefix is quoted so that | and / in app links match literally, and the group runs to
		// the closing quote. For example, the prefix app:AddCart/SKU2001|1| matches
		// href="app:AddCart/SKU2001|1|x" and passes the whole value on.
		Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
		assertTrue("no link " + prefix, m.find());
		// The client is called directly, the way the WebView would call it on a link tap, so the
		// app's handler decides what the link does.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, m.group(1));
	}

	/**
	 * A null active network makes the app see no connection; otherwise it sees a connected Wi-Fi
	 * network.
	 */
	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Stores a cart row straight into the local xUtils database under the given user id, as if it
	 * had been added earlier.
	 */
	private static void cartLine(int userId, String sku, int number) throws Exception {
		Product p = new Product();
		p.setUserId(userId);
		p.setSku(sku);
		p.setNumber(number);
		DbUtils.create(RuntimeEnvironment.getApplication()).save(p);
	}

	/**
	 * The home tab loads its banners in the background, and the wait ends once the pager holds
	 * more than one page view.
	 */
	private MainHomeActivity home() {
		MainHomeActivity home = currentTab(launch(), MainHomeActivity.class);
		waitFor(() -> ((ViewPager) home.findViewById(R.id.home_ViewPager)).getChildCount() > 1);
		return home;
	}

	@Test
	public void homeBannersAndAdTilesOpenTheirPages() throws Exception {
		MainHomeActivity home = home();
		ViewPager banners = (ViewPager) home.findViewById(R.id.home_ViewPager);
		// The first dot starts focused, matching the first banner.
		assertEquals(R.drawable.dot_focused, shadowOf(home.findViewById(R.id.dot_0).getBackground()).getCreatedFromResId());
		// the pager adds the current banner (the first) before its right neighbour
		banners.getChildAt(0).findViewById(R.id.image).performClick();
		Intent intent = next(home, BannerWebViewActivity.class);
		// Logged out, the banner URL carries appUserId=-1 and an empty appRegion.
		assertEquals(site() + "/m/banner/1?from=home&appUserId=-1&appRegion=", intent.getStringExtra("url"));
		// The intent is started by hand to check that the page loads exactly that URL and takes
		// its title from the page.
		BannerWebViewActivity web = Robolectric.buildActivity(BannerWebViewActivity.class, intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.banner_webview);
		assertEquals(intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
		assertEquals("新品上市", text(web, R.id.banner_title));
		tap(webView, page(webView), "app:ProductDetail/");
		// The product link on that banner page opens detail for product 6.
		assertEquals(6, next(web, ProductDetailActivity.class).getIntExtra("pId", 0));

		// The second banner leads to the coupon page, which needs login: the first click opens
		// login, and after login the same click opens the coupon URL.
		banners.getChildAt(1).findViewById(R.id.image).performClick();
		next(home, LoginActivity.class);
		loginAs("13800000000", "123456");
		banners.getChildAt(1).findViewById(R.id.image).performClick();
		assertEquals(site() + "/home/activity?id=1", next(home, CouponWebViewActivity.class).getStringExtra("url"));

		home.findViewById(R.id.guang_two_one).performClick();
		intent = next(home, BannerWebViewActivity.class);
		// Ad tiles send from=ad and, now logged in, user id 1, plus the tile's name for the page
		// title.
		assertEquals(site() + "/m/banner/3?from=ad&appUserId=1&appRegion=", intent.getStringExtra("url"));
		assertEquals("特价专区", intent.getStringExtra("name"));
		// A tile with no link shows a toast instead of starting anything.
		home.findViewById(R.id.guang_three_three).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("咦！此链接不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void specialOfferEntryOpensTheFirstSpecialAdPage() {
		MainHomeActivity home = home();
		home.findViewById(R.id.recharge_RL).performClick();
		Intent intent = next(home, BannerWebViewActivity.class);
		// The special-offer entry opens the first special ad page with from=special.
		assertEquals(site() + "/m/banner/3?from=special&appUserId=-1&appRegion=", intent.getStringExtra("url"));
		assertEquals("特价专区", intent.getStringExtra("name"));

		// With BANNERLIST null there is no link to use, yet a web screen still opens; it shows the
		// 404 view and loads nothing.
		GloableParams.BANNERLIST = null;
		home.findViewById(R.id.recharge_RL).performClick();
		BannerWebViewActivity web = Robolectric.buildActivity(BannerWebViewActivity.class,
				next(home, BannerWebViewActivity.class)).setup().get();
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_404).getVisibility());
		assertNull(shadowOf((WebView) web.findViewById(R.id.banner_webview)).getLastLoadedUrl());
	}

	@Test
	public void activityTabShowsTheActivityPage() throws Exception {
		MianTabHostActivity host = launch();
		// radio_c selects the activity tab.
		host.findViewById(R.id.radio_c).performClick();
		ActivityWebviewActivity tab = currentTab(host, ActivityWebviewActivity.class);
		WebView webView = (WebView) tab.findViewById(R.id.banner_webview);
		assertEquals(site() + "/m/actlist", shadowOf(webView).getLastLoadedUrl());
		// Shown as a tab, the page hides its back button.
		assertEquals(View.GONE, tab.findViewById(R.id.banner_gobackTV).getVisibility());
		String page = page(webView);
		assertTrue(page.contains("本周活动"));
		tap(webView, page, "app:ProductDetail/");
		// The first product link on the activity list opens detail for product 1.
		assertEquals(1, next(tab, ProductDetailActivity.class).getIntExtra("pId", 0));

		// After login the tab is read again and now carries appUserId=1, and the page greets
		// member 1.
		loginAs("13800000000", "123456");
		tab = currentTab(host, ActivityWebviewActivity.class);
		webView = (WebView) tab.findViewById(R.id.banner_webview);
		assertEquals(site() + "/m/actlist?appUserId=1", shadowOf(webView).getLastLoadedUrl());
		assertTrue(page(webView).contains("欢迎您，会员 1"));

		// Offline, the tab swaps the web view for the no-network view. Relinking while still
		// offline only shows a toast; relinking once online hides that view and reloads the same
		// URL.
		network(false);
		tab = currentTab(host, ActivityWebviewActivity.class);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.webNetwork).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.banner_webview).getVisibility());
		tab.findViewById(R.id.web_Relink).performClick();
		assertEquals("当前没网络,请检查网络", ShadowToast.getTextOfLatestToast());
		network(true);
		tab.findViewById(R.id.web_Relink).performClick();
		assertEquals(View.GONE, tab.findViewById(R.id.webNetwork).getVisibility());
		assertEquals(site() + "/m/actlist?appUserId=1",
				shadowOf((WebView) tab.findViewById(R.id.banner_webview)).getLastLoadedUrl());
	}

	@Test
	public void webPageAddCartLinksFillTheServerCart() throws Exception {
		loginAs("13800000000", "123456");
		MainHomeActivity home = home();
		home.findViewById(R.id.recharge_RL).performClick();
		BannerWebViewActivity web = Robolectric.buildActivity(BannerWebViewActivity.class,
				next(home, BannerWebViewActivity.class)).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.banner_webview);
		String page = page(webView);
		// Each AddCart tap changes a local pick by the given count. SKU2002 gets 1, and SKU2001
		// gets three taps of 1 and one of -1, making 2. The bar therefore counts 1 + 2 = 3 items,
		// with a total of 70.
		tap(webView, page, "app:AddCart/SKU2002|1|");
		tap(webView, page, "app:AddCart/SKU2001|1|");
		tap(webView, page, "app:AddCart/SKU2001|1|");
		tap(webView, page, "app:AddCart/SKU2001|1|");
		tap(webView, page, "app:AddCart/SKU2001|-1|");
		assertEquals(View.VISIBLE, web.findViewById(R.id.webShopBar).getVisibility());
		assertEquals("3", text(web, R.id.webShopTextView));
		assertEquals("70", text(web, R.id.web_allPrice));

		// Checkout uploads the picks to the server cart in the background and then opens the
		// single-cart screen, so the test waits for the start.
		web.findViewById(R.id.webAccount).performClick();
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		next(web, ShoppingCartSingleActivity.class);
		assertEquals("商品成功加入购物车", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, web.findViewById(R.id.webShopBar).getVisibility());
		// After the upload the local rows are cleared and the bar hides. The server cart then
		// holds two lines: SKU2001 with 2 and SKU2002 with 1.
		assertTrue(DbUtils.create(web).findAll(Product.class).isEmpty());
		List<Product> cart = serverCart();
		assertEquals(2, cart.size());
		for (Product line : cart) {
			assertEquals("SKU2001".equals(line.getSku()) ? 2 : 1, line.getNumber());
		}
		// the picked products went with this checkout
		web.findViewById(R.id.webAccount).performClick();
		// Nothing is picked any more, so a second checkout only shows a toast.
		assertEquals("没有选择商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageCartNeedsLoginAPickAndKeepsItsTotal() throws Exception {
		MianTabHostActivity host = launch();
		host.findViewById(R.id.radio_c).performClick();
		ActivityWebviewActivity tab = currentTab(host, ActivityWebviewActivity.class);
		WebView webView = (WebView) tab.findViewById(R.id.banner_webview);
		String page = page(webView);
		// Logged out, checkout asks for login in a dialog, and its positive button opens the login
		// screen once the main looper runs.
		tab.findViewById(R.id.webAccount).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要登录", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next(tab, LoginActivity.class);

		loginAs("13800000000", "123456");
		// Logged in but with nothing picked, checkout only shows a toast.
		tab.findViewById(R.id.webAccount).performClick();
		assertEquals("没有选择要结算的商品", ShadowToast.getTextOfLatestToast());
		// After these taps the net picks are SKU2001 1, SKU1001 0 and SKU2002 0. The count is
		// therefore 1, and the total of 12.5 is that one item's price.
		tap(webView, page, "app:AddCart/SKU2001|1|");
		tap(webView, page, "app:AddCart/SKU1001|1|");
		tap(webView, page, "app:AddCart/SKU2002|1|");
		tap(webView, page, "app:AddCart/SKU2002|-1|");
		tap(webView, page, "app:AddCart/SKU1001|-1|");
		assertEquals("1", text(tab, R.id.webShopTextView));
		assertEquals("12.5", text(tab, R.id.web_allPrice));
		tab.findViewById(R.id.webAccount).performClick();
		waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		next(tab, ShoppingCartSingleActivity.class);
		// Only SKU2001 reaches the server, so items brought back to zero are not uploaded.
		assertEquals("SKU2001", serverCart().get(0).getSku());

		// the server refuses more than the limit of 3 and says so; nothing opens
		for (int i = 0; i < 4; i++) {
			tap(webView, page, "app:AddCart/SKU2007|1|");
		}
		tab.findViewById(R.id.webAccount).performClick();
		// The refusal arrives later as a toast, and settle lets the rest finish. The test then
		// checks that nothing was started and that the server cart still has its one line.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("单次限购数量为(3)"));
		settle();
		assertNull(shadowOf(tab).getNextStartedActivity());
		assertEquals(1, serverCart().size());
	}

	/** A pick is dropped when the user comes back to the page; a refused upload keeps the rows stored before. */
	private void picksGoOnReturnAndStoredRowsStay(ActivityController<? extends Activity> c) throws Exception {
		Activity web = c.get();
		WebView webView = (WebView) web.findViewById(R.id.banner_webview);
		String page = page(webView);
		tap(webView, page, "app:AddCart/SKU2001|1|");
		// Pausing and resuming counts as a return to the page; the pick made before it is dropped,
		// so checkout finds nothing to settle.
		c.pause().resume();
		web.findViewById(R.id.webAccount).performClick();
		assertEquals("没有选择要结算的商品", ShadowToast.getTextOfLatestToast());
		tap(webView, page, "app:AddCart/SKU2001|1|");
		// failNext makes the next AddShopingCart call fail, so checkout ends with the server-busy
		// toast.
		server.failNext("AddShopingCart", true);
		web.findViewById(R.id.webAccount).performClick();
		waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		// The local table still holds only the stored SKU1003 row: the failed upload neither adds
		// the new pick nor removes the earlier row.
		List<Product> rows = DbUtils.create(web).findAll(Product.class);
		assertEquals(1, rows.size());
		assertEquals("SKU1003", rows.get(0).getSku());
	}

	@Test
	public void webPagesDropPicksOnReturnAndKeepStoredRowsWhenTheCartRefuses() throws Exception {
		loginAs("13800000000", "123456");
		// A stored row for user 1 must exist before either screen opens, since both runs check
		// that it survives.
		cartLine(1, "SKU1003", 1);
		// One intent serves both screens: setClass retargets it, and the url extra points at the
		// special ad page.
		Intent intent = new Intent().putExtra("url", site() + "/m/banner/3");
		picksGoOnReturnAndStoredRowsStay(Robolectric.buildActivity(BannerWebViewActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), BannerWebViewActivity.class)).setup());
		// Runs again on the activity screen with the same stored row, which the first run left in
		// place.
		picksGoOnReturnAndStoredRowsStay(Robolectric.buildActivity(ActivityWebviewActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), ActivityWebviewActivity.class)).setup());
	}

	@Test
	public void scanButtonOpensTheScannerAndAScannedProductGoesBackToIt() {
		MainHomeActivity home = home();
		// The search bar's image button opens the scanner.
		home.findViewById(R.id.searchImageButton).performClick();
		next(home, CaptureActivity.class);

		// scanning=true marks a detail screen reached from a scan, so back returns to the scanner
		// and finishes; with false, back only finishes.
		Intent scanned = new Intent(home, ProductDetailActivity.class).putExtra("pId", 9).putExtra("scanning", true);
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, scanned).setup().get();
		detail.findViewById(R.id.head_gobackTV).performClick();
		next(detail, CaptureActivity.class);
		assertTrue(detail.isFinishing());

		detail = Robolectric.buildActivity(ProductDetailActivity.class, scanned.putExtra("scanning", false)).setup().get();
		detail.findViewById(R.id.head_gobackTV).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertTrue(detail.isFinishing());
	}

	/**
	 * Returns the latest AlertDialog only while it is showing and its title starts with the
	 * new-version text, otherwise null, so a progress dialog or any other dialog never matches.
	 */
	private AlertDialog updateDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && shadowOf(dialog).getTitle() != null
				&& shadowOf(dialog).getTitle().toString().startsWith("发现新版本") ? dialog : null;
	}

	@Test
	public void homeChecksTheVersionAndAForcedUpdateBlocksRequests() {
		// With the server's default version no update dialog appears once the work settles.
		home();
		settle();
		assertNull(updateDialog());

		server.setVersion(45, "3.0.0", false, "新增扫码下单");
		// A fresh home screen checks again, now against optional version 45. The dialog is
		// cancelable, and its negative button closes it without setting MUSTUPDATE.
		Robolectric.buildActivity(MainHomeActivity.class).setup();
		waitFor(() -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		assertEquals("发现新版本 V3.0.0", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(GloableParams.MUSTUPDATE);

		server.setVersion(46, "3.1.0", true, "重要更新");
		// For forced version 46 the dialog cannot be cancelled and hides its negative button. Its
		// positive button starts the download view intent and leaves the dialog open.
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		waitFor(() -> updateDialog() != null);
		dialog = updateDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
		assertTrue(dialog.isShowing());
		assertTrue(GloableParams.MUSTUPDATE);
		// While MUSTUPDATE is true, a product detail screen shows the upgrade toast and never
		// shows product 9's name.
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(home, ProductDetailActivity.class).putExtra("pId", 9)).setup().get();
		assertEquals("请您使用升级版本！！！", ShadowToast.getTextOfLatestToast());
		settle();
		assertNotEquals("乐滋 苏打饼干 400g", text(detail, R.id.textProductNameValue));
	}

	@Test
	public void bottomBarOfTheReturnScreensNavigatesAndCountsTheCart() throws Exception {
		loginAs("13800000000", "123456");
		// Rows for user 1 hold 2 and 3, and a row for user -100 holds 4; logged in, the badge adds
		// only user 1's quantities, giving 5.
		cartLine(1, "SKU2001", 2);
		cartLine(1, "SKU2002", 3);
		cartLine(-100, "SKU1001", 4);
		ReturnGoodsActivity screen = Robolectric.buildActivity(ReturnGoodsActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textShopCarNum).getVisibility());
		assertEquals("5", text(screen, R.id.textShopCarNum));
		// Icons and expected screens are paired by index, and only the my icon's intent is checked
		// for the user id.
		int[] icons = { R.id.function, R.id.classification, R.id.imgShoppingCar, R.id.my, R.id.home };
		Class<?>[] screens = { SearchActivity.class, ClassIFyActivity.class, ShopCartActivity.class, MyCenterActivity.class, MianTabHostActivity.class };
		for (int i = 0; i < icons.length; i++) {
			screen.findViewById(icons[i]).performClick();
			Intent intent = next(screen, screens[i]);
			if (icons[i] == R.id.my) {
				assertEquals(1, intent.getIntExtra("userId", 0));
			}
		}

		// Logging out in both the stored config and USERID, a new screen shows 4, the quantity of
		// the -100 row, and the my-centre entry opens login.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putInt("userId", -1).commit();
		GloableParams.USERID = -1;
		screen = Robolectric.buildActivity(ReturnGoodsActivity.class).setup().get();
		assertEquals("4", text(screen, R.id.textShopCarNum));
		screen.findViewById(R.id.myCenter_LL).performClick();
		next(screen, LoginActivity.class);
	}

	@Test
	public void backOnAMainTabAsksOnceThenExitsWithinTwoSeconds() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		loginAs("13800000000", "123456");
		cartLine(1, "SKU2001", 1);
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		settle();
		ShadowToast.reset();
		// Logged in with a stored cart row, Back is consumed but shows no toast and does not
		// finish.
		assertTrue(home.dispatchKeyEvent(back));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		GloableParams.USERID = -1;
		// Logged out, the first Back shows the press-again toast and opens a two-second window.
		assertTrue(home.dispatchKeyEvent(back));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// Sleeping past two seconds closes the window, so the next press counts as a first press
		// again and shows the toast once more.
		Thread.sleep(2100);
		ShadowToast.reset();
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

		// the second press ends the process with System.exit, which the test turns into an exception
		SecurityManager noExit = new SecurityManager() {
			// Every other permission is allowed, so only process exit is blocked.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns the process exit into an exception that carries the exit status.
				throw new SecurityException("exit " + status);
			}
		};
		// Newer JVMs refuse to install a security manager. The test then waits out the window
		// opened by the last press and is skipped instead of failing.
		try {
			System.setSecurityManager(noExit);
		} catch (UnsupportedOperationException e) {
			Thread.sleep(2100);
			Assume.assumeNoException(e);
		}
		String exit = null;
		try {
			// Within two seconds of the previous press, Back exits. The exception carries status
			// 0, the activity finishes, and the process is marked killed.
			home.dispatchKeyEvent(back);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// The security manager is removed whatever the press did, so later code can exit
			// normally.
			System.setSecurityManager(null);
		}
		assertEquals("exit 0", exit);
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// the window stays open for 2 s: a later test's Back must not end this JVM
		Thread.sleep(2100);
	}
}
