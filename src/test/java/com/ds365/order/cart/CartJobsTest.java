/*
 * Drives the cart tab, the single cart screen, the payment centre, coupons, order submission and
 * the confirmation screen as real activities under Robolectric, and checks what they show and what
 * they leave in the server cart and the local database. Each test logs in and fills the server
 * cart through the engines first, then opens the cart through the tab host so the screens load
 * from that server. After each tap, settle() lets the posted network work finish before anything
 * is asserted. The server's stock and failures are changed between taps to reach refusal paths,
 * and the engines edit the cart behind the screens to act as another device.
 */
package com.ds365.order.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.ShopTestBase;
import com.ds365.order.activity.AddressManageActivity;
import com.ds365.order.activity.LoginActivity;
import com.ds365.order.activity.MyOrderActivity;
import com.ds365.order.activity.OrderSubmitOkActivity;
import com.ds365.order.activity.PaymentCenterActivity;
import com.ds365.order.activity.ProductDetailActivity;
import com.ds365.order.activity.ShopCartActivity;
import com.ds365.order.activity.ShoppingCartSingleActivity;
import com.ds365.order.bean.AddressInfo;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.ds365.order.util.BeanFactory;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 24–34: the cart, checkout in the payment centre, coupons, submitting and the confirmation. */
public class CartJobsTest extends ShopTestBase {

	/**
	 * Lets tests remove cart lines without going through the screen, so the next sync from the
	 * screen meets a cart it no longer matches.
	 */
	private final CategoryEngine category = BeanFactory.getImpl(CategoryEngine.class);
	/**
	 * Set by cartTab(); tests that read the tab badge or the current tab tag need cartTab() or
	 * paymentCentre() to have run first, or this is still null.
	 */
	private MianTabHostActivity host;

	/** Puts lines into the user's server cart as the list screens do (AddShopingCart [{SKU, Count}]). */
	private static void fill(Object... skuCount) throws Exception {
		// Arguments come in pairs, SKU then count: fill("SKU1003", 2, "SKU1002", 1) builds two
		// objects. An odd number of arguments throws ArrayIndexOutOfBoundsException when
		// skuCount[i + 1] is read.
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < skuCount.length; i += 2) {
			list.add(new JSONObject().put("SKU", skuCount[i]).put("Count", skuCount[i + 1]));
		}
		// Checking the reply text makes a refused add fail the test here, during setup, rather
		// than later as a puzzling screen assertion.
		assertEquals("加入成功！", BeanFactory.getImpl(SearchEngine.class).addShoppingCartCount(list));
	}

	/** Starts the app and opens the cart tab (D). */
	private ShopCartActivity cartTab() {
		host = launch();
		// Tapping the tab's radio button is what makes the host create and show the cart activity.
		host.findViewById(R.id.radio_d).performClick();
		ShopCartActivity cart = currentTab(host, ShopCartActivity.class);
		// The cart fetches its lines when shown, so settle() must run before rows or totals are
		// read.
		settle();
		return cart;
	}

	private static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.shopcar_product_list);
		// An empty cart never sets an adapter, so a missing adapter counts as zero rows instead of
		// throwing.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View row(Activity a, int i) {
		return child((ListView) a.findViewById(R.id.shopcar_product_list), i);
	}

	/** Row i of a list as laid out on the screen. */
	private static View child(ListView list, int i) {
		// A ListView only creates child views during layout, so it is measured and laid out at a
		// fixed 480 by 4000 before reading. Children are indexed by what is laid out, so i matches
		// the adapter position only while the list is not scrolled, and getChildAt returns null
		// past the last row that fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view finds ids anywhere in the window, not just in the content
		// view.
		return text(a.getWindow().getDecorView(), id);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Clicks often start network work whose result is posted back, so settling here keeps
		// every caller's next assertion from racing it.
		settle();
	}

	/** Pulls the cart down: it is fetched again. */
	private void pull(ShopCartActivity cart) {
		// The refresh callback is called directly, without a drag; idling the main looper 1 ms
		// runs messages posted with a short delay, and settle() then waits for the refetch.
		cart.onHeaderRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		settle();
	}

	private static AlertDialog dialog() {
		// Only the most recently created dialog is returned, so callers must read it right after
		// the tap that opens it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static String toast() {
		// Only the latest toast's text is kept; an earlier toast in the same step is not visible
		// here.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps 结算 and opens the payment centre it starts. */
	private PaymentCenterActivity checkout(ShopCartActivity cart) {
		click(cart, R.id.shopcar_toPay_text);
		// Pops the intent the tap started; a second call would return the next one, not this one.
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(PaymentCenterActivity.class.getName(), next.getComponent().getClassName());
		// Building from the started intent passes its extras through, and setup() runs create,
		// start and resume as a real start would.
		PaymentCenterActivity pay = Robolectric.buildActivity(PaymentCenterActivity.class, next).setup().get();
		settle();
		return pay;
	}

	/** The payment centre of user 13800000000 with the orange juice (2, earns a gift) and the cola (1) in the cart. */
	private PaymentCenterActivity paymentCentre() throws Exception {
		loginAs("13800000000", "123456");
		// Two juice lines at 60.00 and one line at 48.00 give 168.00 before the 4.80 product
		// discount, 163.20 after.
		fill("SKU1003", 2, "SKU1002", 1);
		return checkout(cartTab());
	}

	@Test
	public void cartTabShowsLinesNotesAndTotals() throws Exception {
		loginAs("13800000000", "123456");
		fill("SKU1003", 2, "SKU1002", 1, "SKU1005", 3);
		// Stock changes before the cart tab opens, so the third line is already in its sold-out
		// state when the cart loads.
		server.setStock(5, 0, 0);
		ShopCartActivity cart = cartTab();
		assertEquals(3, rows(cart));
		View juice = row(cart, 0), cola = row(cart, 1), beer = row(cart, 2);
		assertEquals("清泉 橙汁 1L*12瓶", text(juice, R.id.shopcar_item_prodName_text));
		assertEquals("60.00", text(juice, R.id.shopcar_item_prodPrice_text));
		assertEquals("2", text(juice, R.id.shopcar_item_prodCount_TV));
		assertEquals("库存紧张", text(juice, R.id.stockInfo));
		assertEquals("限购10件", text(cola, R.id.stockInfo));
		assertEquals("已售完", text(beer, R.id.salesStatus));
		assertEquals(View.VISIBLE, beer.findViewById(R.id.soldOut).getVisibility());
		// Only lines that can be bought count: 2 juice plus 1 cola gives 3, the three sold-out
		// lines are left out.
		assertEquals("结算(3)", text(cart, R.id.shopcar_toPay_text));
		// 2 × 60.00 + 48.00 = 168.00, less the 4.80 discount, is 163.2; the total is printed
		// without fixed decimals.
		assertEquals("￥163.2元", text(cart, R.id.shopcar_allprice_text));
		// The host's tab badge shows the same count as the checkout button.
		assertEquals("3", text(host, R.id.textTabShopCarNum));

		juice.performClick();
		Intent detail = shadowOf(cart).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the product id, not the SKU, in the "pId" extra.
		assertEquals(3, detail.getIntExtra("pId", 0));
	}

	@Test
	public void emptyPagesGoShoppingAndSingleCartDialogStopsAtLimit() throws Exception {
		// Nobody is logged in yet, so the cart is empty and shows its empty panel with the bottom
		// bar hidden.
		ShopCartActivity cart = cartTab();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shopcar_null).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.shopcar_bottom_rel).getVisibility());
		click(cart, R.id.shopcar_toBuy_text);
		// In the tab host, going shopping switches to tab "a" instead of starting a screen.
		assertEquals("a", host.getTabHost().getCurrentTabTag());

		loginAs("13800000000", "123456");
		fill("SKU1002", 10);
		// The single cart screen is built on its own, without the host, to test its own dialog and
		// empty-state path.
		ShoppingCartSingleActivity single = Robolectric.buildActivity(ShoppingCartSingleActivity.class).setup().get();
		settle();
		assertEquals(1, rows(single));
		assertEquals("结算(10)", text(single, R.id.shopcar_toPay_text));
		View cola = row(single, 0);
		cola.findViewById(R.id.shopcar_item_prodCount_TV).performClick();
		AlertDialog d = dialog();
		// The line already holds the limit of 10, so adding in the dialog is refused with a toast
		// and the dialog's add button turns unclickable while the row's own add button stays
		// clickable.
		d.findViewById(R.id.edit_productNum_addNum_BT).performClick();
		assertEquals("商品单次限购数量为(10)！", toast());
		assertFalse(d.findViewById(R.id.edit_productNum_addNum_BT).isClickable());
		assertTrue(cola.findViewById(R.id.ii_add_issueflagNum).isClickable());
		d.findViewById(R.id.editproductNum_cancle_TV).performClick();
		// stock lowered meanwhile: the server refuses 5, its text shows, the row is reloaded at 10
		cola.findViewById(R.id.shopcar_item_prodCount_TV).performClick();
		((EditText) dialog().findViewById(R.id.edit_productNum_ET)).setText("5");
		// The stock is lowered after the dialog was filled in but before OK, so only the server's
		// check can refuse the new count.
		server.setStock(2, 2, 10);
		dialog().findViewById(R.id.edit_productNum_ok_TV).performClick();
		settle();
		assertEquals("库存剩余 (2) 件！", toast());
		// The refusal reloads the list, so the row is fetched again; the old view would still show
		// the stale count.
		cola = row(single, 0);
		assertEquals("10", text(cola, R.id.shopcar_item_prodCount_TV));
		// the request fails: the cart says so and stays
		server.failNext("UpdateShopingCartItemCount", false);
		cola.findViewById(R.id.shopcar_item_prodCount_TV).performClick();
		dialog().findViewById(R.id.edit_productNum_ok_TV).performClick();
		settle();
		assertEquals("网络连接繁忙,请稍后再试！！！", toast());
		// A long press asks to delete the line; confirming empties the cart.
		cola.performLongClick();
		confirm();
		assertEquals(View.VISIBLE, single.findViewById(R.id.shopcar_toBuy_text).getVisibility());
		click(single, R.id.shopcar_toBuy_text);
		// With no host to switch tabs in, going shopping from this screen finishes it.
		assertTrue(single.isFinishing());
	}

	@Test
	public void selectingLinesMovesTheTotals() throws Exception {
		loginAs("13800000000", "123456");
		fill("SKU1003", 2, "SKU1004", 1);
		ShopCartActivity cart = cartTab();
		CheckBox all = (CheckBox) cart.findViewById(R.id.shopcar_checkall_text);
		// Lines arrive selected, so select-all starts checked.
		assertTrue(all.isChecked());
		row(cart, 0).findViewById(R.id.shopcar_item_prodImage_selete).performClick();
		settle();
		assertEquals("结算(1)", text(cart, R.id.shopcar_toPay_text));
		// With the juice unchecked only the single line is left, at 30.0, and select-all unchecks
		// itself.
		assertEquals("￥30.0元", text(cart, R.id.shopcar_allprice_text));
		assertFalse(all.isChecked());
		// Unchecking is sent to the server at once, not kept only on the screen.
		assertFalse(serverCart().get(0).isSelected());
		click(cart, R.id.shopcar_checkall_text);
		assertEquals("结算(3)", text(cart, R.id.shopcar_toPay_text));
		assertTrue(((CheckBox) row(cart, 0).findViewById(R.id.shopcar_item_prodImage_selete)).isChecked());
		// A second tap on select-all clears every line, and the button drops its count.
		click(cart, R.id.shopcar_checkall_text);
		assertEquals("结算", text(cart, R.id.shopcar_toPay_text));

		// the line was removed meanwhile (another device): the sync is refused and the cart reloaded
		category.removeShoppingCartItem(GloableParams.USERID, serverCart().get(0).getId());
		row(cart, 0).findViewById(R.id.shopcar_item_prodImage_selete).performClick();
		settle();
		assertEquals("所选商品同步失败", toast());
		assertEquals(1, rows(cart));
		// The server cart is emptied behind the screen, so the select-all sync fails too.
		category.removeAllShoppingCartItem(); // emptied elsewhere: select-all is refused
		click(cart, R.id.shopcar_checkall_text);
		assertEquals("商品同步失败", toast());
	}

	@Test
	public void countDialogClampsAndSends() throws Exception {
		loginAs("13800000000", "123456");
		fill("SKU1003", 2, "SKU1002", 1);
		ShopCartActivity cart = cartTab();
		// The row's add button opens the count dialog rather than adding one on the spot.
		row(cart, 0).findViewById(R.id.ii_add_issueflagNum).performClick();
		AlertDialog d = dialog();
		EditText number = (EditText) d.findViewById(R.id.edit_productNum_ET);
		// The dialog clamps typed counts to the stock as they are typed: 999 becomes the 50 left,
		// with a toast.
		number.setText("999");
		assertEquals("库存剩余 (50) 件！", toast());
		assertEquals("50", number.getText().toString());
		number.setText("3");
		d.findViewById(R.id.edit_productNum_ok_TV).performClick();
		settle();
		assertEquals(3, serverCart().get(0).getNumber());
		// The juice line now holds 3, and with the cola's 1 the checkout count is 4.
		assertEquals("结算(4)", text(cart, R.id.shopcar_toPay_text));
		server.failNext("UpdateShopingCartItemCount", false); // the request fails: the cart says so
		row(cart, 0).findViewById(R.id.ii_add_issueflagNum).performClick();
		dialog().findViewById(R.id.edit_productNum_ok_TV).performClick();
		settle();
		assertEquals("网络连接繁忙,请稍后再试！！！", toast());

		row(cart, 1).findViewById(R.id.shopcar_item_prodCount_TV).performClick();
		d = dialog();
		number = (EditText) d.findViewById(R.id.edit_productNum_ET);
		// The cola's per-order limit of 10 is lower than its stock, so 20 is clamped to 10
		// instead.
		number.setText("20");
		assertEquals("商品单次限购数量为(10)！", toast());
		assertEquals("10", number.getText().toString());
		// Zero is refused at OK, and minus on an empty field is refused as already at the lowest
		// count.
		number.setText("0");
		d.findViewById(R.id.edit_productNum_ok_TV).performClick();
		assertEquals("请填写大于0的数字", toast());
		number.setText("");
		d.findViewById(R.id.edit_productNum_subNum_BT).performClick();
		assertEquals("亲,数量不能再减少了～", toast());
		d.findViewById(R.id.editproductNum_cancle_TV).performClick();
		// Cancelling sends nothing, so the server line keeps its count of 1.
		assertEquals(1, serverCart().get(1).getNumber());

		// sold out since the cart was shown: the server refuses, its text shows, the cart reloads
		row(cart, 0).findViewById(R.id.ii_sub_issueflagNum).performClick();
		((EditText) dialog().findViewById(R.id.edit_productNum_ET)).setText("1");
		// The juice sells out after its dialog opened; the server refuses, the toast names the
		// product and the reload marks its row sold out.
		server.setStock(3, 0, 0);
		dialog().findViewById(R.id.edit_productNum_ok_TV).performClick();
		settle();
		assertEquals("清泉 橙汁 1L*12瓶 已售完", toast());
		assertEquals("已售完", text(row(cart, 0), R.id.salesStatus));
		// A sold-out row's add button opens no dialog, so the latest dialog stays the same object.
		d = dialog();
		row(cart, 0).findViewById(R.id.ii_add_issueflagNum).performClick();
		assertSame(d, dialog());
	}

	@Test
	public void removingOneSelectedOrAllLines() throws Exception {
		loginAs("13800000000", "123456");
		fill("SKU1003", 2, "SKU1004", 1, "SKU2001", 1);
		ShopCartActivity cart = cartTab();
		// Row 2 is the last of the three lines; a long press asks to delete just that line.
		row(cart, 2).performLongClick();
		assertEquals("您确定要删除该商品？", shadowOf(dialog()).getMessage().toString());
		confirm();
		assertEquals(2, rows(cart));
		assertEquals(2, serverCart().size());

		// The delete button toggles edit mode: its label changes and the delete-selected button
		// appears.
		click(cart, R.id.shopcar_delete_text);
		assertEquals("完成", text(cart, R.id.shopcar_delete_text));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shopcar_deleteSelected_text).getVisibility());
		// All lines start selected, so select-all clears them and delete-selected has nothing to
		// remove.
		click(cart, R.id.shopcar_checkall_text);
		click(cart, R.id.shopcar_deleteSelected_text);
		assertEquals("没有选择要删除的商品", toast());
		row(cart, 0).findViewById(R.id.shopcar_item_prodImage_selete).performClick();
		settle();
		click(cart, R.id.shopcar_deleteSelected_text);
		// The confirm message counts the selected lines, here 1.
		assertEquals("是否删除这1款商品", shadowOf(dialog()).getMessage().toString());
		confirm();
		assertEquals(1, rows(cart));
		// Only the juice was deleted, so the iced tea line is what is left on the server.
		assertEquals("乐滋 冰红茶 500ml*15瓶", serverCart().get(0).getName());

		row(cart, 0).findViewById(R.id.shopcar_item_prodImage_selete).performClick();
		settle();
		click(cart, R.id.shopcar_deleteSelected_text);
		confirm();
		assertEquals(0, serverCart().size());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shopcar_null).getVisibility());
		// Once the cart is empty the tab badge is hidden as well as the bottom bar.
		assertEquals(View.GONE, host.findViewById(R.id.textTabShopCarNum).getVisibility());
	}

	@Test
	public void checkoutChecksStockLimitAndMinimum() throws Exception {
		loginAs("13800000000", "123456");
		fill("SKU1003", 2, "SKU1002", 2);
		ShopCartActivity cart = cartTab();
		// the minimum count kept from GetDefaultParas at start (minCount, 1 in the seed), as if it were 5
		cart.getSharedPreferences("config", 0).edit().putInt("limitNum", 5).commit();
		click(cart, R.id.shopcar_toPay_text);
		// 2 + 2 = 4 valid items is below the stored minimum of 5, so checkout stops here.
		assertEquals("有效商品总数少于(5)件,请增加数量！", toast());

		server.setStock(3, 1, 0);
		// The cart is fetched again after the stock change so checkout checks the new stock, here
		// 1 juice left for 2 in the cart.
		pull(cart);
		click(cart, R.id.shopcar_toPay_text);
		assertEquals("清泉 橙汁 1L*12瓶 剩余 (1) 件！", toast());
		// With the juice back in stock, the cola's per-order limit drops to 1 for the 2 in the
		// cart; the toast cuts the long product name short.
		server.setStock(3, 50, 0);
		server.setStock(2, 80, 1);
		pull(cart);
		click(cart, R.id.shopcar_toPay_text);
		assertEquals("清泉 可乐 500ml*...限购数量为(1)！", toast());

		// Clearing every selection leaves no valid line to check out.
		click(cart, R.id.shopcar_checkall_text);
		click(cart, R.id.shopcar_toPay_text);
		assertEquals("请您添加有效商品！", toast());

		// logged out meanwhile (settings): checking out asks to log in first
		GloableParams.USERID = -1;
		click(cart, R.id.shopcar_toPay_text);
		assertEquals("结算需要登录", shadowOf(dialog()).getTitle().toString());
		confirm();
		// Confirming the login prompt sets this flag and starts the login screen.
		assertTrue(GloableParams.CARTTO);
		assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paymentCentreShowsAddressItemsGiftsAndTotals() throws Exception {
		PaymentCenterActivity pay = paymentCentre();
		assertEquals("张三", text(pay, R.id.payment_username_text));
		assertEquals("13800000000", text(pay, R.id.payment_phone_text));
		assertEquals("广东省 广州市 天河区 天河路100号张记便利店", text(pay, R.id.payment_address_text));
		// The item total, product discount, coupon and bottom total follow 168.00 − 4.80 − 0.00 =
		// 163.20.
		assertEquals("￥168.00元", text(pay, R.id.payment_productprice_text));
		assertEquals("-￥4.80元", text(pay, R.id.payment_favorableProduct_text));
		assertEquals("-￥0.00元", text(pay, R.id.payment_coupon_text));
		assertEquals("￥163.20元", text(pay, R.id.payment_order_bottom_money_text));
		ListView gifts = (ListView) pay.findViewById(R.id.giftproductLv);
		assertEquals(View.VISIBLE, gifts.getVisibility());
		// The juice line of 2 earns one gift, listed apart from the items.
		assertEquals(1, gifts.getAdapter().getCount());
		assertEquals("洁宝 手帕纸 10包", text(child(gifts, 0), R.id.payment_item_prodName_text));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.payment_payType_rel_useCoupon).getVisibility());
		// The items list is filled only after this row is tapped.
		click(pay, R.id.payment_lookProductList_rel);
		ListView items = (ListView) pay.findViewById(R.id.productLv);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("￥48.00", text(child(items, 1), R.id.payment_item_prodPrice_text));
	}

	@Test
	public void choosingTheDeliveryAddress() throws Exception {
		PaymentCenterActivity pay = paymentCentre();
		AddressInfo shop = new AddressInfo();
		shop.setUserId(GloableParams.USERID);
		shop.setName("李四");
		shop.setPhone("13900000000");
		shop.setRegionId(440104);
		shop.setAreaDetail("中山路8号");
		shop.setLineId(2);
		// The second address is added on the server before the picker opens, so the list shows it
		// at index 1.
		BeanFactory.getImpl(MyCentreEngine.class).getServiceAddAddress(shop);
		click(pay, R.id.payment_address_rel);
		IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(AddressManageActivity.class.getName(), pick.intent.getComponent().getClassName());
		AddressManageActivity list = Robolectric.buildActivity(AddressManageActivity.class, pick.intent).setup().get();
		// The list screen returns a choice only when it has a calling activity, so one is set by
		// hand.
		shadowOf(list).setCallingActivity(new ComponentName(pay, PaymentCenterActivity.class));
		settle();
		ListView addresses = (ListView) list.findViewById(R.id.address_manage_list);
		addresses.performItemClick(child(addresses, 1), 1, 1);
		assertTrue(list.isFinishing());
		// The result is handed back to the payment centre by hand, since Robolectric does not
		// deliver it between separately built activities.
		shadowOf(pay).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("李四", text(pay, R.id.payment_username_text));
		assertEquals("广东省 广州市 越秀区 中山路8号", text(pay, R.id.payment_address_text));
	}

	@Test
	public void couponsFromTheListAreCombined() throws Exception {
		PaymentCenterActivity pay = paymentCentre();
		click(pay, R.id.payment_payType_rl);
		ListView coupons = (ListView) pay.findViewById(R.id.payment_payHint_coupon_listview);
		assertEquals(2, coupons.getAdapter().getCount());
		// The first coupon takes 10.00 off: 163.20 − 10.00 = 153.20.
		child(coupons, 0).performClick();
		settle();
		assertEquals("-￥10.00元", text(pay, R.id.payment_coupon_text));
		assertEquals("￥153.20元", text(pay, R.id.payment_order_bottom_money_text));
		// The second coupon is added to the first instead of replacing it, 10.00 + 5.00 = 15.00,
		// with a toast saying coupons combine.
		child(coupons, 1).performClick();
		settle();
		assertEquals("优惠券可以叠加使用", toast());
		assertEquals("-￥15.00元", text(pay, R.id.payment_coupon_text));
		click(pay, R.id.payment_payType_rl);
		// Reopening the coupon panel shows the sum already chosen.
		assertEquals("15.0元", text(pay, R.id.payment_coupon_count_choose));
	}

	@Test
	public void couponCodeIsChecked() throws Exception {
		PaymentCenterActivity pay = paymentCentre();
		EditText code = (EditText) pay.findViewById(R.id.checkCoupon_ET);
		click(pay, R.id.checkUseCouponTV);
		assertEquals("优惠码不能为空", toast());
		code.setText("DS1");
		click(pay, R.id.checkUseCouponTV);
		assertEquals("请输入正确的优惠码", toast());
		code.setText("DS0999X9");
		click(pay, R.id.checkUseCouponTV);
		// Three refusals in turn: empty, too short, and a code already used.
		assertEquals("该优惠码已使用", toast());

		click(pay, R.id.payment_payType_rl);
		child((ListView) pay.findViewById(R.id.payment_payHint_coupon_listview), 0).performClick();
		settle();
		// A coupon from the list is chosen first; the code's 20.00 then replaces it rather than
		// adding: 163.20 − 20.00 = 143.20.
		code.setText("WELCOME20");
		click(pay, R.id.checkUseCouponTV);
		assertEquals("恭喜,该优惠码可正常使用!", toast());
		assertEquals("-￥20.00元", text(pay, R.id.payment_coupon_text));
		assertEquals("￥143.20元", text(pay, R.id.payment_order_bottom_money_text));
	}

	/** Submits the order of the payment centre and returns the confirmation screen it starts. */
	private IntentForResult submit(PaymentCenterActivity pay) {
		click(pay, R.id.payment_goSubmit_TV);
		assertEquals("您确定要提交订单吗？", shadowOf(dialog()).getMessage().toString());
		confirm();
		// Pops the plain started-activity record so a later getNextStartedActivity on pay sees
		// only newer starts.
		shadowOf(pay).getNextStartedActivity();
		// The confirmation is started for a result, so it is read from the for-result queue.
		return shadowOf(pay).getNextStartedActivityForResult();
	}

	@Test
	public void submittingEmptiesTheCartOfTheOrderedLines() throws Exception {
		loginAs("13800000000", "123456");
		fill("SKU1003", 2, "SKU1002", 1, "SKU1004", 1);
		ShopCartActivity cart = cartTab();
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		Product local = new Product();
		local.setUserId(GloableParams.USERID);
		local.setSku("SKU1003");
		local.setNumber(2);
		// A local row for the same user is stored before submitting, to show that submitting
		// clears it.
		db.save(local);
		// The third line is unchecked so it is not ordered and must stay in the server cart.
		row(cart, 2).findViewById(R.id.shopcar_item_prodImage_selete).performClick();
		settle();
		PaymentCenterActivity pay = checkout(cart);
		((EditText) pay.findViewById(R.id.checkCoupon_ET)).setText("WELCOME20");
		IntentForResult ok = submit(pay);
		assertEquals("恭喜,该优惠码可正常使用!", toast());
		assertEquals(OrderSubmitOkActivity.class.getName(), ok.intent.getComponent().getClassName());
		// The order total carries the code: 163.20 − 20.00 = 143.20.
		assertEquals("143.20", ((OrderInfo) ok.intent.getSerializableExtra("orderInfo")).getAllprice());
		assertEquals(0, db.findAll(Selector.from(Product.class).where("userId", "=", GloableParams.USERID)).size());
		assertEquals(1, serverCart().size());
		assertEquals("乐滋 冰红茶 500ml*15瓶", serverCart().get(0).getName());
	}

	@Test
	public void submittingWithoutAddressOrStockIsRefused() throws Exception {
		loginAs("ds365test", "123456");
		fill("SKU1004", 1);
		PaymentCenterActivity pay = checkout(cartTab());
		// This user has no address, so the coupon section is hidden and submitting stops with a
		// toast.
		assertEquals(View.GONE, pay.findViewById(R.id.payment_payType_rel_useCoupon).getVisibility());
		click(pay, R.id.payment_goSubmit_TV);
		assertEquals("请选择地址,再提交", toast());

		pay = paymentCentre();
		// Stock drops after the payment centre opened, so only the submit request meets it.
		server.setStock(3, 1, 0);
		submit(pay);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.submit_order_goods_fail), shadowOf(dialog()).getMessage().toString());
		confirm();
		assertTrue(pay.isFinishing());
		// The refusal finishes the payment centre and leaves both server cart lines in place.
		assertEquals(2, serverCart().size());
	}

	@Test
	public void confirmationShowsTheOrderAndLeadsOn() throws Exception {
		PaymentCenterActivity pay = paymentCentre();
		IntentForResult ok = submit(pay);
		OrderSubmitOkActivity done = Robolectric.buildActivity(OrderSubmitOkActivity.class, ok.intent).setup().get();
		// Only the prefix of the order number is fixed, so only it is checked.
		assertTrue(text(done, R.id.orderid_value_text).startsWith("DS"));
		assertEquals("￥163.20元", text(done, R.id.paymoney_value_text));
		assertEquals("货到付款", text(done, R.id.paytype_value_text));
		click(done, R.id.first_order_text);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		click(done, R.id.continue_shoping_text);
		// Continuing shopping returns result code 1, finishes the confirmation and switches the
		// host to tab "a".
		assertEquals(1, shadowOf(done).getResultCode());
		assertTrue(done.isFinishing());
		assertEquals("a", host.getTabHost().getCurrentTabTag());
		// Result 1 from the confirmation finishes the payment centre too.
		shadowOf(pay).receiveResult(ok.intent, 1, null);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void withNoShipIdCachedThePaymentCentreAsksNothingAndShowsTotals() throws Exception {
		loginAs("13800000000", "123456");
		fill("SKU1003", 2, "SKU1002", 1);
		ShopCartActivity cart = cartTab();
		// The cached delivery setting is removed before checkout; the payment centre must still
		// open without a prompt and compute totals.
		cart.getSharedPreferences("config", 0).edit().remove("defaultShipId").commit();
		PaymentCenterActivity pay = checkout(cart);
		assertFalse(dialog().isShowing());
		assertEquals("￥163.20元", text(pay, R.id.payment_order_bottom_money_text));
	}

	@Test
	public void aReusedCouponRowTogglesTheCouponItShows() throws Exception {
		PaymentCenterActivity pay = paymentCentre();
		click(pay, R.id.payment_payType_rl);
		ListView coupons = (ListView) pay.findViewById(R.id.payment_payHint_coupon_listview);
		// Row 0's view is handed back to the adapter as the recycled view for position 1; tapping
		// it must apply coupon 1's 5.00, not coupon 0's 10.00.
		coupons.getAdapter().getView(1, child(coupons, 0), coupons).performClick();
		settle();
		assertEquals("-￥5.00元", text(pay, R.id.payment_coupon_text));
	}
}
