/*
 * Shows one page-by-page list of products for a category or brand taken from the launching intent,
 * lets the user type quantities per row, and pushes the chosen rows into a local cart table and
 * then to the server. Loads go through getServiceProductList, which either replaces the list
 * (first page, sort change, pull-down) or appends to it (pull-up, when isUpload is set), with
 * start as the 1-based page number. Row edits flow from each row's EditText watcher into
 * modifyListNumber, which keeps the totals in the bottom bar. goSubmit merges chosen rows into the
 * local table, snapshots the previous rows in before, and addShoppingCartCount either clears the
 * table or restores that snapshot depending on the reply.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.ShopCartCount;
import com.ds365.order.bean.Type;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MoneyUtils;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.view.ClearEditText;
import com.ds365.order.view.PullToRefreshView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,View.OnClickListener {
	
	/**
	 * Rebuilt on every submit with one SKU/Count object per local cart row of this user; it is the
	 * body handed to the upload.
	 */
	List<JSONObject> productJsobList = new ArrayList<JSONObject>();
	
	private TextView textRankTime, textRankSale, textRankPrice, textRankImage;
	private ImageView imageViewProductBar;
	private ListView productLV;
	private TextView productlistTitle,productToPayTV;

	/**
	 * Holds only the last page returned by the server; after a first-page load it is the same list
	 * object as currentProductList, and later pages are appended from it.
	 */
	private ArrayList<Product> productlist;
	/**
	 * The list the adapter draws and modifyListNumber edits; it grows by one page per successful
	 * pull-up and is replaced on any first-page load.
	 */
	private ArrayList<Product> currentProductList;
	private BaseAdapter adapter;
	private FrameLayout allpriceBottomFL;
	/**
	 * Totals recomputed from the whole displayed list on each accepted quantity edit, not adjusted
	 * incrementally.
	 */
	private float allPrice;
	private int allProductNum;
	private int productNum;
	
	//当前页
	private int start = 1;
	//是否上拉的标识
	private boolean isLoading;
	
	//是否是上拉加载更多的标识
	boolean isUpload = false;
	
	//排序的标识  默认default 
	private String orderby = "default";
	
	private int cId,brandid;
	private String categoryKey;

	private boolean hasNet;
	DisplayImageOptions options;

	private RelativeLayout shopCartBar;
	private TextView shopCartCount;
	private TextView goodsPrice, goodsCount;

	private RelativeLayout noGoodsLayout;
	private Button noGoodsAgain;
	private Button reLoadNet;
	private RelativeLayout reNetWork;
	private ClearEditText mClearEditText;
	
	private TextView head_gobackTV;
	
	/**
	 * Its header and footer callbacks drive refresh and paging; pull-to-refresh is switched off
	 * while a pull-up load is running and back on in onPostExecute.
	 */
	PullToRefreshView mPullToRefreshView;
	
	/**
	 * Reassigned by showShoppingCart on every call, so goSubmit and the upload callback end up
	 * using whichever instance that call created.
	 */
	DbUtils db ;
	/**
	 * Snapshot of this user's local cart rows taken before a submit merges anything; every
	 * rollback deletes the current rows and saves these back.
	 */
	List<Product> before;
	
	@Override
	protected void initCreate() {
		initImageLoader();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views exist before the base class runs;
		// getCId then touches views that initView assigns, so it must run after they are found.
		setContentView(R.layout.product_list_activity);
		isLoading = false;
		super.onCreate(savedInstanceState);
		getCId();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-down outside a consuming view drops the soft keyboard of whichever view has
		// focus.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager mm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Display options shared by every row image; they must be built before the adapter first calls
	 * displayImage.
	 */
	private void initImageLoader() {
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.ic_empty1) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1)) // 设置显示风格
				.build();
	}
	
	/**
	 * Reads the category id, brand id and key from the intent and starts the first load, or shows
	 * the network-error panel instead of the list.
	 */
	private void getCId() {
		Intent intent = getIntent();
		cId = intent.getIntExtra("cId", 0);
		brandid=intent.getIntExtra("brandid", 0);
		categoryKey = intent.getStringExtra("categoryKey");
		
		if(categoryKey!=null){
			
		}
		
		// Refuses to load only when both ids are missing or non-positive; either one alone is
		// enough, since both are sent to the server.
		if(cId <= 0 & brandid <= 0) {
			PromptManager.showMyToast(this, "状态错误，请退出重试");
			return;
		}
		
		hasNet = NetUtil.checkNet(this);
		if (hasNet) {
			getServiceProductList(cId, orderby);
		}else {
			noGoodsLayout.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.GONE);
			allpriceBottomFL.setVisibility(View.GONE);
			reNetWork.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Runs on every successful first-page load, so each new result set gets a fresh adapter and
	 * scroll listener bound to currentProductList.
	 */
	private void initDate() {
		standSB = new StringBuilder();
		adapter=new ProductLVAdapter();
		productLV.setAdapter(adapter);

		// 滚动时隐藏软键盘
		productLV.setOnScrollListener(new MyListScrollListener());
		
	}

	/**
	 * Hides the keyboard while the user drags or flings the list, so a quantity field being edited
	 * does not keep the keyboard up during scrolling.
	 */
	private class MyListScrollListener implements AbsListView.OnScrollListener {

		private boolean isScroll = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isScroll = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				isScroll = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScroll = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// onScroll also fires for layout changes while idle; the flag limits hiding to real
			// user scrolling.
			if (isScroll) {
				hideSoftInPut();
			}
		}

	}
	
	/**
	 * Any view attached to the window supplies a usable token; the back label is used because it
	 * is always present.
	 */
	public void hideSoftInPut() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && head_gobackTV!= null) {
			imm.hideSoftInputFromWindow(head_gobackTV.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		noGoodsLayout = (RelativeLayout)findViewById(R.id.noGoodsLayout);
		noGoodsAgain=(Button)findViewById(R.id.noGoodsGoShop);
		head_gobackTV=(TextView)findViewById(R.id.head_gobackTV);
		productlistTitle=(TextView)findViewById(R.id.productlist_Title);
		productToPayTV = (TextView)findViewById(R.id.addshopcar_TV);
		textRankSale = (TextView) findViewById(R.id.textRankSale);
		textRankPrice = (TextView) findViewById(R.id.textRankPrice);
		textRankTime = (TextView) findViewById(R.id.textRankTime);
		textRankImage = (TextView) findViewById(R.id.textRankImage);
		productLV=(ListView) findViewById(R.id.productLv);
		
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		allpriceBottomFL=(FrameLayout) findViewById(R.id.allprice_Bottom_FL);
		
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		shopCartBar = (RelativeLayout) findViewById(R.id.myShelvesShopCarBar);
		imageViewProductBar = (ImageView) findViewById(R.id.imageViewProductBar);
		shopCartCount = (TextView) findViewById(R.id.myShelvesShopCarNum);
		goodsCount = (TextView) findViewById(R.id.goodsCount);
		goodsPrice = (TextView) findViewById(R.id.goodsPrice);

		reNetWork = (RelativeLayout) findViewById(R.id.netWork);
		reLoadNet = (Button) findViewById(R.id.reLoaded);
		
		initSetListener();
		
		MyApplication.addActivity(this);
		MyApplication.addOneKeyDownActivities(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
		// A non-positive user id means no one is logged in, so the cart badge is hidden instead of
		// queried.
		if (GloableParams.USERID <= 0) {
			shopCartCount.setVisibility(View.INVISIBLE);
		} else {
			hasNet = NetUtil.checkNet(this);
			if (hasNet) {
				getServiceShopCartCount();
			}
		}
	}
	
	/**
	 * Fetches the server cart count and shows it on the badge; a count of zero or less hides the
	 * badge, and a null result only shows a busy toast.
	 */
	private void getServiceShopCartCount() {
		MyHttpTask<Integer> task = new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceShopCartCount(GloableParams.USERID);
			}

			@Override
			protected void onPostExecute(Object object) {
				super.onPostExecute(object);
				PromptManager.closeProgressDialog();
				if (object != null) {
					ShopCartCount scc = (ShopCartCount) object;
					if (scc.getAllCount() <= 0) {
						shopCartCount.setVisibility(View.GONE);
					} else {
						shopCartCount.setText(scc.getAllCount() + "");
						shopCartCount.setVisibility(View.VISIBLE);
					}
				} else {
					PromptManager.showMyToast(ProductListActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		};
		task.executeProxy();
	}
	
	/**
	 * The orderBy argument comes from the caller, but brand id, page number and the user and
	 * supplier ids are read from fields at run time; the page size is fixed at 10.
	 */
	private void getServiceProductList(final int cId,final String orderBy){
		MyHttpTask<Integer> task=new MyHttpTask<Integer>() {
			
			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine=BeanFactory.getImpl(CategoryEngine.class);
				return engine.getServiceProductList(cId,brandid,orderBy,start,10,GloableParams.SUPPLIERID,GloableParams.USERID);
			}


			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ProductListActivity.this);
				super.onPreExecute();
			}


			@Override
			protected void onPostExecute(Object object) {
				super.onPostExecute(object);
				PromptManager.closeProgressDialog();
				// Clearing the flag here, not when the footer animation ends, is what lets the
				// next pull-up start a new request.
				isLoading = false;
				
				mPullToRefreshView.setEnablePullTorefresh(true);
				if(object!=null){
					productlist=(ArrayList<Product>) object;
					
					//==============加载更多===============
					if(isUpload) {
						// An empty page while appending means the end was reached, so pull-up is
						// disabled until a pull-down re-enables it.
						if(productlist.size() == 0) {
							PromptManager.showMyToast(ProductListActivity.this, "暂无更多内容");
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						}else {
							// Appends in place, so the adapter already bound to this list only
							// needs a notify; for example pages 1 and 2 give 20 rows, then a third
							// page of 4 gives 24.
							currentProductList.addAll(productlist);
							adapter.notifyDataSetChanged();
						}
						isUpload = false;
					}else {
						if(productlist.size() == 0){
							noGoodsLayout.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
							allpriceBottomFL.setVisibility(View.GONE);
							reNetWork.setVisibility(View.GONE);
						}else {
							// Replaces the displayed list instead of merging, so quantities typed
							// into the old list are dropped.
							currentProductList = productlist;
							
							noGoodsLayout.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
							allpriceBottomFL.setVisibility(View.VISIBLE);
							reNetWork.setVisibility(View.GONE);
							initDate();
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						}
					}
				}else{
					// A failed pull-up gives its page back, so the next load asks for it again and a
					// first load replaces the list.
					if(isUpload) {
						start = start - 1;
					}
					isUpload = false;
					PromptManager.showMyToast(ProductListActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		};
		task.executeProxy(cId);
	}
	
	
	/**
	 * Resets the bottom price label to zero and greys all four sort labels; each sort handler then
	 * paints its own label red.
	 */
	private void setBackgroundColor() {
		goodsPrice.setText("￥" + "0.00" + " 元");
		goodsCount.setText(allProductNum + " 件");
		textRankSale.setTextColor(Color.parseColor("#999999"));
		textRankPrice.setTextColor(Color.parseColor("#999999"));
		textRankTime.setTextColor(Color.parseColor("#999999"));
		textRankImage.setTextColor(Color.parseColor("#999999"));
	}
	/**
	 * Fades an image in only the first time its URI is shown; the URI list is static and
	 * synchronized, so it is shared by all adapters for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		  static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		  @Override
		  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			  if (loadedImage != null) {
				  ImageView imageView = (ImageView) view;
				  // A URI already in the list is drawn without animation, which stops recycled
				  // rows from flashing on every scroll.
				  boolean isFirstDisplay = !displayedImages.contains(imageUri);
				  if (isFirstDisplay) {
					  FadeInBitmapDisplayer.animate(imageView, 1);
					  displayedImages.add(imageUri);
				  }
			  }
		  }
	}
	
	StringBuilder standSB;
	
	
	/**
	 * Binds a row's ViewHolder to the watcher so the subclass callback can read the row position
	 * stored on that holder's EditText.
	 */
	private abstract class MyTextWatcher implements TextWatcher {
		private ViewHolder mViewHolder;

		public MyTextWatcher(ViewHolder viewHolder) {
			mViewHolder = viewHolder;
		}

		public abstract void afterTextChanged(Editable s,
				ViewHolder mViewHolder);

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
			// Only the after-change event is forwarded; the other two callbacks are left empty.
			afterTextChanged(s, mViewHolder);
		}
	}
	
	
	private boolean isLowestPrice = true;
	//===============    排序    ================
	public void saleNumber(View view){
		// Each sort handler restarts from page one, switches the sort key and reloads; without
		// network it still issues the request after showing the error panel.
		hasNet = NetUtil.checkNet(this);
		noNetLayoutShow(hasNet);
		start = 1;
		orderby = "default";
		setBackgroundColor();
		textRankSale.setTextColor(Color.RED);
		getServiceProductList(cId,orderby);
	}
	/**
	 * Sends the sort key "new" despite the method name; the chosen key is what the server
	 * receives.
	 */
	public void priceClick(View view){
		hasNet = NetUtil.checkNet(this);
		noNetLayoutShow(hasNet);
		start = 1;
		orderby = "new";
		setBackgroundColor();
		textRankPrice.setTextColor(Color.RED);
		isLowestPrice = !isLowestPrice;
		getServiceProductList(cId,orderby);
	}
	/**
	 * Sends the sort key "hot".
	 */
	public void newProduct(View view){
		hasNet = NetUtil.checkNet(this);
		noNetLayoutShow(hasNet);
		start = 1;
		orderby = "hot";
		setBackgroundColor();
		textRankTime.setTextColor(Color.RED);
		getServiceProductList(cId,orderby);
	}
	//按价格排序，再次点击切换升降序
	public void bigImage(View view){
		// Toggles between ascending and descending price: from any other key it picks "price",
		// from "price" it picks "pricedesc", and from "pricedesc" back to "price".
		hasNet = NetUtil.checkNet(this);
		noNetLayoutShow(hasNet);
		start = 1;
		// Three taps in a row send price, pricedesc, price.
		if(orderby.equals("hot")||orderby.equals("new")|| orderby.equals("default")){
			orderby = "price";
		}else if(orderby.equals("price")){
			orderby = "pricedesc";
		}else{
			orderby = "price";
		}
		setBackgroundColor();
		textRankImage.setTextColor(Color.RED);
		getServiceProductList(cId,orderby);
	}
	
	
	/**
	 * Only hides the content and shows the retry panel; nothing here restores the list when the
	 * network comes back.
	 */
	private void noNetLayoutShow(Boolean hasNet){
		if (!hasNet) {
			noGoodsLayout.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.GONE);
			allpriceBottomFL.setVisibility(View.GONE);
			reNetWork.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Validates a typed quantity for one row against stock and then purchase limit, and on
	 * acceptance stores it and recomputes both totals.
	 */
	private void modifyListNumber(String number, int position,EditText et) {
		// Guards against a watcher firing with a stale position after the list has shrunk.
		if (position >= currentProductList.size())
			return;
		Product target = currentProductList.get(position);
		int num = 0;
		try {
			// Empty or non-numeric text parses as 0, so clearing a field counts as zero items.
			num = Integer.parseInt(number);
		} catch (Exception e) {
		}
		// 如果要买的数量大于库存的数量
		if (num > target.getStockcount()) {
			// Stock is checked before the limit, so a number over both shows only the stock
			// message.
			PromptManager.showMyToast(this,"库存剩余" + " (" + target.getStockcount() + ") " + "件！");
			// Resetting the text fires the watcher again with "0", which passes both checks and
			// stores zero for the row.
			et.setText("0");
			Editable etext = et.getText();
			int cursor=etext.length();
			Selection.setSelection(etext, cursor);
		} else {
			// 如果要买的数量大于限购数量
			LogUtil.info(target.getName()+"t.getLimitQty()==="+target.getLimitQty()+",,,num=="+num);
			// A limit of zero or less means no limit; for example with a limit of 5, typing 6
			// resets the field to 0.
			if (target.getLimitQty() > 0 && num > target.getLimitQty() ) {
				PromptManager.showMyToast(this,"商品单次限购数量为(" + target.getLimitQty() + ")！");
				et.setText("0");
				Editable etext = et.getText();
				int cursor=etext.length();
				Selection.setSelection(etext, cursor);
			} else {
				// The row object is updated in place, so the adapter sees the new number on its
				// next redraw.
				target.setNumber(num);
				currentProductList.set(position, target);
				allPrice = 0;
				allProductNum = 0;
				currentProductList.get(position).setNumber(num);
				// Sums quantities over every displayed row, e.g. 2 in one row and 3 in another
				// gives 5 items.
				for (int i = 0; i < currentProductList.size(); i++) {
					Product product = currentProductList.get(i);
					allProductNum += product.getNumber();
				}
				// The cart bar is only ever made visible here; a total of zero leaves it as it
				// was.
				if (allProductNum > 0) {
					shopCartBar.setVisibility(View.VISIBLE);
				}
				// The money total comes from MoneyUtils over the whole list and is then rounded
				// half-up to two places before display.
				allPrice = MoneyUtils.getAllPayMoney(currentProductList);
				float allProductPrice = new BigDecimal(allPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				goodsPrice.setText(String.format("%.2f", allProductPrice) + "元");
				goodsCount.setText(allProductNum + " 件");
			}
		}
	}
	
	/**
	 * Caches one row's child views; the EditText's tag carries the row position the holder
	 * currently shows.
	 */
	static class ViewHolder {
		EditText productNumET;
		ImageView productImg;
		TextView productTitleTV;
		TextView productPriceTV;
		TextView standardTV;
		TextView hasStockTV;
		TextView discountTV;
		TextView productOldPriceTV;
		TextView textFavo;
	}
	
	
	
	/**
	 * Draws currentProductList rows; an unset list gives a count of zero.
	 */
	private class ProductLVAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		@Override
		public int getCount() {
			return currentProductList == null ? 0 : currentProductList.size();
		}
		@Override
		public Object getItem(int position) {
			return currentProductList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Listeners are attached only when a row view is first inflated; recycled views keep
			// them and learn their new row through the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProductListActivity.this).inflate(R.layout.product_new_list_item, null);
				holder.productNumET = (EditText) convertView.findViewById(R.id.productnum_ET);
				holder.productImg = (ImageView) convertView.findViewById(R.id.item_productImage_IV);
				holder.productTitleTV = (TextView) convertView.findViewById(R.id.payment_item_prodName_text);
				holder.productPriceTV = (TextView) convertView.findViewById(R.id.now_price);
				holder.productOldPriceTV = (TextView) convertView.findViewById(R.id.old_price);
				holder.standardTV = (TextView) convertView.findViewById(R.id.item_prodstanard_text);
				holder.hasStockTV = (TextView) convertView.findViewById(R.id.payment_item_sta_text);
				holder.discountTV = (TextView) convertView.findViewById(R.id.payment_item_fav_text);
				holder.textFavo = (TextView) convertView.findViewById(R.id.textFav);
				// Each edit is routed to modifyListNumber using the position read from the tag at
				// edit time, not the position captured when the view was made.
				holder.productNumET.addTextChangedListener(new MyTextWatcher(holder) {
					@Override
					public void afterTextChanged(Editable s,ViewHolder mViewHolder) {
						// 此处需要修改数量并给出提示，如果是超过库存还有超过最大限购数量，需要给出提示
						int position = (Integer) mViewHolder.productNumET.getTag();
						modifyListNumber(s.toString(), position,mViewHolder.productNumET);
					}
				});
				// Clears a lone "0" on focus so the user types over it; the resulting empty text
				// is parsed as 0 by modifyListNumber.
				holder.productNumET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText editText = (EditText) v;
						if (hasFocus && "0".equals(editText.getText().toString())) {
							editText.setText("");
						}
					}
				});
				convertView.setTag(holder);
			} else 
				holder = (ViewHolder) convertView.getTag();
			
			// The tag must be set before setText below, because setText fires the watcher and it
			// reads this tag to find the row.
			holder.productNumET.setTag(position);
			holder.productTitleTV.setText(currentProductList.get(position).getName());
			
			holder.productOldPriceTV.setText("￥"+currentProductList.get(position).getMarketprice());
			holder.productOldPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			holder.productOldPriceTV.getPaint().setAntiAlias(true);//抗锯齿
			
			// Sale price text is shown as returned, with no currency sign, unlike the
			// struck-through market price.
			holder.productPriceTV.setText(currentProductList.get(position).getSaleprice());
			//是否含有优惠信息,如果有则显示第一条优惠信息
			if(currentProductList.get(position).getProducttype()==1 && currentProductList.get(position).getDiscountRule()!=null && currentProductList.get(position).getDiscountRule().size()>0){
				// Only product type 1 with at least one discount rule shows the badge, and only
				// the first rule is used.
				holder.discountTV.setVisibility(View.VISIBLE);
				holder.textFavo.setVisibility(View.VISIBLE);
				String disName=""+currentProductList.get(position).getDiscountRule().get(0).getSaleName();
				// Names longer than 8 characters are cut to 7 plus an ellipsis; a 10-character
				// name becomes 7 characters and "...".
				if(disName!=null && disName.length()>8){
					disName = disName.substring(0, 7) +  "...";
				}
				// Sale type 0 shows the rule's value with a discount suffix and type 1 a fixed
				// full-reduction label; other types set no text here.
				if(currentProductList.get(position).getDiscountRule().get(0).getSaleType()==0){
					holder.textFavo.setText(" "+currentProductList.get(position).getDiscountRule().get(0).getSalueValue() + "折优惠 ");
				}else if(currentProductList.get(position).getDiscountRule().get(0).getSaleType()==1){
					holder.textFavo.setText(" "+"满减"+" ");
				}
				holder.discountTV.setText(disName+"");
			}else{
				holder.discountTV.setVisibility(View.INVISIBLE);
				holder.textFavo.setVisibility(View.INVISIBLE);
			}
			
			// Out-of-stock rows hide the quantity field entirely, so they cannot be ordered from
			// this list.
			if (!currentProductList.get(position).isHasStock()) {
				holder.productNumET.setVisibility(View.GONE);
				holder.hasStockTV.setText("失效");
				holder.hasStockTV.setBackgroundColor(Color.parseColor("#cccccc"));
				holder.hasStockTV.setVisibility(View.VISIBLE);
			} else {
				// In-stock rows show a limit label only when a positive limit exists.
				if(currentProductList.get(position).getLimitQty() >0 ){
					holder.hasStockTV.setVisibility(View.VISIBLE);
					holder.hasStockTV.setText("限购"+currentProductList.get(position).getLimitQty()+"件");
				}else{
					holder.hasStockTV.setVisibility(View.INVISIBLE);
				}
				
				holder.productNumET.setVisibility(View.VISIBLE);
				holder.productNumET.setText(currentProductList.get(position).getNumber() + "");
			}
			
			// Relative picture paths get the server domain put in front of "/Upload" and "{0}"
			// replaced by a fixed prefix, e.g. "/Upload/a/{0}b.jpg" becomes domain +
			// "/Upload/a/T175X228_b.jpg".
			String tempImgUrl = currentProductList.get(position).getPic();
			if(!tempImgUrl.contains("http")){
				tempImgUrl = tempImgUrl
						.replace("/Upload", MyApplication.getMyApplication().getServerDoMain() +
								"/Upload").replace("{0}", "T175X228_");
			}
			

			// The fade listener is one instance per adapter, but its URI set is shared across
			// instances.
			imageLoader
					.displayImage(tempImgUrl,
							holder.productImg, options, animateFirstListener);
			
			//跳转到商品详情页
			convertView.setOnClickListener(new View.OnClickListener() {
				// Opens the detail screen with the product id of the row the view currently shows.
				public void onClick(View v) {
					int pId=currentProductList.get(position).getId();
					Intent intent = new Intent(ProductListActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("pId", pId);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Asks a logged-out user to log in; confirming opens the login screen, and cancelling does
	 * nothing.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
				Intent intent = new Intent(ProductListActivity.this, LoginActivity.class);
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
	
	/**
	 * Collects rows with a quantity above zero, merges them into this user's local cart table with
	 * combined limit and stock checks, then uploads the whole table for that user.
	 */
	public void goSubmit(View v) {
		if (GloableParams.USERID <= 0) {
			showLoginDialog();
		} else {
			// An empty or never-loaded list stops here before the table is touched.
			if (currentProductList==null || currentProductList.size()<=0) {
				PromptManager.showMyToast(this, "没有选择要结算的商品");
				return;
			}
			// Rows are added by reference, so stamping the user id below also changes them in
			// currentProductList.
			ArrayList<Product> chosenProducts = new ArrayList<Product>();
			standSB = new StringBuilder();
			if (GloableParams.USERID <= 0) {
				GloableParams.USERID=-100;
			}
			// Only positive quantities are chosen; the user id is written so the local table rows
			// can be filtered per user.
			for (int i = 0; i < currentProductList.size(); i++) {
				if (currentProductList.get(i).getNumber() > 0) {
					chosenProducts.add(currentProductList.get(i));
					currentProductList.get(i).setUserId(GloableParams.USERID);
				}
			}
			if (chosenProducts.size() == 0) {
				PromptManager.showMyToast(ProductListActivity.this, "没有选择的商品");
				return;
			}
			
			// Created from this activity; showShoppingCart replaces it with one built from the
			// application context.
			db = DbUtils.create(this);
			try {
				// A limit or stock refusal, or a failed upload, puts back the rows the table held
				// before this loop.
				before = showShoppingCart();
				// Each chosen product is merged one at a time; a rejection midway rolls back rows
				// already merged earlier in this loop.
				for(int i = 0; i<chosenProducts.size(); i++) {
					Product product = chosenProducts.get(i);
					// Looks up an existing local row for the same user and product id, which
					// decides between adding to it and saving a new row.
					Product dbproduct = db.findFirst(Selector.from(Product.class).where("userId", "=", GloableParams.USERID).and("id", "=", product.getId())); 
					LogUtil.info("productproductproductproductproductproductproduct====="+product+"product.getDiscountRule()===="+product.getDiscountRule());
					if(dbproduct != null) {
						// A negative status marks an old row whose count is discarded; it is
						// revived with status and count reset to 0 before the checks.
						if(dbproduct.getProductStatus()<0){
							dbproduct.setProductStatus(0);
							dbproduct.setNumber(0);
						}
						// Limits apply to the combined count: with 3 already in the table, 4
						// chosen and a limit of 5, 7 exceeds 5 and the submit is rejected.
						if(product.getLimitQty()>0 && (product.getNumber() + dbproduct.getNumber()) > product.getLimitQty()){
							PromptManager.showMyToast(this, "商品单次限购数量为(" + product.getLimitQty() + ")！");
							db.deleteAll(showShoppingCart());
							db.saveAll(before);
							return;
						}
						
						// Stock is also checked against the combined count, and the message
						// reports how many are already in the local table.
						if(product.getNumber() + dbproduct.getNumber()>product.getStockcount()){
							PromptManager.showMyToast(this, "购物车已有(" + dbproduct.getNumber() + "件,库存剩余" + " (" + product.getStockcount() + ") " + "件！");
							db.deleteAll(showShoppingCart());
							db.saveAll(before);
							return;
						}
						// The merged count is written back to the existing row instead of saving a
						// duplicate.
						dbproduct.setNumber(product.getNumber() + dbproduct.getNumber());
						db.update(dbproduct);
					} else {
						// A product not yet in the table is saved as a new row carrying its chosen
						// quantity.
						db.save(product);
					}
				}
				// Quantities are zeroed before the upload; the rows redraw as zero once a success
				// or failure reply triggers a notify.
				for(int i = 0; i<currentProductList.size() ; i++) {
					if (currentProductList.get(i).getNumber() > 0) {
						currentProductList.get(i).setNumber(0);
					}
				}
				
				// Every row of this user's table is sent, not only the products chosen now, and
				// the table is re-read on each pass of the loop.
				productJsobList = new ArrayList<JSONObject>();
				for(int i = 0;i<showShoppingCart().size();i++){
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
				// Starts the upload; the table stays merged until the reply clears it or restores
				// before.
				addShoppingCartCount(null,productJsobList);
				
			}catch(DbException e ){
				// A database error drops the whole product table and runs the submit again from
				// the start, so earlier local rows are lost.
				try {
					db.dropTable(Product.class);
					//直接加
					goSubmit(null);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns this user's local cart rows, or null when the query fails.
	 */
	private List<Product> showShoppingCart() {
		List<Product> productlist = null;
		// Builds the helper from the application context and stores it in the shared db field as a
		// side effect.
		db = DbUtils.create(MyApplication.CONTEXT);
		try {
			// The filter matches the user id stamped on rows in goSubmit, so rows of other user
			// ids are not returned.
			productlist = db.findAll(Selector.from(Product.class).where("userId", "=", GloableParams.USERID));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return productlist;
	}
	
	
	/**
	 * Uploads the cart body; the keyword argument only reaches executeProxy and is not used by
	 * doInBackground.
	 */
	private void addShoppingCartCount(final String keyword,final List<JSONObject> productList) {
		MyHttpTask<String> task = new MyHttpTask<String>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ProductListActivity.this);
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(String... params) {
				SearchEngine engine = BeanFactory.getImpl(SearchEngine.class);
				// Returns the server reply text, or null when the request fails.
				return engine.addShoppingCartCount(productList);				
			}
			
			@Override
			protected void onPostExecute(Object object) {
				super.onPostExecute(object);
				// The dialog opened in onPreExecute is closed on every path, including the null
				// reply.
				PromptManager.closeProgressDialog();
				if(object != null ) {
					try {
						//如果成功，则需要，清空购物车表的数据
						if(((String)object).equals("加入成功！")){
							// Success clears every row of the product table, not only this user's
							// rows.
							db.deleteAll(Product.class);
						}else{
							// A non-success text deletes the rows merged now and saves the
							// snapshot back.
							db.deleteAll(showShoppingCart());
							db.saveAll(before);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Only this exact reply text clears the local cart table and brings the success
					// toast and badge refresh; any other text puts this user's rows back as they
					// were, without a toast.
					if(((String)object).equals("加入成功！")){
						PromptManager.showMyToast(ProductListActivity.this,"商品成功加入购物车");
						getServiceShopCartCount();
						adapter.notifyDataSetChanged();
					}
				} else {
					// On a failed request the list is loaded again from page one (only with a
					// category id), and this user's rows are put back as they were.
					if(cId!=0){
						start = 1;
						getServiceProductList(cId,orderby);
					}
					
					try {
						//恢复购物车表的数据
						db.deleteAll(showShoppingCart());
						db.saveAll(before);
					} catch (DbException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}
		};
		// The result is handled in onPostExecute above, on the main thread, which is why the
		// adapter can be notified there.
		task.executeProxy(keyword);
	}
	
	
	/**
	 * Pull-up: when no load is running, advances the page and requests it as an append; if one is
	 * running, it just closes the footer.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//==============上拉加载==================
		hasNet = NetUtil.checkNet(this);
		noNetLayoutShow(hasNet);
		// isLoading stays true until onPostExecute, so repeated pulls during a load do not skip
		// pages.
		if(!isLoading){
			isLoading=true;
			mPullToRefreshView.setEnablePullTorefresh(false);
			// The footer closes right after the request starts, not when its result arrives; a
			// failed load takes the page number back, per onPostExecute.
			mPullToRefreshView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	start=start+1;
	            	isUpload=true;
	            	getServiceProductList(cId,orderby);
	                mPullToRefreshView.onFooterRefreshComplete();
	            }
	        }, 1);
		}else{
			mPullToRefreshView.onFooterRefreshComplete();
		}
		
	}
	/**
	 * Pull-down: restarts from page one with the current sort and re-enables pull-up, which an
	 * empty page may have disabled.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		//==============下拉刷新==================
		hasNet = NetUtil.checkNet(this);
		noNetLayoutShow(hasNet);
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// isUpload is not set, so the result replaces the list rather than appending.
            	start=1;
            	getServiceProductList(cId,orderby);
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
            }
        }, 1);
		
	}
	/**
	 * Routes taps from the views registered in initSetListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search field only opens the search screen and closes this one; no text is typed
		// here.
		case R.id.filter_edit:
			startActivity(new Intent(this, SearchActivity.class));
			finish();
			break;
		case R.id.head_gobackTV:
			hideSoftInPut();
			finish();
			break;
		// Closes this screen and posts a Type with code 999 on the event bus, the same event
		// onActivityResult posts for request code 1.
		case R.id.noGoodsGoShop:
			finish();
			EventBus.getDefault().post(new Type(999));
			break;
		// Retry reuses the current page and sort without resetting start.
		case R.id. reLoaded:
			getServiceProductList(cId,orderby);
			break;	
		// The pay label submits the chosen quantities to the cart.
		case R.id.addshopcar_TV:
			goSubmit(null);
			break;
		case R.id.textRankSale:
			saleNumber(null);
			break;	
		case R.id.textRankPrice:
			priceClick(null);
			break;	
		case R.id.textRankTime:
			newProduct(null);
			break;	
		case R.id.textRankImage:
			bigImage(null);
			break;
		case R.id.imageViewProductBar :
			//进入购物车
			Intent intent = new Intent(ProductListActivity.this,ShoppingCartSingleActivity.class);
			startActivity(intent);
			break;
		}
	}

	
	
	/**
	 * Every tap target of the screen shares this activity as listener; list rows set their own
	 * listeners in the adapter.
	 */
	protected void initSetListener() {
		noGoodsAgain.setOnClickListener(this);
		reLoadNet.setOnClickListener(this);
		imageViewProductBar.setOnClickListener(this);
		mClearEditText.setOnClickListener(this);
		textRankSale.setOnClickListener(this);
		textRankPrice.setOnClickListener(this);
		textRankTime.setOnClickListener(this);
		textRankImage.setOnClickListener(this);
		productToPayTV.setOnClickListener(this);
		head_gobackTV.setOnClickListener(this);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 closes this screen after posting the same 999 event; any other request
		// passes straight to the base class.
		if(1==requestCode){
			//退回主界面
			EventBus.getDefault().post(new Type(999));
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
