/*
 * Shows the cart for the current user and supplier, and lets the user select rows, change
 * quantities, delete rows and go to checkout. Each server action runs as a MyHttpTask: a progress
 * dialog opens, a CategoryEngine call runs in the background, and on success the shared
 * productlistOther list is edited or reloaded. getServiceShopCartCount then refreshes the totals
 * kept in GloableParams.shopCartCount. ProductAdapter and every row callback index
 * productlistOther by position, and each successful cart load replaces that list and builds a new
 * adapter. The server's selected and total counts decide the select-all state and whether a delete
 * clears the whole cart.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.PaymentInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.ShopCartCount;
import com.ds365.order.bean.UpdateShoppingInfo;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.ds365.order.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 购物车
 */
public class ShoppingCartSingleActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, OnClickListener {
	/**
	 * Plays the fade-in animation only the first time a given image URI is shown, so rows recycled
	 * while scrolling do not fade in again.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every adapter instance shares it; URIs are never removed, so
		 * each URI fades in at most once while the process lives.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load gives a null bitmap and leaves the URI unrecorded, so a later
			// successful load of the same URI still animates.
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

	PullToRefreshView mPullToRefreshView;
	DisplayImageOptions options;

	private TextView allProductPriceTV, headDeleteTV;
	private LinearLayout shopcarLayout;
	private TextView shopcar_toPay_text;  //结算
	/**
	 * One Timer is shared by every quantity dialog; its only job is the delayed soft-keyboard
	 * request in showEditNumDialog.
	 */
	Timer timer = new Timer();
	/**
	 * Rebuilt on each checkout attempt from the rows whose selected flag is set.
	 */
	private ArrayList<Product> productlistSelected;
	/**
	 * Cart item ids chosen for deletion; filled only when part of the cart is selected, and set
	 * back to null once the delete request is sent.
	 */
	private ArrayList<Integer> productlistDelete;
	private CheckBox shopcar_checkall_text; // 全选
	private TextView shopcar_total_text; // "总数：商品件"
	private TextView shopcar_back_text; // 头部的返回按钮
	private ListView shopcar_product_list; // 购物车商品所在ListView
	private ImageButton shopcar_toBuy_text; //去购物
	/**
	 * Cart rows as last returned by the server. It stays null until the first successful load, and
	 * the adapter, the dialogs and the delete and select tasks all read rows from it by position.
	 */
	private ArrayList<Product> productlistOther; // 购物车商品所在List页面
	private TextView shopcar_deleteSelected_text; // 删除选中的商品
	private ImageView shopCartIV;
	private TextView shopCartTv1,shopCartTv2;
	private RelativeLayout shopcarBottomRel;
	private ProductAdapter productAdapter;
	/**
	 * Product id of the detail screen being opened. A nonzero value blocks further row clicks in
	 * ShopOnclickListener until refreshData sets it back to 0.
	 */
	int toProductDetailId = 0;

	@Override
	public void initCreate() {
		setContentView(R.layout.activity_shopping_cart_single);
		initImageLoader();
		GloableParams.CARTTO=false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNativeId();

	}

	private void getNativeId() {
		// 未登录时使用游客id
		if (GloableParams.USERID <= 0) {
			GloableParams.USERID =-100;
		}

	}

	/**
	 * 设置图片显示参数
	 */
	private void initImageLoader() {
		// Built once and reused for every row image; RGB_565 uses two bytes per pixel instead of
		// the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
				.showImageForEmptyUri(R.drawable.ic_empty1)// 资源不存在时
				.showImageOnFail(R.drawable.ic_error)// 链接错误或未知错误时显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 开启硬盘缓存
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 图片缩放
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(1))
				.build();

	}

	/**
	 * A new adapter is created on every load instead of notifying the old one, so the list rebinds
	 * all rows against the newly assigned productlistOther.
	 */
	private void initShoppingData() {

		productAdapter = new ProductAdapter();
		shopcar_product_list.setAdapter(productAdapter);

	}

	@Override
	protected void refreshData() {
		getShoppingCart(GloableParams.USERID);
		toProductDetailId = 0;

	}

	/**
	 * 修改购物车商品数量
	 * 
	 * @param pID
	 *            产品ID
	 * @param number
	 *            数量
	 */
	private void updateShoppingCartItemCount(final int pID, final int number, final int position) {


		// The Product row was already changed locally by the quantity dialog, so this task only
		// has to sync the server and, on success, refresh the totals.
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ShoppingCartSingleActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
				return engine.updateShoppingCartItemCount(productlistOther.get(position).getId(),
						number);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				UpdateShoppingInfo info = (UpdateShoppingInfo) result;
				// No result means the request failed. A stock of -999 means the server refused the
				// change: the cart is reloaded so the rows show server state again, and its message
				// is shown. Any other value only refreshes the totals.
				if (info == null) {
					ToastUtil.showShortToast("网络连接繁忙,请稍后再试！！！");
				} else if (info.getStock() == -999) {
					getShoppingCart(GloableParams.USERID);
					ToastUtil.showShortToast(info.getMessage());
				} else {
					getServiceShopCartCount();
				}

			}
		}.executeProxy(0);
	}

	/**
	 * 选中购物车商品 
	 * 
	 * @param itemId
	 *            购物车项ID
	 * @param position
	 *            位置
	 * @param isSelected
	 *            是否选中
	 */
	private void selectShoppingCartItem(final int itemId, final int position, final boolean isSelected) {


		// The server changes the selection by cart item id. Only its exact success text sets the
		// local row flag to isSelected and refreshes the totals; any other text reloads the whole
		// cart so the checkboxes match the server again.
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ShoppingCartSingleActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
				return engine.selectedShoppingCartItem(itemId);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					// Success is detected by comparing the reply with the server's fixed success
					// text; a different wording counts as a failure.
					if (((String) result).equals("同步成功！")) {
						Product p = productlistOther.get(position);
						p.setSelected(isSelected);
						productlistOther.set(position, p);
						getServiceShopCartCount();
					} else {// 同步失败时重新加载购物车
						getShoppingCart(GloableParams.USERID);
						ToastUtil.showShortToast("所选商品同步失败");
					}
				} else {
					ToastUtil.showShortToast("网络连接繁忙,请稍后再试！！！");
				}

			}
		}.executeProxy(0);
	}

	/**
	 * 全选 购物车商品
	 * @param isSelectedAll
	 *            是否全选
	 */
	private void selectAllShoppingCartItem(final boolean isSelectedAll) {


		// On success the whole cart is reloaded instead of flipping each row locally, so every
		// checkbox and the select-all box come from the server state.
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ShoppingCartSingleActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
				return engine.selectedAllShoppingCartItem(isSelectedAll);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					if (((String) result).equals("同步成功！")) {
						// The reload also calls getServiceShopCartCount, which sets the select-all
						// checkbox from the server's counts.
						getShoppingCart(GloableParams.USERID);
					} else {
						ToastUtil.showShortToast("商品同步失败");
					}
				} else {
					ToastUtil.showShortToast("网络连接繁忙,请稍后再试！！！");
				}

			}
		}.executeProxy(0);
	}

	/**
	 * 删除购物车商品
	 * @param position 位置
	 */
	private void removeShoppingCartItem(final int position) {
		// Deletes the single row at position. On the server's success text the row is removed
		// locally, the totals are refreshed, and hideView switches to the empty-cart layout if it
		// was the last row. Other replies and a null result change nothing and show no message.
		new MyHttpTask<Integer>() {

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
				return engine.removeShoppingCartItem(GloableParams.USERID, productlistOther.get(position).getId());
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					if (((String) result).equals("删除成功！")) {
						productlistOther.remove(position);
						productAdapter.notifyDataSetChanged();
						getServiceShopCartCount();
						hideView();
					}
				}
			}

		}.executeProxy();
	}
	
	

	/**
	 * 删除选中购物车商品
	 * @param productList 产品列表
	 */
	private void removeSelectedShoppingCartItem(final ArrayList<Integer> productList) {
		// The server deletes the ids in productList. Locally, rows are removed by their selected
		// flag, which the delete dialog used to build that id list.
		new MyHttpTask<Integer>() {

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
				return engine.removeShoppingCartItem(productList);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					if (((String) result).equals("删除成功！")) {
						// Walks from the end so that removing index i does not shift rows not yet
						// visited. For example, in a 3-row list with rows 1 and 2 selected, row 2
						// is removed first and then row 1.
						for(int i=productlistOther.size()-1;i>=0;i--){
							if(productlistOther.get(i).isSelected()){
								productlistOther.remove(i);
							}
						}
						productAdapter.notifyDataSetChanged();
						getServiceShopCartCount();
						hideView();
					}
				}
			}

		}.executeProxy();
	}

	/**
	 * 删除购物车所有商品
	 */
	private void removeAllShoppingCartItem() {


		// Used when every item is selected. On success it empties the local list and unchecks
		// select-all directly, because no totals request follows.
		new MyHttpTask<Integer>() {

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
				return engine.removeAllShoppingCartItem();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					if (((String) result).equals("清空成功！")) {
						productlistOther.clear();
						productAdapter.notifyDataSetChanged();
						ToastUtil.showShortToast("清空成功！");
						shopcar_checkall_text.setChecked(false);
						hideView();
					} else {
						ToastUtil.showShortToast("清空失败！");
					}
				} else {
					ToastUtil.showShortToast("网络连接繁忙,请稍后再试！！！");
				}
			}

		}.executeProxy();
	}

	@Override
	protected void initView() {
		shopcar_back_text = (TextView) findViewById(R.id.shopcar_back_text);// 头部的返回按钮
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.shopCart_pull_refresh_view);// 刷新控件
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		shopcar_deleteSelected_text = (TextView) findViewById(R.id.shopcar_deleteSelected_text);// 删除选中的商品
		shopcar_total_text = (TextView) findViewById(R.id.shopcar_total_text);// 总数字
		shopcar_checkall_text = (CheckBox) findViewById(R.id.shopcar_checkall_text);
		shopcar_product_list = (ListView) findViewById(R.id.shopcar_product_list);// 购物车商品列表
		shopcar_toBuy_text = (ImageButton) findViewById(R.id.shopcar_toBuy_text);// 去购物
		shopcarLayout = (LinearLayout) findViewById(R.id.shopcar_body_layout);
		allProductPriceTV=(TextView) findViewById(R.id.shopcar_allprice_text);// 计算金额
		headDeleteTV=(TextView) findViewById(R.id.shopcar_delete_text);
		shopcar_toPay_text=(TextView) findViewById(R.id.shopcar_toPay_text);//结算数字
		shopCartIV=(ImageView) findViewById(R.id.shopcar_iv);
		shopCartTv1=(TextView) findViewById(R.id.shopcar_tv1);
		shopCartTv2=(TextView) findViewById(R.id.shopcar_tv2);
		shopcarBottomRel=(RelativeLayout) findViewById(R.id.shopcar_bottom_rel);
		initSetListener();

		// Registers this activity in MyApplication's activity lists.
		MyApplication.addActivity(this);
		MyApplication.addOneKeyDownActivities(this);

	}

	@Override
	protected void initData() {
		getShoppingCart(GloableParams.USERID);
	}

	private void getShoppingCart(final int userId) {


		// Loads the full cart for GloableParams.USERID and SUPPLIERID, both read when the request
		// runs. On success it requests totals, replaces productlistOther, sets visibility and
		// rebinds the list. On a null result it shows the empty-cart views, but productlistOther
		// keeps its previous contents.
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ShoppingCartSingleActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
				return engine.getShoppingCart(GloableParams.USERID,GloableParams.SUPPLIERID);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					getServiceShopCartCount();
					// The result's array becomes the list that all row positions refer to from now
					// on.
					productlistOther = (ArrayList<Product>) ((PaymentInfo) result).getArray();
					hideView();
					initShoppingData();
				} else {
					shopCartIV.setVisibility(View.VISIBLE);
					shopCartTv1.setVisibility(View.VISIBLE);
					shopCartTv2.setVisibility(View.VISIBLE);
					shopcar_toBuy_text.setVisibility(View.VISIBLE);
					shopcarBottomRel.setVisibility(View.GONE);
					shopcarLayout.setVisibility(View.GONE);
					headDeleteTV.setVisibility(View.GONE);

				}

			}
		}.executeProxy(userId);
	}

	/**
	 * Switches between the cart layout (list, edit button, bottom bar) and the empty-cart layout
	 * (image, two texts, shop button). A null list and an empty list both count as empty.
	 */
	private void hideView() {
		if (productlistOther != null && productlistOther.size() > 0) {
			shopcarLayout.setVisibility(View.VISIBLE);
			headDeleteTV.setVisibility(View.VISIBLE);
			shopcarBottomRel.setVisibility(View.VISIBLE);
			shopcar_toBuy_text.setVisibility(View.GONE);
			shopCartIV.setVisibility(View.GONE);
			shopCartTv1.setVisibility(View.GONE);
			shopCartTv2.setVisibility(View.GONE);
		} else {
			shopcar_toBuy_text.setVisibility(View.VISIBLE);
			shopCartIV.setVisibility(View.VISIBLE);
			shopCartTv1.setVisibility(View.VISIBLE);
			shopCartTv2.setVisibility(View.VISIBLE);
			shopcarLayout.setVisibility(View.GONE);
			headDeleteTV.setVisibility(View.GONE);
			shopcarBottomRel.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the quantity editor for the row at position. Edits change only the dialog's views
	 * until OK is pressed. OK writes the number into the Product, updates the row's tvNum and its
	 * subBT and addBT buttons, and sends updateShoppingCartItemCount. The quantity is kept at 1 or
	 * more, at most the stock, and at most limitQty when limitQty is positive.
	 */
	protected void showEditNumDialog(final int position, final TextView tvNum, final Button subBT, final Button addBT) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final View view = View.inflate(this, R.layout.dialog_enter_number, null);
		final AlertDialog dialog = builder.create();

		dialog.setView(view, 0, 0, 0, 0);
		final EditText productNumET = (EditText) view.findViewById(R.id.edit_productNum_ET);
		TextView productPriceTV = (TextView) view.findViewById(R.id.edit_productNum_price_TV);
		final TextView productNum = (TextView) view.findViewById(R.id.edit_productNum_Number_TV);
		final Button subNumBT = (Button) view.findViewById(R.id.edit_productNum_subNum_BT);
		final Button aadNumBT = (Button) view.findViewById(R.id.edit_productNum_addNum_BT);

		final Product selProduct = productlistOther.get(position);
		productPriceTV.setText("￥" + selProduct.getSaleprice());
		productNum.setText("x " + selProduct.getNumber());
		productNumET.setText(selProduct.getNumber() + "");
		productNumET.setSelection(productNumET.getText().length());
		// Minus starts disabled when the current quantity is 1 or less.
		if (selProduct.getNumber() <= 1) {
			subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
			subNumBT.setClickable(false);
		}
		productNumET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field is left alone so the user can clear it and type again; every
				// other change is clamped below.
				String productNumStr = productNumET.getText().toString().trim();
				if (!"".equals(productNumStr)) {
					int num = 1;
					try {
						// Text that is not a number is treated as 1. Example: stock 20, limit 10,
						// typed 15 passes the stock check, is rewritten to 10 by the limit check,
						// and plus is disabled.
						num = Integer.parseInt(s.toString());
					} catch (Exception e) {
						num = 1;
					}

					// Stock is checked before the limit. Example: stock 3, limit 5, typed 4 is
					// clamped to 3 with the stock toast.
					if (num > selProduct.getStockcount()) {
						PromptManager.showMyToast(ShoppingCartSingleActivity.this, "库存剩余"+" (" + selProduct.getStockcount() + ") "+"件！");
						// 修改文本前先移除监听，避免递归触发
						productNumET.removeTextChangedListener(this);
						productNumET.setText(selProduct.getStockcount() + "");
						productNum.setText("x " + selProduct.getStockcount());
						productNumET.addTextChangedListener(this);
						aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						aadNumBT.setClickable(false);

					} else if(selProduct.getLimitQty()>0 && num > selProduct.getLimitQty()){
						PromptManager.showMyToast(ShoppingCartSingleActivity.this, "商品单次限购数量为(" + selProduct.getLimitQty() + ")！");
						productNumET.removeTextChangedListener(this);
						productNumET.setText(selProduct.getLimitQty() + "");
						productNum.setText("x " + selProduct.getLimitQty());
						productNumET.addTextChangedListener(this);
						aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						aadNumBT.setClickable(false);
					}
					else {
						// Valid input is rewritten too, which normalises it; for example "007"
						// becomes "7".
						productNumET.removeTextChangedListener(this);
						productNumET.setText(num + "");
						productNum.setText("x " + num);
						productNumET.addTextChangedListener(this);
						aadNumBT.setBackgroundResource(R.anim.button_add_number);
						aadNumBT.setClickable(true);
					}
					// The cursor moves to the end after each rewrite, so further typing goes after
					// the last digit.
					productNumET.setSelection(productNumET.getText().length());
					if (num <= 1) {
						subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
						subNumBT.setClickable(false);
					} else {
						subNumBT.setBackgroundResource(R.anim.button_sub_number);
						subNumBT.setClickable(true);
					}
					// Above 998, plus is disabled no matter how much stock there is.
					if (num > 998) {
						aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						aadNumBT.setClickable(false);
					}
				}

			}
		});

		// Decreases the shown value by one, and refuses with a toast when the result would be 0.
		// Example: 2 becomes 1 and minus is disabled. setText here runs the watcher above, which
		// applies the bounds again.
		subNumBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String productNumStr = productNumET.getText().toString().trim();
				int num = 1;
				try {
					num = Integer.parseInt(productNumStr);
				} catch (Exception e) {
					num = 1;
				}
				if (--num <= 0) {
					PromptManager.showMyToast(ShoppingCartSingleActivity.this, "亲,数量不能再减少了～");
				} else {
					if (num <= 1) {
						subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
						subNumBT.setClickable(false);
					}
					productNumET.setText(num + "");
					productNum.setText("x " + num);
					productNumET.setSelection(productNumET.getText().length());
					if (num < selProduct.getStockcount()) {
						aadNumBT.setBackgroundResource(R.anim.button_add_number);
						aadNumBT.setClickable(true);
					}

				}
			}
		});
		// Increases by one, but refuses with a toast and disables plus when the next value is
		// above stock or above a positive limit. Example: stock 5, showing 5, the next value 6 is
		// refused and the text stays 5.
		aadNumBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String productNumStr = productNumET.getText().toString().trim();
				int num = 1;
				try {
					num = Integer.parseInt(productNumStr);
				} catch (Exception e) {
					num = 1;
				}

				num++;
				if (num > selProduct.getStockcount()) {
					PromptManager.showMyToast(ShoppingCartSingleActivity.this, "库存剩余"+" (" + selProduct.getStockcount() + ") "+"件！");

					aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
					aadNumBT.setClickable(false);
				}else if(selProduct.getLimitQty()>0 && num > selProduct.getLimitQty()){
					PromptManager.showMyToast(ShoppingCartSingleActivity.this, "商品单次限购数量为(" + selProduct.getLimitQty() + ")！");
					aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
					aadNumBT.setClickable(false);
				}
				else {

					productNumET.setText(num + "");
					productNum.setText("x " + num);
					productNumET.setSelection(productNumET.getText().length());
					if (num > 1) {
						subNumBT.setBackgroundResource(R.anim.button_sub_number);
						subNumBT.setClickable(true);
					}
					if (num < selProduct.getStockcount()) {
						aadNumBT.setBackgroundResource(R.anim.button_add_number);
						aadNumBT.setClickable(true);
					}
					if (num > 998) {
						aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						aadNumBT.setClickable(false);
					}
				}

			}
		});

		// Closes without saving; the Product and the row are unchanged.
		view.findViewById(R.id.editproductNum_cancle_TV).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		view.findViewById(R.id.edit_productNum_ok_TV).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that cannot be parsed, such as an emptied field, counts as 1, so only a
				// typed 0 or a negative value reaches the error toast.
				int num = 1;
				try {
					num = Integer.parseInt(productNumET.getText().toString().trim());
				} catch (Exception e) {
					num = 1;
				}
				if (num <= 0) {
					PromptManager.showMyToast(ShoppingCartSingleActivity.this, "请填写大于0的数字");
				} else {
					// Changes the shared Product before the server confirms. If the server refuses
					// with -999, the cart reload in updateShoppingCartItemCount replaces this row.
					selProduct.setNumber(num);

					if (GloableParams.USERID > 0) {
						selProduct.setUserId(GloableParams.USERID);
					} else {
						selProduct.setUserId(-100);
					}
					tvNum.setText(num + "");
					if (num > 1) {
						subBT.setBackgroundResource(R.anim.button_sub_number);
						subBT.setClickable(true);
					} else {
						subBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
						subBT.setClickable(false);
					}

					// The row's plus button is disabled once the quantity reaches the stock.
					// Example: stock 4 and quantity 4 disable it.
					if (num >= selProduct.getStockcount()) {
						addBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						addBT.setClickable(false);
					} else {
						addBT.setBackgroundResource(R.anim.button_add_number);
						addBT.setClickable(true);
					}
					// Reads the cart item id from the row at position, so that row must still be
					// the same item when OK is pressed.
					updateShoppingCartItemCount(productlistOther.get(position).getId(), num, position);
					dialog.dismiss();
				}
			}

		});

		dialog.show();
		// 延迟弹出软键盘
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) productNumET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(productNumET, 0);
			}
		}, 150);
	}

	/**
	 * 结算按钮
	 */																				
	public void goSubmit(View v) {
		// Checkout requires a login; guests, whose id is -100 or any other value of zero or below,
		// get the login prompt instead.
		if (GloableParams.USERID <= 0) {
			showLoginDialog();
		} else {
			productlistSelected = new ArrayList<Product>();
			
			int i = 0;
			Product p;
			// The first pass collects the selected rows; the second keeps only those with
			// productStatus 0 or above, which drops rows marked -1 (sold out in the adapter).
			for (i = 0; i < productlistOther.size(); i++) {
				p = productlistOther.get(i);
				if (p.isSelected()) {
					productlistSelected.add(p);
				}
			}
			ArrayList<Product> validProductList = new ArrayList<Product>();
			for (i = 0; i < productlistSelected.size(); i++)
				if (productlistSelected.get(i).getProductStatus() >= 0) {
					validProductList.add(productlistSelected.get(i));
				}
			if (validProductList.size() > 0) {
				
				int shopNum=0;
				for (i = 0; i < validProductList.size(); i++){
					// The first row whose quantity is above its stock, or above a positive limit,
					// stops checkout with a toast naming it. Names longer than 13 characters are
					// cut to their first 12 plus "...".
					if (validProductList.get(i).getNumber() > validProductList.get(i).getStockcount()) {

						String proName = validProductList.get(i).getName();
						if (proName != null && proName.length() > 13) {
							proName = proName.substring(0, 12) + "...";
						}
						PromptManager.showMyToast(ShoppingCartSingleActivity.this, proName + " 剩余"+" (" + validProductList.get(i).getStockcount() + ") "+"件！");
						return;
					}if(validProductList.get(i).getLimitQty()>0 && validProductList.get(i).getNumber()>validProductList.get(i).getLimitQty()){

						String proName = validProductList.get(i).getName();
						if (proName != null && proName.length() > 13) {
							proName = proName.substring(0, 12) + "...";
						}
						PromptManager.showMyToast(ShoppingCartSingleActivity.this, proName + "限购数量为" + "(" + validProductList.get(i).getLimitQty() + ")！");
						return;
					}
					// shopNum adds up the quantities of the rows checked so far. Example:
					// quantities 2 and 3 give 5, which meets the default minimum.
					shopNum+=validProductList.get(i).getNumber();
					if (validProductList.get(i).getNumber() <= 0) {
						validProductList.remove(i);
					}
				}
				// The minimum total comes from the "limitNum" preference and is 5 when the
				// preference is missing. Example: a total of 4 against 5 stops checkout.
				int limitNum=sp.getInt("limitNum",5);
				if(shopNum<limitNum){
					PromptManager.showMyToast(ShoppingCartSingleActivity.this, "有效商品总数少于"+"("+limitNum + ")件,请增加数量！");
					return;
				}
				// Only rows that are selected, valid and within stock and limit reach the payment
				// screen.
				Intent intent = new Intent(ShoppingCartSingleActivity.this, PaymentCenterActivity.class);
				intent.putExtra("productlist", validProductList);
				startActivity(intent);
			} else {
				PromptManager.showMyToast(ShoppingCartSingleActivity.this, "请您添加有效商品！");
			}

		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 makes this screen return result 1 to its caller and close.
		if(1==requestCode){
			setResult(1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 未登录
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		builder.setTitle("结算需要登录");
		builder.setMessage("您确定要去登录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				GloableParams.CARTTO=true;
				Intent intent = new Intent(ShoppingCartSingleActivity.this, LoginActivity.class);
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
	 * size is used only in the message. On confirm, the server counts decide the path: if
	 * everything is selected the whole cart is cleared, otherwise the ids in list are deleted.
	 * list is null on the all-selected path, and that branch never reads it.
	 */
	private void deleteShopDialog(final int size,final ArrayList list) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		builder.setMessage("是否删除这" + size + "款商品");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (GloableParams.shopCartCount.getAllProductCount() == GloableParams.shopCartCount.getSelectedCount()) {
					removeAllShoppingCartItem();
				} else {
					removeSelectedShoppingCartItem(list);
					productlistDelete = null;
				}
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
	 * Fetches the totals into GloableParams.shopCartCount, then updates the price, the select-all
	 * checkbox and the checkout label. It also closes any progress dialog opened by the calling
	 * task, and any exception while updating the views is ignored.
	 */
	private void getServiceShopCartCount() {
		new MyHttpTask<Integer>() {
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
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					GloableParams.shopCartCount = (ShopCartCount) result;
					if (this != null)
						try {
							shopcar_toPay_text = (TextView) findViewById(R.id.shopcar_toPay_text);// 结算
							allProductPriceTV = (TextView) findViewById(R.id.shopcar_allprice_text);// 计算金额
							shopcar_checkall_text = (CheckBox) findViewById(R.id.shopcar_checkall_text);// 全选
							if (GloableParams.shopCartCount != null) {
								allProductPriceTV.setText("￥" + GloableParams.shopCartCount.getAllADPrice() + "元");

							} else {
								allProductPriceTV.setText("￥ 0.00 元");
							}
							// Select-all is checked when the selected count equals the total
							// count; for an empty cart both are 0, so the box shows as checked.
							if (GloableParams.shopCartCount.getSelectedCount() == GloableParams.shopCartCount
									.getAllProductCount()) {
								shopcar_checkall_text.setChecked(true);
							} else {
								shopcar_checkall_text.setChecked(false);
							}
							// The checkout label shows getAllCount in parentheses only when at
							// least one item is selected.
							if (GloableParams.shopCartCount.getSelectedCount() != 0) {
								shopcar_toPay_text.setText("结算(" + GloableParams.shopCartCount.getAllCount() + ")");
							} else {
								shopcar_toPay_text.setText("结算");
							}
						} catch (Exception e) {
						}
					
				}
			}

		}.executeProxy();
	}
	
	/**
	 * 点击继续购物
	 * 
	 * @param v
	 */
	public void goShopAgain(View v) {
		// Closes the cart and returns to the previous screen.
		finish();
	}

	/**
	 * 删除单个商品弹框
	 */
	private void showShopcarDialogSolo(final int position) {
		// Opened by a long press on a row; confirming deletes that single row through
		// removeShoppingCartItem.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				LogUtil.info(" 取消对话框");
			}
		});
		builder.setMessage("您确定要删除该商品？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeShoppingCartItem(position);

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.info(" 回到界面");

			}
		});
		builder.show();
	}

	/**
	 * Holds the row position captured when the row was bound, and uses it to read the product id
	 * when the row is clicked.
	 */
	private class ShopOnclickListener implements OnClickListener {

		int position;

		public ShopOnclickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 防止重复打开商品详情，refreshData 时复位
			synchronized (ShoppingCartSingleActivity.class) {
				if (toProductDetailId <= 0) {
					toProductDetailId = productlistOther.get(position).getProductId();
					LogUtil.info("购物车点击事件2222===" + toProductDetailId);
					Intent intent = new Intent(ShoppingCartSingleActivity.this, ProductDetailActivity.class);
					intent.putExtra("pId", toProductDetailId);
					startActivity(intent);
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// All header and bottom-bar clicks arrive here through initSetListener.
		switch (v.getId()) {
		case R.id.shopcar_back_text: // 返回

			finish();
			break;

		case R.id.shopcar_delete_text: // 编辑
			// Edit mode is tracked by the header's own text. "编辑" switches to delete mode: totals
			// and checkout are hidden and delete-selected is shown. Any other text switches back.
			if (headDeleteTV.getText().toString().equals("编辑")) {
				headDeleteTV.setText("完成");
				shopcar_total_text.setVisibility(View.GONE);
				allProductPriceTV.setVisibility(View.GONE);
				shopcar_toPay_text.setVisibility(View.GONE);
				shopcar_deleteSelected_text.setVisibility(View.VISIBLE);
			} else {
				headDeleteTV.setText("编辑");
				shopcar_total_text.setVisibility(View.VISIBLE);
				allProductPriceTV.setVisibility(View.VISIBLE);
				shopcar_toPay_text.setVisibility(View.VISIBLE);
				shopcar_deleteSelected_text.setVisibility(View.GONE);
			}
			break;
		case R.id.shopcar_checkall_text: // 全选

			// The click has already flipped isChecked, so the request carries the new state; the
			// reload afterwards sets the box again from the server counts.
			selectAllShoppingCartItem(shopcar_checkall_text.isChecked());
			break;

		case R.id.shopcar_toPay_text: // 提交结算
			goSubmit(null);
			break;
		case R.id.shopcar_deleteSelected_text: // 删除选中的


			// Server counts, not local flags, decide the path. When everything is selected no id
			// list is built and the dialog will clear the whole cart.
			if (GloableParams.shopCartCount.getSelectedCount() != 0) {
				if (GloableParams.shopCartCount.getAllProductCount() == GloableParams.shopCartCount.getSelectedCount()) {
					deleteShopDialog(GloableParams.shopCartCount.getAllProductCount(),null);
				} else {
					productlistDelete = new ArrayList<Integer>();
					Product p;
					// Collects the cart item ids (getId, not the product id) of the selected rows.
					for (int i = 0; i < productlistOther.size(); i++) {
						p = productlistOther.get(i);
						if (p.isSelected()) {
							productlistDelete.add(p.getId());
						}
					}
					deleteShopDialog(productlistDelete.size(),productlistDelete);
				}
			} else {
				ToastUtil.showShortToast("没有选择要删除的商品");
			}
			break;
		case R.id.shopcar_toBuy_text: // 去购物
			goShopAgain(null);
			break;
		default:
			break;

		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	protected void initSetListener() {
		headDeleteTV.setOnClickListener(this);
		shopcar_toBuy_text.setOnClickListener(this);
		shopcar_toPay_text.setOnClickListener(this);
		shopcar_back_text.setOnClickListener(this);
		shopcar_checkall_text.setOnClickListener(this);
		shopcar_deleteSelected_text.setOnClickListener(this);
	}

	/**
	 * Holds each row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CheckBox seleteBox;
		TextView productPrice;
		TextView productSavePrice;
		TextView productNum;

		TextView prodName;
		TextView productStand;
		TextView productDiscount;
		ImageView imgIcon;
		Button ii_add_issueflagNum;
		Button ii_sub_issueflagNum;
		View unValid_All_FL;
		TextView stockInfo;
		TextView priceReductionRemind;

	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Posts to the UI thread after 1 ms. The header is marked complete as soon as the reload
		// starts, not when its data arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getShoppingCart(GloableParams.USERID);
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1);
	}

	/**
	 * Binds each productlistOther row to a recycled list item and connects its checkbox, quantity
	 * controls, tap and long press to the activity's methods.
	 */
	private class ProductAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// Reports no rows while the cart has not loaded yet.
			return productlistOther == null ? 0 : productlistOther.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Product; code that needs the row reads
			// productlistOther directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			View view;
			// A new item inflates the layout and caches its views. A recycled item has its
			// background, warning labels, discount and status label reset, because the status
			// branches below only ever set them.
			if (convertView == null) {
				holder = new ViewHolder();

				view = View.inflate(ShoppingCartSingleActivity.this, R.layout.shopping_car_listitem, null);
				holder.productSavePrice = (TextView) view.findViewById(R.id.shopcar_item_prodPrice_text11);
				holder.seleteBox = (CheckBox) view.findViewById(R.id.shopcar_item_prodImage_selete);
				holder.imgIcon = (ImageView) view.findViewById(R.id.shopcar_item_prodImage_img);
				holder.prodName = (TextView) view.findViewById(R.id.shopcar_item_prodName_text);
				holder.productNum = (TextView) view.findViewById(R.id.shopcar_item_prodCount_TV);
				holder.productStand = (TextView) view.findViewById(R.id.shopcar_item_productStand_text);
				holder.productPrice = (TextView) view.findViewById(R.id.shopcar_item_prodPrice_text);
				holder.productDiscount = (TextView) view.findViewById(R.id.shopcar_item_prodDiscount_text);// 优惠信息
				holder.ii_add_issueflagNum = (Button) view.findViewById(R.id.ii_add_issueflagNum);
				holder.ii_sub_issueflagNum = (Button) view.findViewById(R.id.ii_sub_issueflagNum);
				holder.unValid_All_FL = view.findViewById(R.id.soldOut);
				holder.stockInfo = (TextView) view.findViewById(R.id.stockInfo);// 库存不足
				holder.priceReductionRemind = (TextView) view.findViewById(R.id.salesStatus);
				holder.productDiscount = (TextView) view.findViewById(R.id.preferentialInfo);
				holder.seleteBox.setTag(position);
				view.setTag(holder);

			} else {
				view = convertView;
				view.setBackgroundColor(Color.WHITE);
				holder = (ViewHolder) convertView.getTag();
				holder.productNum.setBackgroundResource(R.drawable.id_textview_bg);
				holder.unValid_All_FL.setVisibility(View.GONE);
				holder.productDiscount.setText("");
				holder.stockInfo.setVisibility(View.GONE);
				holder.productDiscount.setVisibility(View.GONE);
				holder.priceReductionRemind.setVisibility(View.INVISIBLE);
				holder.priceReductionRemind.setBackgroundColor(getResources().getColor(R.color.white));
			}
			// The checkbox shows the server's flag. A click sends the change; if it fails, the
			// cart reload restores the previous state.
			holder.seleteBox.setChecked(productlistOther.get(position).isSelected());
			holder.seleteBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectShoppingCartItem(productlistOther.get(position).getId(), position, holder.seleteBox.isChecked());
				}
			});


			// 成为不可选状态
			switch (productlistOther.get(position).getProductStatus()) {
				case -1:
					holder.unValid_All_FL.setVisibility(View.VISIBLE);
					holder.priceReductionRemind.setVisibility(View.VISIBLE);
					holder.priceReductionRemind.setText("已售完");
					holder.priceReductionRemind.setTextColor(getResources().getColor(R.color.white));
					holder.priceReductionRemind.setBackgroundColor(getResources().getColor(R.color.gray_808080));

					break;
				case 1:
					holder.priceReductionRemind.setVisibility(View.VISIBLE);
					holder.priceReductionRemind.setText(productlistOther.get(position).
							getUnableDescription()+productlistOther.get(position).
							getDepreciate()+getResources().getString(R.string.yuan));
					holder.priceReductionRemind.setTextColor(getResources().getColor(R.color.red));
					break;
				case 2:// 商品涨价
					holder.stockInfo.setVisibility(View.VISIBLE);
					holder.stockInfo.setText("商品涨价");
					holder.stockInfo.setTextColor(getResources().getColor(R.color.red));
					break;

			}

			// A stock label appears when stock is 50 or less or a limit is set. It reads as a
			// purchase limit only when the limit is set and lower than the stock. Example: stock
			// 100 and limit 5 show the limit, while stock 30 and limit 40 show the low-stock text.
			if (productlistOther.get(position).getStockcount() <= 50
					|| productlistOther.get(position).getLimitQty() != 0) {
				holder.stockInfo.setVisibility(View.VISIBLE);
				if (productlistOther.get(position).getLimitQty() != 0 && productlistOther.get(position).getLimitQty()<productlistOther.get(position).getStockcount()) {
					holder.stockInfo.setText("限购" + productlistOther.get(position).getLimitQty()+ "件");
				} else {
					holder.stockInfo.setText("库存紧张");
				}
			}
			// 展示 库存不足 字样
			if(productlistOther.get(position).getStockcount() < productlistOther.get(position).getNumber() && productlistOther.get(position).getStockcount()>0){
				holder.productNum.setBackgroundResource(R.drawable.id_textview_bg_waring);
				holder.stockInfo.setVisibility(View.VISIBLE);
				// The ARGB value has alpha 0x1A, a pale red wash that the next recycle resets to
				// white.
				view.setBackgroundColor(Color.parseColor("#1Aff0000"));
				holder.stockInfo.setText("库存不足");
			}
			holder.prodName.setText(productlistOther.get(position).getName());
			holder.productNum.setText(String.valueOf(productlistOther.get(position).getNumber()));// 数量
			holder.productPrice.setText(productlistOther.get(position).getSaleprice());// 售价
			holder.productSavePrice.getPaint().setAntiAlias(true);
			holder.productSavePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.productSavePrice.setText(productlistOther.get(position).getMarketprice());
			final Button subBT = holder.ii_sub_issueflagNum;
			final Button addBT = holder.ii_add_issueflagNum;
			if (productlistOther.get(position).getNumber() > 1) {
				subBT.setBackgroundResource(R.anim.button_sub_number);
				subBT.setClickable(true);
			} else if (productlistOther.get(position).getNumber() == 1) {
				subBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
				subBT.setClickable(false);
			}
			// For producttype 1 with at least one discount rule, only the first rule's sale name
			// is shown.
			if (productlistOther.get(position).getProducttype() == 1
					&& productlistOther.get(position).getDiscountRule() != null
					&& productlistOther.get(position).getDiscountRule().size() > 0) {
				holder.productDiscount.setVisibility(View.VISIBLE);
				holder.productDiscount
						.setText(productlistOther.get(position).getDiscountRule().get(0).getSaleName());
			}

			final TextView tvNum = holder.productNum;
			// Plus, minus and the number itself all open the same quantity dialog instead of
			// changing the count directly; rows with a negative status ignore them.
			holder.ii_add_issueflagNum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (productlistOther.get(position).getProductStatus() >= 0) {
						showEditNumDialog(position, tvNum, subBT, addBT);
					}
				}

			});
			holder.ii_sub_issueflagNum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (productlistOther.get(position).getProductStatus() >= 0) {
						showEditNumDialog(position, tvNum, subBT, addBT);

					}
				}
			});
			holder.productNum.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (productlistOther.get(position).getProductStatus() >= 0) {
						showEditNumDialog(position, tvNum, subBT, addBT);
					}
				}
			});

			// Values that contain "http" are used as they are. Other values get the server domain
			// in front and the "{0}" placeholder replaced with the size token.
			String tempImgUrl = productlistOther.get(position).getPic() + "";
			if (tempImgUrl.contains("http")) {
			} else {
				tempImgUrl = MyApplication.getMyApplication().getServerDoMain() + tempImgUrl;
				tempImgUrl = tempImgUrl.replace("{0}", "T175X228_");// 添加规格
			}
			imageLoader.displayImage(tempImgUrl, holder.imgIcon, options, animateFirstListener);
			// A tap opens product details through the click guard; a long press asks to delete the
			// row.
			view.setOnClickListener(new ShopOnclickListener(position));

			view.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showShopcarDialogSolo(position);
					return false;
				}
			});

			return view;
		}

	}

}
