/*
 * Shows the signed-in user's favorite products in a pull-to-refresh list, split into a valid tab
 * and an invalid tab. The user can type quantities and send them to the server cart, or remove
 * favorites one at a time or several at once. Pages arrive through MyHttpTask and MyCentreEngine
 * into currentProductList, which the adapter, quantity watcher, edit and select-all controls and
 * delete handlers all read and change in place. The fields start, isUpload and showValid decide
 * which page and tab is requested and whether the reply is appended or replaces the list. Adding
 * to the cart first merges chosen rows into a local DbUtils Product table, keeping the earlier
 * rows in before so they can be put back. Each Product carries its own edit flag (isShow) and
 * selection flag (isSelected), and deleteGoodsCount feeds the delete button text.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MoneyUtils;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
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

public class FavoriteActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	/**
	 * Built by initImageLoader and passed to every displayImage call in the adapter's getView.
	 */
	DisplayImageOptions options;
	private TextView head_gobackTV, goodsVaild, goodsNoVaild, goodsCount,
			goodsPrice, shopCartCount, deleteSelectGoods,
			addShopCartTv,editDelete, editGoods;
	private ListView productLV;
	private CheckBox selectAllDelete;
	private ProductListAdapter productAdapter;
	private RelativeLayout noGoodsLayout, reNetWork, shopCartBar;
	private FrameLayout allDelete_Bottom_FL;
	private Button noGoodsAgain,reLoadNet;
	PullToRefreshView mPullToRefreshView;
	private boolean hasNet;
	private ImageView imageViewForShopCar;
	/**
	 * Number shown in the delete button as "删除(n)". Each checkbox click moves it up or down by
	 * one, select-all sets it to the list size, and refreshes, tab switches, leaving edit mode and
	 * a finished batch delete set it back to 0.
	 */
	private int deleteGoodsCount = 0;
	/**
	 * productlist holds the page most recently returned by the server. currentProductList is what
	 * the adapter draws: a first page makes it the same object as productlist, and later pages are
	 * appended to it.
	 */
	private ArrayList<Product> productlist, currentProductList;
	/**
	 * Favorite ids of the selected rows, collected by the delete click and handed to
	 * getServiceCancelFavList from the confirm dialog.
	 */
	private ArrayList<Integer> productlistDelete;
	/**
	 * allPrice and allProductNum are recomputed from the whole list on each accepted quantity edit
	 * in modifyListNumber.
	 */
	private float allPrice;
	private int allProductNum;
	/**
	 * Active tab; refresh, load-more and reload all pass it to getServiceFavInfo so they ask for
	 * the same tab.
	 */
	private Boolean showValid = true;
	StringBuilder standSB;
	DbUtils db;
	/**
	 * Snapshot of this user's local cart rows taken in goSubmit before merging. It is written back
	 * after a limit or stock rejection, a reply other than the success text, or a null reply.
	 */
	List<Product> before;
	/**
	 * SKU and Count objects, one per local cart row, that addShoppingCartCount sends.
	 */
	List<JSONObject> productJsobList = new ArrayList<JSONObject>();
	/**
	 * 1-based page to request: header refresh and tab switches set it to 1, and footer refresh
	 * adds one before fetching.
	 */
	private int start = 1;
	/**
	 * True while a load-more fetch is pending, so the reply is appended instead of replacing the
	 * list. It is cleared after appending, and by header refresh and tab switches.
	 */
	boolean isUpload=false;
	@Override
	protected void initCreate() {
		GloableParams.MARKETINGTO = null;
		initImageLoader();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so view lookups made during that call
		// can find the views.
		setContentView(R.layout.my_favorite_activity);
		super.onCreate(savedInstanceState);
	}

	/* 触摸屏幕隐藏键盘 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On each touch-down that reaches the activity, the keyboard is hidden when a focused view
		// with a window token exists; the event still goes on to default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void initImageLoader() {
		// resetViewBeforeLoading clears a recycled row's image so it does not show the previous
		// product while loading. RGB_565 uses 2 bytes per pixel instead of 4, and the fade-in
		// lasts 1 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.ic_empty1) // 空路径图片
				.showImageOnFail(R.drawable.ic_error) // 加载图片出错图片
				.cacheInMemory(true) // 内存缓存
				.cacheOnDisc(true) // 把图片缓存到本地
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565) // 图片解码类型
				.displayer(new FadeInBitmapDisplayer(1)) // 图片显示方式
				.build(); // 应用配置
	}

	/**
	 * Fetches one page of favorites for the given tab and either replaces or extends
	 * currentProductList. Only a negative USERID is refused here, so a USERID of 0 still sends a
	 * request.
	 */
	private void getServiceFavInfo(final Boolean valid) {
		// 判断用户是否登录
		if (GloableParams.USERID < 0) {
			PromptManager.showMyToast(FavoriteActivity.this, "登录状态错误,请登录");
		} else {
			// 封装我收藏的参数
			new MyHttpTask<Integer>() {

				@Override
				protected void onPreExecute() {
					// The progress dialog shown here is closed in onPostExecute, whatever the
					// result.
					PromptManager.showCommonProgressDialog(FavoriteActivity.this);
					super.onPreExecute();
				}

				@Override
				protected Object doInBackground(Integer... params) {
					MyCentreEngine engine = BeanFactory
							.getImpl(MyCentreEngine.class);
					// start is a 1-based page number and each page holds 10 items. valid selects the
					// valid or the invalid favorites.
					return engine.getServiceFavorites(GloableParams.USERID,
							start, 10, valid, GloableParams.SUPPLIERID);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					PromptManager.closeProgressDialog();
					// Tab switching makes both tab buttons unclickable; any reply, null or not,
					// makes them clickable again here.
					goodsVaild.setClickable(true);
					goodsNoVaild.setClickable(true);
					if (result != null) {
						selectAllDelete.setSelected(false);
						// 服务端有信息
						productlist = (ArrayList<Product>) result;
						// Load-more path: the page is appended and the existing adapter is
						// notified. Otherwise the page becomes the whole list, initDate builds a
						// fresh adapter, and the list and edit button are shown again.
						if(isUpload){
							currentProductList.addAll(productlist);
							productAdapter.notifyDataSetChanged();
							isUpload=false;
						}else{
							currentProductList=productlist;
							initDate();
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
							reNetWork.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
							editGoods.setVisibility(View.VISIBLE);
							noGoodsLayout.setVisibility(View.GONE);
						}
					} else {
						// A null reply with no list yet (first load, or just after a tab switch
						// set it to null) shows the empty layout. A null reply on a later page
						// keeps the rows on screen and only turns off pull-to-load-more.
						if(currentProductList==null){
							editGoods.setVisibility(View.GONE);
							reNetWork.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.GONE);
							noGoodsLayout.setVisibility(View.VISIBLE);
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						}else{
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						}
					}
				}
			}.executeProxy(0);
		}
	}

	/**
	 * Reads the server cart total and shows it on the badge only when it is above 0; a null reply
	 * shows the busy toast and leaves the badge unchanged.
	 */
	private void getServiceShopCartCount() {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory
						.getImpl(MyCentreEngine.class);
				return engine.getServiceShopCartCount(GloableParams.USERID);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					ShopCartCount scc = (ShopCartCount) result;
					if (scc.getAllCount() <= 0) {
						shopCartCount.setVisibility(View.GONE);
					} else {
						shopCartCount.setText(scc.getAllCount() + "");
						shopCartCount.setVisibility(View.VISIBLE);
					}
				} else {
					PromptManager.showMyToast(FavoriteActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy();
	}

	/**
	 * Called each time a first page arrives, so each replaced list gets a new adapter along with
	 * fresh long-click and scroll listeners.
	 */
	private void initDate() {
		// 初始化StringBuilder
		standSB = new StringBuilder();
		productAdapter = new ProductListAdapter();
		productLV.setAdapter(productAdapter);
		productLV.setOnItemLongClickListener(new ProductItemListener());
		productLV.setOnScrollListener(new MyListScrollListener());

	}

	@Override
	protected void initView() {
		// Looks up every view, wires the click listeners, then starts the first load of the valid
		// tab when the network is up.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		productLV = (ListView) findViewById(R.id.myfavorite_product_list);
		editDelete=(TextView)findViewById(R.id.delete_goods);//删除
		noGoodsLayout = (RelativeLayout) findViewById(R.id.noGoodsLayout);//无数据
		noGoodsAgain = (Button) findViewById(R.id.noGoodsGoShop);//去逛逛
		reNetWork = (RelativeLayout) findViewById(R.id.netWork);//网络异常
		reLoadNet=(Button)findViewById(R.id.reLoaded);//重新加载
		shopCartBar = (RelativeLayout) findViewById(R.id.myShelvesShopCarBar);
		goodsCount = (TextView) findViewById(R.id.goodsCount);//购物车数量
		goodsPrice = (TextView) findViewById(R.id.goodsPrice);//价格
		addShopCartTv = (TextView) findViewById(R.id.addshopcar_TV);//结算   
		shopCartCount = (TextView) findViewById(R.id.myShelvesShopCarNum);//商品数量
		selectAllDelete = (CheckBox) findViewById(R.id.myShelvesSelectAll);//全选
		// deleteSelectGoods and editDelete are both found by R.id.delete_goods, so they are the
		// same view and both route to the delete case in onClick.
		deleteSelectGoods = (TextView) findViewById(R.id.delete_goods);//删除
		goodsVaild = (TextView) findViewById(R.id.classIfValid);//有效
		goodsNoVaild = (TextView) findViewById(R.id.classIfNoValid);//无效
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);//返回
		editGoods=(TextView)findViewById(R.id.edit_F);//编辑
		imageViewForShopCar = (ImageView) findViewById(R.id.imageViewForShopCar);//大购物车
		allDelete_Bottom_FL = (FrameLayout)findViewById(R.id.allDelete_Bottom_FL);//删除是的整个分层
		initSetListener();
		// This local hasNet hides the field of the same name; only the tab handlers in onClick
		// write the field.
		boolean hasNet = NetUtil.checkNet(this);
		// With a network the edit button stays hidden until onPostExecute shows it along with the
		// first page; without one the network-error layout is shown instead.
		if (hasNet) {
			// 获取数据
			getServiceFavInfo(true);
			reNetWork.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			noGoodsLayout.setVisibility(View.GONE);
			editGoods.setVisibility(View.GONE);
		} else {
			reNetWork.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
			editGoods.setVisibility(View.VISIBLE);
			noGoodsLayout.setVisibility(View.GONE);
		}
		// The valid tab is highlighted at start to match the getServiceFavInfo(true) request
		// above.
		showValid = true;
		goodsVaild.setTextColor(Color.RED);
		//有效
		goodsVaild.setBackgroundResource(R.drawable.my_shelves_orderline_red);
		//无效
		goodsNoVaild.setTextColor(Color.BLACK);
		MyApplication.addActivity(this);
		MyApplication.addOneKeyDownActivities(this);
	}

	/**
	 * Every listener is this activity, so all clicks meet in the onClick switch on view id.
	 */
	protected void initSetListener() {
		imageViewForShopCar.setOnClickListener(this);
		noGoodsAgain.setOnClickListener(this);
		head_gobackTV.setOnClickListener(this);
		goodsVaild.setOnClickListener(this);
		goodsNoVaild.setOnClickListener(this);
		deleteSelectGoods.setOnClickListener(this);
		editDelete.setOnClickListener(this);
		reLoadNet.setOnClickListener(this);
		addShopCartTv.setOnClickListener(this);
		editGoods.setOnClickListener(this);
		selectAllDelete.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	//赋值数量
	@Override
	protected void refreshData() {
		// Hides the cart badge when USERID is 0 or below; otherwise it fetches the count only
		// while the network is up, and does nothing offline.
		if (GloableParams.USERID <= 0) {
			shopCartCount.setVisibility(View.INVISIBLE);
		} else {
			Boolean hasNet = NetUtil.checkNet(this);
			if (hasNet) {
				// 获取数据
				getServiceShopCartCount();
			}
		}
	}

	/**
	 * The static synchronized list is shared by every adapter in the process. A URI fades in only
	 * the first time it finishes loading; later loads of the same URI show at once. Nothing here
	 * ever removes entries.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holds one row's views; it is stored as the row view's tag so recycled rows skip the
	 * findViewById calls.
	 */
	static class ViewHolder {
		ImageView productImg;
		TextView productTitleTV, old_price, now_price, payment_item_sta_text,payment_item_fav_text;
		EditText productNumET;
		Button goShopAgain;
		CheckBox myShelvesSelect;
	}

	/**
	 * Reads currentProductList directly on every call, so any change to that list needs
	 * notifyDataSetChanged before the screen matches it.
	 */
	private class ProductListAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// A null list, for example just after a tab switch, yields zero rows.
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

		//适配器填充的内容
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			View view;
			// The text watcher and focus listener are attached only when a row is first inflated.
			// Recycled rows keep them, so they find the row's current position through the tags
			// set on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View
						.inflate(FavoriteActivity.this,
								R.layout.my_favorite_listitem, null);
				holder.productImg = (ImageView) view
						.findViewById(R.id.item_productImage_IV);
				holder.productTitleTV = (TextView) view
						.findViewById(R.id.payment_item_prodName_text);
				holder.productNumET = (EditText) view
						.findViewById(R.id.productnum_ET);
				holder.now_price = (TextView) view.findViewById(R.id.now_price);
				holder.old_price = (TextView) view.findViewById(R.id.old_price);
				holder.payment_item_sta_text = (TextView) view
						.findViewById(R.id.payment_item_sta_text);
				holder.payment_item_fav_text = (TextView) view
						.findViewById(R.id.payment_item_fav_text);
				holder.myShelvesSelect = (CheckBox) view
						.findViewById(R.id.myShelvesSelect);
				holder.goShopAgain = (Button) view
						.findViewById(R.id.myShelvesGoShopAgain);
				holder.myShelvesSelect.setTag(position);
				holder.productNumET.addTextChangedListener(new MyTextWatcher(
						holder) {
					@Override
					public void afterTextChanged(Editable s,
							ViewHolder temHolder) {
						// The index comes from the EditText tag, not a captured position, because
						// the same holder is reused for other positions as the list scrolls.
						int index = (Integer) temHolder.productNumET.getTag();
						modifyListNumber(s.toString(), index, temHolder.productNumET);
					}
				});

				holder.productNumET
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								EditText editText = (EditText) v;
								// Focusing a field that shows "0" empties it so typing starts
								// fresh; empty text then parses to 0 in modifyListNumber.
								if (hasFocus
										&& "0".equals(editText.getText()
												.toString())) {
									editText.setText("");
								}
							}
						});

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Tags must be updated before the setText below, because that setText fires the
			// watcher, which reads this tag as its index.
			holder.productNumET.setTag(position);
			holder.myShelvesSelect.setTag(position);
			holder.myShelvesSelect.setChecked(currentProductList.get(position)
					.isSelected());

			// 设置数据的值
			holder.productTitleTV.setText(currentProductList.get(position)
					.getName());


			// 原价格
			holder.old_price.setText("￥"
					+ currentProductList.get(position).getMarketprice());
			// setFlags replaces all paint flags with strike-through only, so anti-aliasing is
			// switched back on on the next line.
			holder.old_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.old_price.getPaint().setAntiAlias(true);// 去掉划线的锯齿
			// 现价
			holder.now_price.setText(currentProductList.get(position)
					.getSaleprice());
			// 优惠
			if (currentProductList.get(position).getDiscountRule() != null 
					&& currentProductList.get(position).getDiscountRule().size() >0) {
				holder.payment_item_fav_text.setVisibility(View.VISIBLE);
				// Only the first discount rule is shown. Adding "" turns a null name into the text
				// null, and names longer than 8 characters are cut: a 10-character name becomes
				// its first 7 plus "...", while an 8-character name is kept.
				String disName = currentProductList.get(position).getDiscountRule().get(0).getSaleName()+"";
				if(disName!=null&&disName.length()>8){
					disName = disName.substring(0, 7)+"...";
				}
				holder.payment_item_fav_text.setText("优惠："+disName);
				
			} else {
				holder.payment_item_fav_text.setText("");
			}

			// Status 0 rows get a quantity field and a stock label. Every other status is drawn as
			// invalid, with a gray "失效" label and a buy-again button.
			if (currentProductList.get(position).getProductStatus() == 0) {
				holder.productNumET.setVisibility(View.VISIBLE);
				holder.goShopAgain.setVisibility(View.GONE);
				holder.payment_item_fav_text.setVisibility(View.VISIBLE);
				holder.payment_item_sta_text
						.setBackgroundColor(Color.RED);

				// This setText fires the watcher, so each bind of a valid row runs
				// modifyListNumber with the product's own number and recomputes the totals.
				holder.productNumET.setText(currentProductList.get(position)
						.getNumber() + "");

				// 根据库存量进行显示
				if (currentProductList.get(position).getStockcount() < currentProductList
						.get(position).getNumber()
						&& currentProductList.get(position).getStockcount() > 0) {
					holder.payment_item_sta_text.setVisibility(View.VISIBLE);
					holder.payment_item_sta_text
							.setText("库存不足");
				} else if (currentProductList.get(position).getStockcount() > 50
						&& currentProductList.get(position).getLimitQty() == 0) {
					holder.payment_item_sta_text.setVisibility(View.VISIBLE);
					holder.payment_item_sta_text.setText("库存充足");
				} else if (currentProductList.get(position).getLimitQty() != 0
						&& currentProductList.get(position).getLimitQty() < currentProductList
								.get(position).getStockcount()) {
					holder.payment_item_sta_text.setVisibility(View.VISIBLE);
					holder.payment_item_sta_text.setText("限购"
							+ currentProductList.get(position).getLimitQty()
							+ "件");
				} else {
					holder.payment_item_sta_text.setVisibility(View.VISIBLE);
					holder.payment_item_sta_text
							.setText("库存紧张");
				}
			} else {
				// 商品失效
				holder.payment_item_sta_text.setText("失效");
				holder.payment_item_sta_text.setBackgroundColor(Color
						.parseColor("#cccccc"));
				holder.payment_item_fav_text.setVisibility(View.VISIBLE);
				holder.productNumET.setVisibility(View.GONE);
				holder.payment_item_fav_text
						.setText("");
				holder.goShopAgain.setVisibility(View.VISIBLE);
			}
			// 失效重新购买按钮
			holder.goShopAgain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					EventBus.getDefault().post(new Type(999));
				}
			});

			// 判断编辑状态
			if (currentProductList.get(position).isShow()) {
				holder.productNumET.setVisibility(View.GONE);
				holder.myShelvesSelect.setVisibility(View.VISIBLE);
			} else {
				holder.productNumET.setVisibility(currentProductList.get(position).getProductStatus() == 0 ? View.VISIBLE : View.GONE);
				holder.myShelvesSelect.setVisibility(View.GONE);
			}
			//判断是否选择
			if (currentProductList.get(position).isSelected()) {
				Product p = currentProductList.get(position);
				p.setSelected(Boolean.TRUE);
				currentProductList.set(position, p);
				holder.myShelvesSelect.setSelected(Boolean.TRUE);
			} else {
				Product p = currentProductList.get(position);
				p.setSelected(Boolean.FALSE);
				currentProductList.set(position, p);
				holder.myShelvesSelect.setSelected(Boolean.FALSE);
			}
			// 点击选择框事件
			//删除勾选
			holder.myShelvesSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// deleteGoodsCount is adjusted by one per click. Select-all is ticked only
					// when the count equals the list size.
					if (holder.myShelvesSelect.isChecked()) {
						deleteSelectGoods.setText("删除("
								+ (++deleteGoodsCount) + ")");
					} else {
						deleteSelectGoods.setText("删除("
								+ (--deleteGoodsCount) + ")");
					}
					// Select-all is ticked only when the count reaches the list size. With 3 rows,
					// ticking them one by one takes the count from 0 to 3 and ticks it; unticking
					// one gives 2 and clears it.
					if (deleteGoodsCount == currentProductList.size()) {
						selectAllDelete.setChecked(true);
					} else {
						selectAllDelete.setChecked(false);
					}
					Product p = currentProductList.get(position);
					p.setSelected(holder.myShelvesSelect.isChecked());
					currentProductList.set(position, p);
				}
			});
			// A picture path without "http" gets the server domain put before "/Upload", and "{0}"
			// is replaced with "T175X228_".
			String tempImgUrl = currentProductList.get(position).getPic();
			if(!tempImgUrl.contains("http")){
				tempImgUrl = tempImgUrl.replace("/Upload", MyApplication.getMyApplication().getServerDoMain()+"/Upload").replace("{0}", "T175X228_");
			}
			imageLoader.displayImage(
					tempImgUrl,
					holder.productImg, options, animateFirstListener);
			//商品详情
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到进销商品详情
					int pId = currentProductList.get(position).getProductId();
					Intent intent = new Intent(FavoriteActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("pId", pId);
					startActivity(intent);
				}
			});
			//长点删除
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (currentProductList != null) {
						showShopcarDialog(position);
					} else {
						PromptManager.showMyToast(FavoriteActivity.this,
								"当前货架没有商品！");
					}
					return true;
				}
			});

			return view;
		}
	}

	/**
	 * Checks a typed quantity against stock, then against the per-order limit; only a value that
	 * passes both is stored and added into the totals. Text that does not parse counts as 0.
	 */
	private void modifyListNumber(String number, int index,
			EditText productNumET) {
		// An index past the end of the list, such as one left on a recycled row's tag, is ignored.
		if (currentProductList != null && index < currentProductList.size()) {
			Product target = currentProductList.get(index);
			int num = 0;
			try {
				num = Integer.parseInt(number);
			} catch (Exception e) {
			}
			// 库存剩余的商品数
			int maxCount = target.getStockcount();
			// With stock 10 and limit 5: typing 12 shows the stock toast, 7 shows the limit toast,
			// and 4 is accepted. A rejected value is replaced by "0", which fires the watcher
			// again with 0 and updates the totals through the accepting branch.
			if (num > maxCount) {
				PromptManager.showMyToast(FavoriteActivity.this, "库存剩余 ("
						+ maxCount + ") 件！");
				productNumET.setText("0");
				// 设置光标的位置
				Editable etext = productNumET.getText();
				int position = etext.length();
				// Moves the cursor to the end of the new text.
				Selection.setSelection(etext, position);
			} else if (target.getLimitQty() > 0 && num > target.getLimitQty()) {
				PromptManager.showMyToast(FavoriteActivity.this, "商品单次限购数量为("
						+ target.getLimitQty() + ")！");
				productNumET.setText("0");
				// 设置光标的位置
				Editable etext = productNumET.getText();
				int position = etext.length();
				Selection.setSelection(etext, position);
			} else {
				target.setNumber(num);
				currentProductList.set(index, target);
				// 计算总的价钱和商品数
				allPrice = 0;
				allProductNum = 0;
				currentProductList.get(index).setNumber(num);
				for (int i = 0; i < currentProductList.size(); i++) {
					Product product = currentProductList.get(i);
					allProductNum += product.getNumber();
				}
				if (allProductNum > 0) {
					shopCartBar.setVisibility(View.VISIBLE);
				}
				// 计算总的钱
				allPrice = MoneyUtils.getAllPayMoney(currentProductList);
				// The money total is rounded half-up to two places before display; for example 7.5
				// is shown as "7.50元".
				float allProductPrice = new BigDecimal(allPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				goodsPrice.setText(String.format("%.2f", allProductPrice) + "元");
				// 设置商品数
				goodsCount.setText(allProductNum + " 件");
			}
		}
	}

	// 登录
	private void showLoginDialog() {
		// Confirming opens LoginActivity; cancelling or the negative button only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setTitle("需要登录");
		builder.setMessage("您确定要去登录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 确定返回到 登录界面
				Intent intent = new Intent(FavoriteActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 回到界面
			}
		});
		builder.show();
	}

	/**
	 * 立即购买,提示用户先登录或者注册
	 * 
	 * @param view
	 */
	public void goSubmit(View view) {
		// Sends rows with a typed quantity to the cart: rows are merged into the local Product
		// table, the whole table for this user is uploaded, and addShoppingCartCount either clears
		// or restores it from the reply.
		if (GloableParams.USERID <= 0) {
			showLoginDialog();
		} else {
			if (currentProductList != null && currentProductList.size() > 0) {
				// 跳转到购物车接口
				ArrayList<Product> chosenProducts = new ArrayList<Product>();
				// 初始化StringBuilder
				standSB = new StringBuilder();
				if (GloableParams.USERID <= 0) {
					GloableParams.USERID = -100;
				}
				// Only rows with a quantity above 0 are chosen. Each one is stamped with the
				// current user id so the local rows can be looked up by user.
				for (int i = 0; i < currentProductList.size(); i++) {
					if (currentProductList.get(i).getNumber() > 0) {
						chosenProducts.add(currentProductList.get(i));
						currentProductList.get(i).setUserId(GloableParams.USERID);
					}
				}
				if (chosenProducts.size() == 0) {
					PromptManager.showMyToast(FavoriteActivity.this, "没有选择的商品");
				} else {
					// 进入购物车
					db = DbUtils.create(FavoriteActivity.this);
					try {
						// A failed upload puts back the rows the table held before this loop.
						before = showShoppingCart();
						// 先添加到商品库里面
						for (int i = 0; i < chosenProducts.size(); i++) {
							Product product = chosenProducts.get(i);
							// 先判断以前购物车中的数量
							Product dbproduct = db
									.findFirst(Selector
											.from(Product.class)
											.where("userId", "=",
													GloableParams.USERID)
											.and("id", "=",
													product.getFavoriteId()));
							LogUtil.info("productproductproductproductproductproductproduct=====" + product + "product.getDiscountRule()===="+product.getDiscountRule());
							if (dbproduct != null) {
								// A stored row with a negative status is reset to status 0 and
								// quantity 0 before the new quantity is added to it.
								if(dbproduct.getProductStatus()<0){
									dbproduct.setProductStatus(0);
									dbproduct.setNumber(0);
								}
								// Limit and stock are checked against the stored quantity plus the
								// new one. Returning here skips the remaining items, and the rows
								// saved or updated earlier in this loop are put back as before.
								if (product.getLimitQty() > 0
										&& (product.getNumber() + dbproduct
												.getNumber()) > product
												.getLimitQty()) {
									PromptManager.showMyToast(
											FavoriteActivity.this, "商品单次限购数量为("
													+ product.getLimitQty()
													+ ")！");
									db.deleteAll(showShoppingCart());
									db.saveAll(before);
									return;
								} else if (product.getNumber()
										+ dbproduct.getNumber() > product
											.getStockcount()) {
									PromptManager.showMyToast(
											FavoriteActivity.this,
											"购物车已有(" + dbproduct.getNumber()
													+ ")件,库存剩余 ("
													+ product.getStockcount()
													+ ") 件！");
									db.deleteAll(showShoppingCart());
									db.saveAll(before);
									return;
								} else {
									// Example: 2 already stored plus 3 new, with limit 10 and
									// stock 8, gives 5, which passes both checks and is saved.
									dbproduct.setNumber(product.getNumber()
											+ dbproduct.getNumber());
									db.update(dbproduct);
								}
							} else {
								// No stored row means the product is saved as a new row.
								db.save(product);
							}

						}

						// 去掉这个购物车里面商品数量，买过的
						for (int i = 0; i < currentProductList.size(); i++) {
							if (currentProductList.get(i).getNumber() > 0) {
								currentProductList.get(i).setNumber(0);
							}
						}
						// 先清空这个list
						productJsobList = new ArrayList<JSONObject>();
						// Every local row for this user is sent, not only those chosen now.
						// showShoppingCart reads the table again on each loop pass.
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
						// 添加到购物车
						addShoppingCartCount(null, productJsobList);

					} catch (DbException e) {
						// After a database error the Product table is dropped and goSubmit runs
						// again from the top, using the quantities still in the list.
						try {
							db.dropTable(Product.class);
							goSubmit(null);
						} catch (DbException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
				}
			} else {
				PromptManager.showMyToast(FavoriteActivity.this, "没有选择要结算的商品");
			}

		}

	}

	/**
	 * Returns this user's local cart rows, or null when the query throws. It also replaces the db
	 * field with a handle built on the application context.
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

	/**
	 * keyword is only passed to executeProxy; the request body is productList.
	 */
	private void addShoppingCartCount(final String keyword,
			final List<JSONObject> productList) {
		new MyHttpTask<String>() {

			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(FavoriteActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(String... params) {
				SearchEngine engine = BeanFactory.getImpl(SearchEngine.class);
				return engine.addShoppingCartCount(productList);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					// 清楚数据库中的商品数
					try {
						// Local cart rows are deleted, and the success message and count refresh
						// happen, only for the exact text "加入成功！". Any other text puts this
						// user's rows back as they were.
						if (((String) result).equals("加入成功！")) {
							// Success clears the whole Product table, not just this user's rows.
							db.deleteAll(Product.class);
						} else {
							db.deleteAll(showShoppingCart());
							db.saveAll(before);
						}
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					if (((String) result).equals("加入成功！")) {
						// 获取一下数量
						getServiceShopCartCount();
						PromptManager.showMyToast(FavoriteActivity.this,
								"商品成功加入购物车");
						productAdapter.notifyDataSetChanged();
					}
				} else {
					// 请求网络,获取我的收藏有效的信息
					getServiceFavInfo(true);
					// 恢复数据库中的商品数
					try {
						db.deleteAll(showShoppingCart());
						db.saveAll(before);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					productAdapter.notifyDataSetChanged();// 刷新页面
					PromptManager.showMyToast(FavoriteActivity.this,
							"网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(keyword);
	}

	// 长点击条目事件
	private class ProductItemListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			return true;
		}
	}

	/**
	 * 移除单件商品的确认对话框
	 */
	private void showShopcarDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LogUtil.info(" 取消对话框");
			}
		});
		builder.setTitle("移除货架!!!");
		builder.setMessage("您确定要移除这件商品？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getServiceCancelFav(position);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.info(" 回到界面");
			}
		});
		builder.show();
	}

	/**
	 * 删除网络上面的一件商品
	 * 
	 * @param position
	 */
	public void getServiceCancelFav(final int position) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(FavoriteActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory
						.getImpl(MyCentreEngine.class);
				Boolean isSuccess = null;
				// The favorite id is read from currentProductList on the background thread.
				if (currentProductList.size() != 0) {
					isSuccess = engine.CancelProductFav(
							GloableParams.USERID,
							currentProductList.get(params[0]).getFavoriteId());
				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					Boolean isSuccess = (Boolean) result;
					if (isSuccess) {
						// 初始化取消
						initCancelOrder(position);
					} else {
						// 返回失败
						PromptManager.showMyToast(FavoriteActivity.this,
								"移除失败！！！");
					}
				} else {
					PromptManager.showMyToast(FavoriteActivity.this,
							"网络连接繁忙,请稍后再试！！！");
				}

			}
		}.executeProxy(position);
	}

	/**
	 * 删除选择的商品(网络请求)
	 */
	public void getServiceCancelFavList(final List goodsList) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(FavoriteActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory
						.getImpl(MyCentreEngine.class);
				return engine.CancelProductFavList(GloableParams.USERID,
						goodsList);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					Boolean isSuccess = (Boolean) result;
					if (isSuccess && currentProductList != null) {
						// 移除已选中的商品
						for (int i = currentProductList.size() - 1; i >= 0; i--) {
							if (currentProductList.get(i).isSelected()) {
								currentProductList.remove(i);
							}
						}
						if (currentProductList.size() == 0) {
							editGoods.setVisibility(View.GONE);
							reNetWork.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.GONE);
							allDelete_Bottom_FL.setVisibility(View.GONE);
							noGoodsLayout.setVisibility(View.VISIBLE);
						} 
						productAdapter.notifyDataSetChanged();
						selectAllDelete.setChecked(false);
						deleteSelectGoods.setText("删除(0)");
						allDelete_Bottom_FL.setVisibility(View.GONE);
						editGoods.setText("编辑");
						deleteGoodsCount = 0;// 删除数目置空
						PromptManager.showMyToast(FavoriteActivity.this,
								"商品已成功删除！");
					} else {
						selectAllDelete.setChecked(false);
						deleteSelectGoods.setText("删除(0)");
						allDelete_Bottom_FL.setVisibility(View.GONE);
						editGoods.setText("编辑");
						deleteGoodsCount = 0;// 删除数目置空
						PromptManager.showMyToast(FavoriteActivity.this,
								"移除失败！！！");
					}
				} else {
					PromptManager.showMyToast(FavoriteActivity.this,
							"网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy();
	}

	/**
	 * 操作成功，初始化取消
	 * 
	 * @param position
	 */
	protected void initCancelOrder(int position) {
		if (currentProductList.get(position).isSelected()) {
			deleteSelectGoods.setText("删除(" + (--deleteGoodsCount) + ")");
		}
		currentProductList.remove(position);
		productAdapter.notifyDataSetChanged();// 刷新界面
		if (currentProductList.size() == 0) {
			allDelete_Bottom_FL.setVisibility(View.GONE);
			editGoods.setVisibility(View.GONE);
			reNetWork.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.GONE);
			noGoodsLayout.setVisibility(View.VISIBLE);
		}
	}

	// 加载剩下的数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the next page of the active tab. Edit mode and all selections are cleared
		// first, because the appended rows arrive with their own flags.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
					deleteGoodsCount = 0;
					deleteSelectGoods.setText("删除(0)");
					start++;
					isUpload=true;
					allDelete_Bottom_FL.setVisibility(View.GONE);
					selectAllDelete.setChecked(false);
					productAdapter.notifyDataSetChanged();
					for (int i = 0; i <currentProductList.size(); i++) {
						Product p = currentProductList.get(i);
						p.setIsShow(false);
						p.setSelected(false);
						currentProductList.set(i, p);
					}
					editGoods.setText("编辑");
					getServiceFavInfo(showValid);
					// The footer is marked complete right after the request starts, not when the
					// reply arrives.
					mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1);
		
	}

	// 设置刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads page 1 of the active tab; the reply replaces the list because isUpload is false.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				isUpload=false;
				deleteGoodsCount = 0;
				deleteSelectGoods.setText("删除(0)");
				start=1;
				selectAllDelete.setChecked(false);
				productAdapter.notifyDataSetChanged();
				getServiceFavInfo(showValid);
				editGoods.setText("编辑");
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
				allDelete_Bottom_FL.setVisibility(View.GONE);
				}
		}, 1);
	}

	/**
	 * Binds a holder to the watcher so subclasses receive it along with the edited text.
	 */
	private abstract class MyTextWatcher implements TextWatcher {

		private ViewHolder mViewHolder;

		public MyTextWatcher(ViewHolder holder) {
			this.mViewHolder = holder;
		}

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
			afterTextChanged(s, mViewHolder);
		}

		public abstract void afterTextChanged(Editable s, ViewHolder holder);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:// 返回
			hideSoftInPut();
			finish();
			break;
		case R.id.noGoodsGoShop:
			finish();
			EventBus.getDefault().post(new Type(999));
			break;
		case R.id.reLoaded:
			getServiceFavInfo(showValid);
			break;
		case R.id.edit_F:
			// 进行处理
			if (allDelete_Bottom_FL.getVisibility() == View.VISIBLE) {
				allDelete_Bottom_FL.setVisibility(View.GONE);
				editGoods.setText("编辑");
				deleteGoodsCount = 0;
				deleteSelectGoods.setText("删除(0)");
				if (currentProductList != null) {
					for (int i = 0; i < currentProductList.size(); i++) {
						Product p = currentProductList.get(i);
						p.setIsShow(false);
						p.setSelected(false);
						currentProductList.set(i, p);
					}
				}
				selectAllDelete.setChecked(false);
				mPullToRefreshView.setEnablePullTorefresh(true);
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);//显示刷新栏
			} else if (allDelete_Bottom_FL.getVisibility() == View.GONE) {
				allDelete_Bottom_FL.setVisibility(View.VISIBLE);
				editGoods.setText("完成");
				if (currentProductList != null) {
					// Entering edit mode marks every row for checkboxes and sets every typed
					// quantity to 0; pulling to refresh or load more is off until edit mode ends.
					for (int i = 0; i < currentProductList.size(); i++) {
						Product p = currentProductList.get(i);
						p.setIsShow(true);
						p.setNumber(0);
						currentProductList.set(i, p);
					}
				}
				selectAllDelete.setChecked(false);
				mPullToRefreshView.setEnablePullTorefresh(false);
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);//隐藏刷新栏
			}
			if (productAdapter != null) {
				productAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.classIfValid:// 有效
			// The list is emptied and set to null so the next reply replaces it, and a null reply
			// shows the empty layout.
			if (currentProductList != null) {
				currentProductList.clear();
				currentProductList = null;// 清空
			}
			hasNet = NetUtil.checkNet(this);
			start=1;
			isUpload=false;
			showValid = true;
			goodsVaild.setTextColor(Color.RED);
			//有效标签变色
			goodsVaild
					.setBackgroundResource(R.drawable.my_shelves_orderline_red);
			goodsNoVaild.setTextColor(Color.BLACK);
			goodsNoVaild
					.setBackgroundResource(R.drawable.my_shelves_orderline_black);

			// Both tabs stay unclickable until getServiceFavInfo's reply makes them clickable
			// again.
			goodsVaild.setClickable(false);
			goodsNoVaild.setClickable(false);
			// productAdapter is null until a first page has arrived; the try catches the exception
			// that notifying it would then throw.
			try {
				productAdapter.notifyDataSetChanged();// 刷新界面
			} catch (Exception e) {
				e.printStackTrace();
			}
			editGoods.setVisibility(View.GONE);
			editGoods.setText("编辑");
			deleteSelectGoods.setText("删除(0)");
			
			if (hasNet) {
				// 获取数据
				deleteGoodsCount = 0;
				selectAllDelete.setChecked(false);
				getServiceFavInfo(showValid);
				allDelete_Bottom_FL.setVisibility(View.GONE);
				shopCartBar.setVisibility(View.GONE);
			} else {
				allDelete_Bottom_FL.setVisibility(View.GONE);
				editGoods.setVisibility(View.GONE);
				reNetWork.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				noGoodsLayout.setVisibility(View.GONE);
			}
			break;
		// Works like the valid-tab case with showValid false and the tab colors swapped.
		case R.id.classIfNoValid:// 无效
			if (currentProductList != null) {
				currentProductList.clear();
				currentProductList = null;// 清空
			}
			hasNet = NetUtil.checkNet(this);
			start=1;
			isUpload=false;
			showValid = false;
			goodsNoVaild.setTextColor(Color.RED);
			//无效标签变色
			goodsNoVaild
					.setBackgroundResource(R.drawable.my_shelves_orderline_red);
			goodsVaild.setTextColor(Color.BLACK);
			goodsVaild
					.setBackgroundResource(R.drawable.my_shelves_orderline_black);
			
			goodsVaild.setClickable(false);
			goodsNoVaild.setClickable(false);
			try {
				productAdapter.notifyDataSetChanged();// 刷新界面
			} catch (Exception e) {
				e.printStackTrace();
			}
			editGoods.setVisibility(View.GONE);
			editGoods.setText("编辑");
			deleteSelectGoods.setText("删除(0)");
			
			if (hasNet) {
				// 获取数据
				deleteGoodsCount = 0;
				selectAllDelete.setChecked(false);
				getServiceFavInfo(showValid);
				allDelete_Bottom_FL.setVisibility(View.GONE);
				shopCartBar.setVisibility(View.GONE);
			} else {
				allDelete_Bottom_FL.setVisibility(View.GONE);
				editGoods.setVisibility(View.GONE);
				reNetWork.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				noGoodsLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.addshopcar_TV:// 结算
			goSubmit(null);
			break;
		case R.id.imageViewForShopCar:// 跳转到购物车
			Intent intent = new Intent(FavoriteActivity.this,
					ShoppingCartSingleActivity.class);
			startActivity(intent);
			break;
		case R.id.myShelvesSelectAll:// 全选操作
			// Select-all sets every row's flag and the count to the list size; clearing it sets
			// every flag to false and the count to 0.
			if (selectAllDelete.isChecked()) {
				if (currentProductList != null) {
					for (int i = 0; i < currentProductList.size(); i++) {
						Product p = currentProductList.get(i);
						p.setSelected(true);
						currentProductList.set(i, p);
					}
					deleteGoodsCount = currentProductList.size();
					deleteSelectGoods.setText("删除("
							+ currentProductList.size() + ")");
				}
			} else {
				if (currentProductList != null) {
					for (int i = 0; i < currentProductList.size(); i++) {
						Product p = currentProductList.get(i);
						p.setSelected(false);
						currentProductList.set(i, p);
					}
					deleteGoodsCount = 0;
					deleteSelectGoods.setText("删除(0)");
				}
			}
			if (productAdapter != null) {
				productAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.delete_goods: // 删除
			// Collects the favorite ids of the selected rows; the confirm dialog reports how many
			// were found.
			productlistDelete = new ArrayList<Integer>();
			if (currentProductList != null) {
				for (int i = 0; i < currentProductList.size(); i++) {
					Product p = currentProductList.get(i);
					if (p.isSelected()) {
						productlistDelete.add(p.getFavoriteId());
					}
				}
			}
			if (productlistDelete.size() != 0) {
				showDeleteDialog(productlistDelete.size());
			} else {
				ToastUtil.showShortToast("您还没有选择要删除的商品喔");
			}
			break;
		}
	}

	/**
	 * 显示dialog
	 * 
	 * @param size
	 */
	private void showDeleteDialog(int size) {
		// The dialog uses a custom layout with zero spacing around it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.my_favorite_dialog, null);
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		TextView textView = (TextView) view
				.findViewById(R.id.my_shelf_delete_show);
		textView.setText("确定要删除" + size + "件商品吗？");

		view.findViewById(R.id.editproductNum_cancle_TV).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.edit_productNum_ok_TV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request keeps its own reference to the id list, so setting the field
						// to null afterwards does not affect it.
						getServiceCancelFavList(productlistDelete);
						productlistDelete = null;// 置空
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	public void hideSoftInPut(){
		// Uses the back button's window token, which is the activity window's token, to hide the
		// keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null&&head_gobackTV!=null) {
            imm.hideSoftInputFromWindow(head_gobackTV.getWindowToken(), 0);
       }
	}
	
	/**
	 * True during touch scrolling and flinging; onScroll hides the keyboard only while it is set,
	 * since that callback also runs when the list is idle.
	 */
	private boolean isScroll = false;
	/**
	 * 监听商品列表可视窗口滑动事件
	 */
	private class MyListScrollListener implements AbsListView.OnScrollListener {

		/**
		 * 记录当前商品列表是否处于滑动状态
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case SCROLL_STATE_FLING:
			case SCROLL_STATE_TOUCH_SCROLL:
				isScroll = true;
				break;
			case SCROLL_STATE_IDLE:
				isScroll = false;
				break;
			}
		}

		/**
		 * 滑动中隐藏软键盘
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (isScroll) {
				hideSoftInPut();
			}
		}
	}

}
