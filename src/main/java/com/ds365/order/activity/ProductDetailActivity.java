/*
 * Shows one product fetched from the server by the "pId" intent extra: prices, name, spec lines, a
 * promotion label, an HTML description and an auto-advancing image gallery. Each onStart reads the
 * id and starts getServiceProductDetail, whose background result feeds initDate; initDate fills
 * the views, builds imageUrls and the dot indicators, and parses the HTML on a worker thread that
 * hands its Spanned result to xmlHandler. The quantity field is held against stock and the
 * per-order limit by the plus and minus buttons and by a TextWatcher. Adding to the cart merges a
 * row into the local Product table through DbUtils, uploads all of this user's rows as SKU/Count
 * JSON, then clears or restores the table according to the reply. onResume schedules a six-second
 * page advance and onPause stops it, with currentItem shared between the timer, the handler and
 * the page listener.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.Type;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Clicks on the five header and bottom controls all arrive at onClick, which initSetListener
 * registers this activity as the listener for.
 */
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ViewPager productViewPager;
	/**
	 * tempDots holds the nine indicator views dot_0 to dot_8; dots is the leading part of them
	 * used for the current product, one per image, up to nine.
	 */
	private ArrayList<View> dots;
	private ArrayList<View> tempDots;
	private TextView productHtmlTV;
	private TextView head_gobackTV;
	private TextView textProductNameValue;
	private TextView textPriceValue;
	private TextView textMarketPriceValue;
	private TextView addshopcarTV;
	/**
	 * Reassigned by addShopCar and by every showShoppingCart call, so the upload callback works
	 * through whichever instance was created last.
	 */
	DbUtils db;
	/**
	 * Snapshot of this user's cart rows, read inside addShopCar before any write.
	 */
	List<Product> before;
	private Product product;
	private Button addNumBT;
	private Button subNumBT;

	private TextView textProductStandTV;
	StringBuilder standSB;
	private TextView textProductDiscountTV;
	private TextView textProdDiscount;
	private TextView textProductSize;

	private TextView addFavTV;
	private EditText prodNumValue;
	private String shake="";

	/**
	 * Read from the "scanning" extra; when true, goBack opens CaptureActivity.
	 */
	private boolean scanning;
	/**
	 * These four name the same views as addshopcarTV, addFavTV, subNumBT and addNumBT, looked up
	 * again by id in initView; initSetListener registers clicks on these references.
	 */
	TextView addshopcar_TV;
	TextView shopcar_prdtoFav_text;
	Button subNum_BT;
	Button add_Num_BT;
	/**
	 * BaseActivity hook: clears the shared MARKETINGTO value and prepares the gallery's display
	 * options.
	 */
	@Override
	protected void initCreate() {

		GloableParams.MARKETINGTO = null;

		initImageLoader();// 初始化加载图片显示组件

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any findViewById made during the parent's
		// creation finds this layout's views.
		this.setContentView(R.layout.product_detail_activity);
		super.onCreate(savedInstanceState);// 调用父类的onCreate()方法
	}

	/**
	 * 软键盘统一管理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
		// space hides the soft keyboard, provided a focused view exists and has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (ProductDetailActivity.this.getCurrentFocus() != null) {
				if (ProductDetailActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(ProductDetailActivity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ProductDetailActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 初始化加载图片显示组件
	 */
	DisplayImageOptions options;

	/**
	 * Stores the screen size in GloableParams and builds the gallery options used by
	 * instantiateItem.
	 */
	private void initImageLoader() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GloableParams.WINDOW_WIDTH = dm.widthPixels;
		GloableParams.WINDOW_HEIGH = dm.heightPixels;

		// An empty URI or a failed load shows ic_error; images are cached in memory and on disk,
		// stretched to the view, decoded as RGB_565 at 2 bytes per pixel instead of 4, and faded
		// in over 1 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1))// 图片显示效果
				.build();
	}

	/**
	 * Reads the product id and the scanning flag from the launching intent, then requests the
	 * detail.
	 */
	private void getProductId() {
		try {
			Intent intent = getIntent();
			// -1 is the default when the extra is absent; that case shows a toast and sends no
			// request.
			pId = intent.getIntExtra("pId", -1);
			scanning = intent.getBooleanExtra("scanning", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pId == -1) {
			PromptManager.showMyToast(ProductDetailActivity.this,
					"获取商品失败，请您联系客服！");
		} else {

			// A non-positive user id is normalised to 0 before it is sent with the detail request.
			if (GloableParams.USERID <= 0) {
				GloableParams.USERID = 0;
			}
			getServiceProductDetail(pId);
		}
	}

	/**
	 * 更新商品页面
	 */
	@Override
	public void onStart() {
		// Runs on every return to the foreground, so the detail, including stock, limit and
		// favourite state, is fetched again each time, for example after coming back from
		// LoginActivity.
		super.onStart();
		if (GloableParams.formLogin) {
			GloableParams.formLogin = false;
		}

		getProductId();
		initUserInfo();
	}

	/**
	 * 初始化数据
	 */
	private void initDate(Product product) {
		// The market price is drawn struck through next to the sale price.
		textMarketPriceValue.setText("￥" + product.getMarketprice());
		textMarketPriceValue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		textMarketPriceValue.getPaint().setAntiAlias(true);
		textPriceValue.setText("￥" + product.getSaleprice());
		textProductNameValue.setText(product.getName());

		// The watcher checks typed quantities against this product's stock and limit.
		prodNumValue.addTextChangedListener(new MyTextWatcher());

		// Only product type 1 with at least one discount rule shows the promotion views, labelled
		// with the first rule's sale name.
		if (product.getProducttype() == 1) {// 有促销
			if (product.getDiscountRule() != null
					&& product.getDiscountRule().size() > 0) {
				textProductDiscountTV.setVisibility(View.VISIBLE);
				textProdDiscount.setVisibility(View.VISIBLE);
				textProductDiscountTV.setText(""
						+ product.getDiscountRule().get(0).getSaleName());
			}
		}
		standSB = new StringBuilder();
		// Only the first standard map is shown. Each entry becomes a "key:  value" line, and a
		// null value or the literal text "null" shows 无; for example {重量: null} gives "重量:  无\n".
		Map<String, String> map = product.getStandard().get(0);
		standSB.delete(0, standSB.length());
		for (Map.Entry<String, String> me : map.entrySet()) {
			String tempValue = me.getValue();
			if (tempValue == null || "null".equals(tempValue)) {
				tempValue = "无";
			}
			standSB.append(me.getKey() + ":  " + tempValue + "\n");
		}

		// Dropping the last character removes the trailing newline. An empty first standard map
		// leaves nothing to drop and shows 规格：无, as the lists do.
		textProductStandTV.setText(standSB.length() == 0 ? "规格：无" : "" + standSB.substring(0, standSB.length() - 1));
		// Both the stock flag and a positive stock count are needed to sell; otherwise the cart
		// button is greyed, made unclickable and relabelled.
		if (product.isHasStock() && product.getStockcount() > 0) {
			addshopcarTV.setText("加入购物车");
		} else {
			addshopcarTV.setClickable(false);
			addshopcarTV.setText("商品已售完");
			LogUtil.info("没有库存-------------------------");
			addshopcarTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
		}
		// 是否已经加入到货架
		if (product.isAddFav()) {
			addFavTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
			addFavTV.setText("已加入货架");
			addFavTV.setClickable(false);
		}

		initproductHtmlTV();

		// The main picture comes first, followed by the large pictures, each prefixed with the
		// server domain; one main picture plus two large ones gives three URLs and three visible
		// dots.
		List<String> bigPices = new ArrayList<String>();
		bigPices.add(product.getPic());
		bigPices.addAll(product.getBigPic());
		imageUrls = new String[bigPices.size()];
		for (int i = 0; i < bigPices.size(); i++) {
			imageUrls[i] = MyApplication.getMyApplication().getServerDoMain()
					+ bigPices.get(i);
		}
		dots = new ArrayList<View>();
		for (int i = 0; i < bigPices.size(); i++) {
			// Only indices 0 to 8 get a dot, matching the nine views in tempDots; a tenth image
			// has none.
			if (i <= 8) {
				dots.add(tempDots.get(i));
				tempDots.get(i).setVisibility(View.VISIBLE);
			}
		}
		ProductViewPagerAdapter productViewAdapter = new ProductViewPagerAdapter();
		productViewPager.setAdapter(productViewAdapter);
		productViewPager.setCurrentItem(pagerPosition);
		listener = new MyOnPageChangeListener();
		productViewPager.setOnPageChangeListener(listener);
		
	}

	/**
	 * 初始化用户个人信息
	 */
	private void initUserInfo() {

		// Checks the phone only for a logged-in user while isShowPhoneSet is set, and clears the
		// flag first, so one setting of the flag leads to one check.
		if (GloableParams.USERID > 0 && GloableParams.userInfo != null) {

			if (GloableParams.isShowPhoneSet) {
				GloableParams.isShowPhoneSet = false;
				initUserInfoData();
			}
		}
	}

	/**
	 * A blank user name does nothing; a name that is not a mobile-style number opens the
	 * phone-binding prompt.
	 */
	protected void initUserInfoData() {
		String userName = GloableParams.userInfo.getUserName();
		// Matches 11 digits: 1, then a digit from 3 to 9, then nine more digits. "13812345678"
		// matches; "user01" does not and opens the prompt.
		String reg = "^1([3-9][0-9])\\d{8}$";
		if (StringUtils.isBlank(userName)) {
		} else if (userName.matches(reg)) {
			// 不显示设置手机号的页面
		} else {
			LogUtil.info("请输入正确的手机号");
			showSetUserPhone();
		}

	}

	private void showSetUserPhone() {
		LogUtil.info("显示设置手机号的页面显示设置手机号的页面===========");

		// The dialog uses the inflated layout with zero padding; its OK text is the only control
		// wired here.
		final AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailActivity.this);
		View view = View.inflate(ProductDetailActivity.this,
				R.layout.dialog_reset_phone_number, null);
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);

		TextView resetPhoneNum_ok_TV = (TextView) view
				.findViewById(R.id.resetPhoneNum_ok_TV);
		resetPhoneNum_ok_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LogUtil.info("Builder builder = new Builder(this);");
				// Without user info only a toast is shown and the dialog stays open; otherwise
				// BindPhoneConfigActivity opens with the name and phone, and the dialog is
				// dismissed.
				if(GloableParams.userInfo == null){
					PromptManager.showMyToast(ProductDetailActivity.this, "登录状态错误，请登录");
				}else {
					Intent intent = new Intent(ProductDetailActivity.this,
							BindPhoneConfigActivity.class);
            		intent.putExtra("username", GloableParams.userInfo.getUserName());
            		// Concatenating with "" turns a null phone into the text "null".
            		intent.putExtra("userInfoPhone", ""+GloableParams.userInfo.getPhone());
            		startActivity(intent);
            		dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * 初始化商品详情信息
	 */
	private String htmlStr;

	/**
	 * Builds the description HTML and renders it off the main thread.
	 */
	private void initproductHtmlTV() {

		htmlStr = product.getXmltext();

		// 添加活动
		if (product.getActivityList() != null
				&& product.getActivityList().size() > 0) {
			// Each promotion follows two line breaks under a bold heading, and the block is placed
			// before the product's own HTML.
			String promotionHtml = "<strong> 促销活动:</strong>";
			for (int i = 0; i < product.getActivityList().size(); i++) {
				promotionHtml += "<br><br>" + product.getActivityList().get(i);
			}

			htmlStr = promotionHtml + htmlStr;
		}

		LogUtil.info("htmlStrhtmlStrhtmlStr=========" + htmlStr);
		// Rewrites relative upload paths to absolute ones, so src="/Upload/a.jpg" becomes the
		// server domain followed by "/Upload/a.jpg" and imgGetter can open it.
		htmlStr = htmlStr.replaceAll("/Upload",
				MyApplication.getMyApplication().getServerDoMain() + "/Upload");
		htmlStr = htmlStr.replaceAll("/ueditor/net/upload",
				MyApplication.getMyApplication().getServerDoMain()
						+ "/ueditor/net/upload");

		// Html.fromHtml calls imgGetter for each img tag, and imgGetter opens network streams
		// synchronously, which Android does not allow on the main thread; the finished text
		// returns through xmlHandler.
		new Thread() {
			public void run() {
				// result is written here on the worker thread and read only after message 20
				// reaches the main thread.
				result = Html.fromHtml(htmlStr, imgGetter, tagHandler);
				Message msg = Message.obtain();
				msg.what = 20;
				xmlHandler.sendMessage(msg);
			}
		}.start();

	}

	private Spanned result;

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler xmlHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 20) {
				// LinkMovementMethod makes links in the description clickable.
				productHtmlTV.setMovementMethod(LinkMovementMethod.getInstance());
				productHtmlTV.setText(result);
			}
		}
	};
	/**
	 * Html.fromHtml passes tags it does not handle itself to this handler; only mytag is acted on,
	 * and its text is coloured green.
	 */
	final Html.TagHandler tagHandler = new Html.TagHandler() {
		int contentIndex = 0;

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			if ("mytag".equals(tag)) {
				if (opening) {
					// The opening tag records where its text will start in the output built so
					// far.
					contentIndex = output.length();
					try {
						String color = (String) xmlReader.getProperty("color");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					int len = output.length();
					String content = output.subSequence(contentIndex, len)
							.toString();
					SpannableString spanStr = new SpannableString(content);

					ForegroundColorSpan greenSpan = new ForegroundColorSpan(
							Color.GREEN);
					spanStr.setSpan(greenSpan, 0, content.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// The plain run between the opening and closing tags is replaced by a copy
					// that carries a green span over its whole length.
					output.replace(contentIndex, len, spanStr);
				}
			}
		}

	};
	/******** 处理图片 ****************************************************************************** ******/
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		// Called once per img source on the worker thread; each image is read straight from its
		// URL and decoded as RGB_565 with purgeable, shareable input.
		public Drawable getDrawable(String source) {
			InputStream is = null;
			final BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			try {
				URL url = new URL(source);
				is = url.openStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			// Html draws an image span at the drawable's bounds, so they take the picture's size.
			bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bd;
		}

	};

	/** 初始化事件处理 */
	@Override
	protected void initView() {

		// Looks up every view, collects the nine dots, registers click listeners and adds this
		// activity to MyApplication.
		shake="";//初始化摇动的标记
		prodNumValue = (EditText) findViewById(R.id.prodNumValue);
		productViewPager = (ViewPager) findViewById(R.id.productDetailViewPager);
		subNumBT = (Button) findViewById(R.id.subNum_BT);
		addNumBT = (Button) findViewById(R.id.add_Num_BT);
		textProductNameValue = (TextView) findViewById(R.id.textProductNameValue);
		textMarketPriceValue = (TextView) findViewById(R.id.textPrice);
		textPriceValue = (TextView) findViewById(R.id.prodPriceValue);
		productHtmlTV = (TextView) findViewById(R.id.productHtmlTV);
		addshopcarTV = (TextView) findViewById(R.id.addshopcar_TV);
		textProductStandTV = (TextView) findViewById(R.id.textProductStandTV);
		textProductDiscountTV = (TextView) findViewById(R.id.textProductDiscountTV);
		textProdDiscount = (TextView) findViewById(R.id.textProdDiscount);
		addFavTV = (TextView) findViewById(R.id.shopcar_prdtoFav_text);

		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
	
		addshopcar_TV = (TextView) findViewById(R.id.addshopcar_TV);
		shopcar_prdtoFav_text = (TextView) findViewById(R.id.shopcar_prdtoFav_text);
		subNum_BT = (Button) findViewById(R.id.subNum_BT);
		add_Num_BT = (Button) findViewById(R.id.add_Num_BT);

		tempDots = new ArrayList<View>();
		tempDots.add(findViewById(R.id.dot_0));
		tempDots.add(findViewById(R.id.dot_1));
		tempDots.add(findViewById(R.id.dot_2));
		tempDots.add(findViewById(R.id.dot_3));
		tempDots.add(findViewById(R.id.dot_4));
		tempDots.add(findViewById(R.id.dot_5));
		tempDots.add(findViewById(R.id.dot_6));
		tempDots.add(findViewById(R.id.dot_7));
		tempDots.add(findViewById(R.id.dot_8));

		initSetListener();

		MyApplication.addActivity(this);
		MyApplication.addOneKeyDownActivities(this);

	}

	/**
	 * 初始化加载图片映射地址
	 */
	private String[] imageUrls;

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshData() {

	}

	/**
	 * Shows a progress dialog, asks CategoryEngine for the product with the current supplier and
	 * user ids, and passes a non-null result to initDate; a null result shows a network-busy
	 * toast.
	 */
	private void getServiceProductDetail(final int productId) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ProductDetailActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine categoryEngine = BeanFactory.getImpl(CategoryEngine.class);
				return categoryEngine
						.getServiceProductDetail(params[0],
								GloableParams.SUPPLIERID, GloableParams.USERID);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					product = (Product) result;
					if (product != null) {

						initDate(product);// 初始化数据
					}
				} else {
					PromptManager.showMyToast(ProductDetailActivity.this,
							"网络连接繁忙,请稍后再试！！！");
				}

			}
		}.executeProxy(productId);

	}

	/**
	 * 购物车
	 */
	List<JSONObject> productJsobList = new ArrayList<JSONObject>();

	/**
	 * Requires a loaded product and a logged-in user; with no user the login prompt opens instead.
	 */
	public void addShopCar(View view) {
		if (product != null) {
			if (GloableParams.USERID <= 0) {
				this.showLoginDialog();
			}

			else {
				String prodNumValueStr = prodNumValue.getText().toString()
						.trim();
				int productNumber = 0;
				try {
					// Rejects text that is not an int, such as "", "1a" or a value past
					// Integer.MAX_VALUE, with a toast and no further work.
					Integer.parseInt(prodNumValueStr);
				} catch (Exception e) {
					PromptManager.showToastTest(ProductDetailActivity.this, "输入框字符非法");
					return;
				}
				// isNumericSpace accepts only digits and spaces, so "-3" or "+5", though
				// parseable, leave productNumber at 0 and lead to the increase-quantity toast.
				if (StringUtils.isNumericSpace(prodNumValueStr)
						&& prodNumValueStr != null) {
					productNumber = Integer.parseInt(prodNumValueStr);
				}

				// Checked in order: zero quantity, more than stock, then more than the limit; a
				// limit of 0 or less means no limit.
				if (productNumber == 0) {
					PromptManager.showMyToast(ProductDetailActivity.this,
							"您要购买的数量为("+productNumber+"),请增加购买数量！");
				} else if (productNumber > product.getStockcount()) {
					PromptManager.showMyToast(ProductDetailActivity.this,
							"库存剩余 (" + product.getStockcount() + ") 件！");
				} else {
					if (product.getLimitQty() > 0
							&& productNumber > product.getLimitQty()) {
						PromptManager.showMyToast(ProductDetailActivity.this,
								"商品单次限购数量为("+product.getLimitQty()+")！");
					} else {
						db = DbUtils.create(this);
						product.setNumber(productNumber);

						if (GloableParams.USERID <= 0) {
							GloableParams.USERID = -100;
						}
						product.setUserId(GloableParams.USERID);
						Product dbproduct;
						try {
							// A failed upload puts back the rows the table held before this add.
							before = showShoppingCart();
							// Looks for an existing row for this user and product id; without one
							// the product is saved as a new row.
							dbproduct = db.findFirst(Selector
									.from(Product.class)
									.where("userId", "=", GloableParams.USERID)
									.and("id", "=", product.getId()));

							if (dbproduct != null) {
								// A row with a negative status is reused as a fresh row: status 0
								// and count 0 before the new quantity is added.
								if (dbproduct.getProductStatus() < 0) {
									dbproduct.setProductStatus(0);
									dbproduct.setNumber(0);
								}
								// The limit and stock checks apply to the combined count. With 3
								// in the cart, 4 more and a limit of 5, the total of 7 exceeds 5,
								// so the toast shows and nothing is written.
								if (product.getLimitQty() > 0
										&& (dbproduct.getNumber() + productNumber) > product
												.getLimitQty()) {
									PromptManager
											.showMyToast(
													ProductDetailActivity.this,
													"商品单次限购数量为("
															+ product
																	.getLimitQty()
															+ ")！");
									return;
								}
								if (dbproduct.getNumber() + productNumber > product
										.getStockcount()) {
									PromptManager
											.showMyToast(
													ProductDetailActivity.this,
													"购物车已有("
															+ dbproduct
																	.getNumber()
															+ "件,库存剩余 ("
															+ product
																	.getStockcount()
															+ ") 件！");
									return;
								} else {
									dbproduct
											.setNumber(dbproduct.getNumber()
													+ productNumber);
									db.update(dbproduct);
								}
							} else {
								db.save(product);
							}

							// Every row of this user's cart, not just this product, becomes
							// {"SKU", "Count"}, so the upload always carries the whole cart.
							productJsobList = new ArrayList<JSONObject>();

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

						}

						catch (DbException e) {
							// On a database error the whole Product table is dropped and the add
							// runs again from the start against an empty table.
							try {
								db.dropTable(Product.class);
								addShopCar(null);
							} catch (DbException e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}

					}
				}
			}
		}
	}

	/**
	 * Reads all rows for the current user id through a new DbUtils on the application context;
	 * returns null if the query throws.
	 */
	private List<Product> showShoppingCart() {
		// 查询购物车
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

	/**
	 * Uploads the cart list through SearchEngine on a background task; the reply string decides
	 * whether the local rows are kept.
	 */
	private void addShoppingCartCount(final String keyword,
			final List<JSONObject> productList) {
		new MyHttpTask<String>() {
			@Override
			protected void onPreExecute() {
				PromptManager
						.showCommonProgressDialog(ProductDetailActivity.this);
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
				// Only the exact reply "加入成功！" clears the local Product table, because the server
				// now holds the cart, opens the cart page and resets the quantity field to 1. Any
				// other reply puts this user's rows back as they were.
				if (result != null) {
					try {
						if (((String) result).equals("加入成功！")) {
							// deleteAll with the class removes rows for every userId, not only the
							// current one.
							db.deleteAll(Product.class);
						} else {
							// This user's current rows are deleted, then the snapshot taken before
							// the add is saved back.
							db.deleteAll(showShoppingCart());
							db.saveAll(before);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Checked again outside the database try block, so a DbException while
					// clearing still lets the success toast and navigation run.
					if (((String) result).equals("加入成功！")) {
						PromptManager.showMyToast(ProductDetailActivity.this,
								"商品成功加入购物车");

						// 页面跳转
						Intent intent = new Intent(ProductDetailActivity.this,
								ShoppingCartSingleActivity.class);
						startActivity(intent);
						// Setting "1" fires MyTextWatcher, which greys out and disables the minus
						// button.
						prodNumValue.setText("1");
					}
				} else {
					// When no reply arrives, the product detail is reloaded so that stock and
					// limit values are refreshed, and this user's rows are put back as they were.
					if (pId != 0) {
						getServiceProductDetail(pId);
					}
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

	/**
	 * 0 until getProductId runs, and -1 there when the intent carries no id.
	 */
	private int pId = 0;

	/**
	 * 添加到货架
	 * 
	 * @param view
	 */
	public void addProductFay(View view) {

		if (product == null) {
			PromptManager.showMyToast(ProductDetailActivity.this, "没有商品信息");
		} else {
			if (GloableParams.USERID <= 0) {
				showLoginDialog();

			} else {
				addProductFav();
			}
		}
	}

	/**
	 * Confirming opens LoginActivity; cancelling or pressing 取消 only closes the dialog. On return,
	 * onStart reloads the product.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ProductDetailActivity.this);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		builder.setTitle("需要登录");
		builder.setMessage("您确定要去登录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(ProductDetailActivity.this,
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
	 * Sends the user and product id to MyCentreEngine; the executeProxy argument is not read by
	 * doInBackground.
	 */
	private void addProductFav() {

		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager
						.showCommonProgressDialog(ProductDetailActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine myCentreEngine = BeanFactory
						.getImpl(MyCentreEngine.class);
				return myCentreEngine.addProductFav(GloableParams.USERID,
						product.getId());
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					String reply = (String) result;

					// On "success" the button is greyed and disabled; on "hasFav" its text also
					// changes to 已加入货架. Any other reply shows a failure toast.
					if ("success".equals(reply)) {
						PromptManager.showMyToast(ProductDetailActivity.this,
								"加入货架成功");

						addFavTV.setClickable(false);
						addFavTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);

					} else if ("hasFav".equals(reply)) {
						PromptManager.showMyToast(ProductDetailActivity.this,
								"亲,商品已加入货架");
						addFavTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
						addFavTV.setText("已加入货架");
						addFavTV.setClickable(false);

					} else {
						PromptManager.showMyToast(ProductDetailActivity.this,
								"加入货架失败");
					}
				} else {
					PromptManager.showMyToast(ProductDetailActivity.this,
							"网络连接繁忙,请稍后再试！！！");
				}

			}
		}.executeProxy(0);

	}

	/**
	 * 商品数量加
	 * 
	 * @param view
	 */

	public void addProductNum(View view) {
		// Uses the same parse gate as addShopCar, then raises the quantity by one.
		if (product != null) {
			String prodNumValueStr = prodNumValue.getText().toString().trim();

			try {
				Integer.parseInt(prodNumValueStr);
			} catch (Exception e) {
				PromptManager.showToastTest(ProductDetailActivity.this, "输入框字符非法");
				return;
			}

			if (StringUtils.isNumericSpace(prodNumValueStr)
					&& prodNumValueStr != null) {
				int productNumber = Integer.parseInt(prodNumValueStr);
				productNumber += 1;
				// Stock is checked before the limit. With stock 5, limit 3 and the field at 3, the
				// new value 4 passes stock but exceeds 3, so the field stays at 3.
				if (productNumber > product.getStockcount()) {
					PromptManager.showMyToast(ProductDetailActivity.this,
							"库存剩余 (" + product.getStockcount() + ") 件！");
				} else if (product.getLimitQty() > 0
						&& productNumber > product.getLimitQty()) {
					PromptManager.showMyToast(ProductDetailActivity.this,
							"商品单次限购数量为("+product.getLimitQty()+")！");
				} else {
					prodNumValue.setText("" + productNumber);
					Editable etext = prodNumValue.getText();
					int position = etext.length();
					// setText puts the cursor at the start, so it is moved back to the end of the
					// number.
					Selection.setSelection(etext, position);
					if (productNumber > 1) {
						subNumBT.setBackgroundResource(R.anim.button_sub_number);
						subNumBT.setClickable(true);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 1 posts Type 999 on the default EventBus, whatever the result
		// code.
		if (1 == requestCode) {
			EventBus.getDefault().post(new Type(999));
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		// When opened from the scanner, returning reopens CaptureActivity; onClick finishes this
		// activity after the call.
		if (scanning) {
			Intent intent = new Intent(ProductDetailActivity.this,
					CaptureActivity.class);
			startActivity(intent);
		}
		this.overridePendingTransition(R.anim.tran_pre_in,
				R.anim.tran_pre_out);
	}

	/**
	 * 商品数量减
	 * 
	 * @param view
	 */

	public void reduceProductNum(View view) {
		// Refuses to go below 1; reaching exactly 1 greys out and disables the minus button.
		if (product != null) {
			String prodNumValueStr = prodNumValue.getText().toString().trim();
			try {
				Integer.parseInt(prodNumValueStr);
			} catch (Exception e) {
				PromptManager.showToastTest(ProductDetailActivity.this, "输入框字符非法");
				return;
			}

			if (StringUtils.isNumericSpace(prodNumValueStr)
					&& prodNumValueStr != null) {
				int productNumber = Integer.parseInt(prodNumValueStr);
				if (productNumber <= 1) {
					PromptManager.showToastTest(ProductDetailActivity.this,
							"亲，数量不能再减了");
				} else {
					productNumber -= 1;
					prodNumValue.setText("" + productNumber);
					Editable etext = prodNumValue.getText();
					int position = etext.length();
					Selection.setSelection(etext, position);
					if (productNumber == 1) {
						subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
						subNumBT.setClickable(false);
					}
				}
			}
		}

	}

	// 自定义的pageadapter
	public class ProductViewPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		public ProductViewPagerAdapter() {
			if (ProductDetailActivity.this != null) {
				// Uses the activity's inflater for every page.
				inflater = getLayoutInflater();
			}
		}

		@Override
		public int getCount() {
			// The reported count is effectively endless so the gallery can keep paging forward.
			// instantiateItem maps a position back onto the real images with position %
			// imageUrls.length, so with 3 images position 7 shows image 1.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets its own image layout with a spinner shown while the image loads and
			// hidden on success or any failure.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					container, false); // 加载图片控件
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			// The same modulo keeps the index inside imageUrls. The "{0}" placeholder in each
			// stored URL is filled in here with the size prefix the gallery uses.
			String tempUrl = imageUrls[position
					% imageUrls.length].replace("{0}", "T230X316_");
			imageLoader.displayImage(tempUrl, imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							switch (failReason.getType()) {
							default:
								spinner.setVisibility(View.GONE);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
			// The page must be added to the container here and removed in destroyItem, because
			// isViewFromObject compares the returned object with the view itself.
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** 定时轮播图片，需要在主线程里面修改 UI */
	private ScheduledExecutorService scheduledExecutor;
	private int currentItem; // 当前图片的索引号

	@Override
	public void onPause() {
		super.onPause();
		scheduledExecutor.shutdown();
	}

	/** 切换当前显示的图片 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			productViewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		};
	};

	private class MyPagerTask implements Runnable {
		@Override
		public void run() {
			// Advances one page per tick. Because onPageSelected also sets currentItem, a manual
			// swipe to page 4 makes the next tick show page 5.
			currentItem++;

			handler.sendEmptyMessage(0);
		}
	}

	private MyOnPageChangeListener listener;
	private int pagerPosition;
	private MyPagerTask myPagerTask;
	private int oldPosition = 0;

	@Override
	public void onResume() {
		super.onResume();
		// The first advance comes 6 seconds after resuming and then every 6 seconds; the same task
		// object is reused across resumes.
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		shake = "";
		if (myPagerTask == null) {
			myPagerTask = new MyPagerTask();
		}

		scheduledExecutor.scheduleAtFixedRate(myPagerTask, 6, 6,
				TimeUnit.SECONDS);
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the timer's position in step with swipes.
			currentItem = position;
			// The dot index is also taken modulo the image count. Only the first nine images have
			// a dot, because dots holds at most the nine views collected in tempDots; a later
			// image marks none.
			if (position % imageUrls.length < dots.size()) {
				dots.get(position % imageUrls.length).setBackgroundResource(
						R.drawable.dot_focused);
			}
			if (oldPosition % imageUrls.length < dots.size()) {
				dots.get(oldPosition % imageUrls.length).setBackgroundResource(
						R.drawable.dot_normal);
			}
			// Remembering this position lets the next selection reset its dot. With 3 images,
			// moving from 3 to 4 focuses dot 1 and resets dot 0.
			oldPosition = position;
		}

	}

	@Override
	public void onClick(View v) {
		// Routes each registered view to its action; the back control also finishes the activity
		// after goBack.
		switch (v.getId()) {

		case R.id.head_gobackTV:// 返回事件
			goBack(v);
			finish();
			break;
		case R.id.addshopcar_TV:// 添加购物车
			addShopCar(null);
			break;
		case R.id.shopcar_prdtoFav_text:// 添加进货架
			addProductFay(null);
			break;
		case R.id.subNum_BT:// 添加购物车减
			reduceProductNum(null);

			break;

		case R.id.add_Num_BT:// 添加购物车加
			addProductNum(null);
			break;

		default:
			break;
		}
	}

	/**
	 * Registers the activity on the second set of view references collected in initView.
	 */
	protected void initSetListener() {
		head_gobackTV.setOnClickListener(this);
		addshopcar_TV.setOnClickListener(this);
		shopcar_prdtoFav_text.setOnClickListener(this);
		subNum_BT.setOnClickListener(this);
		add_Num_BT.setOnClickListener(this);
	}

	/**
	 * 文本框变化监听
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text that is not an int counts as 0 and matches no branch, leaving the minus button
			// as it was.
			if (product != null) {

				int num = 0;
				try {
					num = Integer.parseInt(s.toString());
				} catch (Exception e) {

				}

				// Over stock or over the limit, the field is reset to "0" with a toast. That
				// setText runs this method again with 0, which matches no branch, so the loop
				// ends; with stock 10, typing 12 leaves "0".
				if (num > product.getStockcount()) {
					PromptManager.showMyToast(ProductDetailActivity.this,
							"库存剩余 (" + product.getStockcount() + ") 件！");
					prodNumValue.setText("0");
					Editable etext = prodNumValue.getText();
					int position = etext.length();
					Selection.setSelection(etext, position);
				} else if (product.getLimitQty() > 0
						&& num > product.getLimitQty()) {
					PromptManager.showMyToast(ProductDetailActivity.this,
							"商品单次限购数量为("+product.getLimitQty()+")！");
					prodNumValue.setText("0");
					Editable etext = prodNumValue.getText();
					int position = etext.length();
					Selection.setSelection(etext, position);
				} else if (num > 1) {
					subNumBT.setBackgroundResource(R.anim.button_sub_number);
					subNumBT.setClickable(true);

				} else if (num == 1) {

					subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
					subNumBT.setClickable(false);
				}

			}
		}
	}
}
