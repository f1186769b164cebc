/*
 * Shows a web page whose url and title come from the launching intent, and turns some in-page
 * links into native actions. Links containing "AddCart" update a local pick tally and the shop
 * bar, and links containing "ProductDetail" open the product screen. Checkout merges the picks
 * into this user's rows in the local Product table and sends the whole cart to the server. It
 * keeps a snapshot so the rows can be put back if the server does not confirm. Views are bound in
 * initView, after which getinitUrl chooses between the offline panel, the error image and loading
 * the page. Every resume resets the tally and reloads, and destroy wipes the cache and WebView
 * databases.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.Type;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.Bimp;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerWebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ImageView webRelink;
	private TextView backTv, backTvOther, shopBall, shopPrice, shopAccount,
			webTitle;
	private FrameLayout shopBar;
	private Intent intent;
	private String url, name;
	private Button reNet;
	private RelativeLayout webNet;
	/**
	 * Lazily created static instance returned by getInstanse; it is separate from the activity the
	 * system creates and shows.
	 */
	private static BannerWebViewActivity bannerWebViewActivity;

	public static BannerWebViewActivity getInstanse() {
		if (bannerWebViewActivity == null) {
			bannerWebViewActivity = new BannerWebViewActivity();
		}
		return bannerWebViewActivity;
	}

	private String yesOrNo = "1";
	DbUtils db;
	/**
	 * Snapshot of this user's cart rows taken just before checkout writes anything; the response
	 * handler restores it when the server does not confirm.
	 */
	List<Product> before;
	List<JSONObject> productJsobList = new ArrayList<JSONObject>();
	/**
	 * Picks made on the page since the last reset, one entry per "AddCart" click with number 1.
	 */
	public ArrayList<Product> oldProductList;
	/**
	 * Running price of the picks. It is kept apart from totalPrice so a removal can subtract from
	 * it.
	 */
	float shownPrice = 0;
	float totalPrice = 0;
	/**
	 * Number of picks shown on the shop bar ball, floored back to 0 by removals.
	 */
	private int countInt = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_banner_web_view);
		super.onCreate(savedInstanceState);
			// Reads views bound in initView, so those must already exist when this runs.
			getinitUrl();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On any touch-down that reaches the activity, the soft keyboard is hidden if some view
		// holds focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * 清除指定目录中早于给定时间修改的缓存文件
	 * 
	 * @param file
	 *            程序缓存目录
	 * @param time
	 *            时间戳，早于该时间修改的文件将被删除
	 * @return 返回被删除的文件数目
	 */
	private int clearCacheFolder(File file, long time) {
		int sumDelete = 0;
		// Directories are recursed into first, so a folder is emptied before its own delete
		// attempt. A folder counts only when that delete succeeds. A null listing or any other
		// exception stops the walk and returns the count so far.
		if (file != null && file.isDirectory()) {
			try {
				for (File item : file.listFiles()) {
					if (item.isDirectory()) {
						sumDelete += clearCacheFolder(item, time);
					}

					if (item.lastModified() < time) {
						if (item.delete()) {
							sumDelete++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sumDelete;
	}

	private void initWebViewData() {
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		// 设置内置的缩放控件。若为false，则该WebView不可缩放
		websettings.setSupportZoom(true);
		// 获取当前的User-Agent
		String user_agent = websettings.getUserAgentString();
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Appends a fixed marker to the default User-Agent, so every request this WebView makes
		// carries it.
		websettings.setUserAgentString(user_agent + " Maticsoft_Shop_APP DS365APP");
		if (NetUtil.checkNet(this)) {
			// Only urls containing "http" are loaded; anything else shows the error image. A url
			// containing "/m/actlist" also hides the back link.
			int index1 = url.indexOf("http");
			if (index1 != -1) {
				int index = url.indexOf("/m/actlist");
				if (index != -1) {
					webView.loadUrl(url);
					backTv.setVisibility(View.GONE);
				} else {
					webView.loadUrl(url);
				}
			} else {
				webRelink.setVisibility(View.VISIBLE);

			}

		} else {
			webRelink.setVisibility(View.VISIBLE);

		}

		// This client sets the title bar from the page title. It is only installed once a plain
		// link is followed, so the first page keeps the name passed in the intent.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				webTitle.setText(title + "");
			}
		};

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every url means the WebView never navigates on its own.
				// "AddCart" is checked before "ProductDetail", so a url containing both is treated
				// as a cart click, and neither kind is ever loaded as a page.
				int result = url.indexOf("AddCart");
				int gResult = url.indexOf("ProductDetail");
				if (result != -1) {// 包含AddCart参数
					showShop(url);
				} else if (gResult != -1) {// 包含ProductDetail参数
					showGoodsInfo(url);
				} else {
					view.loadUrl(url);
					backTv.setVisibility(View.VISIBLE);
					webView.setWebChromeClient(wvcc);
				}

				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Turns automatic image loading back on after a page finishes if it is off.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);

				}
			}
		});

	}

	@Override
	protected void refreshData() {

	}

	private void showGoodsInfo(String url) {
		// The product id is the second "/"-separated piece of the text after the first ":". For
		// example, "app:ProductDetail/57" splits into "ProductDetail/57" and then yields pId 57.
		String[] strArray = url.split("\\:");
		String[] strID = strArray[1].split("/");
		String id = strID[1];
		int pId = Integer.valueOf(id);
		Intent intent = new Intent(BannerWebViewActivity.this,
				ProductDetailActivity.class);
		intent.putExtra("pId", pId);
		startActivity(intent);
	}

	private void showShop(String url) {
		// Expects three "|"-separated parts: a path whose second "/" segment is the sku, a count
		// of "1" or "-1", and a price. For example, "AddCart/A01|1|12.5" gives sku A01 and raises
		// countInt from 0 to 1 and shownPrice from 0 to 12.5. Any other count changes nothing.
		String[] countArray = url.split("\\|");
		String count = countArray[1];
		System.out.println("count" + count);

		String price = countArray[2];
		String[] skuArray = countArray[0].split("/");
		Product product = new Product();
		if (count.equals("-1")) {
			countInt--;
			float priceValue = Float.valueOf(price);
			if (skuArray.length > 1)
				product.setSku(skuArray[1]);
			product.setNumber(1);
			product.setSaleprice(price);
			shownPrice = shownPrice - priceValue;
			// Above 1 the bar stays visible. Below 1 the tally and price are floored at zero and
			// the bar hidden. At exactly 1 visibility is left as it was.
			if (countInt > 1) {
				shopBar.setVisibility(View.VISIBLE);
			} else if (countInt < 1) {
				shownPrice = 0;
				countInt = 0;
				shopBar.setVisibility(View.GONE);
			}
			// "###.##" prints at most two decimals and drops trailing zeros, so 12.50 shows as
			// "12.5" and 3.0 as "3".
			DecimalFormat df = new DecimalFormat("###.##");
			String temp = df.format(shownPrice);
			shopBall.setText("" + countInt);
			shopPrice.setText(temp);
			// Searches from the end and removes only the most recent pick with the same sku, so
			// one "-1" click undoes one earlier "1" click.
			for (int i = oldProductList.size() - 1; i >= 0; i--) {
				if (TextUtils.equals(oldProductList.get(i).getSku(), product.getSku())) {
					oldProductList.remove(i);
					break;
				}
			}
		} else if (count.equals("1")) {

			countInt++;
			Integer.valueOf(count);

			float priceValue = Float.valueOf(price);
			if (skuArray.length > 1)
			   	product.setSku(skuArray[1]);
			product.setNumber(1);
			product.setSaleprice(price);
			totalPrice = shownPrice + priceValue;
			shownPrice = totalPrice;
			DecimalFormat df = new DecimalFormat("###.##");
			String temp = df.format(totalPrice);
			shopBar.setVisibility(View.VISIBLE);
			shopBall.setText("" + countInt);
			shopPrice.setText(temp);
			oldProductList.add(product);
		}
	}

	public void goSubmit(View v) {
		// A user id of zero or less means not logged in, and only the login prompt is shown.
		if (GloableParams.USERID <= 0) {
			showLoginDialog();

		} else {
			if (oldProductList != null&&oldProductList.size()>0) {
				if (Bimp.photodel != null) {
					Bimp.photodel.clear();
				}
				ArrayList<Product> chosenProducts = new ArrayList<Product>();
				if (GloableParams.USERID <= 0) {
					GloableParams.USERID = -100;
				}
				for (int i = 0; i < oldProductList.size(); i++) {
					if (oldProductList.get(i).getNumber() > 0) {
						chosenProducts.add(oldProductList.get(i));
						oldProductList.get(i).setUserId(GloableParams.USERID);
					}
				}
				if (chosenProducts.size() == 0) {
					PromptManager.showMyToast(BannerWebViewActivity.this, "没有选择商品");
				} else {
					db = DbUtils.create(this);
					try {
						// The snapshot must be taken before any merge below, or the rollback in
						// the response handler would restore the already-merged rows.
						before = showShoppingCart();
						for (int i = 0; i < chosenProducts.size(); i++) {
							Product product = chosenProducts.get(i);
							// Rows are matched on userId plus sku. A match has the pick's quantity
							// added to it; for example, an existing row of 2 plus a pick of 1
							// becomes 3. A new sku is saved as a new row.
							Product dbproduct = db
									.findFirst(Selector
											.from(Product.class)
											.where("userId", "=",
													GloableParams.USERID)
											.and("sku", "=", product.getSku()));
							if (dbproduct != null) {
								dbproduct.setNumber(product.getNumber()
										+ dbproduct.getNumber());
								db.update(dbproduct);
							} else {
								db.saveOrUpdate(product);
							}
						}
						// Zeroing the picks' numbers keeps a second submit from adding them again,
						// since only numbers above zero are chosen.
						for (int i = 0; i < oldProductList.size(); i++) {
							if (oldProductList.get(i).getNumber() > 0) {
								oldProductList.get(i).setNumber(0);
							}
						}
						countInt = 0;
						totalPrice = 0;
						shownPrice = 0;
						productJsobList = new ArrayList<JSONObject>();

						// Sends every row this user has, not just the new picks, as SKU and Count
						// pairs.
						for (int i = 0; i < showShoppingCart().size(); i++) {
							Product product = showShoppingCart().get(i);
							JSONObject jsobj = new JSONObject();
							try {
								jsobj.put("SKU", product.getSku());
								jsobj.put("Count", product.getNumber());
								productJsobList.add(jsobj);
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
						addShoppingCartCount(null, productJsobList);
					} catch (DbException e) {

					}
				}

			} else {
				PromptManager.showMyToast(BannerWebViewActivity.this, "没有选择要结算的商品");
			}
		}
	}

	/**
	 * Returns all Product rows for the current user id, or null when the query throws. It also
	 * reassigns the shared db field.
	 */
	private List<Product> showShoppingCart() {
		List<Product> productlist = null;
		db = DbUtils.create(MyApplication.CONTEXT);
		try {
			productlist = db.findAll(Selector.from(Product.class).where(
					"userId", "=", GloableParams.USERID));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return productlist;
	}

	private void addShoppingCartCount(final String keyword,
			final List<JSONObject> productList) {
		new MyHttpTask<String>() {

			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(BannerWebViewActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(String... params) {
				SearchEngine searchEngine = BeanFactory
						.getImpl(SearchEngine.class);
				return searchEngine.addShoppingCartCount(productList);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					try {
						// Only the exact text "加入成功！" empties the local Product table and leads
						// to the cart screen. Any other reply, or none, puts this user's rows back
						// as they were before the checkout.
						if (((String) result).equals("加入成功！")) {
							db.deleteAll(Product.class);
						} else {
							db.deleteAll(showShoppingCart());
							db.saveAll(before);
						}
					} catch (DbException e) {

						e.printStackTrace();
					}
					// On success the page reloads, the bar and its counters are cleared, and the
					// cart screen opens.
					if (((String) result).equals("加入成功！")) {
						PromptManager.showMyToast(BannerWebViewActivity.this,
								"商品成功加入购物车");
						webView.reload();
						shopBar.setVisibility(View.GONE);
						shopBall.setText("0");
						shopPrice.setText("0");
						Intent intent = new Intent(BannerWebViewActivity.this,
								ShoppingCartSingleActivity.class);
						startActivity(intent);
					}
				} else {
					// With no reply at all the bar is still reset, but the user's rows are rolled
					// back to the snapshot taken before checkout.
					try {
						webView.reload();
						shopBar.setVisibility(View.GONE);
						shopBall.setText("0");
						shopPrice.setText("0");
						db.deleteAll(showShoppingCart());
						db.saveAll(before);
					} catch (DbException e) {

						e.printStackTrace();
					}

				}

			}

		}.executeProxy(keyword);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 posts a Type event carrying 999 on the default EventBus and closes this
		// screen.
		if (1 == requestCode) {
			EventBus.getDefault().post(new Type(999));
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume resets the displayed tally, drops the picks and reloads the page.
		countInt = 0;
		totalPrice = 0;
		shownPrice = 0;
		oldProductList.clear();
		webView.reload();
		shopBar.setVisibility(View.GONE);
		shopBall.setText("0");
		shopPrice.setText("0");
	}

	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 取消的监听
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		builder.setTitle("需要登录");
		builder.setMessage("您确定要去登录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(BannerWebViewActivity.this,
						LoginActivity.class);

				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();

	}

	private void getinitUrl() {
		intent = getIntent();
		url = intent.getStringExtra("url");
		name = intent.getStringExtra("name");
		// With no network only the offline panel with its retry button is shown, and the page is
		// not touched.
		if (NetUtil.checkNet(this)) {
			if (name != null) {
				webTitle.setText(name);
			} else {
				webTitle.setText("广告主页");
			}
			// A missing url hides the WebView and shows the error image, whose click closes the
			// screen.
			if (url == null) {
				webView.setVisibility(View.GONE);
				webRelink.setVisibility(View.VISIBLE);
				webNet.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.VISIBLE);
				webNet.setVisibility(View.GONE);
				initWebViewData();
			}
		} else {
			webNet.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			webRelink.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the WebView is destroyed, every cache file modified before now is deleted along
		// with the WebView databases. Failures here are ignored.
		if(webView!=null){
			webView.destroy();
		}
		try {
			clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
		}

	}

	@Override
	protected void initCreate() {

	}

	@Override
	protected void initView() {
		// Created here, before any link can fire, because showShop and onResume use this list
		// without a null check.
		oldProductList = new ArrayList<Product>();
		reNet = (Button) findViewById(R.id.web_Relink);
		webNet = (RelativeLayout) findViewById(R.id.webNetwork);
		webRelink = (ImageView) findViewById(R.id.web_404);
		shopBar = (FrameLayout) findViewById(R.id.webShopBar);
		shopBall = (TextView) findViewById(R.id.webShopTextView);
		shopPrice = (TextView) findViewById(R.id.web_allPrice);
		shopAccount = (TextView) findViewById(R.id.webAccount);
		webTitle = (TextView) findViewById(R.id.banner_title);
		webView = (WebView) findViewById(R.id.banner_webview);
		backTv = (TextView) findViewById(R.id.banner_gobackTV);
		initSetListener();
		MyApplication.addActivity(this);
		MyApplication.addOneKeyDownActivities(this);
	}

	@Override
	protected void initData() {
	}

	private void initSetListener() {
		backTv.setOnClickListener(this);
		shopAccount.setOnClickListener(this);
		webRelink.setOnClickListener(this);
		reNet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_gobackTV:
			finish();
			break;
		case R.id.webAccount:
			// The bar's checkout text runs the same path as goSubmit, passing no view.
			goSubmit(null);
			break;
		case R.id.web_404:
			finish();
			break;
		case R.id.web_Relink:
			// Retry reruns the whole url check and load, and only when a connection is present.
			if (NetUtil.checkNet(this)) {
				getinitUrl();
			} else {
				ToastUtil.showLongToast("当前没网络,请检查网络");
			}

			break;
		default:
			break;
		}
	}
}
