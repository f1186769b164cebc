/*
 * Robolectric tests of the order screens reached from the "my" tab: the order list and its paging,
 * an order's detail and cancel, choosing goods for a return, the return application and the list
 * and progress of applications. Helpers open each screen by clicking through from the tab host and
 * building the next activity from the intent the click started. Extra orders and return
 * applications are created directly through the engines, then shown by pulling the lists. pull()
 * calls a screen's pull listeners directly instead of simulating touches. Several tests set
 * GloableParams.USERID to -1 and remove the saved userId preference to drive the screens'
 * logged-out branches.
 */
package com.ds365.order.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.ShopTestBase;
import com.ds365.order.activity.LoginActivity;
import com.ds365.order.activity.LookProgressActivity;
import com.ds365.order.activity.LookProgressDetailActivity;
import com.ds365.order.activity.MyCenterActivity;
import com.ds365.order.activity.MyOrderActivity;
import com.ds365.order.activity.MyOrderDetailActivity;
import com.ds365.order.activity.ReturnGoodsActivity;
import com.ds365.order.activity.ReturnGoodsOkActivity;
import com.ds365.order.activity.SeleteGoodsActivity;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.view.GalleryItem;
import com.ds365.order.view.PullToRefreshView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 35–43: the order list, an order's detail and cancel, returns, return applications and their progress. */
public class OrderJobsTest extends ShopTestBase {

	/**
	 * Long enough to pass the application's description check, which refuses both an empty text
	 * and the short 太少了.
	 */
	private static final String REASON = "商品包装破损，要求退货处理";
	/**
	 * Creates return applications and cancels them, and reads order details and submitted returns
	 * back from the server.
	 */
	private final MyCentreEngine centre = BeanFactory.getImpl(MyCentreEngine.class);

	/** My centre → 订单, logged in as the seed user, with the list loaded. */
	private MyOrderActivity openOrders() {
		// The host is launched before login, and the "my" tab is chosen after it, so the tab sees
		// the logged-in user.
		MianTabHostActivity host = launch();
		loginAs("13800000000", "123456");
		host.findViewById(R.id.radio_e).performClick();
		MyCenterActivity my = currentTab(host, MyCenterActivity.class);
		my.findViewById(R.id.my_order_lin).performClick();
		MyOrderActivity orders = next(my, MyOrderActivity.class);
		// Only waits for some rows, since tests that seed extra orders wait for their own counts.
		waitFor(() -> rows(orders, R.id.my_order_list) > 0);
		return orders;
	}

	/** 退货/售后 → 申请退货 on order 601 → the goods of order 601 listed to tick. */
	private SeleteGoodsActivity chooseGoods(ReturnGoodsActivity returns) {
		// The returns list holds only order 601, so row 0 is the order whose goods are returned.
		row(returns, R.id.my_order_list, 0).findViewById(R.id.textSeleteOrder).performClick();
		SeleteGoodsActivity goods = next(returns, SeleteGoodsActivity.class);
		// Order 601 has two goods lines.
		waitFor(() -> rows(goods, R.id.product_list) == 2);
		return goods;
	}

	private <T extends Activity> T next(Activity from, Class<T> cls) {
		// Follows whatever the last click started. If nothing started, the intent is null and the
		// getComponent call fails the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private int rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Counts adapter items as they are, footer included, unlike a helper that subtracts footer
		// views.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View row(Activity a, int listId, int position) {
		// Idling first runs pending layout, so the visible children match the adapter.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(listId);
		// The child index is relative to the first visible row; for example, position 10 with row
		// 3 first shown is child 7.
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		// A position off screen gets a fresh, unattached view from the adapter, so its texts can
		// still be read, though clicks on it reach no list.
		return shown != null ? shown : list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the view that shows the label (the buttons bound by android:onClick have no id). */
	private static void tap(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches views whose text contains the label, ignoring case. Requiring
		// exactly one match fails the test, with the label as message, if a label is missing or
		// ambiguous.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(label, 1, found.size());
		found.get(0).performClick();
	}

	private static void confirm(String message) {
		// Checks the message of the latest alert before pressing its positive button, so the wrong
		// dialog cannot be confirmed by mistake.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(message, dialog.getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void toastSaid(String text) {
		// showedToast checks every toast shown so far, not just the latest, so a toast from
		// earlier in the same test also passes.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** What PullToRefreshView calls when the user pulls the list down (true) or up. */
	private void pull(Activity a, boolean down) {
		// The activity itself is cast to the listener, so a screen that does not implement it
		// throws ClassCastException.
		PullToRefreshView view = (PullToRefreshView) a.findViewById(R.id.main_pull_refresh_view);
		if (down) {
			((PullToRefreshView.OnHeaderRefreshListener) a).onHeaderRefresh(view);
		} else {
			((PullToRefreshView.OnFooterRefreshListener) a).onFooterRefresh(view);
		}
		// Lets posted work from the refresh run, which starts the request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
	}

	/** An order of one 田园 蛋黄派 (16.80 + 5.00 freight) submitted through the engines, as the payment screen does. */
	private OrderInfo submitOrder() throws Exception {
		List<JSONObject> add = new ArrayList<JSONObject>();
		// Puts one SKU2003 into the server cart, then reads that cart line back to take the item
		// id, SKU and sale price the order submission needs.
		add.add(new JSONObject().put("SKU", "SKU2003").put("Count", 1));
		BeanFactory.getImpl(SearchEngine.class).addShoppingCartCount(add);
		CategoryEngine category = BeanFactory.getImpl(CategoryEngine.class);
		Product p = serverCart().get(0);
		List<JSONObject> lines = new ArrayList<JSONObject>();
		lines.add(new JSONObject().put("ItemId", p.getId()).put("SKU", p.getSku()).put("Count", 1).put("AddedPrice", p.getSaleprice()));
		// Submits the order on the seed user's account with no discount and no coupons. Its detail
		// later shows 16.80 plus 5.00 freight, 21.80 in all.
		OrderInfo order = category.getServiceSubmitOrder(GloableParams.USERID, 501, 440106, 1, 1, 0f, lines, "", "", 0, 0,
				GloableParams.SUPPLIERID, "1", "robolectric", "1", new ArrayList<JSONObject>());
		// A null result means the server refused the order.
		assertNotNull(order);
		return order;
	}

	/** A return of one 橙汁 from order 601 applied for through the engine; returns its id. */
	private int applyReturn() throws Exception {
		OrderInfo detail = centre.getServiceOrderDetail(GloableParams.USERID, 601, GloableParams.SUPPLIERID);
		List<JSONObject> items = new ArrayList<JSONObject>();
		// Returns one unit of the first product line of order 601.
		items.add(new JSONObject().put("itemId", detail.getProductlist().get(0).getItemid()).put("count", 1));
		// Only the new application's return id is kept; tests use it to cancel that application
		// through the engine.
		return centre.getServiceApplyReturnGoods(601, REASON, 1, items, "").getReturnid();
	}

	/** My centre → 订单 → 退货/售后, with the completed orders loaded. */
	private ReturnGoodsActivity openReturns() {
		MyOrderActivity orders = openOrders();
		orders.findViewById(R.id.my_order_return_TV).performClick();
		ReturnGoodsActivity returns = next(orders, ReturnGoodsActivity.class);
		// Exactly one completed order, 601, is expected in the returns list.
		waitFor(() -> rows(returns, R.id.my_order_list) == 1);
		return returns;
	}

	private LookProgressActivity lookProgress(ReturnGoodsActivity returns) {
		// The progress entry is bound by android:onClick and has no id, so it is tapped by its
		// label.
		tap(returns, "查看进度");
		return next(returns, LookProgressActivity.class);
	}

	@Test
	public void orderListShowsTheUsersOrdersWithStatusAndPictures() {
		MyOrderActivity orders = openOrders();
		// Order 601 is the newest and only order of the seed user. Its row shows code, total,
		// date, status and a gallery of its 2 products.
		View first = row(orders, R.id.my_order_list, 0);
		assertEquals("订单编号：DS20240502601", text(first, R.id.textOrderIDIcon));
		assertEquals("订单总价：￥ 142.00元", text(first, R.id.textOrderPrice));
		assertEquals("订单日期：2024-05-02 09:30:00", text(first, R.id.textTimeIcon));
		assertEquals("订单完成", text(first, R.id.textStateValue));
		assertEquals(2, ((GalleryItem) first.findViewById(R.id.item_gallery)).getAdapter().getCount());
	}

	@Test
	public void orderListPagesByTenAndSendsTheLoggedOutToLogin() throws Exception {
		MianTabHostActivity host = launch();
		host.findViewById(R.id.radio_e).performClick();
		MyCenterActivity guest = currentTab(host, MyCenterActivity.class);
		// Logged out, the order entry starts login.
		guest.findViewById(R.id.my_order_lin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		loginAs("13800000000", "123456");
		String newest = null;
		// Ten new orders fill the first page, which pushes order 601 to the second.
		for (int i = 0; i < 10; i++) {
			newest = submitOrder().getOrderCode();
		}
		// The same tab instance is clicked again after login, so the check for a logged-in user
		// happens at click time.
		guest.findViewById(R.id.my_order_lin).performClick();
		MyOrderActivity orders = next(guest, MyOrderActivity.class);
		waitFor(() -> rows(orders, R.id.my_order_list) == 10);
		assertEquals("订单编号：" + newest, text(row(orders, R.id.my_order_list, 0), R.id.textOrderIDIcon));
		// New orders show as waiting.
		assertEquals("等待处理", text(row(orders, R.id.my_order_list, 0), R.id.textStateValue));
		// Pulling up loads page 2: 10 rows plus order 601 make 11, and a further pull finds
		// nothing more.
		pull(orders, false);
		waitFor(() -> rows(orders, R.id.my_order_list) == 11);
		assertEquals("订单编号：DS20240502601", text(row(orders, R.id.my_order_list, 10), R.id.textOrderIDIcon));
		pull(orders, false);
		toastSaid("暂无更多内容");
		// Pulling down reloads only the first page, so the list drops back to 10.
		pull(orders, true);
		waitFor(() -> rows(orders, R.id.my_order_list) == 10);
	}

	@Test
	public void orderDetailShowsConsigneePricesHistoryAndProducts() {
		MyOrderActivity orders = openOrders();
		((ListView) orders.findViewById(R.id.my_order_list)).performItemClick(row(orders, R.id.my_order_list, 0), 0, 0);
		MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
		// Order 601 has two follow records, shown newest first: completed, then submitted.
		waitFor(() -> rows(detail, R.id.orderfollowLV) == 2);
		assertEquals("姓名:张三", text(detail.getWindow().getDecorView(), R.id.orderusernameTV));
		assertEquals("手机号:13800000000", text(detail.getWindow().getDecorView(), R.id.orderuserphoneTV));
		assertEquals("地址:广东省 广州市 天河区 天河路100号张记便利店", text(detail.getWindow().getDecorView(), R.id.orderaddressDetailTV));
		// For this order the goods total, freight and bottom total read 142.00, 0.00 and 142.00;
		// the bottom figure equals goods plus freight.
		assertEquals("￥142.00元", text(detail.getWindow().getDecorView(), R.id.order_productprice_text));
		assertEquals("￥0.00元", text(detail.getWindow().getDecorView(), R.id.payment_carPrice_text));
		assertEquals("￥142.00元", text(detail.getWindow().getDecorView(), R.id.order_bottom_money_text));
		assertEquals("订单已完成", text(row(detail, R.id.orderfollowLV, 0), R.id.orderlist_followoperation1_TV));
		assertEquals("订单已提交", text(row(detail, R.id.orderfollowLV, 1), R.id.orderlist_followoperation1_TV));
		// On a completed order the cancel button shows the completed status instead of an action.
		assertEquals("订单已完成", text(detail.getWindow().getDecorView(), R.id.orderDetail_cancel_TV));

		// The product-list row toggles the list open and shut. Its first line, the juice, shows
		// quantity 2 and its spec.
		detail.findViewById(R.id.payment_lookProductList_rel).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.productLv).getVisibility());
		View juice = row(detail, R.id.productLv, 0);
		assertEquals("清泉 橙汁 1L*12瓶", text(juice, R.id.payment_item_prodName_text));
		assertEquals("2", text(juice, R.id.productNumValue));
		assertTrue(text(juice, R.id.item_prodstanard_text).contains("规格:  1L*12瓶"));
		assertEquals(2, rows(detail, R.id.productLv));
		detail.findViewById(R.id.payment_lookProductList_rel).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.productLv).getVisibility());

		// An order id of -1 makes the detail screen show an error toast instead of loading.
		Robolectric.buildActivity(MyOrderDetailActivity.class, new Intent().putExtra("orderId", -1)).setup();
		toastSaid("订单信息错误，请重试");
	}

	@Test
	public void cancellingAnOpenOrderFromItsDetailShowsItCancelled() throws Exception {
		MyOrderActivity orders = openOrders();
		submitOrder();
		// After a pull-down the new order is listed first, so row 0 is the open order.
		pull(orders, true);
		waitFor(() -> rows(orders, R.id.my_order_list) == 2);
		((ListView) orders.findViewById(R.id.my_order_list)).performItemClick(row(orders, R.id.my_order_list, 0), 0, 0);
		MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class);
		waitFor(() -> rows(detail, R.id.orderfollowLV) == 1);
		assertEquals("￥5.00元", text(detail.getWindow().getDecorView(), R.id.payment_carPrice_text));
		// Freight 5.00 on top of goods 16.80 gives the bottom total 21.80.
		assertEquals("￥21.80元", text(detail.getWindow().getDecorView(), R.id.order_bottom_money_text));
		assertEquals("取消订单", text(detail.getWindow().getDecorView(), R.id.orderDetail_cancel_TV));
		detail.findViewById(R.id.orderDetail_cancel_TV).performClick();
		confirm("您确定要取消这件商品？");
		toastSaid("订单已经成功取消！！！");
		// Pulling the order list down shows the cancelled status.
		pull(orders, true);
		waitFor(() -> "订单已取消".equals(text(row(orders, R.id.my_order_list, 0), R.id.textStateValue)));

		// the screen still holds the open order: the server refuses a second cancel
		detail.findViewById(R.id.orderDetail_cancel_TV).performClick();
		confirm("您确定要取消这件商品？");
		toastSaid("取消订单失败！！！");
		((ListView) orders.findViewById(R.id.my_order_list)).performItemClick(row(orders, R.id.my_order_list, 0), 0, 0);
		MyOrderDetailActivity cancelled = next(orders, MyOrderDetailActivity.class);
		waitFor(() -> rows(cancelled, R.id.orderfollowLV) == 2);
		assertEquals("订单已取消", text(row(cancelled, R.id.orderfollowLV, 0), R.id.orderlist_followoperation1_TV));
		// Reopened, the detail has two follow records and a button that is no longer clickable.
		TextView button = (TextView) cancelled.findViewById(R.id.orderDetail_cancel_TV);
		assertEquals("订单不可修改", button.getText().toString());
		assertFalse(button.isClickable());
		// performClick runs the click listener whether or not the view is clickable, so this shows
		// the screen's answer to a click that does get through.
		button.performClick();
		toastSaid("订单状态不可取消");
	}

	@Test
	public void returnsListTheCompletedOrdersToApplyFor() {
		ReturnGoodsActivity returns = openReturns();
		View order = row(returns, R.id.my_order_list, 0);
		assertEquals("订单编号：DS20240502601", text(order, R.id.textOrderIDIcon));
		assertEquals("订单完成", text(order, R.id.textStateValue));
		assertEquals("申请退货", text(order, R.id.textSeleteOrder));
		// The returns row offers the application button and the gallery of the order's 2 products.
		assertEquals(2, ((GalleryItem) order.findViewById(R.id.item_gallery)).getAdapter().getCount());
		pull(returns, false);
		toastSaid("暂无更多内容");
		// A pull-up with only one order reports nothing more and keeps the single row.
		assertEquals(1, rows(returns, R.id.my_order_list));

		// Both the global user id and the saved one are cleared, so a fresh returns screen finds
		// no user and shows the login-error toast.
		GloableParams.USERID = -1;
		returns.getSharedPreferences("config", 0).edit().remove("userId").commit();
		Robolectric.buildActivity(ReturnGoodsActivity.class).setup();
		toastSaid("登录状态错误，请重新登录！");
	}

	@Test
	public void goodsWithoutASpecShowSpecNone() {
		// Order 601's goods row at position 0 is built with an empty spec object, and must then
		// read as spec none.
		server.setProduct(3, "spec", new com.alibaba.fastjson.JSONObject());
		SeleteGoodsActivity goods = chooseGoods(openReturns());
		assertEquals("规格：无", text(row(goods, R.id.product_list, 0), R.id.item_prodstanard_text));
	}

	@Test
	public void chosenGoodsAreAppliedForAndTheOrderCannotBeAppliedForAgain() {
		ReturnGoodsActivity returns = openReturns();
		SeleteGoodsActivity goods = chooseGoods(returns);
		tap(goods, "下一步");
		// Going on with nothing ticked only raises a toast.
		toastSaid("你还没有选择商品");
		row(goods, R.id.product_list, 0).findViewById(R.id.item_right_selete_IV).performClick();
		tap(goods, "下一步");
		ReturnGoodsOkActivity apply = next(goods, ReturnGoodsOkActivity.class);
		assertEquals("订单编号:DS20240502601", text(apply.getWindow().getDecorView(), R.id.ordercode_TV));
		assertEquals("姓名:张三", text(apply.getWindow().getDecorView(), R.id.orderusernameTV));
		assertEquals(1, rows(apply, R.id.productLV));
		((EditText) apply.findViewById(R.id.contentEt)).setText(REASON);
		apply.findViewById(R.id.submitTv).performClick();
		// The finished application swaps in a result layout. Waiting for its code view to exist
		// shows the submit succeeded, and the submit view being gone shows the form was replaced.
		waitFor(() -> apply.findViewById(R.id.returnCode_value_text) != null);
		String code = text(apply.getWindow().getDecorView(), R.id.returnCode_value_text);
		// Return service codes start with TH.
		assertTrue(code, code.startsWith("TH"));
		assertFalse(text(apply.getWindow().getDecorView(), R.id.applytime_value_text).isEmpty());
		assertEquals(null, apply.findViewById(R.id.submitTv));

		pull(returns, true);
		// After the pull, the returns row's button reads as already applied, and a click only
		// raises a toast without starting any screen.
		waitFor(() -> "已申请退货".equals(text(row(returns, R.id.my_order_list, 0), R.id.textSeleteOrder)));
		row(returns, R.id.my_order_list, 0).findViewById(R.id.textSeleteOrder).performClick();
		toastSaid("本订单不可以申请退货");
		assertEquals(null, shadowOf(returns).getNextStartedActivity());
	}

	@Test
	public void anApplicationNeedsAReasonAndCountsWithinWhatWasBought() throws Exception {
		ReturnGoodsActivity returns = openReturns();
		SeleteGoodsActivity goods = chooseGoods(returns);
		View bread = row(goods, R.id.product_list, 1);
		bread.findViewById(R.id.item_right_selete_IV).performClick();
		// Ticking bread twice leaves it unticked, so only the juice goes on to the application.
		bread.findViewById(R.id.item_right_selete_IV).performClick(); // ticked and unticked again
		row(goods, R.id.product_list, 0).findViewById(R.id.item_right_selete_IV).performClick();
		tap(goods, "下一步");
		ReturnGoodsOkActivity apply = next(goods, ReturnGoodsOkActivity.class);
		assertEquals(1, rows(apply, R.id.productLV));

		View juice = row(apply, R.id.productLV, 0);
		// The juice was bought twice and the count starts at 2, so adding one more is refused with
		// a toast. Subtracting then gives 1.
		juice.findViewById(R.id.add_Num_BT).performClick();
		toastSaid("你只购买了(2)！");
		juice.findViewById(R.id.subNum_BT).performClick();
		assertEquals("1", text(juice, R.id.shopcar_item_prodCount_TV));

		// The description is checked before the user: an empty text and the short text each get
		// their own toast.
		apply.findViewById(R.id.submitTv).performClick();
		toastSaid("描述内容不能为空");
		((EditText) apply.findViewById(R.id.contentEt)).setText("太少了");
		apply.findViewById(R.id.submitTv).performClick();
		toastSaid("描述内容太少");
		// Clearing the global user id makes the submit stop with the login-error toast. The id is
		// set back to 1 before the valid submit.
		GloableParams.USERID = -1;
		apply.findViewById(R.id.submitTv).performClick();
		toastSaid("登录状态错误,请你登录!");
		GloableParams.USERID = 1;
		((EditText) apply.findViewById(R.id.contentEt)).setText(REASON);
		apply.findViewById(R.id.submitTv).performClick();
		waitFor(() -> apply.findViewById(R.id.returnCode_value_text) != null);
		// The server must have the one juice at count 1, the quantity chosen on screen.
		OrderInfo sent = centre.getServiceReturnOrderes(1, 1, 30).get(0);
		assertEquals("清泉 橙汁 1L*12瓶", sent.getProductlist().get(0).getName());
		assertEquals(1, sent.getProductlist().size());
		assertEquals(1, sent.getProductlist().get(0).getNumber());

		// the same goods applied for again from the choice screen still open
		tap(goods, "下一步");
		ReturnGoodsOkActivity again = next(goods, ReturnGoodsOkActivity.class);
		((EditText) again.findViewById(R.id.contentEt)).setText(REASON);
		again.findViewById(R.id.submitTv).performClick();
		toastSaid("本订单已经申请退货");

		// An intent carrying only the order id makes the choice screen show its error toast
		// instead of listing goods.
		Robolectric.buildActivity(SeleteGoodsActivity.class, new Intent().putExtra("orderId", 601)).setup();
		toastSaid("订单信息错误，请返回重试");
	}

	@Test
	public void returnApplicationsAreListedAndPaged() throws Exception {
		ReturnGoodsActivity returns = openReturns();
		LookProgressActivity none = lookProgress(returns);
		// With no applications yet, the progress screen shows its empty text.
		waitFor(() -> none.findViewById(R.id.my_order_null_text).getVisibility() == View.VISIBLE);

		// Thirty-one applications are made and the first 30 cancelled, so the first page of 30
		// shows the newest pending one above cancelled ones.
		for (int i = 0; i < 31; i++) {
			int id = applyReturn();
			if (i < 30) {
				assertTrue(centre.getServiceCancelReturnOrder(1, id));
			}
		}
		LookProgressActivity list = lookProgress(returns);
		waitFor(() -> rows(list, R.id.my_order_list) == 30);
		View newest = row(list, R.id.my_order_list, 0);
		assertTrue(text(newest, R.id.textOrderIDIcon).startsWith("服务单号：TH"));
		assertEquals("订单编号：DS20240502601", text(newest, R.id.textOrderPrice));
		assertEquals("待审核", text(newest, R.id.textStateValue));
		// Only a pending application shows the cancel button; a cancelled one hides it.
		assertEquals(View.VISIBLE, newest.findViewById(R.id.textCancelOrder).getVisibility());
		assertEquals(1, ((GalleryItem) newest.findViewById(R.id.item_gallery)).getAdapter().getCount());
		assertEquals("已取消", text(row(list, R.id.my_order_list, 1), R.id.textStateValue));
		assertEquals(View.GONE, row(list, R.id.my_order_list, 1).findViewById(R.id.textCancelOrder).getVisibility());
		// Page 2 adds the 31st application; the next pull finds nothing more.
		pull(list, false);
		waitFor(() -> rows(list, R.id.my_order_list) == 31);
		pull(list, false);
		toastSaid("暂无更多内容");

		// As with the returns screen, clearing both ids makes a fresh progress screen report the
		// login error.
		GloableParams.USERID = -1;
		list.getSharedPreferences("config", 0).edit().remove("userId").commit();
		Robolectric.buildActivity(LookProgressActivity.class).setup();
		toastSaid("登录状态错误，请重新登录！");
	}

	@Test
	public void aPendingReturnIsCancelledAndTheListReloads() throws Exception {
		ReturnGoodsActivity returns = openReturns();
		applyReturn();
		LookProgressActivity progress = lookProgress(returns);
		waitFor(() -> rows(progress, R.id.my_order_list) == 1);
		// Cancelling through the confirm dialog reloads the list, so the state becomes cancelled
		// and the button is hidden.
		row(progress, R.id.my_order_list, 0).findViewById(R.id.textCancelOrder).performClick();
		confirm("您确定要取消退货申请？");
		toastSaid("取消成功");
		waitFor(() -> "已取消".equals(text(row(progress, R.id.my_order_list, 0), R.id.textStateValue)));
		assertEquals(View.GONE, row(progress, R.id.my_order_list, 0).findViewById(R.id.textCancelOrder).getVisibility());

		int id = applyReturn();
		// A second application, shown after a pull-down, is listed first.
		pull(progress, true);
		waitFor(() -> rows(progress, R.id.my_order_list) == 2);
		View pending = row(progress, R.id.my_order_list, 0);
		// Cancelling it through the engine first means the screen's cancel is refused and shows
		// the failure toast.
		assertTrue(centre.getServiceCancelReturnOrder(1, id)); // cancelled elsewhere meanwhile
		pending.findViewById(R.id.textCancelOrder).performClick();
		confirm("您确定要取消退货申请？");
		toastSaid("取消失败！！！");
	}

	@Test
	public void aReturnsProgressShowsItsServiceNumberAndFollowRecords() throws Exception {
		ReturnGoodsActivity returns = openReturns();
		applyReturn();
		LookProgressActivity progress = lookProgress(returns);
		waitFor(() -> rows(progress, R.id.my_order_list) == 1);
		View application = row(progress, R.id.my_order_list, 0);
		// The service number is the row text after the prefix; the detail screen must show the
		// same number.
		String code = text(application, R.id.textOrderIDIcon).substring("服务单号：".length());
		application.findViewById(R.id.textLookProgress).performClick();
		Intent toDetail = shadowOf(progress).getNextStartedActivity();
		LookProgressDetailActivity detail = Robolectric.buildActivity(LookProgressDetailActivity.class, toDetail).setup().get();
		// A new application has one follow record: the submission with its reason, the account's
		// phone number and a time.
		waitFor(() -> rows(detail, R.id.content_lv) == 1);
		assertEquals(code, text(detail.getWindow().getDecorView(), R.id.returncodeTV));
		View record = row(detail, R.id.content_lv, 0);
		assertEquals("提交退货申请：" + REASON, text(record, R.id.action_TV));
		assertEquals("13800000000", text(record, R.id.user_TV));
		assertFalse(text(record, R.id.time_TV).isEmpty());

		// An intent with only a return id makes the detail screen show the status error.
		Robolectric.buildActivity(LookProgressDetailActivity.class, new Intent().putExtra("returnId", 5)).setup();
		toastSaid("订单状态错误,请你返回重试");
		GloableParams.USERID = -1;
		// The intent from the progress row is reused with the global user id cleared, which gives
		// the login prompt toast.
		Robolectric.buildActivity(LookProgressDetailActivity.class, toDetail).setup();
		toastSaid("请您去登录~");
	}

	@Test
	public void aFailedNextPageLeavesThePulledDownListWhole() throws Exception {
		ReturnGoodsActivity returns = openReturns();
		applyReturn();
		LookProgressActivity progress = lookProgress(returns);
		waitFor(() -> rows(progress, R.id.my_order_list) == 1);
		// Each list's next page, CompleteOrders for returns and GetReturns for applications, fails
		// once.
		server.failNext("CompleteOrders", false);
		server.failNext("GetReturns", false);
		// For both screens a failed pull-up shows the busy toast, and the pull-down that follows
		// must show exactly the one row, neither doubled nor lost.
		for (Activity a : new Activity[] { returns, progress }) {
			pull(a, false);
			settle();
			assertEquals("网络连接繁忙,请稍后再试！！！", ShadowToast.getTextOfLatestToast());
			pull(a, true);
			settle();
			assertEquals(1, rows(a, R.id.my_order_list));
		}
	}

	@Test
	public void aReturnIsCancelledForTheUserSavedBeforeARestart() throws Exception {
		ReturnGoodsActivity returns = openReturns();
		applyReturn();
		// Only the global user id is cleared here; the saved userId preference is kept, and
		// cancelling still succeeds.
		GloableParams.USERID = -1;
		LookProgressActivity progress = lookProgress(returns);
		waitFor(() -> rows(progress, R.id.my_order_list) == 1);
		row(progress, R.id.my_order_list, 0).findViewById(R.id.textCancelOrder).performClick();
		confirm("您确定要取消退货申请？");
		toastSaid("取消成功");
	}

	@Test
	public void cancelBeforeTheDetailCameDoesNothing() {
		loginAs("13800000000", "123456");
		// The detail request fails once, so the screen opens without its order.
		server.failNext("OrderDetailV3", false);
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, new Intent().putExtra("orderId", 601)).setup().get();
		toastSaid("网络连接繁忙,请稍后再试！！！");
		// A cancel pressed before the detail arrives must not open the confirmation dialog.
		detail.findViewById(R.id.orderDetail_cancel_TV).performClick();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
