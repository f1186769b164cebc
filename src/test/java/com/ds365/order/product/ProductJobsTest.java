/*
 * Robolectric tests drive the product list, search results, quick-order grid and product detail
 * screens, then check their toasts, dialogs and view text, the cart that the inherited
 * serverCart() returns, and the local DbUtils table. The helpers open() and detail() build an
 * activity from one intent extra. rows() and products() wait until enough list or grid children
 * exist, because the screens load their data asynchronously. Most steps need loginAs() to have run
 * first, since a guest gets the "需要登录" dialog instead of the action. A few tests switch the
 * network off through the ConnectivityManager shadow to leave chosen rows in the local table, then
 * restore the saved NetworkInfo.
 */
package com.ds365.order.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.ShopTestBase;
import com.ds365.order.activity.BoomActivity;
import com.ds365.order.activity.LoginActivity;
import com.ds365.order.activity.MainHomeActivity;
import com.ds365.order.activity.ProductDetailActivity;
import com.ds365.order.activity.ProductListActivity;
import com.ds365.order.activity.SearchResultActivity;
import com.ds365.order.activity.ShoppingCartSingleActivity;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.SaveGoodsInfo;
import com.lidroid.xutils.DbUtils;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 19–23: quantities from a product list or the quick-order screen go to the cart; the product
 * detail, its add-to-cart with the count checks, and add to my shelf.
 */
public class ProductJobsTest extends ShopTestBase {

	/**
	 * Casts the found view to TextView, so an id that is missing or belongs to another widget
	 * fails here rather than in the assertion.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view, so any id in the activity's window can be read.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Idles the main looper first so toasts posted by handlers are shown. If no new toast appears,
	 * the previous text is returned, so an assertion could match a stale message.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * performClick runs the listener synchronously; any network work it starts still needs waitFor
	 * before its effects can be checked.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The server's cart of the logged-in user as "productId x number", in the order added. */
	private String cart() {
		StringBuilder sb = new StringBuilder();
		for (Product p : serverCart()) {
			// A space goes before every entry but the first: product 1 with 2 and product 2 with 3
			// give "1x2 2x3", and an empty cart gives "".
			sb.append(sb.length() == 0 ? "" : " ").append(p.getProductId()).append('x').append(p.getNumber());
		}
		return sb.toString();
	}

	/** The "需要登录" dialog is up and its 确定 opens the login screen. */
	private static void loginDialogOpensLogin(Activity a) {
		// If no dialog was shown, this is null and the next line throws, which fails the test.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要登录", shadowOf(dialog).getTitle());
		// Idling after the click lets the posted activity start reach the shadow's queue before it
		// is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent from the queue, so a later check sees the next
		// started activity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static <T extends Activity> T open(Class<T> cls, String key, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Integer values go in as int extras; every other value is cast to String, so passing any
		// other type throws ClassCastException.
		if (value instanceof Integer) {
			intent.putExtra(key, (Integer) value);
		} else {
			intent.putExtra(key, (String) value);
		}
		// setup() drives the activity through create, start and resume, so any load it begins
		// there is already running when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private ListView rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.productLv);
		// Tests type into rows 0 and 1, so this waits until at least two row views are attached.
		waitFor(() -> list.getChildCount() > 1);
		return list;
	}

	private static EditText qty(ListView list, int row) {
		// getChildAt indexes the attached row views, which match adapter positions only while the
		// list is not scrolled.
		return (EditText) list.getChildAt(row).findViewById(R.id.productnum_ET);
	}

	private ProductDetailActivity detail(int pId) {
		ProductDetailActivity d = open(ProductDetailActivity.class, "pId", pId);
		// A non-empty product name is taken as the sign that the detail request has filled the
		// screen.
		waitFor(() -> text(d, R.id.textProductNameValue).length() > 0);
		return d;
	}

	private GridView products(BoomActivity b, int atLeast) {
		GridView grid = (GridView) b.findViewById(R.id.boom_contenxt_grid1);
		waitFor(() -> grid.getChildCount() >= atLeast);
		return grid;
	}

	@Test
	public void quantitiesTypedInSearchResultsGoToTheCart() {
		loginAs("13800000000", "123456");
		SearchResultActivity a = open(SearchResultActivity.class, "searchKey", "清泉");
		ListView list = rows(a);
		// 2 × 36.00 + 3 × 48.00 = 72 + 144 = 216.00, over 2 + 3 = 5 items, as the next two
		// assertions expect.
		qty(list, 0).setText("2");// 柠檬汽水 36.00
		qty(list, 1).setText("3");// 可乐 48.00
		assertEquals("5 件", text(a, R.id.goodsCount));
		assertEquals("216.00元", text(a, R.id.goodsPrice));

		click(a, R.id.addshopcar_TV);
		// The add is asynchronous; the cart badge reaching 5 marks its completion.
		waitFor(() -> "5".equals(text(a, R.id.myShelvesShopCarNum)));
		assertEquals("商品成功加入购物车", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.myShelvesShopCarNum).getVisibility());
		// After a successful add, the typed quantities are reset to 0.
		assertEquals("0", qty(list, 0).getText().toString());
		assertEquals("1x2 2x3", cart());
	}

	@Test
	public void categoryListChecksStockLimitChoiceAndLogin() {
		// Opened before login, so the first add must raise the login dialog.
		ProductListActivity a = open(ProductListActivity.class, "cId", 12);// 酒类: 纯生啤酒 (stock 3), 精酿啤酒 (limit 2), ...
		ListView list = rows(a);
		qty(list, 0).setText("1");
		click(a, R.id.addshopcar_TV);
		loginDialogOpensLogin(a);

		loginAs("13800000000", "123456");
		// The stock is 3, so typing 4 is refused on the text change itself and the field is reset
		// to 0.
		qty(list, 0).setText("4");
		assertEquals("库存剩余 (3) 件！", toast());
		assertEquals("0", qty(list, 0).getText().toString());
		qty(list, 1).setText("3");
		assertEquals("商品单次限购数量为(2)！", toast());
		assertEquals("0", qty(list, 1).getText().toString());
		// Both rows are back at 0 after their refusals, so nothing is chosen.
		click(a, R.id.addshopcar_TV);
		assertEquals("没有选择的商品", toast());

		// Offline the chosen rows stay in the local table and count with the next choice.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		qty(list, 0).setText("2");
		// With no active network the add shows a dialog. The chosen 2 stay in the local table, and
		// restoring the saved NetworkInfo makes the next add count them.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.addshopcar_TV);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(cm).setActiveNetworkInfo(online);
		qty(list, 0).setText("2");
		// 2 stored + 2 chosen = 4 > stock 3, so the add is refused. The next try with 1 makes 2 +
		// 1 = 3 and succeeds, which leaves product 5 with 3 in the cart.
		click(a, R.id.addshopcar_TV);
		assertEquals("购物车已有(2件,库存剩余 (3) 件！", toast());
		qty(list, 0).setText("1");
		click(a, R.id.addshopcar_TV);
		waitFor(() -> "商品成功加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5x3", cart());

		// Built without the cId extra, the screen reports a state error at once, and its add
		// button finds nothing to settle.
		ProductListActivity none = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		assertEquals("状态错误，请退出重试", toast());
		click(none, R.id.addshopcar_TV);
		assertEquals("没有选择要结算的商品", toast());
	}

	@Test
	public void quickOrderByCategoryAddsTheCountsAndOpensTheCart() {
		loginAs("13800000000", "123456");
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		click(home, R.id.goMarketing_RL);
		// The intent MainHomeActivity started is reused, so BoomActivity gets the same extras the
		// home screen passes.
		BoomActivity b = Robolectric.buildActivity(BoomActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		GridView grid = products(b, 2);
		GridView strip = (GridView) b.findViewById(R.id.boom_title_grid);
		assertEquals(4, strip.getAdapter().getCount());
		assertEquals("酒水饮料", ((SaveGoodsInfo) strip.getAdapter().getItem(0)).getName());
		assertEquals(8, grid.getAdapter().getCount());

		View lemon = grid.getChildAt(0), cola = grid.getChildAt(1);// 36.00, 48.00
		lemon.findViewById(R.id.boom_jia).performClick();
		lemon.findViewById(R.id.boom_jia).performClick();
		cola.findViewById(R.id.boom_jia).performClick();
		// Two lemons and one cola: 2 × 36 + 48 = 120.
		assertEquals("120", text(b, R.id.boom_allPrice));
		// Removing the only cola brings its count to 0, which hides its badge and lowers the total
		// to 72 with 2 items.
		cola.findViewById(R.id.boom_jian).performClick();
		assertEquals("2", text(lemon, R.id.all_price));
		assertEquals(View.GONE, cola.findViewById(R.id.all_price).getVisibility());
		assertEquals("2", text(b, R.id.boomShopTextView));
		assertEquals("72", text(b, R.id.boom_allPrice));
		assertEquals(View.VISIBLE, b.findViewById(R.id.boomShopBar).getVisibility());

		click(b, R.id.boomAccount);
		// The cart screen is started only after the upload completes, so this waits for the start
		// before reading the cart.
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		assertEquals(ShoppingCartSingleActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1x2", cart());

		// Clicking the fourth category reloads the grid. The wait watches the first item's name
		// because the old items stay until the reply arrives.
		strip.performItemClick(strip.getChildAt(3), 3, 3);
		waitFor(() -> "洁宝 去屑洗发水 750ml".equals(((Product) grid.getAdapter().getItem(0)).getName()));
		assertEquals(5, grid.getAdapter().getCount());
	}

	@Test
	public void quickOrderAsksToLogInAndKeepsToLimitAndStock() {
		// Built without login, so the account button asks to log in; the negative button only
		// dismisses and keeps the chosen count of 1.
		BoomActivity b = Robolectric.buildActivity(BoomActivity.class).setup().get();
		View craft = products(b, 6).getChildAt(5);// 精酿啤酒, limit 2
		craft.findViewById(R.id.boom_jia).performClick();
		click(b, R.id.boomAccount);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要登录", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		loginAs("13800000000", "123456");
		// Two more clicks make 3 of a product limited to 2, so the account button refuses.
		craft.findViewById(R.id.boom_jia).performClick();
		craft.findViewById(R.id.boom_jia).performClick();
		click(b, R.id.boomAccount);
		assertEquals("商品单次限购数量为(2)！", toast());

		BoomActivity again = Robolectric.buildActivity(BoomActivity.class).setup().get();
		View beer = products(again, 5).getChildAt(4);// 纯生啤酒, stock 3
		// Four clicks exceed the stock of 3, so the account button is refused and nothing reaches
		// the cart.
		for (int i = 0; i < 4; i++) {
			beer.findViewById(R.id.boom_jia).performClick();
		}
		click(again, R.id.boomAccount);
		assertEquals("购物车已有(3件,库存剩余 (3) 件！", toast());
		assertEquals("", cart());
	}

	@Test
	public void detailShowsTheProductAndTellsSoldOutOrMissing() {
		SearchResultActivity list = open(SearchResultActivity.class, "searchKey", "清泉");
		// Row 1 is the cola; its click starts the detail screen, which is built from that intent.
		rows(list).getChildAt(1).performClick();
		ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The promotion text arrives after the name, so this waits for it before reading the other
		// fields.
		waitFor(() -> text(d, R.id.productHtmlTV).contains("产地：广东"));
		assertEquals("清泉 可乐 500ml*24瓶", text(d, R.id.textProductNameValue));
		assertEquals("￥48.00", text(d, R.id.prodPriceValue));
		assertEquals("￥55.00", text(d, R.id.textPrice));
		assertEquals("饮料限时9折", text(d, R.id.textProductDiscountTV));
		assertEquals(View.VISIBLE, d.findViewById(R.id.textProductDiscountTV).getVisibility());
		assertTrue(text(d, R.id.textProductStandTV).contains("规格:  500ml*24瓶"));
		assertTrue(text(d, R.id.productHtmlTV).startsWith("促销活动:"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.dot_2).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.dot_3).getVisibility());
		assertEquals("加入购物车", text(d, R.id.addshopcar_TV));

		// Product 8 has no stock, so the add button shows the sold-out text and does not respond
		// to clicks.
		ProductDetailActivity soldOut = detail(8);
		assertEquals("商品已售完", text(soldOut, R.id.addshopcar_TV));
		assertFalse(soldOut.findViewById(R.id.addshopcar_TV).isClickable());

		// Without a pId extra the detail load fails and only a toast is shown.
		Robolectric.buildActivity(ProductDetailActivity.class).setup();
		assertEquals("获取商品失败，请您联系客服！", toast());
	}

	@Test
	public void detailAddsTheChosenCountToTheCart() {
		loginAs("13800000000", "123456");
		ProductDetailActivity d = detail(2);
		((EditText) d.findViewById(R.id.prodNumValue)).setText("3");
		click(d, R.id.addshopcar_TV);
		// A successful add opens the cart screen and resets the count field to 1.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals(ShoppingCartSingleActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals("商品成功加入购物车", toast());
		assertEquals("1", text(d, R.id.prodNumValue));
		assertEquals("2x3", cart());
	}

	@Test
	public void detailChecksTheCountAndAsksToLogIn() {
		ProductDetailActivity beer = detail(5);// stock 3
		click(beer, R.id.addshopcar_TV);
		loginDialogOpensLogin(beer);

		loginAs("13800000000", "123456");
		EditText count = (EditText) beer.findViewById(R.id.prodNumValue);
		// The starting count cannot be lowered, so subtract is refused with a toast.
		click(beer, R.id.subNum_BT);
		assertEquals("亲，数量不能再减了", toast());
		count.setText("abc");
		click(beer, R.id.addshopcar_TV);
		assertEquals("输入框字符非法", toast());
		count.setText("0");
		click(beer, R.id.addshopcar_TV);
		assertEquals("您要购买的数量为(0),请增加购买数量！", toast());
		// Typing over the stock of 3 is refused on the text change and the field is reset to 0;
		// the add button is not needed.
		count.setText("4");
		assertEquals("库存剩余 (3) 件！", toast());
		assertEquals("0", count.getText().toString());
		count.setText("3");
		// At 3 (the stock), plus is refused and the count stays at 3.
		click(beer, R.id.add_Num_BT);
		assertEquals("库存剩余 (3) 件！", toast());
		assertEquals("3", count.getText().toString());

		ProductDetailActivity craft = detail(6);// limit 2
		EditText limited = (EditText) craft.findViewById(R.id.prodNumValue);
		// A typed 3 exceeds the limit of 2 on the text change; at 2, plus is refused the same way,
		// and nothing is added.
		limited.setText("3");
		assertEquals("商品单次限购数量为(2)！", toast());
		assertEquals("0", limited.getText().toString());
		limited.setText("2");
		click(craft, R.id.add_Num_BT);
		assertEquals("商品单次限购数量为(2)！", toast());
		assertEquals("", cart());
	}

	@Test
	public void addToShelfOnceThenTellsItIsThere() {
		ProductDetailActivity guest = detail(1);
		click(guest, R.id.shopcar_prdtoFav_text);
		loginDialogOpensLogin(guest);

		loginAs("13800000000", "123456");
		// Both screens load before either adds, so the second still offers the add and learns from
		// the server that the product is already there.
		ProductDetailActivity first = detail(1), second = detail(1);
		click(first, R.id.shopcar_prdtoFav_text);
		waitFor(() -> "加入货架成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful add the button stops responding to clicks.
		assertFalse(first.findViewById(R.id.shopcar_prdtoFav_text).isClickable());
		click(second, R.id.shopcar_prdtoFav_text);
		waitFor(() -> "亲,商品已加入货架".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已加入货架", text(second, R.id.shopcar_prdtoFav_text));

		// A screen opened after the add shows the added state once its load finishes.
		ProductDetailActivity later = detail(1);
		waitFor(() -> "已加入货架".equals(text(later, R.id.shopcar_prdtoFav_text)));
		assertFalse(later.findViewById(R.id.shopcar_prdtoFav_text).isClickable());
	}

	@Test
	public void detailWithTenPicturesAndNoSpecShowsThemAll() {
		// Nine extra picture paths and an empty spec object replace product 1's data before its
		// screen is opened.
		server.setProduct(1, "bigPic", Collections.nCopies(9, "/Upload/product/{0}1001.jpg"));
		server.setProduct(1, "spec", new com.alibaba.fastjson.JSONObject());
		ProductDetailActivity d = detail(1);
		// An empty spec shows the "无" text, and the ninth indicator dot is shown.
		assertEquals("规格：无", text(d, R.id.textProductStandTV));
		assertEquals(View.VISIBLE, d.findViewById(R.id.dot_8).getVisibility());
		ViewPager pager = (ViewPager) d.findViewById(R.id.productDetailViewPager);
		for (int i = 1; i <= 10; i++) {
			pager.setCurrentItem(i); // on to the tenth picture, then the first again
		}
		TextView html = (TextView) d.findViewById(R.id.productHtmlTV);
		// Waits until the HTML text is a Spanned holding exactly one ImageSpan, which means its
		// picture has been fetched.
		waitFor(() -> html.getText() instanceof Spanned && ((Spanned) html.getText()).getSpans(0, html.length(), ImageSpan.class).length == 1);
		Drawable picture = ((Spanned) html.getText()).getSpans(0, html.length(), ImageSpan.class)[0].getDrawable();
		// Non-zero bounds show that the fetched drawable was given a size before display.
		assertTrue(picture.getBounds().width() > 0 && picture.getBounds().height() > 0);
	}

	/**
	 * Offline, `stored` of row `later` stay in the local table; row 0 with `over` of row `later` is
	 * refused, then one less of row `later` goes through with row 0 counted once.
	 */
	private void aRefusalLeavesTheEarlierRowsOut(Activity a, int later, int stored, int over, String refusal, String cart) {
		ListView list = rows(a);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Trace for the list screen with later 1, stored 1, over 2 and limit 2: 1 stored + 2
		// chosen = 3 is refused. Then 1 + 1 = 2 succeeds along with row 0's 1, giving "6x2 5x1".
		qty(list, later).setText("" + stored);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.addshopcar_TV);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(cm).setActiveNetworkInfo(online);
		qty(list, 0).setText("1");
		qty(list, later).setText("" + over);
		click(a, R.id.addshopcar_TV);
		assertEquals(refusal, toast());
		qty(list, later).setText("" + (over - 1));
		click(a, R.id.addshopcar_TV);
		waitFor(() -> "商品成功加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(cart, cart());
	}

	@Test
	public void aRefusedProductKeepsTheEarlierOnesOutOfTheCart() {
		loginAs("13800000000", "123456");
		aRefusalLeavesTheEarlierRowsOut(open(ProductListActivity.class, "cId", 12), 1, 1, 2, "商品单次限购数量为(2)！", "6x2 5x1"); // 精酿啤酒, limit 2
		// Row 1 of the search is the cola, limited to 10: 9 stored + 2 = 11 is refused, 9 + 1 = 10
		// succeeds. The cart is the same user's, so the earlier "6x2 5x1" stays in front.
		aRefusalLeavesTheEarlierRowsOut(open(SearchResultActivity.class, "searchKey", "清泉"), 1, 9, 2, "商品单次限购数量为(10)！", "6x2 5x1 2x10 1x1"); // 可乐, limit 10
	}

	/** The add button's upload fails: the local table holds only the row this user stored before. */
	private void aFailedUploadKeepsTheStoredRow(Activity a) throws Exception {
		// Only the add request fails, and the screen answers with the "服务器繁忙" toast.
		server.failNext("AddShopingCart", true);
		click(a, R.id.addshopcar_TV);
		waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
		// Once pending work finishes, the table must hold just the SKU1003 row saved by the test,
		// so the row chosen on this screen was not kept.
		settle();
		List<Product> rows = DbUtils.create(a).findAll(Product.class);
		assertEquals(1, rows.size());
		assertEquals("SKU1003", rows.get(0).getSku());
		// Clears the toast so the next call's wait on the same text sees a fresh toast rather than
		// this one.
		ShadowToast.reset();
	}

	@Test
	public void aFailedUploadKeepsTheStoredRows() throws Exception {
		loginAs("13800000000", "123456");
		// A local row is saved for the current user before any screen opens, so each failed upload
		// must leave it in place.
		Product stored = new Product();
		stored.setUserId(GloableParams.USERID);
		stored.setSku("SKU1003");
		stored.setNumber(1);
		DbUtils.create(RuntimeEnvironment.getApplication()).save(stored);
		ProductListActivity list = open(ProductListActivity.class, "cId", 12);
		qty(rows(list), 0).setText("1");
		aFailedUploadKeepsTheStoredRow(list);
		SearchResultActivity search = open(SearchResultActivity.class, "searchKey", "清泉");
		qty(rows(search), 0).setText("1");
		aFailedUploadKeepsTheStoredRow(search);
		// The detail screen adds its default count without any typing.
		aFailedUploadKeepsTheStoredRow(detail(2));
	}
}
