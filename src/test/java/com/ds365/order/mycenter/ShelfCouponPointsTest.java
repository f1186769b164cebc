/*
 * Robolectric tests that drive the "my" tab of the bottom bar and the screens it opens: the shelf
 * of saved products, the coupon list, the points exchange and the points history. Each test logs
 * in through the base class's loginAs and builds the tab host only afterwards, so the tab reads
 * the logged-in user. It then clicks through screens with open(), which follows the intent each
 * click starts. Data is seeded and read back through the same MyCentreEngine the tests hold.
 * Asynchronous loads are awaited with waitFor and settle before any row or figure is read.
 */
package com.ds365.order.mycenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.ShopTestBase;
import com.ds365.order.activity.*;
import com.ds365.order.bean.Product;
import com.ds365.order.discount_coupon.activity.MyDiscount_coupon;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.ds365.order.util.BeanFactory;
import com.lidroid.xutils.DbUtils;

import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 52–58: my centre, my shelf, my coupons, points exchange and points history. */
public class ShelfCouponPointsTest extends ShopTestBase {

	/**
	 * Seeds favourites and reads back server state (cart count, favourites, points, coupons) so
	 * each test can check what a UI action changed on the server, not only on screen.
	 */
	private final MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);

	/** The "my" tab as the bottom bar opens it. */
	private MyCenterActivity centre() {
		// A fresh host is built on every call; setup() runs create, start and resume, so the tab
		// shows the login state current at that moment.
		MianTabHostActivity host = Robolectric.buildActivity(MianTabHostActivity.class).setup().get();
		// radio_e switches the bottom bar to the "my" tab; currentTab then returns that tab's
		// activity as MyCenterActivity.
		host.findViewById(R.id.radio_e).performClick();
		return currentTab(host, MyCenterActivity.class);
	}

	/** My centre of user 1 (500 points) once its figures are in. */
	private MyCenterActivity centreOfUser1() {
		// Logging in must come before centre(), because the tab reads the user when the host is
		// built.
		loginAs("13800000000", "123456");
		MyCenterActivity centre = centre();
		// The points figure loads asynchronously, so the helper waits for user 1's 500 before
		// returning; without the wait, the callers' assertions would race the load.
		waitFor(() -> "500".equals(text(centre, R.id.my_jif)));
		return centre;
	}

	/**
	 * Clicks a view, then checks the started intent names the expected class and builds that
	 * activity from the same intent so its extras arrive. If the click starts nothing,
	 * getNextStartedActivity returns null and the getComponent call fails the test.
	 */
	private <T extends Activity> T open(Activity from, int clicked, Class<T> cls) {
		from.findViewById(clicked).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view covers every view in the activity's window.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static int rows(ListView list) {
		// The pull list adds a footer view, which the adapter counts; subtracting it leaves only
		// data rows. A null adapter means nothing has loaded yet and counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Drags a list's pull view up from the list's end, as a user asks for the next page. */
	private static void pullUp(View pull, ListView list) {
		// The list is scrolled to its last item and laid out first, so the pull view sees the list
		// at its end and treats the drag as a request for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The drag goes down at y 300, moves to 260 and then 0, and lifts at 0, which is a
		// 300-pixel upward pull. All four events share one timestamp.
		int[] ys = { 300, 260, 0 };
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, ys[2], 0));
		// Idling for 5 ms runs the callbacks the pull view posts on release, which start the page
		// load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
	}

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online installs a connected Wi-Fi network as the active one. Offline sets none, so a
		// connectivity check finds no network.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/** User 1's shelf: 12 products on sale (newest first: 5 stock 3, 2 limit 10, 6 limit 2, ...) and 2 that are not. */
	private FavoriteActivity shelfOfUser1(MyCenterActivity centre) {
		// Fourteen products are added in this order, and the shelf lists the newest first: 5, then
		// 2, then 6, and so on. Every add must answer "success", or the row layout the tests rely
		// on would shift.
		for (int p : new int[] { 8, 28, 1, 3, 4, 7, 9, 10, 11, 12, 13, 6, 2, 5 }) {
			assertEquals("success", engine.addProductFav(1, p));
		}
		FavoriteActivity shelf = open(centre, R.id.my_footprint_LL, FavoriteActivity.class);
		ListView list = (ListView) shelf.findViewById(R.id.myfavorite_product_list);
		// The first page holds 10 of the 12 products on sale; the other 2 arrive only with pullUp.
		waitFor(() -> rows(list) == 10);
		// settle() lets the rows lay out, so callers can read them with getChildAt.
		settle();
		return shelf;
	}

	private static ListView shelfList(FavoriteActivity shelf) {
		return (ListView) shelf.findViewById(R.id.myfavorite_product_list);
	}

	@Test
	public void myCentreShowsTheUsersFiguresOrTheLoginButton() {
		// Logged out, the tab shows the login text instead of the shop name, and every figure is
		// zero.
		MyCenterActivity out = centre();
		settle();
		assertEquals(View.VISIBLE, out.findViewById(R.id.my_center_register_login_TV).getVisibility());
		assertEquals(View.INVISIBLE, out.findViewById(R.id.username_tv).getVisibility());
		assertEquals("0.00 0.00 0 0", text(out, R.id.my_cast) + " " + text(out, R.id.my_youh) + " "
				+ text(out, R.id.my_jif) + " " + text(out, R.id.my_huoj));
		// The login text itself must start the login screen.
		open(out, R.id.my_center_register_login_TV, LoginActivity.class);

		// Logging in as user 1 and building a new tab host shows that user's balance, coupon count
		// and points once the figures arrive.
		loginAs("13800000000", "123456");
		engine.addProductFav(1, 3);
		MyCenterActivity in = centre();
		waitFor(() -> "500".equals(text(in, R.id.my_jif)));
		assertEquals("张记便利店", text(in, R.id.username_tv));
		assertEquals("100.00 2 1", text(in, R.id.my_cast) + " " + text(in, R.id.my_youh) + " " + text(in, R.id.my_huoj));
		assertEquals(View.INVISIBLE, in.findViewById(R.id.my_center_register_login_TV).getVisibility());

		// A second account whose shop has no name shows the name field's prompt text instead, and
		// its own 20 points.
		loginAs("ds365test", "123456");
		MyCenterActivity unnamed = centre();
		waitFor(() -> "20".equals(text(unnamed, R.id.my_jif)));
		assertEquals("请输入店铺名称", text(unnamed, R.id.username_tv));
	}

	@Test
	public void myShelfPagesItsTabsAndOpensAProduct() {
		MyCenterActivity out = centre();
		// Logged out, the shelf entry asks for login in a dialog; its positive button must start
		// LoginActivity.
		out.findViewById(R.id.my_footprint_LL).performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要登录", shadowOf(login).getTitle());
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		FavoriteActivity shelf = shelfOfUser1(centreOfUser1());
		ListView list = shelfList(shelf);
		// Pulling up loads the second page, bringing the on-sale rows from 10 to 12.
		pullUp(shelf.findViewById(R.id.main_pull_refresh_view), list);
		waitFor(() -> rows(list) == 12);
		settle();
		// scrolled back up row by row, a reused row shows its own product's texts (no limit, stock 70, no discount)
		for (int k = 11; k >= 4; k--) {
			// Stepping the selection back from 11 to 4 makes the list rebind recycled row views
			// one at a time. At the end, row 4 is at the top and must show its own product's
			// texts, not values left over from a row bound earlier.
			list.setSelection(k);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View bread = list.getChildAt(0);
		assertEquals("田园 手撕面包 1kg 库存充足 ", text(bread, R.id.payment_item_prodName_text) + " "
				+ text(bread, R.id.payment_item_sta_text) + " " + text(bread, R.id.payment_item_fav_text));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View first = list.getChildAt(0);
		assertEquals("金禾 纯生啤酒 500ml*12罐", text(first, R.id.payment_item_prodName_text));
		first.performClick();
		// Tapping the first row opens the product page with pId 5, the newest product on the
		// shelf.
		assertEquals(5, shadowOf(shelf).getNextStartedActivity().getIntExtra("pId", 0));

		// The second tab lists the 2 products no longer on sale. Their rows show the lapsed
		// status, have no quantity field, and their go-shopping button finishes the shelf.
		shelf.findViewById(R.id.classIfNoValid).performClick();
		waitFor(() -> rows(list) == 2);
		settle();
		View gone = list.getChildAt(0);
		assertEquals("失效", text(gone, R.id.payment_item_sta_text));
		assertEquals(View.GONE, gone.findViewById(R.id.productnum_ET).getVisibility());
		gone.findViewById(R.id.myShelvesGoShopAgain).performClick();
		assertTrue(shelf.isFinishing());

		loginAs("ds365test", "123456");
		// An account with no saved products shows the empty layout instead of a list.
		FavoriteActivity empty = open(centre(), R.id.my_footprint_LL, FavoriteActivity.class);
		waitFor(() -> empty.findViewById(R.id.noGoodsLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void shelfQuantitiesGoToTheCartWithTheirChecks() {
		FavoriteActivity shelf = shelfOfUser1(centreOfUser1());
		ListView list = shelfList(shelf);
		TextView stock3 = (TextView) list.getChildAt(0).findViewById(R.id.productnum_ET);
		TextView limit10 = (TextView) list.getChildAt(1).findViewById(R.id.productnum_ET);
		// Row 0 holds product 5, which has stock 3. Typing 5 raises a toast and resets the field
		// to 0.
		stock3.setText("5");
		assertEquals("库存剩余 (3) 件！", toast());
		assertEquals("0", stock3.getText().toString());
		// Row 1 holds product 2, which has a limit of 10, so 11 is refused with a toast.
		limit10.setText("11");
		assertEquals("商品单次限购数量为(10)！", toast());
		limit10.setText("2");
		((TextView) list.getChildAt(2).findViewById(R.id.productnum_ET)).setText("2");
		// Typing quantities 2 and 2 on rows 1 and 2 shows the cart bar with a count of 4 and the
		// sum of their prices.
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.myShelvesShopCarBar).getVisibility());
		assertEquals("4 件 175.80元", text(shelf, R.id.goodsCount) + " " + text(shelf, R.id.goodsPrice));

		// Adding to the cart posts to the server. The shelf's cart badge and the server's cart
		// count must both reach 4.
		shelf.findViewById(R.id.addshopcar_TV).performClick();
		waitFor(() -> "商品成功加入购物车".equals(toast()));
		waitFor(() -> "4".equals(text(shelf, R.id.myShelvesShopCarNum)));
		assertEquals(4, engine.getServiceShopCartCount(1).getAllCount());
		// After a successful add the quantities are cleared, so a second press has nothing
		// selected.
		shelf.findViewById(R.id.addshopcar_TV).performClick();
		assertEquals("没有选择的商品", toast());
		open(shelf, R.id.imageViewForShopCar, ShoppingCartSingleActivity.class);
	}

	@Test
	public void aFailedUploadKeepsTheStoredRows() throws Exception {
		FavoriteActivity shelf = shelfOfUser1(centreOfUser1());
		// A row with the same id as the shelf's limit-10 favourite is saved in the local database
		// before the upload, so the test can see whether a failed upload disturbs rows stored
		// earlier.
		Product stored = new Product();
		stored.setUserId(GloableParams.USERID);
		stored.setSku("SKU1003");
		stored.setNumber(1);
		stored.setId(((Product) shelfList(shelf).getAdapter().getItem(1)).getFavoriteId()); // the limit-10 row
		DbUtils.create(shelf).save(stored);
		((TextView) shelfList(shelf).getChildAt(1).findViewById(R.id.productnum_ET)).setText("2");
		// The next AddShopingCart call on the test server fails, so the add ends with the busy
		// toast.
		server.failNext("AddShopingCart", false);
		shelf.findViewById(R.id.addshopcar_TV).performClick();
		waitFor(() -> "网络连接繁忙,请稍后再试！！！".equals(toast()));
		List<Product> rows = DbUtils.create(shelf).findAll(Product.class);
		// After the failure the table still holds exactly the one row saved before the upload.
		assertEquals(1, rows.size());
		assertEquals("SKU1003", rows.get(0).getSku());
		// a refused row also leaves the rows saved before it out
		((TextView) shelfList(shelf).getChildAt(0).findViewById(R.id.productnum_ET)).setText("1");
		((TextView) shelfList(shelf).getChildAt(1).findViewById(R.id.productnum_ET)).setText("10");
		// Row 0 gets quantity 1 and row 1 gets 10, and the press is answered with the limit toast
		// instead of an upload.
		shelf.findViewById(R.id.addshopcar_TV).performClick();
		assertEquals("商品单次限购数量为(10)！", toast());
		assertEquals(1, DbUtils.create(shelf).findAll(Product.class).size());
	}

	@Test
	public void shelfRemovesOneByLongPressOrTheTickedOnes() {
		FavoriteActivity shelf = shelfOfUser1(centreOfUser1());
		ListView list = shelfList(shelf);
		// A long press on a row asks for confirmation in a dialog; confirming removes that row
		// both on screen and on the server, where 12 on-sale favourites become 11.
		list.getChildAt(0).performLongClick();
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("移除货架!!!", shadowOf(remove).getTitle());
		remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 9);
		assertEquals(11, engine.getServiceFavorites(1, 1, 20, true, 1).size());

		// Edit mode shows tick boxes. Deleting with none ticked only raises a toast.
		shelf.findViewById(R.id.edit_F).performClick();
		shelf.findViewById(R.id.delete_goods).performClick();
		assertEquals("您还没有选择要删除的商品喔", toast());
		settle();
		list.getChildAt(0).findViewById(R.id.myShelvesSelect).performClick();
		list.getChildAt(1).findViewById(R.id.myShelvesSelect).performClick();
		// The delete button shows how many rows are ticked.
		assertEquals("删除(2)", text(shelf, R.id.delete_goods));
		shelf.findViewById(R.id.delete_goods).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除2件商品吗？", ((TextView) confirm.findViewById(R.id.my_shelf_delete_show)).getText().toString());
		// The confirm dialog is a custom layout, so its OK view is clicked by id, not through
		// getButton. Two more deletions leave 7 rows on screen and 9 on the server.
		confirm.findViewById(R.id.edit_productNum_ok_TV).performClick();
		waitFor(() -> "商品已成功删除！".equals(toast()));
		assertEquals(7, rows(list));
		assertEquals(9, engine.getServiceFavorites(1, 1, 20, true, 1).size());

		// the next selection counts from none again
		shelf.findViewById(R.id.edit_F).performClick();
		settle();
		list.getChildAt(0).findViewById(R.id.myShelvesSelect).performClick();
		assertEquals("删除(1)", text(shelf, R.id.delete_goods));
	}

	@Test
	public void myCouponsByStateAndTheExchangeButtonWhenEmpty() {
		MyDiscount_coupon coupons = open(centreOfUser1(), R.id.my_Coupon_LL, MyDiscount_coupon.class);
		ListView list = (ListView) coupons.findViewById(R.id.couponLV);
		// User 1 has 2 unused coupons; the first has no end date.
		waitFor(() -> rows(list) == 2);
		settle();
		assertEquals("DS1000A1 无限期", text(list.getChildAt(0), R.id.coupon_code_TV) + " " + text(list.getChildAt(0), R.id.coupon_endDate_TV));
		pullUp(coupons.findViewById(R.id.main_pull_refresh_view), list);
		// Both coupons fit on the first page, so the pull-up only reports that there is nothing
		// more.
		waitFor(() -> "暂无更多内容".equals(toast()));
		int[] tabs = { R.id.category_used_TV, R.id.category_used_dong, R.id.category_used_guo };
		// Each entry is the code and end date expected on its tab's only row, for the used, frozen
		// and expired tabs in that order.
		String[] codes = { "DS0999X9 2024-05-02 09:30:00", "DS0997F3 9999-12-31 23:59:59", "DS0998E5 2020-12-31 23:59:59" };
		for (int k = 0; k < tabs.length; k++) {
			coupons.findViewById(tabs[k]).performClick();
			String code = codes[k];
			// The wait also checks that the row's code starts the expected entry, so a row left
			// over from the previous tab cannot pass while the new tab is loading.
			waitFor(() -> rows(list) == 1 && code.startsWith(text(list.getChildAt(0), R.id.coupon_code_TV)));
			assertEquals(code, text(list.getChildAt(0), R.id.coupon_code_TV) + " " + text(list.getChildAt(0), R.id.coupon_endDate_TV));
		}
		// After the expired tab, the list footer reads as the expired-coupons note.
		assertEquals("以上是已过期优惠券", text(coupons, R.id.couponFootViewTextView));

		loginAs("ds365test", "123456");
		MyDiscount_coupon none = open(centre(), R.id.my_Coupon_LL, MyDiscount_coupon.class);
		waitFor(() -> none.findViewById(R.id.noGoodsLayout).getVisibility() == View.VISIBLE);
		// With no coupons, the empty layout's button opens the points exchange with the user's
		// points, 20, in the myintegral extra.
		assertEquals(20, open(none, R.id.noGoodsGoShop, MyIntegralChangeActivity.class).getIntent().getIntExtra("myintegral", 0));
	}

	@Test
	public void couponRowsHideTheEmptyAndOfflinePanels() throws Exception {
		loginAs("ds365test", "123456");
		// A GET to the local test server's activity endpoint for user 2 runs before the coupon
		// screen opens; afterwards the unused tab lists one row.
		new URL("http://127.0.0.1:8365/home/activity/get?id=1&idx=0&UserId=2").openStream().close();
		MyCenterActivity centre = centre();
		// Going offline before the screen opens makes it show the network panel instead of
		// loading.
		setOnline(false);
		MyDiscount_coupon coupons = open(centre, R.id.my_Coupon_LL, MyDiscount_coupon.class);
		ListView list = (ListView) coupons.findViewById(R.id.couponLV);
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.netWork).getVisibility());
		setOnline(true);
		// Back online, the reload button fetches the list and hides the network panel.
		coupons.findViewById(R.id.reLoaded).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals(View.GONE, coupons.findViewById(R.id.netWork).getVisibility());

		// The used tab has no coupons for this user, so the empty layout replaces the list. Going
		// back to the unused tab must bring the list back and hide the empty layout again.
		coupons.findViewById(R.id.category_used_TV).performClick();
		waitFor(() -> coupons.findViewById(R.id.noGoodsLayout).getVisibility() == View.VISIBLE);
		coupons.findViewById(R.id.category_unused_TV).performClick();
		waitFor(() -> coupons.findViewById(R.id.main_pull_refresh_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, coupons.findViewById(R.id.noGoodsLayout).getVisibility());
		assertEquals(1, rows(list));
	}

	@Test
	public void pointsBuyACouponOrAreRefused() {
		MyCenterActivity out = centre();
		// Logged out, the points entry starts login instead of the exchange.
		open(out, R.id.my_favorites_lin, LoginActivity.class);

		MyCenterActivity centre = centreOfUser1();
		MyIntegralChangeActivity change = open(centre, R.id.my_favorites_lin, MyIntegralChangeActivity.class);
		ListView rules = (ListView) change.findViewById(R.id.content_lv);
		// The exchange lists 3 rules next to the user's 500 points.
		waitFor(() -> rows(rules) == 3);
		settle();
		assertEquals("500 分", text(change, R.id.integral_count));
		change.findViewById(R.id.ok_changeTV).performClick();
		assertEquals("沒有选择", toast());
		// Rule 2 costs more than 500, so choosing it shows the insufficient-points dialog.
		rules.getChildAt(2).performClick();
		assertEquals("您的积分不足！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Rule 1 takes the points from 500 to 200, so it costs 300. The server then holds 200
		// points and 3 coupons instead of 2.
		rules.getChildAt(1).performClick();
		change.findViewById(R.id.ok_changeTV).performClick();
		waitFor(() -> "恭喜您，兑换成功！".equals(toast()));
		waitFor(() -> "200 分".equals(text(change, R.id.integral_count)));
		assertEquals(200, engine.getServiceUserInfo(1).getPoint());
		assertEquals(3, engine.getServiceCouponInfo(1, 1, 20, 1).size());
		// With 200 left, rule 1 at 300 is now refused.
		rules.getChildAt(1).performClick();
		assertEquals("您的积分不足！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// back in my centre the points are fetched again
		centre.onResume();
		// onResume of the centre fetches the points again, so the figure follows the exchange.
		waitFor(() -> "200".equals(text(centre, R.id.my_jif)));
	}

	@Test
	public void pointsHistoryOpensFromTheCentresPoints() {
		// Logged out, the points figure starts login.
		open(centre(), R.id.my_jif, LoginActivity.class);
		MyCenterActivity centre = centreOfUser1();
		// Logged in, the same figure adds the history fragment in the activity's content container
		// instead of starting an activity.
		centre.findViewById(R.id.my_jif).performClick();
		settle();
		Fragment history = centre.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(history instanceof MyIntegralActivity);
		View page = history.getView();
		ListView list = (ListView) page.findViewById(R.id.content_lv);
		waitFor(() -> rows(list) == 2);
		settle();
		assertEquals("500 分", text(page, R.id.integral_count));
		// The newest history row is an order reward of 300.
		assertEquals("订单奖励 +300", text(list.getChildAt(0), R.id.type_TV) + " " + text(list.getChildAt(0), R.id.integralValue_TV));
		pullUp(page.findViewById(R.id.main_pull_refresh_view), list);
		waitFor(() -> "暂无更多内容".equals(toast()));

		// The history's add button starts an activity that carries the current 500 points in
		// myintegral.
		page.findViewById(R.id.address_manager_add_text).performClick();
		assertEquals(500, shadowOf(centre).getNextStartedActivity().getIntExtra("myintegral", 0));
		// The back view removes the fragment, leaving the content container empty again.
		page.findViewById(R.id.head_gobackTV).performClick();
		settle();
		assertNull(centre.getSupportFragmentManager().findFragmentById(android.R.id.content));
	}

	/** A next page that fails, then a pull down: the list shows page 1 once. */
	private void failedPageThenPullDown(View page, ListView list, String method, com.ds365.order.view.PullToRefreshView.OnHeaderRefreshListener screen) {
		// Waits for the screen's first page of 2 rows, then makes the named server method fail
		// once, so the next-page request fails.
		waitFor(() -> rows(list) == 2);
		server.failNext(method, false);
		pullUp(page.findViewById(R.id.main_pull_refresh_view), list);
		waitFor(() -> "网络连接繁忙,请稍后再试！！！".equals(toast()));
		// The pull-down is triggered by calling the listener directly, with no view. Expecting
		// exactly 2 rows afterwards shows that the failed page left nothing that would double the
		// list or skip page 1.
		screen.onHeaderRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		settle();
		assertEquals(2, rows(list));
	}

	@Test
	public void aFailedPageOfCouponsOrPointsIsNotKeptForThePullDown() {
		MyCenterActivity centre = centreOfUser1();
		MyDiscount_coupon coupons = open(centre, R.id.my_Coupon_LL, MyDiscount_coupon.class);
		// Coupons load through the server method MyCunpon and the points history through
		// myintegral; each is failed once in turn.
		failedPageThenPullDown(coupons.getWindow().getDecorView(), (ListView) coupons.findViewById(R.id.couponLV), "MyCunpon", coupons);
		centre.findViewById(R.id.my_jif).performClick();
		settle();
		MyIntegralActivity history = (MyIntegralActivity) centre.getSupportFragmentManager().findFragmentById(android.R.id.content);
		failedPageThenPullDown(history.getView(), (ListView) history.getView().findViewById(R.id.content_lv), "myintegral", history);
	}

	@Test
	public void aFailedExchangeIsToldAndItsDialogCloses() {
		MyIntegralChangeActivity change = open(centreOfUser1(), R.id.my_favorites_lin, MyIntegralChangeActivity.class);
		ListView rules = (ListView) change.findViewById(R.id.content_lv);
		waitFor(() -> rows(rules) == 3);
		settle();
		// Rule 1 is affordable, so the only reason for this exchange to fail is the forced server
		// error on ExchangeCupon.
		rules.getChildAt(1).performClick();
		server.failNext("ExchangeCupon", true);
		change.findViewById(R.id.ok_changeTV).performClick();
		waitFor(() -> "服务器繁忙！请稍后再试....".equals(toast()));
		// After the error the progress dialog must be closed, and the points must still read 500.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals("500 分", text(change, R.id.integral_count));
	}
}
