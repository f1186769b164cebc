/*
 * Drives the category tab, a category page, product lists, the quick order grid, search with its
 * history, search results, and the home screen's themes and brands under Robolectric, checking
 * lists, paging, sorting, offline fallbacks and cart side effects. Rows are read through adapters,
 * so they are built fresh with getView and need no layout, and pull() turns a list drag into touch
 * events on the pull view. setOnline() switches the shadow network so screens take their offline
 * paths and cached files. Loads run in the background, so each check waits with waitFor() until
 * the screen shows the result or a toast appears. Some screens keep static state, which the
 * offline cases reset by reflection to act as a fresh start.
 */
package com.ds365.order.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.ShopTestBase;
import com.ds365.order.activity.BoomActivity;
import com.ds365.order.activity.LoginActivity;
import com.ds365.order.activity.MainHomeActivity;
import com.ds365.order.activity.PinMoreActivity;
import com.ds365.order.activity.ProductDetailActivity;
import com.ds365.order.activity.ProductListActivity;
import com.ds365.order.activity.SearchActivity;
import com.ds365.order.activity.SearchResultActivity;
import com.ds365.order.activity.ShoppingCartSingleActivity;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.SearchKey;
import com.ds365.order.classify.ClassIFyActivity;
import com.ds365.order.classify.Fragment_pro_type;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.pullview.PullToRefreshLayout;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 12–18 and 20: categories, a category's products, search with history, results, sorting, themes, brands, quick order. */
public class CatalogueJobsTest extends ShopTestBase {

	@SuppressWarnings("unchecked")
	private static ListAdapter adapter(Activity a, int listId) {
		// The cast covers both ListView and GridView ids; the element type is unchecked at
		// runtime.
		return ((AdapterView<ListAdapter>) a.findViewById(listId)).getAdapter();
	}

	private static int rows(Activity a, int listId) {
		// A list whose data has not arrived has no adapter yet, and counts as zero rows instead of
		// throwing.
		return adapter(a, listId) == null ? 0 : adapter(a, listId).getCount();
	}

	/** Name of the product in row `position` of the screen's product list. */
	private static String name(Activity a, int position) {
		// Reads the bound Product from the adapter, so the row needs no view or layout.
		return ((Product) adapter(a, R.id.productLv).getItem(position)).getName();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(Activity a, int listId, int position) {
		AdapterView<?> av = (AdapterView<?>) a.findViewById(listId);
		// A null convert view makes the adapter inflate a new row, so any position can be read
		// whether or not it would be on screen.
		return av.getAdapter().getView(position, null, av);
	}

	private static void tapItem(Activity a, int listId, int position) {
		((AdapterView<?>) a.findViewById(listId)).performItemClick(row(a, listId, position), position, position);
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static boolean toasted(String text) {
		// Only the latest toast is compared, so waiting on it succeeds as soon as that text is the
		// newest.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The screen that the last click on `from` started, built as Android does. */
	private static <T extends Activity> T opened(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Scrolls the product list to its end (dy < 0) or top (dy > 0) and drags the pull view by dy pixels. */
	private static void pull(Activity a, int dy) {
		ListView lv = (ListView) a.findViewById(R.id.productLv);
		// The list is first scrolled to the matching edge, so the pull view treats the drag as a
		// pull-up at the end or a pull-down at the top.
		lv.setSelection(dy < 0 ? lv.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View v = a.findViewById(R.id.main_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// For dy = -300 the points are 200, 160 and -100: one short step past the touch slop, then
		// the full drag.
		int[] ys = { 200, 200 + Integer.signum(dy) * 40, 200 + dy };
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, ys[2], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the screens post the load 1 ms later
	}

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline to ConnectivityManager callers; online means a
		// connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private ClassIFyActivity categoriesTab() {
		MianTabHostActivity host = launch();
		host.findViewById(R.id.radio_b).performClick();
		ClassIFyActivity cat = currentTab(host, ClassIFyActivity.class);
		// The category rows load in the background, so the tab is only returned once its list has
		// rows.
		waitFor(() -> rows(cat, R.id.listView) > 0);
		return cat;
	}

	private MainHomeActivity home() {
		MainHomeActivity home = currentTab(launch(), MainHomeActivity.class);
		// The home screen is only usable once both the theme list and the brand list are filled.
		waitFor(() -> rows(home, R.id.jing_theme) > 0 && rows(home, R.id.pinpai_pav) > 0);
		return home;
	}

	private static SearchResultActivity results(String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("searchKey", key);
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	private static void search(SearchActivity s, String key) {
		((TextView) s.findViewById(R.id.seach_keyword)).setText(key);
		s.findViewById(R.id.searchImageButton).performClick();
	}

	@Test
	public void categoriesTabShowsTopTabsAndTheirRowsAndFallsBackOffline() {
		ClassIFyActivity cat = categoriesTab();
		ViewGroup tabs = (ViewGroup) cat.findViewById(R.id.tools);
		// Four top tabs, and the first tab's list holds its two sub-categories and a brands row.
		assertEquals(4, tabs.getChildCount());
		assertEquals(3, rows(cat, R.id.listView)); // two sub-categories and the brands
		assertEquals("酒类", text(row(cat, R.id.listView, 1), R.id.item_class_title));
		tabs.getChildAt(1).performClick();
		// Another tab replaces the rows; the first row becomes that tab's first sub-category.
		waitFor(() -> "饼干糕点".equals(text(row(cat, R.id.listView, 0), R.id.item_class_title)));
		cat.findViewById(R.id.relTop).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(cat).getNextStartedActivity().getComponent().getClassName());

		// offline: the tabs and the visited categories come from the cache, the others show the network panel
		File files = cat.getFilesDir();
		// The cache files are written in the background, so the offline part must wait for them.
		waitFor(() -> new File(files, "ds365_fen_title.txt").exists() && new File(files, "ds365_fen2.txt").exists());
		setOnline(false);
		// A new screen built offline must take the tabs and the visited categories from those
		// files.
		ClassIFyActivity offline = Robolectric.buildActivity(ClassIFyActivity.class).setup().get();
		ViewGroup cachedTabs = (ViewGroup) offline.findViewById(R.id.tools);
		assertEquals(4, cachedTabs.getChildCount());
		assertEquals("酒类", text(row(offline, R.id.listView, 1), R.id.item_class_title));
		cachedTabs.getChildAt(1).performClick();
		assertEquals("饼干糕点", text(row(offline, R.id.listView, 0), R.id.item_class_title));
		// The third tab was never visited, so it has no cache and shows the network panel instead
		// of the list.
		cachedTabs.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, visibility(offline, R.id.Network));
		assertEquals(View.GONE, visibility(offline, R.id.listView));
		setOnline(true);
		offline.findViewById(R.id.Relink).performClick();
		waitFor(() -> visibility(offline, R.id.listView) == View.VISIBLE && rows(offline, R.id.listView) > 0);
		assertEquals("米面", text(row(offline, R.id.listView, 0), R.id.item_class_title));

		// a fresh start offline with cached tabs but not the first category's rows: Relink shows each tab once
		new File(files, "ds365_fen1.txt").delete();
		ReflectionHelpers.setStaticField(ClassIFyActivity.class, "goodsId", 0);
		setOnline(false);
		ClassIFyActivity partial = Robolectric.buildActivity(ClassIFyActivity.class).setup().get();
		setOnline(true);
		partial.findViewById(R.id.Relink).performClick();
		// After Relink the first tab's three rows show and the tabs are not added twice.
		waitFor(() -> rows(partial, R.id.listView) == 3);
		assertEquals(4, ((ViewGroup) partial.findViewById(R.id.tools)).getChildCount());

		// a fresh start offline with nothing cached: the panel, then Relink loads the tabs
		setOnline(false);
		new File(files, "ds365_fen_title.txt").delete();
		// The cached tab list is static too, so it is cleared with the file to start with nothing.
		ReflectionHelpers.setStaticField(ClassIFyActivity.class, "titleList", null);
		ReflectionHelpers.setStaticField(ClassIFyActivity.class, "goodsId", 0);
		ClassIFyActivity bare = Robolectric.buildActivity(ClassIFyActivity.class).setup().get();
		assertEquals(View.VISIBLE, visibility(bare, R.id.Network));
		ViewGroup noTabs = (ViewGroup) bare.findViewById(R.id.tools);
		assertEquals(0, noTabs.getChildCount());
		setOnline(true);
		bare.findViewById(R.id.Relink).performClick();
		// Relink loads both the four tabs and the first tab's rows.
		waitFor(() -> noTabs.getChildCount() == 4 && rows(bare, R.id.listView) == 3);
	}

	@Test
	public void categoryPageShowsItsRowsAfterRelinkAndFromItsCache() {
		setOnline(false);
		ClassIFyActivity cat = Robolectric.buildActivity(ClassIFyActivity.class).setup().get();
		View page = categoryPage(cat);
		// Offline with no cache for this category, the page opens on its network panel.
		assertEquals(View.VISIBLE, page.findViewById(R.id.Network).getVisibility());
		setOnline(true);
		page.findViewById(R.id.Relink).performClick();
		ListView list = (ListView) page.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, page.findViewById(R.id.Network).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		// Reloading writes the category's cache file in the background, so the test waits for it
		// before going offline.
		waitFor(() -> new File(cat.getFilesDir(), "ds365_fen1.txt").exists());
		setOnline(false);
		ListView cached = (ListView) categoryPage(cat).findViewById(R.id.listView);
		// A second page for the same category, built offline, reads the same three rows from that
		// cache.
		assertEquals(3, cached.getAdapter().getCount());
	}

	/** The view of a Fragment_pro_type page for the first category, added to the screen. */
	private static View categoryPage(ClassIFyActivity cat) {
		Fragment_pro_type page = new Fragment_pro_type();
		Bundle args = new Bundle();
		args.putInt("typename", 1);
		page.setArguments(args);
		cat.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// Running pending transactions now creates the fragment's view, so getView() is not null
		// when returned.
		cat.getSupportFragmentManager().executePendingTransactions();
		return page.getView();
	}

	@Test
	public void categoryRowOpensItsProductListWithPagingAndSorting() throws Exception {
		loginAs("13800000000", "123456");
		JSONObject line = new JSONObject().put("SKU", "SKU2001").put("Count", 2);
		// Two items are put in the cart first so the product list's cart badge has a count to
		// show.
		assertEquals("加入成功！", BeanFactory.getImpl(SearchEngine.class).addShoppingCartCount(Arrays.asList(line)));
		ClassIFyActivity cat = categoriesTab();
		View drinks = row(cat, R.id.listView, 0);
		// Each row's children holder groups cells in rows; this is the first row's second cell.
		ViewGroup firstCells = (ViewGroup) ((ViewGroup) drinks.findViewById(R.id.item_class_children)).getChildAt(0);
		assertEquals("果汁茶饮", text(firstCells.getChildAt(1), R.id.item_class_cell_name));
		firstCells.getChildAt(1).performClick();
		// The cell's tap starts the product list with that sub-category's id in "cId".
		assertEquals(112, shadowOf(cat).getNextStartedActivity().getIntExtra("cId", 0));
		View brands = row(cat, R.id.listView, 2);
		assertEquals("品牌", text(brands, R.id.item_class_title));
		View qingquan = ((ViewGroup) ((ViewGroup) brands.findViewById(R.id.item_class_children)).getChildAt(0)).getChildAt(0);
		assertEquals("清泉", text(qingquan, R.id.item_class_cell_name));
		qingquan.performClick();
		ProductListActivity brand = opened(cat, ProductListActivity.class);
		// The brand cell opens the same product list screen, filled with that brand's products.
		waitFor(() -> rows(brand, R.id.productLv) == 3); // 清泉's three products
		drinks.findViewById(R.id.item_class_title).performClick();
		ProductListActivity list = opened(cat, ProductListActivity.class);
		waitFor(() -> rows(list, R.id.productLv) == 4);
		assertEquals("清泉 柠檬汽水 330ml*24罐", name(list, 0));
		// The badge shows the 2 items added at the start.
		waitFor(() -> "2".equals(text(list.getWindow().getDecorView(), R.id.myShelvesShopCarNum)));
		pull(list, -300);
		waitFor(() -> toasted("暂无更多内容"));
		// A pull-up past the last page adds nothing and toasts instead.
		assertEquals(4, rows(list, R.id.productLv));

		list.findViewById(R.id.textRankImage).performClick();
		// The first tap on this sort puts the iced tea first and the juice last; a second tap
		// reverses the order.
		waitFor(() -> name(list, 0).startsWith("乐滋 冰红茶"));
		assertEquals("清泉 橙汁 1L*12瓶", name(list, 3));
		list.findViewById(R.id.textRankImage).performClick();
		waitFor(() -> name(list, 0).startsWith("清泉 橙汁"));
		// A pull-down reloads the first page but keeps the chosen order.
		pull(list, 300);
		waitFor(() -> name(list, 3).startsWith("乐滋 冰红茶"));
		row(list, R.id.productLv, 0).performClick();
		// The first row in the reversed order is the juice, product id 3.
		assertEquals(3, opened(list, ProductDetailActivity.class).getIntent().getIntExtra("pId", 0));
	}

	@Test
	public void quickOrderKeepsRowCountsAndSendsOnlyTheChosenAfterAReturnOrARefusal() {
		MainHomeActivity home = home();
		home.findViewById(R.id.goMarketing_RL).performClick();
		ActivityController<BoomActivity> screen = Robolectric.buildActivity(BoomActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		BoomActivity b = screen.get();
		GridView grid = (GridView) b.findViewById(R.id.boom_contenxt_grid1);
		waitFor(() -> grid.getChildCount() >= 4);
		// Nobody is logged in, so choosing one and checking out leads to a confirm dialog and then
		// the login screen.
		grid.getChildAt(3).findViewById(R.id.boom_jia).performClick(); // 冰红茶
		b.findViewById(R.id.boomAccount).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Redrawing the grid after the dialog keeps the count already chosen in that row.
		assertEquals("1", text(grid.getChildAt(3), R.id.all_price)); // the redraw keeps the row's count
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

		// back from logging in the choice is gone; 11 × 可乐 (limit 10) is refused, one less goes through
		loginAs("13800000000", "123456");
		ListAdapter before = grid.getAdapter();
		// Restarting the screen is what makes it reload the grid, with a new adapter.
		screen.pause().stop().restart().resume();
		waitFor(() -> grid.getAdapter() != before && grid.getChildCount() >= 4);
		// After the reload the earlier choice is gone, so no count shows on that row.
		assertEquals(View.GONE, grid.getChildAt(3).findViewById(R.id.all_price).getVisibility());
		View cola = grid.getChildAt(1);
		for (int i = 0; i < 11; i++) {
			cola.findViewById(R.id.boom_jia).performClick();
		}
		b.findViewById(R.id.boomAccount).performClick();
		// 11 is above the per-order limit of 10, so checkout is refused with a toast.
		waitFor(() -> toasted("商品单次限购数量为(10)！"));
		cola.findViewById(R.id.boom_jian).performClick();
		b.findViewById(R.id.boomAccount).performClick();
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		// With 10 the add goes through and the single cart screen starts.
		assertEquals(ShoppingCartSingleActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		List<Product> cart = serverCart();
		assertEquals(1, cart.size());
		assertEquals(2, cart.get(0).getProductId());
		// Only the cola was sent, with its 10; the iced tea chosen before the login is not in the
		// cart.
		assertEquals(10, cart.get(0).getNumber());
	}

	@Test
	public void quickOrderLoadsTheNextPageAndAFailedUploadKeepsTheStoredRows() throws Exception {
		loginAs("13800000000", "123456");
		for (int id = 9; id <= 11; id++) {
			server.setProduct(id, "cate", 111); // 酒水饮料 now holds eleven products
		}
		BoomActivity b = Robolectric.buildActivity(BoomActivity.class).setup().get();
		GridView grid = (GridView) b.findViewById(R.id.boom_contenxt_grid1);
		// The first page holds 10 of the eleven products, and the next page adds the eleventh.
		waitFor(() -> grid.getCount() == 10);
		b.onLoadMore((PullToRefreshLayout) b.findViewById(R.id.refresh_view)); // as a pull-up does
		waitFor(() -> grid.getCount() == 11 && grid.getChildCount() > 0);

		Product stored = new Product();
		stored.setUserId(GloableParams.USERID);
		stored.setSku("SKU1003");
		stored.setNumber(1);
		// A local row is saved before the add, to show that a failed upload leaves it as it was.
		DbUtils.create(b).save(stored);
		grid.getChildAt(0).findViewById(R.id.boom_jia).performClick();
		server.failNext("AddShopingCart", false);
		b.findViewById(R.id.boomAccount).performClick();
		waitFor(() -> toasted("网络连接繁忙,请稍后再试！！！"));
		List<Product> rows = DbUtils.create(b).findAll(Product.class);
		// The failed add neither removed the stored row nor stored the newly chosen one.
		assertEquals(1, rows.size());
		assertEquals("SKU1003", rows.get(0).getSku());
	}

	@Test
	public void productListWithoutProductsIdsOrNetwork() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("cId", 999);
		ProductListActivity empty = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		// A category with no products shows the no-goods panel and hides the pull view.
		waitFor(() -> visibility(empty, R.id.noGoodsLayout) == View.VISIBLE);
		assertEquals(View.GONE, visibility(empty, R.id.main_pull_refresh_view));

		// With no "cId" extra the screen only toasts an error.
		Robolectric.buildActivity(ProductListActivity.class).setup();
		assertEquals("状态错误，请退出重试", ShadowToast.getTextOfLatestToast());

		setOnline(false);
		// The same intent is reused with "cId" replaced by 12; offline it opens on its network
		// panel until reloaded.
		ProductListActivity offline = Robolectric.buildActivity(ProductListActivity.class, intent.putExtra("cId", 12)).setup().get();
		assertEquals(View.VISIBLE, visibility(offline, R.id.netWork));
		setOnline(true);
		offline.findViewById(R.id.reLoaded).performClick();
		waitFor(() -> rows(offline, R.id.productLv) == 4 && visibility(offline, R.id.netWork) == View.GONE);
	}

	@Test
	public void searchShowsHotKeywordsAndKeepsTenKeysNewestFirst() throws Exception {
		ClassIFyActivity cat = categoriesTab();
		cat.findViewById(R.id.relTop).performClick();
		SearchActivity s = opened(cat, SearchActivity.class);
		// Six hot keywords load; with no history yet the empty-history panel shows.
		waitFor(() -> rows(s, R.id.hot_GridView) == 6);
		assertEquals("啤酒", adapter(s, R.id.hot_GridView).getItem(0));
		assertEquals(View.VISIBLE, visibility(s, R.id.no_History_ListView));

		// A key of only spaces is refused and starts nothing.
		search(s, "  ");
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		search(s, "清泉");
		Intent result = shadowOf(s).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("清泉", result.getStringExtra("searchKey"));
		// A search starts the results screen and finishes the search screen.
		assertTrue(s.isFinishing());
		tapItem(s, R.id.hot_GridView, 1);
		assertEquals("饼干", shadowOf(s).getNextStartedActivity().getStringExtra("searchKey"));

		for (int i = 1; i <= 10; i++) {
			SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
			assertEquals(6, rows(next, R.id.hot_GridView)); // kept in GloableParams, no second call
			search(next, "词" + i);
		}
		// Eleven keys in all have been searched, and 词5 again; the list keeps ten, newest first,
		// and a repeated key is neither added again nor moved up.
		search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "词5");
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.VISIBLE, visibility(again, R.id.history_ListView));
		assertEquals(10 + 1, rows(again, R.id.history_ListView)); // ten keys and the footer
		assertEquals("词10", text(row(again, R.id.history_ListView, 0), R.id.tv_search_title_item));
		assertEquals("词1", text(row(again, R.id.history_ListView, 9), R.id.tv_search_title_item));
		assertEquals(10, DbUtils.create(MyApplication.CONTEXT).findAll(SearchKey.class).size());
		// Rows run 词10, 词9, 词8, 词7, so row 3 searches 词7.
		tapItem(again, R.id.history_ListView, 3);
		assertEquals("词7", shadowOf(again).getNextStartedActivity().getStringExtra("searchKey"));

		SearchActivity last = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Row 10 is the footer; its button deletes the whole history from the screen and the
		// database.
		row(last, R.id.history_ListView, 10).findViewById(R.id.search_del_TV1).performClick();
		assertEquals(View.VISIBLE, visibility(last, R.id.no_History_ListView));
		assertEquals(0, DbUtils.create(MyApplication.CONTEXT).findAll(SearchKey.class).size());

		GloableParams.hotSearchList = null;
		setOnline(false);
		SearchActivity offline = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// With no cached hot keywords and no network, the grid stays empty.
		assertEquals(0, rows(offline, R.id.hot_GridView)); // no hot keywords, and no crash
	}

	@Test
	public void searchResultsPageToTheEndAndOpenRowsAndTheCart() {
		SearchResultActivity r = results("SKU");
		waitFor(() -> rows(r, R.id.productLv) == 10);
		assertEquals("SKU", text(r.getWindow().getDecorView(), R.id.filter_edit));
		pull(r, -300);
		// Pages of 10: 10, then 20, then 29 rows, and a fourth pull-up only toasts that there is
		// no more.
		waitFor(() -> rows(r, R.id.productLv) == 20);
		pull(r, -300);
		waitFor(() -> rows(r, R.id.productLv) == 29);
		pull(r, -300);
		waitFor(() -> toasted("暂无更多内容"));
		pull(r, 300);
		// A pull-down drops back to the first page of 10.
		waitFor(() -> rows(r, R.id.productLv) == 10);

		row(r, R.id.productLv, 2).performClick();
		assertEquals(3, opened(r, ProductDetailActivity.class).getIntent().getIntExtra("pId", 0));
		r.findViewById(R.id.imageViewProductBar).performClick();
		assertEquals(ShoppingCartSingleActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());

		SearchResultActivity none = results("没有这种商品");
		// A key with no matches shows the no-goods panel; its go-shopping button finishes the
		// screen.
		waitFor(() -> visibility(none, R.id.noGoodsLayout) == View.VISIBLE);
		assertEquals(View.GONE, visibility(none, R.id.main_pull_refresh_view));
		none.findViewById(R.id.noGoodsGoShop).performClick();
		assertTrue(none.isFinishing());

		setOnline(false);
		SearchResultActivity offline = results("清泉");
		assertEquals(View.VISIBLE, visibility(offline, R.id.netWork));
		setOnline(true);
		offline.findViewById(R.id.reLoaded).performClick();
		// Offline the screen opens on its network panel; reloading online fetches the 3 matches.
		waitFor(() -> rows(offline, R.id.productLv) == 3 && visibility(offline, R.id.netWork) == View.GONE);
	}

	@Test
	public void sortingReloadsFromTheFirstPage() {
		SearchResultActivity r = results("SKU");
		waitFor(() -> rows(r, R.id.productLv) == 10);
		pull(r, -300);
		waitFor(() -> rows(r, R.id.productLv) == 20);
		r.findViewById(R.id.textRankImage).performClick();
		// Sorting from page 2 reloads page 1 only, so the list is back to 10 rows.
		waitFor(() -> rows(r, R.id.productLv) == 10 && name(r, 0).startsWith("洁宝 手帕纸"));
		// The active sort button turns red; the others show in grey.
		assertEquals(0xFFFF0000, ((TextView) r.findViewById(R.id.textRankImage)).getCurrentTextColor());
		r.findViewById(R.id.textRankImage).performClick();
		// A second tap on the same sort reverses its order.
		waitFor(() -> name(r, 0).startsWith("福满 浓香白酒"));
		r.findViewById(R.id.textRankTime).performClick();
		waitFor(() -> name(r, 0).startsWith("乐滋 苏打饼干"));
		r.findViewById(R.id.textRankPrice).performClick();
		waitFor(() -> name(r, 0).startsWith("洁宝 薰衣草"));
		r.findViewById(R.id.textRankSale).performClick();
		waitFor(() -> name(r, 0).startsWith("清泉 柠檬汽水"));
		assertEquals(0xFFFF0000, ((TextView) r.findViewById(R.id.textRankSale)).getCurrentTextColor());
		assertEquals(0xFF999999, ((TextView) r.findViewById(R.id.textRankImage)).getCurrentTextColor());
		pull(r, -300);
		waitFor(() -> rows(r, R.id.productLv) == 20);
		// Paging after a sort keeps that order; row 8 is on page 1.
		assertEquals("乐滋 苏打饼干 400g", name(r, 8));
	}

	@Test
	public void homeThemeOpensItsProductsWithPagingAndSorting() {
		MainHomeActivity home = home();
		tapItem(home, R.id.jing_theme, 1);
		SearchResultActivity r = opened(home, SearchResultActivity.class);
		waitFor(() -> rows(r, R.id.productLv) == 10);
		// The theme's name is shown in the filter field in place of a key.
		assertEquals("休闲时光", text(r.getWindow().getDecorView(), R.id.filter_edit));
		pull(r, -300);
		// The theme holds 11 products: 10 on page 1, 1 on page 2, then no more.
		waitFor(() -> rows(r, R.id.productLv) == 11);
		pull(r, -300);
		waitFor(() -> toasted("暂无更多内容"));

		r.findViewById(R.id.textRankImage).performClick();
		waitFor(() -> rows(r, R.id.productLv) == 10 && name(r, 0).startsWith("乐滋 苏打饼干"));
		pull(r, -300);
		waitFor(() -> rows(r, R.id.productLv) == 11);
		assertEquals("田园 每日坚果 25g*30袋", name(r, 10));
		pull(r, 300);
		// A pull-down after a sort reloads page 1 in the same order, and paging works again from
		// there.
		waitFor(() -> rows(r, R.id.productLv) == 10);
		pull(r, -300);
		waitFor(() -> rows(r, R.id.productLv) == 11);
	}

	@Test
	public void homeBrandAndAllBrandsOpenTheBrandsProducts() {
		MainHomeActivity home = home();
		tapItem(home, R.id.pinpai_pav, 0);
		SearchResultActivity r = opened(home, SearchResultActivity.class);
		// A home brand opens the results for that brand, with its name in the filter field.
		waitFor(() -> rows(r, R.id.productLv) == 3);
		assertEquals("清泉", text(r.getWindow().getDecorView(), R.id.filter_edit));

		home.findViewById(R.id.pinMore).performClick();
		PinMoreActivity more = opened(home, PinMoreActivity.class);
		waitFor(() -> rows(more, R.id.pin_more_grid) == 6);
		// The fifth brand in the full brand grid opens its own 5 products.
		tapItem(more, R.id.pin_more_grid, 4);
		SearchResultActivity brand = opened(more, SearchResultActivity.class);
		waitFor(() -> rows(brand, R.id.productLv) == 5);
		assertEquals("洁宝", text(brand.getWindow().getDecorView(), R.id.filter_edit));
	}

	/** A pull-up whose page the server fails to give. */
	private void failedPull(Activity a, String method) {
		// Clearing toasts keeps an earlier identical error toast from satisfying the wait at once.
		ShadowToast.reset();
		// Only the next call to this server method fails.
		server.failNext(method, false);
		pull(a, -300);
		waitFor(() -> toasted("网络连接繁忙,请稍后再试！！！"));
	}

	@Test
	public void aFailedPullUpIsAskedForAgainAndASortStillReplacesTheList() {
		SearchResultActivity r = results("SKU");
		waitFor(() -> rows(r, R.id.productLv) == 10);
		failedPull(r, "SearchProductListV3.8");
		r.findViewById(R.id.textRankImage).performClick();
		waitFor(() -> name(r, 0).startsWith("洁宝 手帕纸"));
		// After the failed pull-up a sort still replaces the list with a first page of 10.
		assertEquals(10, rows(r, R.id.productLv));
		failedPull(r, "SearchProductListV3.8");
		pull(r, -300);
		waitFor(() -> rows(r, R.id.productLv) != 10);
		// After a failed pull-up the next one asks again for page 2, so the list grows from 10 to
		// 20.
		assertEquals(20, rows(r, R.id.productLv)); // page 2 again, not page 3

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		// An empty key with a theme number and name loads the theme's products instead of a
		// search.
		SearchResultActivity theme = Robolectric.buildActivity(SearchResultActivity.class,
				intent.putExtra("searchKey", "").putExtra("numKey", 2).putExtra("themeName", "休闲时光")).setup().get();
		waitFor(() -> rows(theme, R.id.productLv) == 10);
		failedPull(theme, "SubjectProductList");
		pull(theme, -300);
		waitFor(() -> rows(theme, R.id.productLv) == 11);

		intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("cId", 11);
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		waitFor(() -> rows(list, R.id.productLv) == 4);
		failedPull(list, "ProductsListV3.8");
		list.findViewById(R.id.textRankImage).performClick();
		// The category list's failed pull-up also leaves a sort free to replace all 4 rows.
		waitFor(() -> name(list, 0).startsWith("乐滋 冰红茶"));
		assertEquals(4, rows(list, R.id.productLv));
	}

	/** Chooses 1 of the first row shown, then pulls up, and the add to the cart fails. */
	private void failedAddAfterPullUp(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.productLv);
		((TextView) lv.getChildAt(0).findViewById(R.id.productnum_ET)).setText("1");
		ShadowToast.reset();
		pull(a, -300);
		// Either page 2 loads or the list has no more to give.
		waitFor(() -> rows(a, R.id.productLv) == 20 || toasted("暂无更多内容"));
		// The adapter is kept so the wait can tell when the failed add has reloaded the list.
		ListAdapter before = adapter(a, R.id.productLv);
		server.failNext("AddShopingCart", false);
		a.findViewById(R.id.addshopcar_TV).performClick();
		// The wait ends when the list gets a new adapter or the no-goods panel shows.
		waitFor(() -> adapter(a, R.id.productLv) != before || visibility(a, R.id.noGoodsLayout) == View.VISIBLE);
	}

	@Test
	public void aFailedAddReloadsTheFirstPageInTheChosenOrder() {
		loginAs("13800000000", "123456");
		SearchResultActivity r = results("SKU");
		waitFor(() -> rows(r, R.id.productLv) == 10);
		r.findViewById(R.id.textRankImage).performClick();
		waitFor(() -> name(r, 0).startsWith("洁宝 手帕纸"));
		failedAddAfterPullUp(r);
		assertEquals(10, rows(r, R.id.productLv));
		// The reload after the failed add brings back page 1 in the sort chosen before.
		assertEquals("洁宝 手帕纸 10包", name(r, 0));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("cId", 11);
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		waitFor(() -> rows(list, R.id.productLv) == 4);
		failedAddAfterPullUp(list); // the pull-up found no more
		// With no second page the reload still shows the 4 rows, not the no-goods panel.
		assertEquals(View.GONE, visibility(list, R.id.noGoodsLayout));
		assertEquals(4, rows(list, R.id.productLv));
	}

	@Test
	public void aRecycledRowShowsTheDiscountLabelAgain() {
		SearchResultActivity r = results("清泉");
		waitFor(() -> rows(r, R.id.productLv) == 3);
		ListView lv = (ListView) r.findViewById(R.id.productLv);
		View juice = lv.getAdapter().getView(2, null, lv); // 橙汁 has no discount
		assertEquals(View.INVISIBLE, juice.findViewById(R.id.textFav).getVisibility());
		// The juice's view is recycled for row 0; its discount label, hidden for the juice, must
		// be shown again for a discounted product.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, juice, lv).findViewById(R.id.textFav).getVisibility());
	}
}
