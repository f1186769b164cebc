/*
 * Shows a web page in a WebView and takes over link clicks. Links containing "AddCart" update a
 * native tally kept in countInt, totalPrice and oldProductList. "ProductDetail" links open the
 * product screen, and all other links load in place. goSubmit merges the picked products into the
 * local xUtils Product table for the current user. It then sends every cart row for that user to
 * SearchEngine in a background task. The reply decides whether the table is emptied or put back
 * from the snapshot taken before the merge. initView must look up the views and create
 * oldProductList before getinitUrl and showData run, because both use them.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.main_page.activity.MainTabBaseActivity;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.Bimp;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动网页界面，可在页面中加入购物车或查看商品详情
 */
public class ActivityWebviewActivity extends MainTabBaseActivity implements
		View.OnClickListener {

	/**
	 * Read from the "url" extra; for "/m/actlist" pages showData appends an appUserId or appRegion
	 * query before loading.
	 */
	private String url;
	/**
	 * Read from the "name" extra; put back in the title bar when the back text steps the WebView
	 * back.
	 */
	private String name;

	private WebView webView;
	private TextView webTitle;
	private TextView backTv;

	private TextView shopPrice;// 购物车价格
	private FrameLayout shopBar;
	private TextView shopBall;
	private TextView shopAccount;
	private ImageView webRelink;
	private Button reNet;

	private static ActivityWebviewActivity activityWebviewActivity;
	private RelativeLayout webNet;
	/**
	 * One entry per "+1" click, each with number 1; a "-1" click removes the last entry with the
	 * same SKU, and resume or back clears the list.
	 */
	public ArrayList<Product> oldProductList;// 缓存商品信息
	/**
	 * Reassigned by goSubmit and by every showShoppingCart call, so the reply callback uses
	 * whichever instance was stored last.
	 */
	DbUtils db;
	/**
	 * This user's cart rows as they were before the checkout merge; written back when the server
	 * does not confirm.
	 */
	List<Product> before;

	List<JSONObject> productJsobList = new ArrayList<JSONObject>();

	private String YesOrNo = "1";

	/**
	 * Sum of picked prices shown in the cart bar; runningTotal is set to the same sum on each "+1"
	 * click and zeroed with it on every reset.
	 */
	float totalPrice = 0.0F;

	float runningTotal = 0.0F;

	private int countInt = 0;

	/**
	 * Returns the cached instance, creating one with new on the first call; an instance built this
	 * way was never started by the system.
	 */
	public static ActivityWebviewActivity getInstanse() {
		if (activityWebviewActivity == null) {
			activityWebviewActivity = new ActivityWebviewActivity();
		}
		return activityWebviewActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs.
		setContentView(R.layout.activity_banner_web_view);
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On touch down the keyboard is hidden, but only when a focused view with a window token
		// exists; the event is still passed to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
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
	 * numDays is compared with lastModified, so it works as a cutoff time in milliseconds, not a
	 * day count. Subfolders are emptied first, and then the folder itself is tried, which succeeds
	 * only if it is now empty. Example: with a.txt and sub/b.txt both older than the cutoff, the
	 * count is 3 (b.txt, then sub, then a.txt). A folder whose listFiles returns null throws, and
	 * the catch stops the loop for that folder.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	/**
	 * Returns the installed versionName, or "1.0" if the package lookup fails; the value is added
	 * to the user agent.
	 */
	private String getAppVersions() {

		PackageManager pm;
		PackageInfo pi;
		String versionNames = "1.0";
		try {
			pm = this.getPackageManager();
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionNames = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionNames = "1.0";
		}
		return versionNames;
	}

	private void showData() {

		WebSettings websettings = webView.getSettings();
		// 启用Js脚本
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(true);
		String user_agent = websettings.getUserAgentString();
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// The page sees the default user agent plus a marker and the app version.
		websettings.setUserAgentString(user_agent
				+ " Maticsoft_Shop_APP DS365APP_Android_" + getAppVersions());


		if (NetUtil.checkNet(ActivityWebviewActivity.this)) {
			// An address without "http" is not loaded; the not-found image is shown instead.
			int res = url.indexOf("http");
			if (res != -1) {
				int flag = url.indexOf("/m/actlist");
				if (flag != -1) {
					// Example: ".../m/actlist" with USERID 42 becomes
					// ".../m/actlist?appUserId=42"; with no user and USERLOCATION set, appRegion
					// is added instead, and with neither the address is unchanged.
					if (GloableParams.USERID > 0) {
						url += "?appUserId=" + GloableParams.USERID;
					} else if (!TextUtils.isEmpty(GloableParams.USERLOCATION)) {
						url += "?appRegion=" + GloableParams.USERLOCATION;
					}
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

		// This client is attached only after the first in-page link is followed, so the title
		// tracks the page from then on; until then the title comes from the "name" extra.
		final WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				webTitle.setText("" + title);
			}
		};

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				PromptManager.showCommonProgressDialog(ActivityWebviewActivity.this);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {


				// AddCart is checked before ProductDetail, so an address containing both goes to
				// the cart tally. Returning true stops the WebView's own handling, which is why
				// plain links are loaded by hand.
				int result = url.indexOf("AddCart");

				int goodsResult = url.indexOf("ProductDetail");

				if (result != -1) {
					showShop(url);
				} else if (goodsResult != -1) {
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

				// Closes the progress dialog opened in onPageStarted.
				PromptManager.closeProgressDialog();
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		});

	}

	@Override
	protected void refreshData() {

	}

	// 显示商品详情
	private void showGoodsInfo(String url) {

		// The part after the first colon is split on "/", and its second piece is taken as the id.
		// Example: "x:/57" splits into "", "57", so pId is 57; a piece that is not a number throws
		// NumberFormatException.
		String[] urlParts = url.split("\\:");

		String[] pathParts = urlParts[1].split("/");

		String goodsId = pathParts[1];

		int pId = Integer.valueOf(goodsId);

		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("pId", pId);
		startActivity(intent);

	}

	// 显示购物车方法，链接以“|数量|价格”结尾
	private void showShop(String url) {

		// The address must end in "|count|price", and the text before the first "|" gives the SKU
		// as its second "/" piece. Example: "AddCart/SK9|1|12.5" adds SK9 at 12.5. A count other
		// than "1" or "-1" changes nothing, and fewer than three "|" parts throw an index
		// exception.
		String[] urlParts = url.split("\\|");
		String count = urlParts[1];
		System.out.println("count" + count);
		String price = urlParts[2];

		String[] skuParts = urlParts[0].split("/");

		Product pd = new Product();
		if (count.equals("-1")) {

			countInt--;

			float p = Float.valueOf(price);

			if (skuParts.length > 1) {
				pd.setSku(skuParts[1]);
			}

			pd.setNumber(1);

			pd.setSaleprice(price);

			totalPrice = totalPrice - p;
			// The bar stays visible above 1 pick and keeps its state at exactly 1. Below 1, the
			// count and price reset to 0 and the bar hides. Example: 2 picks totalling 25 become 1
			// pick at 12.5.
			if (countInt > 1) {
				shopBar.setVisibility(View.VISIBLE);
			} else if (countInt < 1) {
				totalPrice = 0.0F;
				countInt = 0;
				shopBar.setVisibility(View.GONE);
			}
			// "###.##" keeps at most two decimals and drops trailing zeros, so 12.50 shows as
			// "12.5" and 25.0 shows as "25".
			DecimalFormat format = new DecimalFormat("###.##");

			String temp = format.format(totalPrice);

			shopBall.setText("" + countInt);
			shopPrice.setText(temp);

			for (int i = oldProductList.size() - 1; i >= 0; i--) {
				if (TextUtils.equals(oldProductList.get(i).getSku(), pd.getSku())) {
					oldProductList.remove(i);
					break;
				}
			}

		} else if (count.equals("1")) {

			countInt++;
			float p = Float.valueOf(price);

			if (skuParts.length > 1) {
				pd.setSku(skuParts[1]);
			}
			pd.setNumber(1);

			pd.setSaleprice(price);

			runningTotal = totalPrice + p;
			totalPrice = runningTotal;
			DecimalFormat format = new DecimalFormat("###.##");
			String temp = format.format(runningTotal);

			shopBar.setVisibility(View.VISIBLE);

			shopBall.setText("" + countInt);
			shopPrice.setText(temp);

			oldProductList.add(pd);

		}
	}

	// 供应商批量下单
	public void goSubmit(View view) {
		// Checkout needs a user id above 0; otherwise the login prompt is shown and nothing is
		// saved.
		if (GloableParams.USERID <= 0) {
			showLoginDialog();
			return;
		}
		if (oldProductList != null && oldProductList.size() > 0) {
			if (Bimp.photodel != null) {
				Bimp.photodel.clear();
			}
			int i;
			ArrayList<Product> chosenProducts = new ArrayList<Product>();
			if (GloableParams.USERID <= 0) {
				GloableParams.USERID = -100;
			}
			for (i = 0; i < oldProductList.size(); i++) {
				if (oldProductList.get(i).getNumber() > 0) {
					chosenProducts.add(oldProductList.get(i));
					oldProductList.get(i).setUserId(GloableParams.USERID);
				}
			}
			if (chosenProducts.size() == 0) {
				PromptManager.showMyToast(ActivityWebviewActivity.this, "没有选择商品");
				return;
			}
			db = DbUtils.create(ActivityWebviewActivity.this);
			try {
				before = showShoppingCart();
				for (i = 0; i < chosenProducts.size(); i++) {
					Product product = chosenProducts.get(i);
					// Rows are matched on user id and SKU. A match gets the new count added to it;
					// otherwise the product is saved. Repeated picks of one SKU add up. Example:
					// two SK9 picks against a stored count of 3 give 4 and then 5.
					Product dbproduct = db.findFirst(Selector.from(
							Product.class)
							.where("userId", "=", GloableParams.USERID)
							.and("sku", "=", product.getSku()));
					if (dbproduct != null) {
						dbproduct.setNumber(product.getNumber()
								+ dbproduct.getNumber());
						db.update(dbproduct);
					} else {
						db.saveOrUpdate(product);
					}
				}
				// 清空缓存
				for (i = 0; i < oldProductList.size(); i++) {
					if (oldProductList.get(i).getNumber() > 0) {
						oldProductList.get(i).setNumber(0);
					}
				}
				countInt = 0;
				runningTotal = 0.0F;
				totalPrice = 0.0F;
				productJsobList = new ArrayList<JSONObject>();

				// The request lists every cart row for this user, not just the new picks, as
				// {"SKU", "Count"} objects; showShoppingCart queries the table again on each pass.
				for (i = 0; i < showShoppingCart().size(); i++) {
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
		} else {
			PromptManager.showMyToast(this, "没有选择要结算的商品");
		}
	}

	// 显示购物车
	private List<Product> showShoppingCart() {
		List<Product> productlist = null;
		db = DbUtils.create(MyApplication.CONTEXT);
		try {
			productlist = db.findAll(Selector.from(
					Product.class).where("userId", "=", GloableParams.USERID));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return productlist;
	}

	// 供应商批量下单
	private void addShoppingCartCount(final String keyword,
			final List<JSONObject> productList) {

		new MyHttpTask<String>() {
			// 在doInBackground 执行之前执行
			protected void onPreExecute() {
				// The progress dialog stays up until onPostExecute closes it, whatever the reply.
				PromptManager
						.showCommonProgressDialog(ActivityWebviewActivity.this);
				super.onPreExecute();
			};

			@Override
			protected Object doInBackground(String... params) {
				// 完成网络请求
				SearchEngine engine = BeanFactory
						.getImpl(SearchEngine.class);
				return engine.addShoppingCartCount(productList);
			}

			// 有doInBackground 返回
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// The local Product table is emptied and the cart screen opens only when the reply
				// is exactly "加入成功！". Any other reply, or none, puts this user's rows back as
				// they were before the checkout.
				if (result != null) {
					try {
						if (((String) result).equals("加入成功！")) {
							db.deleteAll(Product.class);
						} else {
							db.deleteAll(showShoppingCart());
							db.saveAll(before);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					if (((String) result).equals("加入成功！")) {
						PromptManager.showMyToast(
								ActivityWebviewActivity.this, "商品成功加入购物车");
						Intent intent = new Intent(
								ActivityWebviewActivity.this,
								ShoppingCartSingleActivity.class);
						startActivity(intent);
					}
				} else {
					try {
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
	public void onResume() {
		super.onResume();

		// The page is reloaded on every return, so the native counters restart from zero and the
		// picks are dropped to match it.
		countInt = 0;
		runningTotal = 0.0F;
		totalPrice = 0.0F;
		oldProductList.clear();
		webView.reload();
		shopBar.setVisibility(View.GONE);
		shopBall.setText("0");
		shopPrice.setText("0");

	}

	// 登录
	private void showLoginDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

			}
		});

		builder.setTitle("需要登录");
		builder.setMessage("您确定要去登录吗？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(ActivityWebviewActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}

		});

		builder.show();

	}

	/**
	 * Chooses one of three states. With no network the network panel is shown. With no "url" extra
	 * the not-found image is shown. Otherwise the page loads through showData. The relink click
	 * calls this again.
	 */
	private void getinitUrl() {

		Intent intent = getIntent();

		url = intent.getStringExtra("url");
		name = intent.getStringExtra("name");


		if (NetUtil.checkNet(this)) {
			if (null != name) {
				webTitle.setText(name);
			} else {
				webTitle.setText("广告主页");
			}
			if (null == url) {
				webView.setVisibility(View.GONE);
				webRelink.setVisibility(View.VISIBLE);
				webNet.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.VISIBLE);
				webNet.setVisibility(View.GONE);
				showData();
			}
		} else {

			webNet.setVisibility(View.VISIBLE);

			webView.setVisibility(View.GONE);
			webRelink.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}

		try {

			// Passing the current time as the cutoff deletes every cache file modified before now;
			// errors are ignored because the screen is already closing.
			clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		// The back text acts only when the WebView has history. It resets the tally the same way
		// onResume does, but without reloading the page.
		switch (v.getId()) {

		case R.id.banner_gobackTV:
			if (webView.canGoBack()) {
				webView.goBack();
				countInt = 0;
				runningTotal = 0.0F;
				totalPrice = 0.0F;
				oldProductList.clear();
				shopBar.setVisibility(View.GONE);
				backTv.setVisibility(View.GONE);
				webTitle.setText("" + name);
			}
			break;

		case R.id.web_Relink:
			if (NetUtil.checkNet(this)) {
				getinitUrl();
			} else {
				ToastUtil.showLongToast("当前没网络,请检查网络");
			}
			break;
		case R.id.webAccount:
			goSubmit(null);
			break;

		default:
			break;
		}

	}

	@Override
	protected void initCreate() {

	}

	@Override
	protected void initView() {
		// Created here because showShop, goSubmit and onResume use the list without a null check.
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
		// Runs after the views are looked up, because it writes to them and may start loading the
		// page.
		getinitUrl();

		initSetListener();
		MyApplication.addActivity(this);
	}

	@Override
	protected void initData() {

	}

	/**
	 * The back text, the checkout text, the not-found image and the relink button all route to
	 * onClick.
	 */
	protected void initSetListener() {
		backTv.setOnClickListener(this);
		shopAccount.setOnClickListener(this);
		webRelink.setOnClickListener(this);
		reNet.setOnClickListener(this);
	}

}
