/*
 * Exercises the app's engines directly, without screens, to check the shop rules the job tests
 * depend on. Each test logs in through ShopTestBase's loginAs, which fills GloableParams.USERID
 * and SUPPLIERID; the engine calls that follow read those ids. The add and cartLines helpers build
 * the same JSON payloads the screens send. The cart lines then feed the gift lookup, the coupon
 * check, the amount calculation and order submission in turn. A refused cart add returns null and
 * posts a toast, which latestToast reads after draining the main looper.
 */
package com.ds365.order.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ds365.order.GloableParams;
import com.ds365.order.ShopTestBase;
import com.ds365.order.bean.AddressInfo;
import com.ds365.order.bean.CouponInfo;
import com.ds365.order.bean.CuponRuleInfo;
import com.ds365.order.bean.DefaultParas;
import com.ds365.order.bean.GifInfo;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.PaymentInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.impl.CuponRuleEngineImpl;
import com.ds365.order.engine.impl.ExchangeCuponEngineImple;
import com.ds365.order.util.BeanFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on, through the app's own engines against the shop server stand-in. */
public class ShopServerEngineTest extends ShopTestBase {

	/**
	 * Engines are fetched once per test instance from BeanFactory and shared by the helpers and
	 * the tests.
	 */
	private final MyCentreEngine centre = BeanFactory.getImpl(MyCentreEngine.class);
	private final CategoryEngine category = BeanFactory.getImpl(CategoryEngine.class);
	private final SearchEngine search = BeanFactory.getImpl(SearchEngine.class);

	/**
	 * Only name and password are set, which is all getServiceLoginInfo needs to accept or refuse a
	 * login.
	 */
	private static UserInfo credentials(String name, String password) {
		UserInfo userInfo = new UserInfo();
		userInfo.setUserName(name);
		userInfo.setPassword(password);
		return userInfo;
	}

	/** What the list screens send to AddShopingCart: [{SKU, Count}]. */
	private String add(String sku, int count) throws Exception {
		// A one-element list holding one SKU and its count. The returned string is the server's
		// success message, or null when the add is refused, in which case the reason comes as a
		// toast.
		List<JSONObject> list = new ArrayList<JSONObject>();
		list.add(new JSONObject().put("SKU", sku).put("Count", count));
		return search.addShoppingCartCount(list);
	}

	/** What PaymentCenterActivity sends for the chosen cart lines: [{ItemId, SKU, Count, AddedPrice}]. */
	private static List<JSONObject> cartLines(List<Product> lines) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Product p : lines) {
			// AddedPrice is the line's sale price and Count is its current quantity in the cart.
			list.add(new JSONObject().put("ItemId", p.getId()).put("SKU", p.getSku()).put("Count", p.getNumber()).put("AddedPrice", p.getSaleprice()));
		}
		return list;
	}

	private static String latestToast() {
		// Runs whatever is queued on the main looper first, so a toast posted there is recorded
		// before its text is read.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginRightGivesTheUserAndWrongGivesNothing() {
		UserInfo user = centre.getServiceLoginInfo(credentials("13800000000", "123456"));
		assertNotNull(user);
		assertEquals(1, user.getUserId());
		assertEquals(1, user.getSupplierId());
		assertEquals("13800000000", user.getUserName());
		assertEquals("123456", user.getPassword());
		// A wrong password and an unknown name both give null rather than a user.
		assertNull(centre.getServiceLoginInfo(credentials("13800000000", "654321")));
		assertNull(centre.getServiceLoginInfo(credentials("13900000000", "123456")));

		loginAs("13800000000", "123456");
		assertEquals(1, GloableParams.USERID);
		// The 500-point starting balance is what exchangingPointsNeedsEnoughPoints builds on.
		assertEquals(500, centre.getServiceUserInfo(GloableParams.USERID).getPoint());
	}

	@Test
	public void cartAddOverStockOrOverLimitIsRefusedWithTheServerMessage() throws Exception {
		loginAs("13800000000", "123456");
		// SKU1005 has 3 in stock, so asking for 4 is refused.
		assertNull(add("SKU1005", 4));
		assertEquals("金禾 纯生啤酒 500ml*12罐 库存剩余 (3) 件！", latestToast());
		// SKU1006 allows at most 2 per order, so 3 is refused while 2 is accepted.
		assertNull(add("SKU1006", 3));
		assertEquals("金禾 精酿啤酒 330ml*6瓶 单次限购数量为(2)件！", latestToast());
		assertEquals("加入成功！", add("SKU1006", 2));
		// The per-order limit also counts what is already in the cart: 2 in the cart plus 1 more
		// exceeds 2.
		assertNull(add("SKU1006", 1));
		assertEquals("金禾 精酿啤酒 330ml*6瓶 单次限购数量为(2)件,购物车已有(2)件！", latestToast());

		// The refused adds left nothing behind, so the cart holds just the accepted SKU1006 line.
		List<Product> cart = category.getShoppingCart(GloableParams.USERID, GloableParams.SUPPLIERID).getArray();
		assertEquals(1, cart.size());
		assertEquals("SKU1006", cart.get(0).getSku());
		assertEquals(2, cart.get(0).getNumber());
		assertEquals(-999, category.updateShoppingCartItemCount(cart.get(0).getId(), 3).getStock());
	}

	@Test
	public void submitRemovesTheChosenLinesAndTheOrderIsListedWithItsDetail() throws Exception {
		loginAs("13800000000", "123456");
		assertEquals("加入成功！", add("SKU1003", 2));
		assertEquals("加入成功！", add("SKU2001", 4));
		// The test relies on the cart listing lines in the order they were added, juice first and
		// biscuits second.
		List<Product> cart = category.getShoppingCart(GloableParams.USERID, GloableParams.SUPPLIERID).getArray();
		assertEquals(2, cart.size());
		Product juice = cart.get(0), biscuits = cart.get(1);
		// Only the biscuits line is marked selected, yet only the juice line is submitted below.
		assertEquals("同步成功！", category.selectedShoppingCartItem(biscuits.getId()));
		assertEquals(1, centre.getServiceShopCartCount(GloableParams.USERID).getSelectedCount());

		List<Product> chosen = new ArrayList<Product>();
		chosen.add(juice);
		List<JSONObject> lines = cartLines(chosen);
		// The first address of this user is the default one, as the next assertion checks.
		AddressInfo address = centre.getServiceAddressList(GloableParams.USERID, 1, 50).get(0);
		assertTrue(address.isHasDefault());
		DefaultParas defaults = category.getServiceDefault(GloableParams.USERID);
		// The juice lines earn exactly one gift, which is sent with the order as {Id, Number}.
		GifInfo gifts = category.getServiceGifProduct(GloableParams.USERID, GloableParams.SUPPLIERID, lines, 0f);
		assertEquals(1, gifts.getProductList().size());
		List<JSONObject> giftList = new ArrayList<JSONObject>();
		giftList.add(new JSONObject().put("Id", gifts.getProductList().get(0).getId()).put("Number", gifts.getProductList().get(0).getNumber()));
		OrderInfo submitted = category.getServiceSubmitOrder(GloableParams.USERID, address.getId(), address.getRegionId(), defaults.getDefaultShipId(),
				defaults.getDefaultPayId(), 0f, lines, "", "", 0, 0, GloableParams.SUPPLIERID, "1", "robolectric", "1", giftList);
		assertNotNull(submitted);
		assertNull(submitted.getErrMsg());
		// Two juices give an order total of 120.00.
		assertEquals("120.00", submitted.getAllprice());

		// The submitted juice line is gone but the selected biscuits line remains, so removal
		// follows the lines sent, not the selection flag.
		cart = category.getShoppingCart(GloableParams.USERID, GloableParams.SUPPLIERID).getArray();
		assertEquals(1, cart.size());
		assertEquals("SKU2001", cart.get(0).getSku());
		// The juice stock has dropped by the 2 units ordered.
		assertEquals(48, category.getServiceProductDetail(juice.getProductId(), GloableParams.SUPPLIERID, 0).getStockcount());

		// The first listed order is the one just submitted.
		OrderInfo listed = centre.getServiceOrderes(GloableParams.USERID, 1, 10).get(0);
		assertEquals(submitted.getOrderCode(), listed.getOrderCode());
		OrderInfo detail = centre.getServiceOrderDetail(GloableParams.USERID, listed.getOrderid(), GloableParams.SUPPLIERID);
		assertEquals("1", detail.getFlag());
		assertEquals("张三", detail.getAddress_info().getName());
		assertEquals("120.00", detail.getPayment_info().getOrderprice());
		// The detail holds the ordered juice line and the gift line, the gift marked with
		// producttype 2.
		assertEquals(2, detail.getProductlist().size());
		assertEquals("SKU1003", detail.getProductlist().get(0).getSku());
		assertEquals(2, detail.getProductlist().get(0).getNumber());
		assertEquals(2, detail.getProductlist().get(1).getProducttype());
	}

	@Test
	public void aCouponCodeIsAcceptedOrRefusedWithItsReason() throws Exception {
		loginAs("13800000000", "123456");
		assertEquals("加入成功！", add("SKU1003", 2));
		// The cart has one line of 2 juices worth 120.
		List<JSONObject> lines = cartLines(category.getShoppingCart(GloableParams.USERID, GloableParams.SUPPLIERID).getArray());

		// The server's verdict on a coupon comes back in the className field.
		CouponInfo right = category.CheckMyCouPon(GloableParams.USERID, "WELCOME20", lines);
		assertEquals("恭喜,该优惠码可正常使用!", right.getClassName());
		assertEquals(20f, right.getCouponPrice(), 0.001f);
		PaymentInfo amount = category.getServiceAllAmount(GloableParams.USERID, 1, 440106, lines, "WELCOME20", 0, 0, GloableParams.SUPPLIERID);
		assertEquals(20f, amount.getCouponAmount(), 0.001f);
		// A 20 coupon on 120 leaves an order amount of 100.
		assertEquals(100f, amount.getOrderAmount(), 0.001f);

		// Three refusals, each with its own reason: the code does not exist, it has expired, or it
		// was already used.
		assertEquals("优惠码不存在", category.CheckMyCouPon(GloableParams.USERID, "NOPE1234", lines).getClassName());
		assertEquals("该优惠码已过期", category.CheckMyCouPon(GloableParams.USERID, "DS0998E5", lines).getClassName());
		assertEquals("该优惠码已使用", category.CheckMyCouPon(GloableParams.USERID, "DS0999X9", lines).getClassName());
	}

	@Test
	public void exchangingPointsNeedsEnoughPoints() {
		loginAs("13800000000", "123456");
		// The rules are read in server order: index 2 needs 1000 points, while index 0 is assumed
		// to be within the 500 the user holds.
		List<CuponRuleInfo> rules = new CuponRuleEngineImpl().getCuponRuleList();
		CuponRuleInfo dear = rules.get(2), cheap = rules.get(0);
		assertEquals(1000, dear.getNeedpoint());
		int coupons = centre.getServiceCouponInfo(GloableParams.USERID, 1, 20, 1).size();

		// A refused exchange changes neither the points nor the number of coupons.
		assertFalse(new ExchangeCuponEngineImple().executeExchange(dear.getCuponId(), GloableParams.USERID));
		assertEquals(500, centre.getServiceUserInfo(GloableParams.USERID).getPoint());
		assertEquals(coupons, centre.getServiceCouponInfo(GloableParams.USERID, 1, 20, 1).size());

		assertTrue(new ExchangeCuponEngineImple().executeExchange(cheap.getCuponId(), GloableParams.USERID));
		// A successful exchange deducts exactly the rule's needpoint and adds one coupon.
		assertEquals(500 - cheap.getNeedpoint(), centre.getServiceUserInfo(GloableParams.USERID).getPoint());
		assertEquals(coupons + 1, centre.getServiceCouponInfo(GloableParams.USERID, 1, 20, 1).size());
	}
}
