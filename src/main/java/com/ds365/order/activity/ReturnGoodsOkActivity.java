/*
 * Lets the user ask to return goods from one order. It reads the order, its delivery details and
 * its product list from the launching Intent, lists the products with editable return quantities,
 * and sends a return request with a written description. initView binds the widgets, and initData
 * then fills them through getOrderInfo and attaches the click listeners, so the views must be
 * bound first. The product list is shared state: the row plus and minus buttons, the quantity
 * dialog and submitOk all read or change each Product's number in place, and getServiceReturnGoods
 * sends those numbers. When the reply succeeds, the screen's content is replaced by
 * ReturnGoodsSubmitOkActivity.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.manager.BottomManager;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnGoodsOkActivity extends BaseActivity implements OnClickListener{

	private TextView backTv;
	private TextView submitTv;
	private EditText contentEt;
	private String contentEtString;
	private TextView ordercodeTV;
	private ListView productListView;
	private TextView orderusernameTV;
	private TextView orderuserphoneTV;
	private TextView orderaddressDetailTV;
	/**
	 * Products of the order as passed in the Intent. Each Product's number is its return quantity,
	 * changed in place by the list rows and the dialog and read at submit. The field is null when
	 * the extra is missing or cannot be cast, and then a logged-in submit does nothing.
	 */
	private ArrayList<Product> preProductList;
	private OrderInfo preOrderInfo;
	/**
	 * Rebuilt on each request from preProductList, with one object holding itemId and count for
	 * each product whose type is not 2.
	 */
	List<JSONObject> productJsobList;
	/**
	 * One timer for the activity, used only to delay the keyboard request in showEditNumDialog.
	 */
	Timer  timer = new Timer();
	/**
	 * Order details that carry the delivery address; getOrderInfo reads the name, phone and
	 * address from it.
	 */
	private OrderInfo ordereDetail;
	private ProductAdapter productAdapter;

	@Override
	protected void initCreate() {
		// Sets the layout, hands this activity to the BottomManager singleton and builds the
		// display options that every list row uses for its picture.
		setContentView(R.layout.returngoodsok_activity);
		BottomManager.getInstanse()
				.init(ReturnGoodsOkActivity.this);
		initImageLoader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that reaches the activity hides the soft keyboard when some view has focus and a
		// window token; the event still goes on to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (ReturnGoodsOkActivity.this.getCurrentFocus() != null) {
				if (ReturnGoodsOkActivity.this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ReturnGoodsOkActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 获取传递过来的订单信息
	 */
	@SuppressWarnings("unchecked")
	private void getOrderInfo() {
		// A failure while reading or casting the extras is swallowed, so fields not yet read stay
		// null and the check below falls through to the error toast.
		try {
			preProductList = (ArrayList<Product>) getIntent().getSerializableExtra("productList");
			preOrderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
			ordereDetail = (OrderInfo) getIntent().getSerializableExtra("ordereDetail");
		} catch (Exception e) {
			e.fillInStackTrace();
		}

		LogUtil.info("preProduct==" + preProductList);
		LogUtil.info("preOrderInfo===" + preOrderInfo);
		// The screen is filled only when both the product list and the order are present, and the
		// address lines come from ordereDetail. Otherwise no adapter is set and the list stays
		// empty.
		if (preProductList != null && preOrderInfo != null) {
			ordercodeTV.setText("订单编号:" + preOrderInfo.getOrderCode());
			orderusernameTV.setText("姓名:" + ordereDetail.getAddress_info().getName());
			orderuserphoneTV.setText("手机号:"+ ordereDetail.getAddress_info().getPhone());
			orderaddressDetailTV.setText("地址:"
					+ ordereDetail.getAddress_info().getAddressArea()
					+ " " + ordereDetail.getAddress_info().getAreaDetail());

			productAdapter = new ProductAdapter();
			if (preProductList != null) {
				productListView.setAdapter(productAdapter);
			}

		} else {
			PromptManager.showMyToast(this, "订单信息错误，请重试");
		}
	}

	private void setListener() {
		backTv.setOnClickListener(this);
		submitTv.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		((ImageView) findViewById(R.id.my)).setBackgroundResource(R.drawable.bar_mycenter_selected);
		// Binds every widget used later; getOrderInfo and setListener, run from initData, need
		// these fields assigned first.
		backTv = (TextView) findViewById(R.id.backTv);
		submitTv = (TextView) findViewById(R.id.submitTv);
		contentEt = (EditText) findViewById(R.id.contentEt);
		ordercodeTV = (TextView) findViewById(R.id.ordercode_TV);
		productListView = (ListView) findViewById(R.id.productLV);
		orderusernameTV = (TextView) findViewById(R.id.orderusernameTV);
		orderuserphoneTV = (TextView) findViewById(R.id.orderuserphoneTV);
		orderaddressDetailTV = (TextView) findViewById(R.id.orderaddressDetailTV);
		MyApplication.addActivity(this);
	}

	@Override
	protected void initData() {
		getOrderInfo();
		setListener();
	}

	@Override
	protected void refreshData() {

	}

	/**
	 * 销毁当前Activity，动画退出
	 */
	public void goBack(View v) {
		// Applies the same reverse slide animation that the back label uses.
		finish();
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back label finishes with the reverse slide animation; the submit label runs the
		// checks in submitOk.
		case R.id.backTv:
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			finish();
			break;
		case R.id.submitTv:
			submitOk();
			break;
		}
	}
	
	/**
	 * 处理提交信息
	 */
	private void submitOk() {
		// Checks run in order and stop at the first failure: login (a negative USERID), then a
		// trimmed description of at least 10 characters, then at least one product with a quantity
		// above zero. For example, the description "too small" has 9 characters and gets the
		// too-little toast.
		if (GloableParams.USERID < 0) {
			PromptManager.showMyToast(ReturnGoodsOkActivity.this, "登录状态错误,请你登录!");
		} else if (preProductList != null) {

			contentEtString = contentEt.getText().toString().trim();
			if (StringUtils.isBlank(contentEtString)) {
				PromptManager.showMyToast(ReturnGoodsOkActivity.this, "描述内容不能为空");
			} else if (contentEtString.length() < 10) {
				PromptManager.showMyToast(ReturnGoodsOkActivity.this, "描述内容太少");
			} else {
				boolean hasReturn = false;
				for (int i = 0; i < preProductList.size(); i++) {
					if (preProductList.get(i).getNumber() > 0) {
						hasReturn = true;
						break;
					}
				}
				if (!hasReturn) {
					PromptManager.showMyToast(ReturnGoodsOkActivity.this,"请选择退货商品");
					return;
				}
				// contentEtString is set just above and read by the request, so it must be
				// assigned before this call.
				getServiceReturnGoods();// 获得退货服务的数据
			}
		}

	}
	
	/**
	 * 获得退货服务的数据
	 */
	private void getServiceReturnGoods() {
		new MyHttpTask<Integer>() {
			// The progress dialog opens before the request and is closed as soon as the result is
			// handled, whatever that result is.
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ReturnGoodsOkActivity.this);
				super.onPreExecute();
			};

			@Override
			protected Object doInBackground(Integer... params) {
				productJsobList = new ArrayList<JSONObject>();
				// Products of type 2 are left out of the request. Every other product adds its
				// itemId with its current number as count, so the quantities edited on this screen
				// are what gets sent.
				for (int i = 0; i < preProductList.size(); i++) {
					Product product = preProductList.get(i);
					if (product.getProducttype() != 2) {
						JSONObject jsobj = new JSONObject();
						try {
							jsobj.put("itemId", product.getItemid());
							jsobj.put("count", product.getNumber());
							productJsobList.add(jsobj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceApplyReturnGoods(
						preOrderInfo.getOrderid(), contentEtString, 1,
						productJsobList, "");
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// A null result is reported as a busy network. A reply whose errMsg is null counts
				// as success and passes the returned OrderInfo on under the orderInfo key. Any
				// error message is reported as the order already having a return request.
				if (result != null) {
					OrderInfo orderInfo = (OrderInfo) result;
					if (orderInfo.getErrMsg() == null) {
						Intent intent = new Intent(ReturnGoodsOkActivity.this,ReturnGoodsSubmitOkActivity.class);
						intent.putExtra("orderInfo", orderInfo);
						// ReturnGoodsSubmitOkActivity is a Fragment: it takes the extras as its
						// arguments and takes the place of this screen's content.
						ReturnGoodsSubmitOkActivity submitOk = new ReturnGoodsSubmitOkActivity();
						submitOk.setArguments(intent.getExtras());
						((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
						getSupportFragmentManager().beginTransaction().add(android.R.id.content, submitOk).commit();
					} else {
						PromptManager.showMyToast(ReturnGoodsOkActivity.this,"本订单已经申请退货");
					}
				} else {
					PromptManager.showMyToast(ReturnGoodsOkActivity.this,"网络连接繁忙,请稍后再试！！！");
				}
			}

		}.executeProxy(0);
	}

	/**
	 * Views of one list row, kept in the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView prodName;
		ImageView imgIcon;
		TextView productNum;
		TextView productPrice;
		TextView productStand;
		Button ii_add_issueflagNum;
		Button ii_sub_issueflagNum;
	}
	
	/**
	 * Draws preProductList with one row per product; getItem and getItemId both return the
	 * position, not the Product.
	 */
	private class ProductAdapter extends BaseAdapter{
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		@Override
		public int getCount() {
			return preProductList == null?0:preProductList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Listeners are attached anew on every call with the current position, so a recycled
			// row's buttons act on the product the row now shows.
			ViewHolder holder = null;
			View view = null;
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(getApplicationContext(),R.layout.return_goodsok_listitem, null);
				holder.imgIcon = (ImageView) view.findViewById(R.id.prodImage_img);
				holder.prodName = (TextView) view.findViewById(R.id.item_prodName_text);
				holder.productNum = (TextView) view.findViewById(R.id.shopcar_item_prodCount_TV);
				holder.productStand = (TextView) view.findViewById(R.id.shopcar_item_productStand_text);
				holder.productPrice = (TextView) view.findViewById(R.id.shopcar_item_prodPrice_text);

				holder.ii_add_issueflagNum = (Button) view.findViewById(R.id.add_Num_BT);
				holder.ii_sub_issueflagNum = (Button) view.findViewById(R.id.subNum_BT);

				view.setTag(holder); // 设置每一个view的标签
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag(); // 获得每一个view的标签
			}
			holder.prodName.setText(""+ preProductList.get(position).getName());
			holder.productNum.setText(""+ preProductList.get(position).getNumber());
			holder.productPrice.setText("￥"+ preProductList.get(position).getSaleprice());
			holder.productStand.setText("" + preProductList.get(position).getNativeStand());

			final Button subBT = holder.ii_sub_issueflagNum;
			final Button addBT = holder.ii_add_issueflagNum;
			// Minus is enabled above 1 and disabled at exactly 1, so a row cannot go below one
			// unit. For type 2 products both buttons are then disabled, which overrides this.
			if (preProductList.get(position).getNumber() > 1) {
				subBT.setBackgroundResource(R.anim.button_sub_number);
				subBT.setClickable(true);
			}else if(preProductList.get(position).getNumber() == 1){
				subBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
				subBT.setClickable(false);
			}
			if (preProductList.get(position).getProducttype()==2) {
				subBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
				subBT.setClickable(false);
				addBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
				addBT.setClickable(false);
			}
			
			final TextView tvNum = holder.productNum;
			holder.ii_add_issueflagNum.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Going past the product's stockcount is refused with a toast and disables
					// plus; otherwise the row text and the Product are updated together. With
					// stockcount 3 and number 3, a press computes 4 and is refused.
					Product prod = preProductList.get(position);
					int PNum = prod.getNumber();
					PNum = PNum + 1;
					if (PNum > (preProductList.get(position)).getStockcount()) {
						PromptManager.showMyToast(ReturnGoodsOkActivity.this,
								"你只购买了(" + preProductList.get(position).getStockcount() + ")！");
						addBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						addBT.setClickable(false);
					}else{
								tvNum.setText("" + PNum);
								prod.setNumber(PNum);
								if (PNum > 1) {
									subBT.setBackgroundResource(R.anim.button_sub_number);
									subBT.setClickable(true);
								}
					}
				}
			});
			holder.ii_sub_issueflagNum.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Going from 1 to 0 is refused. Going from 2 to 1 shows 1 and disables minus.
					// Plus is enabled again whenever the new count is below stockcount, which
					// undoes a cap reached earlier.
					Product prod = preProductList.get(position);
					int PNum = prod.getNumber();
					PNum = PNum - 1;
					if (PNum == 0) {
						PromptManager.showMyToast(ReturnGoodsOkActivity.this,"亲,数量不能再减少了～");
					} else {
						tvNum.setText("" + PNum);
						prod.setNumber(PNum);
						if (PNum == 1) {
							subBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
							subBT.setClickable(false);
						}
						if (PNum < preProductList.get(position).getStockcount()) {
							addBT.setBackgroundResource(R.anim.button_add_number);
							addBT.setClickable(true);
						}
					}
				}
			});
			
			// Tapping the count opens the quantity dialog for every product except those of type
			// 2.
			holder.productNum.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Product product = preProductList.get(position);
					if (product.getProducttype()!=2) {
						showEditNumDialog(position, tvNum, subBT, addBT);
					}
				}
			});
			// Picture values without http get the server domain put in front and their {0}
			// placeholder replaced. For example, /p/{0}a.jpg becomes the domain plus
			// /p/T175X228_a.jpg.
			String tempImgUrl = "" + preProductList.get(position).getPic();
			if (!tempImgUrl.contains("http")) {
				// 拼接图片路径
				tempImgUrl = (MyApplication.getMyApplication().getServerDoMain() + tempImgUrl).replace("{0}", "T175X228_");
			}
			// 描画图片
			imageLoader.displayImage(tempImgUrl, holder.imgIcon,
					options, animateFirstListener);
			return view;
		}
		
	}
	DisplayImageOptions options;
	/**
	 * The row image is cleared before each load so a recycled row does not keep its previous
	 * picture. Placeholders cover an empty URI or a failed load, bitmaps are cached in memory and
	 * on disc and decoded as RGB_565, and the fade lasts 1 ms.
	 */
	private void initImageLoader(){
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.showImageForEmptyUri(R.drawable.ic_empty1)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(1))
		.build();
	}
	
	/**
	 * Fades an image in only the first time its URI finishes loading. The list is static and
	 * synchronized, so every instance shares it, and nothing here ever clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	 * 弹出编辑数量框
	 * @param position
	 * @param tvNum 
	 * @param subBT 
	 * @param addBT 
	 */
	protected void showEditNumDialog(final int position,final TextView tvNum, final Button subBT, final Button addBT) {

		// The dialog edits the count in its own field. The Product and the list row change only
		// when OK is pressed, and cancel drops the edit. The field opens with the product's
		// current number and the cursor at the end.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_enter_number, null);
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);

		final EditText productNumET = (EditText) view.findViewById(R.id.edit_productNum_ET);// 数量
		final TextView productPriceTV = (TextView) view	.findViewById(R.id.edit_productNum_price_TV);// 单价
		final TextView productNum = (TextView) view.findViewById(R.id.edit_productNum_Number_TV);
		final Button subNumBT = (Button) view.findViewById(R.id.edit_productNum_subNum_BT);
		final Button addNumBT = (Button) view.findViewById(R.id.edit_productNum_addNum_BT);
		final Product selProduct = preProductList.get(position);
		productPriceTV.setText("￥" + selProduct.getSaleprice());
		productNum.setText("x " + selProduct.getNumber());
		productNumET.setText("" + selProduct.getNumber());
		productNumET.setSelection(productNumET.getText().length());

		// At one unit the dialog's minus starts out disabled.
		if (selProduct.getNumber()==1) {
			subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
			subNumBT.setClickable(false);
		}
		productNumET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is left alone so the field can be cleared while typing; text that
				// does not parse counts as 1.
				String productNumStr = productNumET.getText().toString().trim();
				if (!"".equals(productNumStr)) {
					int num = 1;
					try {
						num = Integer.parseInt(s.toString());
					} catch (Exception e) {
					}

					// A value above stockcount is replaced by the product's committed number, not
					// by the last valid entry. For example, with stockcount 5, number 2 and 7
					// typed, the field goes back to 2. The watcher is removed around each setText
					// because setText would otherwise call afterTextChanged again from inside
					// itself.
					if(num>selProduct.getStockcount()){
						PromptManager.showMyToast(ReturnGoodsOkActivity.this, "你只购买了(" + selProduct.getStockcount() + ")！");
					
						productNumET.removeTextChangedListener(this);
						productNumET.setText(""+selProduct.getNumber());
						productNum.setText("x "+selProduct.getNumber());
						productNumET.addTextChangedListener(this);
						
						addNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						addNumBT.setClickable(false);
					}else{
						productNumET.removeTextChangedListener(this);
						productNumET.setText(""+num);
						productNum.setText("x "+num);
						productNumET.addTextChangedListener(this);
						
						addNumBT.setBackgroundResource(R.anim.button_add_number);
						addNumBT.setClickable(true);
					}
					
					
					// Rewriting the text moves the cursor, so it is put back at the end. Minus
					// then follows the value: disabled at 1 and enabled otherwise. Above 998, plus
					// is disabled whatever the stock.
					Editable b = productNumET.getText();
					productNumET.setSelection(b.length());
					if(num==1){
						subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
						subNumBT.setClickable(false);
					}else{
						subNumBT.setBackgroundResource(R.anim.button_sub_number);
						subNumBT.setClickable(true);
					}
					if(num>998){
						addNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						addNumBT.setClickable(false);
					}
				}
			}
		});

		subNumBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Works on the typed text and falls back to 1 when it does not parse, so an
				// unparsable field becomes 0 and is refused.
				String productNumStr = productNumET.getText().toString().trim();
				int num = 1;
				try {
					num = Integer.parseInt(productNumStr);
				} catch (Exception e) {
				}
				num = num - 1;
				if (num == 0) {
					PromptManager.showMyToast(ReturnGoodsOkActivity.this,"亲,数量不能再减少了～");
				} else {
					if(num==1){
						subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
						subNumBT.setClickable(false);
					}
					
					// With the watcher attached, this setText also runs afterTextChanged, which
					// checks the new value against stockcount again.
					productNumET.setText("" + num);
					productNum.setText("x " + num);
					Editable b = productNumET.getText();
					productNumET.setSelection(b.length());
					if (num < selProduct.getStockcount()) {
						addNumBT.setBackgroundResource(R.anim.button_add_number);
						addNumBT.setClickable(true);
					}
				}
			}
		});

		addNumBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog's plus is capped at stockcount with a toast, and through the 998
				// check it cannot go past 999. Accepted values are written to the field, where the
				// watcher also sees them.
				String productNumStr = productNumET.getText().toString().trim();
				int num = 1;
				try {
					num = Integer.parseInt(productNumStr);
				} catch (Exception e) {
				}
				num = num + 1;
				if (num > selProduct.getStockcount()) {
					PromptManager.showMyToast(ReturnGoodsOkActivity.this,"你只购买了(" + selProduct.getStockcount() + ")！");
					addNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
					addNumBT.setClickable(false);
				} else {
					productNumET.setText("" + num);
					productNum.setText("x " + num);
					Editable b = productNumET.getText();
					productNumET.setSelection(b.length());

					if (num > 1) {
						subNumBT.setBackgroundResource(R.anim.button_sub_number);
						subNumBT.setClickable(true);
					}

					if (num < selProduct.getNumber()) {
						addNumBT.setBackgroundResource(R.anim.button_add_number);
						addNumBT.setClickable(true);
					}
					
					if(num>998){
						addNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
						addNumBT.setClickable(false);
					}
				}
			}
		});

		view.findViewById(R.id.editproductNum_cancle_TV).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		view.findViewById(R.id.edit_productNum_ok_TV).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// OK writes the value to the Product and the row's count, using 1 if the
						// text does not parse. It then sets the row buttons so that minus works
						// only above 1 and plus only below stockcount.
						String productNumStr = productNumET.getText().toString().trim();
						int num = 1;
						try {
							num = Integer.parseInt(productNumStr);
						} catch (Exception e) {
						}
						selProduct.setNumber(num);
						tvNum.setText(""+num);
						if (num > 1) {
							subBT.setBackgroundResource(R.anim.button_sub_number);
							subBT.setClickable(true);
						} else {
							subBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
							subBT.setClickable(false);
						}
						
						if (num >= selProduct.getStockcount()) {
							addBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
							addBT.setClickable(false);
						}else{
							addBT.setBackgroundResource(R.anim.button_add_number);
							addBT.setClickable(true);
						}
						dialog.dismiss();
					}
				});
		dialog.show();
		//延时调出键盘
		timer.schedule(new TimerTask() {
			  public void run() {
				  InputMethodManager inputManager = (InputMethodManager) productNumET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				  inputManager.showSoftInput(productNumET, 0);
			  }
		 }, 150);
	}
}
