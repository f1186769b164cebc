/*
 * Shows a horizontal strip of product categories above a grid of products for the chosen category,
 * and lets the user tap plus and minus on products to build a selection with a running badge count
 * and price total. On start it fetches default parameters unless they are already cached. initData
 * then lays out the category strip and loads the first category. Pull-to-refresh reloads the
 * category, and load-more appends pages counted by allPageNum. The adapter's click handlers share
 * badgeCount, totalPrice, oldProductList and the static Bimp.photodel map with the activity.
 * goSubmit merges the selection into the user's local Product rows after limit and stock checks,
 * then uploads SKU and count pairs through addShoppingCartCount, whose reply decides whether those
 * rows are cleared or restored from the snapshot in before.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.adapter.BoomTitleAdapter;
import com.ds365.order.bean.DefaultParas;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.SaveGoodsInfo;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.Bimp;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.ds365.order.util.pullview.PullToRefreshLayout;
import com.ds365.order.util.pullview.PullableGridView;
import com.ds365.order.view.PullToRefreshView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click and refresh listener for its own views, so initView and initSetListener
 * register this instance directly.
 */
public class BoomActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener, View.OnClickListener,PullToRefreshLayout.OnRefreshListener {
	private PullableGridView boomGrid;
	//购物车数量
	private TextView boomShopCarCount;
	//结算栏
	private FrameLayout boomShopBar;
	//最终结算跳转
	private TextView boomAccount;
	//合计价格
	private TextView boomAllPrice;
	//顶部区域TitleGrid
	private GridView titleGridView;
	/**
	 * Next page number sent by onLoadMore; the plain search already shows the first page, so it
	 * starts at 2 and is reset to 2 on start and on each category change.
	 */
	private int allPageNum;
	/**
	 * Id of the selected category as a string, reused by pull-to-refresh and load-more so both
	 * stay on the same category.
	 */
	private String searchKey;
	private PullToRefreshLayout pullToRefreshLayout;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Products picked on this visit; each plus click appends the same Product again with number 1
	 * and each minus click removes one occurrence, so occurrences track the picked quantity until
	 * goSubmit reads them.
	 */
	public  ArrayList<Product> oldProductList;
	/**
	 * Rows shown in the grid; a category search replaces the list and load-more appends to it.
	 */
	public ArrayList<Product> productList;
	private BoomAdapter boomAdapter;
	//返回
	 private TextView backTv;
	 private RelativeLayout netWork;
	 private LinearLayout boomTwo;
	 private Button reButton;
	 private static BoomActivity boomActivity;

	 
	 /**
	  * Categories for the title strip, in the same order as its columns, so a clicked position
	  * indexes straight into this list.
	  */
	 private List<SaveGoodsInfo> catesArray;
		/**
		 * Cached result of getServiceDafault; once set, onStart lays out from it instead of
		 * requesting again.
		 */
		private DefaultParas goodsInfo;
		List<JSONObject> productJsobList = new ArrayList<JSONObject>();
	 /**
	  * Sum of sale prices of the current selection, raised by plus and lowered by minus clicks.
	  */
	 private float totalPrice;
	 boolean isUpload = false;
	 /**
	  * Snapshot of the user's Product rows taken in goSubmit before any write, used to put the
	  * table back after a rejected item or a failed upload.
	  */
	 List<Product> before;
	 private int badgeCount = 0;
	 /**
	  * Scratch count for the tapped product, read back from its count text view before each
	  * change.
	  */
	 private int allPriceCount = 0;
	 public  static BoomActivity getInstanse(){
		 if(boomActivity == null)
			 boomActivity = new BoomActivity();
		 return boomActivity;
	 }
	 /**
	  * Created in goSubmit and later used by the upload callback, so addShoppingCartCount's result
	  * handling relies on goSubmit having run first.
	  */
	 DbUtils dbAll;
	@Override
	protected void initCreate() {
		// Stores the screen width in pixels in GloableParams for other code to read.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GloableParams.WINDOW_WIDTH = dm.widthPixels; // 屏幕宽
	}
//	搜索功能
	private void  getSeaviceSearchProductList(final String keyword){
		// Loads one category: shows a progress dialog, queries SearchEngine on the background
		// thread with the supplier and user ids, then replaces productList and sets a fresh
		// adapter on the grid.
		new MyHttpTask<String>() { 
			@Override
			protected void onPreExecute() {
				//显示搜索中
				PromptManager.showCommonProgressDialog(BoomActivity.this);
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(String... params) {
				SearchEngine engine=BeanFactory.getImpl(SearchEngine.class);
				//这里设置为supplier
				return engine.getServiceProducContexttList(keyword,GloableParams.SUPPLIERID,GloableParams.USERID);
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();//取消进度对话框
				if (result != null) {
					productList=(ArrayList<Product>) result;
					// Restores each product's shown count from Bimp.photodel by id, so picks
					// survive a category switch; for example, photodel mapping id 7 to 3 makes
					// product 7 show 3, while a stored 0 is ignored.
					for (Product p : productList) {
						if (Bimp.photodel.indexOfKey(p.getId()) >= 0) {
							int num = Bimp.photodel.get(p.getId());
							if (num > 0) {
								p.setAllNum(num);
							}
						}

					}
					if (productList != null) {
						boomAdapter = new BoomAdapter();
						boomGrid.setAdapter(boomAdapter);
					}
				}else{
					PromptManager.showMyToast(BoomActivity.this,"\u7f51\u7edc\u8fde\u63a5\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01\uff01\uff01");
				}
			}
			
		}.executeProxy(keyword);
	}
	//更多搜索功能
	private void  SeaviceSearchProductList(final String keyword,final int page){
		// Fetches the given page for the same keyword and appends it; it expects productList and
		// boomAdapter to exist from an earlier getSeaviceSearchProductList call.
		new MyHttpTask<String>() { 
			
			@Override
			protected void onPreExecute() {
				//显示搜索中
				PromptManager.showCommonProgressDialog(BoomActivity.this);
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(String... params) {
				SearchEngine engine=BeanFactory.getImpl(SearchEngine.class);
				return engine.serviceProducContexttList(keyword, page, GloableParams.SUPPLIERID,GloableParams.USERID);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();//取消进度对话框
				if (result != null) {
					ArrayList<Product> product=(ArrayList<Product>) result;
					
					if(product != null){
						productList.addAll(product);
						boomAdapter.notifyDataSetChanged();
					} 
					
				}else{
					PromptManager.showMyToast(BoomActivity.this,"\u7f51\u7edc\u8fde\u63a5\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01\uff01\uff01");
				}
			}
			
		}.executeProxy(keyword);
	}

	
	/**
	 * Sends the SKU and Count objects built by goSubmit on the background thread, then settles the
	 * local rows from the reply string.
	 */
	private void addShoppingCartCount(final String keyword, final List<JSONObject> jsobList) {
		new MyHttpTask<String>() {

			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(BoomActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(String... params) {
				SearchEngine engine=BeanFactory.getImpl(SearchEngine.class);
				return engine.addShoppingCartCount(jsobList);

			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();// 取消进度对话框
				if (result != null) {
				
					try {
						// The local Product table is only a staging area for the upload. It is
						// emptied once the rows are added; any other reply, or none, puts this
						// user's rows back as they were before the submit.
						if(((String) result).equals("\u52a0\u5165\u6210\u529f\uff01")){
							dbAll.deleteAll(Product.class);
						}else{
							dbAll.deleteAll(showShoppingCart());
							dbAll.saveAll(before);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Only an exact match of the expected reply text opens the cart screen. Any
					// other non-null reply opens nothing.
					if(((String) result).equals("\u52a0\u5165\u6210\u529f\uff01")){
						// The flag value is set before the cart screen starts, so that screen can
						// tell where its data came from; badge and total then start again from
						// zero.
						new ShopCartActivity();
						
						GloableParams.YESORNO = "2";//标识为引爆页面传递过来的数据
						Intent intent = new Intent(BoomActivity.this,ShoppingCartSingleActivity.class);
						startActivity(intent);
						boomAdapter.notifyDataSetChanged();
						badgeCount =0;
						totalPrice = 0;					
					}
					
				} else {
					// With no reply at all, the user's rows go back to the pre-submit snapshot and
					// the counters reset before the toast.
					try {
						dbAll.deleteAll(showShoppingCart());
						dbAll.saveAll(before);
					} catch (DbException e) {
						e.printStackTrace();
					}
					boomAdapter.notifyDataSetChanged();
					badgeCount =0;
					totalPrice = 0;
					PromptManager.showMyToast(BoomActivity.this, "\u7f51\u7edc\u8fde\u63a5\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01\uff01\uff01");
				}
			}
		}.executeProxy(keyword);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置当前界面显示内容
		setContentView(R.layout.activity_boom);
		super.onCreate(savedInstanceState);
	}
	//触屏隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a finger down anywhere on the screen, hides the soft keyboard if a focused view still
		// has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}	
	@Override
	protected void onStart() {
		super.onStart();
		//检测网络，进入就加载好
		boolean hasNet = NetUtil.checkNet(BoomActivity.this);
		if(hasNet){
			boomTwo.setVisibility(View.VISIBLE);
			netWork.setVisibility(View.GONE);
		}else{
			boomTwo.setVisibility(View.GONE);
			netWork.setVisibility(View.VISIBLE);
		}
		
		// Starts load-more paging again because the layout below reloads the first category.
		allPageNum = 2;
		if (goodsInfo == null) {
			getServiceDafault();
		} else {
			initData(goodsInfo);
		}
	}


	


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boom_gobackTV:
			BoomActivity.this.finish();
			break;
			
			
		// Retries the default request whether or not the check finds a network; only the visible
		// panel differs.
		case R.id.boom_Relink:
			boolean hasNet = NetUtil.checkNet(BoomActivity.this);
			if(hasNet){
				getServiceDafault();
				boomTwo.setVisibility(View.VISIBLE);
				netWork.setVisibility(View.GONE);
			}else{
				getServiceDafault();
				boomTwo.setVisibility(View.GONE);
				netWork.setVisibility(View.VISIBLE);
			}
			break;


		case R.id.boomAccount:
			// goSubmit does not read its view argument, so passing null here is enough.
			goSubmit(null);
			break;
		}
	}

	@Override
	protected void initView() {
		// Binds the refresh layout, the panels and the grids, and creates oldProductList before
		// any adapter click can append to it.
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		oldProductList = new ArrayList<Product>();
		boomTwo=(LinearLayout) findViewById(R.id.boom_two);
		netWork=(RelativeLayout) findViewById(R.id.boomNetwork);
		reButton=(Button) findViewById(R.id.boom_Relink);
		boomAccount= (TextView) findViewById(R.id.boomAccount);
		boomAllPrice=(TextView) findViewById(R.id.boom_allPrice);
		boomShopBar=(FrameLayout) findViewById(R.id.boomShopBar);
		boomShopCarCount=(TextView) findViewById(R.id.boomShopTextView);
		backTv=(TextView) findViewById(R.id.boom_gobackTV);
		titleGridView=(GridView) findViewById(R.id.boom_title_grid);
		boomGrid=(PullableGridView) findViewById(R.id.boom_contenxt_grid1);
		initSetListener();
		// Registers the activity with the application's activity lists.
		MyApplication.addActivity(BoomActivity.this);
		MyApplication.addOneKeyDownActivities(BoomActivity.this);
	}
	
	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
	}


	/**
	 * Asks the user to log in; only the positive button acts, opening LoginActivity, while
	 * cancelling and the negative button just close the dialog.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                    
            }
    };
    builder.setOnCancelListener(listener);
    builder.setTitle("\u9700\u8981\u767b\u5f55");
    builder.setMessage("\u60a8\u786e\u5b9a\u8981\u53bb\u767b\u5f55\u5417\uff1f");
    builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {					
		@Override
		public void onClick(DialogInterface dialog, int which) {
			boomAdapter.notifyDataSetChanged();
			Intent intent = new Intent(BoomActivity.this,LoginActivity.class);
 			startActivity(intent);
		}
	});
    builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {					
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	});
    builder.show();
	}

	/**
	 * Checkout: requires a positive user id, a non-empty selection and at least one picked product
	 * with a positive number, then merges picks into the local Product table and starts the
	 * upload.
	 */
	public void goSubmit(View view) {
		if (GloableParams.USERID<=0) {
			showLoginDialog();
		} else {
			if (oldProductList==null||oldProductList.size()<=0) {
					PromptManager.showMyToast(BoomActivity.this,"\u6ca1\u6709\u9009\u62e9\u8981\u7ed3\u7b97\u7684\u5546\u54c1");
			}else{
				//清空Map
				if(Bimp.photodel != null) {
					// Dropping the id-to-count map here means later category loads show no stored
					// counts for these products.
					Bimp.photodel.clear();
				}
				ArrayList<Product> chosenProducts = new ArrayList<Product>();
				if(GloableParams.USERID <=0){
					GloableParams.USERID = -100;
				}
				// Tags each picked product with the current user id so its saved row is found by
				// the userId queries below.
				for(int i=0;i<oldProductList.size();i++){
					if(oldProductList.get(i).getNumber() >0){
						chosenProducts.add(oldProductList.get(i));
						oldProductList.get(i).setUserId(GloableParams.USERID);
					}
				}
				if(chosenProducts.size() == 0){
					//未选择商品
					PromptManager.showMyToast(BoomActivity.this, "\u6ca1\u6709\u9009\u62e9\u5546\u54c1");	
				}else{
					//基本信息保存到数据库
					dbAll = DbUtils.create(BoomActivity.this);
					try {
						// Taken before the loop writes anything, so every early return below can
						// put the table back as it was.
						before = showShoppingCart();
						for(int i=0;i<chosenProducts.size();i++){
							//按userId和商品id查找已保存的商品
							Product product = chosenProducts.get(i);
							// Looks up this user's existing row for the same product id; the
							// amounts below are added to that row instead of writing a second one.
							Product dbproduct = dbAll.findFirst(Selector.from(Product.class).where("userId", "=", GloableParams.USERID).and("id","=",product.getId()));
							LogUtil.info("productproductproductproductproductproductproduct====="+product+"product.getDiscountRule()===="+product.getDiscountRule());
							if(dbproduct != null){
								// A row with negative status is revived with status 0 and count 0,
								// so the new amount replaces the old one rather than adding to it.
								if(dbproduct.getProductStatus() < 0){
									dbproduct.setProductStatus(0);
									dbproduct.setNumber(0);
								}
								//判断同一个商品的单次限购
								if(product.getLimitQty()>0){
									// The limit applies to the cart amount plus this batch
									// together, and a limitQty of 0 or less means no limit.
									// Example: limit 5, cart 4, adding 2 gives 6, which is
									// rejected. Before returning, the rows written earlier in this
									// loop are undone, and the reset and upload below are skipped.
									if(product.getNumber()+dbproduct.getNumber() >product.getLimitQty()){
										PromptManager.showMyToast(BoomActivity.this, "\u5546\u54c1\u5355\u6b21\u9650\u8d2d\u6570\u91cf\u4e3a("+product.getLimitQty()+")\uff01");
										dbAll.deleteAll(showShoppingCart());
										dbAll.saveAll(before);
										return;
									}
								}
								
								// Stock is checked against the combined amount in the same way.
								// Example: stock 10, cart 8, adding 3 is rejected, undone the same way.
								if(product.getNumber()+dbproduct.getNumber() > product.getStockcount()){
									PromptManager.showMyToast(BoomActivity.this, "\u8d2d\u7269\u8f66\u5df2\u6709("+dbproduct.getNumber()+ "\u4ef6,\u5e93\u5b58\u5269\u4f59 ("+product.getStockcount()	+") \u4ef6\uff01");
										dbAll.deleteAll(showShoppingCart());
										dbAll.saveAll(before);
										return;
								}
								// Merges the amounts; for example, 2 in the cart plus 1 picked
								// stores 3.
								dbproduct.setNumber(product.getNumber()+dbproduct.getNumber());
								dbAll.update(dbproduct);
							}else{
								// With no row yet, the picked product is stored as is; when the
								// same Product appears several times in the selection, the first
								// pass stores it with 1 and each later pass finds that row and
								// adds 1, so three plus clicks store 3.
								dbAll.saveOrUpdate(product);
								
							}
						}
						// Zeroes the picked numbers so a second tap on checkout finds nothing to
						// submit.
						for(int i=0;i<oldProductList.size();i++){
							if(oldProductList.get(i).getNumber() >0){
								oldProductList.get(i).setNumber(0);
							}
						}
						// Builds the upload from all of the user's rows after the merge, not only
						// this batch, so each SKU carries its full cart count.
						productJsobList = new ArrayList<JSONObject>();
						for(int i=0;i<showShoppingCart().size();i++){
							Product product = showShoppingCart().get(i);
							JSONObject jsobj = new JSONObject();
							try {
								jsobj.put("SKU",product.getSku());
								jsobj.put("Count", product.getNumber());
								productJsobList.add(jsobj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						addShoppingCartCount(null,productJsobList);
					} catch (DbException e) {
					}
				}
			}
		}
	   
	}
	
	/**
	 * Returns the current user's Product rows from local storage; the result stays null if the
	 * query throws.
	 */
	private  List<Product> showShoppingCart(){
		DbUtils dbUtils = DbUtils.create(MyApplication.CONTEXT);
		List<Product> productlist = null;
		try {
			productlist =  dbUtils.findAll(Selector.from(Product.class).where("userId", "=", GloableParams.USERID));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return productlist;
	}
	

	/**
	 * Fetches default parameters with the current user id; the Integer argument passed to
	 * executeProxy is not read, and a null result only shows a toast.
	 */
	private void getServiceDafault() {
		new MyHttpTask<Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
				return engine.getServiceDefault(GloableParams.USERID);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					goodsInfo = (DefaultParas) result;
					if (goodsInfo != null) {
						initData(goodsInfo);
					}

				} else {
					ToastUtil.showShortToast("\u7f51\u7edc\u8bf7\u6c42\u6570\u636e\u5931\u8d25\u4e86\uff01");
				}
			};
		}.executeProxy(0);
	}

	/**
	 * Sizes the category strip as one row of fixed-width columns and selects the first category;
	 * an empty category list makes get(0) throw, which the catch below absorbs after the adapter
	 * is set.
	 */
	private void initData(DefaultParas goodsInfo) {
		if (goodsInfo != null) {
			try {
				catesArray = goodsInfo.getCatesArray();
				if(catesArray != null){
					int size = catesArray.size();
				int length = 100;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				// Each column takes 100 dp plus 4 dp of spacing, converted to pixels; for example,
				// 5 categories at density 2 give a width of 5*104*2 = 1040 px and items of 200 px.
				int gridviewWidth = (int) (size * (length + 4) * density);
				int itemWidth = (int) (length * density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
				titleGridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键     
				titleGridView.setColumnWidth(itemWidth);//  item宽度      
				titleGridView.setStretchMode(GridView.NO_STRETCH);     
				// One column per category keeps every item in a single row.
				titleGridView.setNumColumns(size); //  设置列数量=项总数量  
				final BoomTitleAdapter ba = new BoomTitleAdapter(catesArray, this);
				titleGridView.setAdapter(ba);
				ba.setSeclection(0);
				searchKey = Integer.toString(catesArray.get(0).getId());
				getSeaviceSearchProductList(searchKey);
				titleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						// Highlights the tapped column, restarts paging and loads that category.
						ba.setSeclection(position);
						ba.notifyDataSetChanged();
						allPageNum = 2;
						
						searchKey = Integer.toString(catesArray.get(position).getId());
						
						getSeaviceSearchProductList(searchKey);
						
					}
				});
				
			}	

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hooks back, checkout and retry buttons to onClick.
	 */
	protected void initSetListener() {
		backTv.setOnClickListener(this);
		boomAccount.setOnClickListener(this);
		reButton.setOnClickListener(this);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Ends the footer refresh one millisecond later and sets isUpload.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				isUpload = true;
				mPullToRefreshView.onFooterRefreshComplete();
				
			}
		}, 1L);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Ends the header refresh one millisecond later and turns load-more back on.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
			}
		}, 1L);
	}
	/**
	 * Ends both the refresh and load-more indicators with status 0 as soon as a request has been
	 * started, not when its result arrives.
	 */
	private void onload() {
		if(pullToRefreshLayout != null){
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Returning to this screen restarts the badge count and total, hides the checkout bar and
		// drops the selection.
		this.badgeCount =0;
		totalPrice = 0;
		boomShopBar.setVisibility(View.GONE);
		oldProductList.clear();
		Bimp.photodel.clear();

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout so onload can end its indicator, reloads the current category and drops
		// the selection the same way onResume does.
		this.pullToRefreshLayout = pullToRefreshLayout;
		// 下拉刷新操作
		// 刷新常规请求网络数据
		getSeaviceSearchProductList(searchKey);
		this.badgeCount =0;
		totalPrice = 0;
		boomShopBar.setVisibility(View.GONE);
		oldProductList.clear();
		Bimp.photodel.clear();
		onload();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Requests the current page, then advances the counter; the first load-more asks for page
		// 2, the next for 3.
		this.pullToRefreshLayout = pullToRefreshLayout;
		// 加载操作
		SeaviceSearchProductList(searchKey,allPageNum);
		allPageNum = allPageNum +1;
		onload();
	}
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Closes any progress dialog still shown by a pending request when the screen goes
			// away.
			PromptManager.closeProgressDialog();
		}
	//封装商品Adepter
			class BoomAdapter extends BaseAdapter{
				protected ImageLoader imageLoader = ImageLoader.getInstance();
				private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
				DisplayImageOptions options;
				// 记录已显示数量的商品图片
				HashMap<String, Boolean> mHashMap;

				@Override
				public int getCount() {
					return productList==null?0:productList.size();
				}

				@Override
				public Object getItem(int position) {
					return productList.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView( int position, View convertView,ViewGroup parent) {
					// Reuses recycled cells through their ViewHolder tag and inflates a new one
					// only when none is given.
					View v = convertView;
					ViewHolder vh;
					if (v == null) {
						vh = new ViewHolder();
						v = View.inflate(BoomActivity.this, R.layout.boom_adapter,null);
						vh.title = (TextView) v.findViewById(R.id.boom_Title_adapter_new);
						vh.price = (TextView) v.findViewById(R.id.boom_Jing);
						vh.pic = (ImageView) v.findViewById(R.id.boom_pic);
						vh.add = (ImageView) v.findViewById(R.id.boom_jia);
						vh.all_price = (TextView) v.findViewById(R.id.all_price);
						vh.jian = (ImageView) v.findViewById(R.id.boom_jian);
						v.setTag(vh);
					} else {
						vh = (ViewHolder) v.getTag();
					}

					final Product pd = productList.get(position);
					vh.title.setText("" + pd.getName());
					vh.price.setText("" + pd.getSaleprice());
					
					String tempImgUrl = pd.getPic();
					// A picture path without http is made absolute with the server domain and its
					// {0} placeholder is replaced by a size prefix; for example, "/img/{0}a.jpg"
					// becomes the domain plus "/img/T128X130_a.jpg".
					if(!tempImgUrl.contains("http")){//不是绝对地址需要加域名
						tempImgUrl = MyApplication.getMyApplication().getServerDoMain()+tempImgUrl;
						tempImgUrl=tempImgUrl.replace("{0}", "T128X130_");
					}
					imageLoader.displayImage(tempImgUrl, vh.pic, options, animateFirstListener);

					// A product restored with a positive count from Bimp.photodel gets a key here,
					// so a fresh adapter still shows its minus button and count.
					if (!mHashMap.containsKey(pd.getPic())
							&& pd.getAllNum() > 0) {
						mHashMap.put(pd.getPic(), true);
					}
					if (!mHashMap.containsKey(pd.getPic()) && pd.getAllNum() <= 0) {
						vh.jian.setVisibility(View.GONE);
						vh.all_price.setVisibility(View.GONE);
					} else {
						vh.jian.setVisibility(View.VISIBLE);
						vh.all_price.setVisibility(View.VISIBLE);
						vh.all_price.setText("" + pd.getAllNum());
					}
					final ViewHolder holder = vh;
					// Plus: a product without a key starts from 0 and shows its controls;
					// otherwise the count is read from the text view, so a cell showing 2 becomes
					// 3 and its sale price is added to the total.
					vh.add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!mHashMap.containsKey(pd.getPic())) {
								holder.jian.setVisibility(View.VISIBLE);
								holder.all_price.setVisibility(View.VISIBLE);
								mHashMap.put(pd.getPic(), true);
								allPriceCount = 0;
							}else{
								allPriceCount = Integer.valueOf(holder.all_price.getText().toString());
							}
							
							// badgeCount counts clicks across all products. The badge is only
							// rewritten while it stays above 0.
							badgeCount+=1;
		        			    if(badgeCount>0){
		        			    	boomShopCarCount.setText(""+badgeCount);
		        			    }
							allPriceCount = allPriceCount + 1;
							pd.setAllNum(allPriceCount);
							float price = Float.valueOf(pd.getSaleprice());
							// totalPrice is a running float total. The pattern prints at most two
							// decimals, so 12.5+3.25 shows "15.75" and 10.0 shows "10".
							totalPrice+=price;
							if(totalPrice>0){
								boomShopBar.setVisibility(View.VISIBLE);
							}
							holder.all_price.setText("" + pd.getAllNum());
							 DecimalFormat tempDF = new DecimalFormat("###.##"); 
							boomAllPrice.setText(tempDF.format(totalPrice));
							// Stores the count by product id so getSeaviceSearchProductList can
							// restore it after a category switch.
							Bimp.photodel.put(pd.getId(), pd.getAllNum());
							if (pd.getAllNum() > 0) {
								pd.setNumber(1);
								oldProductList.add(pd);
							}
						}
					});
					// Minus: reads the shown count and lowers it by one; at 0 the controls are
					// hidden and the key removed, so the next plus click starts from 0 again; the
					// price is subtracted and the checkout bar hidden once the total is 0 or less.
					vh.jian.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							allPriceCount = Integer.valueOf(holder.all_price
									.getText().toString());
							allPriceCount = allPriceCount - 1;
							pd.setAllNum(allPriceCount);
							Bimp.photodel.put(pd.getId(), pd.getAllNum());
							if (allPriceCount == 0) {
								if (mHashMap.containsKey(pd.getPic())) {
									holder.jian.setVisibility(View.GONE);
									holder.all_price.setVisibility(View.GONE);
									holder.all_price.setText("0");
									mHashMap.remove(pd.getPic());
								}
							} else {
								holder.all_price.setText("" + pd.getAllNum());
							}
							float price = Float.valueOf(pd.getSaleprice());
							totalPrice-=price;
							if(totalPrice<=0){
								boomShopBar.setVisibility(View.GONE);
							}
							badgeCount-=1;
		        			    if(badgeCount>0){
		        			    	boomShopCarCount.setText(""+badgeCount);
		        			    }
							holder.all_price.setText("" + pd.getAllNum());
							 DecimalFormat tempDF = new DecimalFormat("###.##"); 
							boomAllPrice.setText(tempDF.format(totalPrice));
							
							// Removes one occurrence of this product from the selection, matching
							// the one added by each plus click.
							if (pd.getAllNum() >= 0) {
							
								oldProductList.remove(pd);
								
							} else if(pd.getAllNum()<1){
							}
						}
					});
					return v;
				}
				  /**
				   * Builds the image options and an empty key map; getSeaviceSearchProductList
				   * creates a new adapter for each search, so shown-count keys start over except
				   * those restored from Bimp.photodel.
				   */
				  public BoomAdapter() {
						initImageLoader();
						mHashMap = new HashMap<String, Boolean>();
					}
					private void initImageLoader() {
						// Shows the default drawable for a missing or failed image, caches in
						// memory and on disk, stretches to the view and decodes as RGB_565 to
						// halve bitmap memory compared with ARGB_8888.
						options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.pic)
								.showImageOnFail(R.drawable.pic).cacheInMemory(true)
								.cacheOnDisc(true)
								.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(2)).build();
					}
					
					/**
					 * Holds one cell's child views so recycled cells skip the findViewById
					 * lookups.
					 */
					class ViewHolder {
						TextView title;
						TextView price;
						ImageView pic;
						ImageView add;
						TextView all_price;
						ImageView jian;
					}
				/**
				 * Fades in an image only the first time its URI finishes loading for this adapter;
				 * later loads of the same URI appear without the animation.
				 */
				private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

					final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 5);
								displayedImages.add(imageUri);
							}
						}
					}
				}
			}		

}
