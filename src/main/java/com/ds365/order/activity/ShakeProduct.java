/*
 * Shows one product picked after a shake. initView plays a sound and starts
 * getServiceShakeProduct, which asks HomeEngine for the products of the current
 * GloableParams.SUPPLIERID. An empty list closes the screen; otherwise initData(List) picks one
 * product at random, fills the name and price texts and loads its image. Tapping the image or the
 * detail button opens ProductDetailActivity for that product, and a RESULT_OK coming back from it
 * closes this screen as well.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.HomeEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.Random;

public class ShakeProduct extends BaseActivity implements View.OnClickListener{
	
	private ImageView productImage;
	private TextView productName,oldPrice,productPrice;
	private MediaPlayer player;
	DisplayImageOptions options;
	
	/**
	 * Bundle key whose int value initImageLoader reads into pagerPosition when a saved state
	 * exists.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private int pagerPosition;
	/**
	 * Kept from onCreate so that initImageLoader can read STATE_POSITION from it.
	 */
	private Bundle savedInstanceState;
	private TextView head_gobackTV;
	private Product product;
	private TextView shake_product_detail_btn;

	@Override
	protected void initCreate() {
		// The display options built here are the ones initData passes to displayImage.
		initImageLoader();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shake_product);
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState ;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void initView() {
		productName = (TextView)findViewById(R.id.shake_product_name);
		oldPrice = (TextView)findViewById(R.id.shake_product_jdprice);
		productPrice = (TextView)findViewById(R.id.shake_product_jdprice_content);
		productImage = (ImageView)findViewById(R.id.shake_product_image);
		head_gobackTV = (TextView)findViewById(R.id.head_gobackTV);
		shake_product_detail_btn = (TextView)findViewById(R.id.shake_product_detail_btn);
		//播放
		player = MediaPlayer.create(ShakeProduct.this, R.raw.shake_something);
		player.start();
		MyApplication.addActivity(this);
		MyApplication.addOneKeyDownActivities(this);
		getServiceShakeProduct();
		initSetListener();
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void refreshData() {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A RESULT_OK from the detail screen also closes this screen. Any other result code leaves
		// it open.
		if(resultCode == RESULT_OK){
			finish();
		}
		
	}

	private void initData(List<Product> products){
		Random random = new Random();
		// nextInt(size) returns 0 to size-1, so for 5 products the index is one of 0..4. Only a
		// non-empty list may reach here, because nextInt throws IllegalArgumentException for 0.
		int index = random.nextInt(products.size());
		product = products.get(index);
		productName.setText(product.getName());
		productPrice.setText("店商价:"+product.getSaleprice());
		oldPrice.setText("原价:" + product.getMarketprice());
		if (this != null) {
			final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
			// The image URL is the server domain followed by the product's pic path. The spinner
			// shows when loading starts and is hidden on both completion and failure.
			imageLoader.displayImage(MyApplication.getMyApplication().getServerDoMain() + product.getPic(),
					productImage, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							if (spinner != null) {
								spinner.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							if (spinner != null) {
								spinner.setVisibility(View.GONE);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {

							if (spinner != null) {
								spinner.setVisibility(View.GONE);
							}
						}

					});
			productImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// lookProduct does not use its View argument, so null is passed.
					lookProduct(null);
				}
			});
		}

	}
	
	private void initImageLoader() {
		pagerPosition = 0;
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// Empty URIs show ic_empty1 and failures show ic_error. The view is reset before each load
		// and images are cached on disc. Scaling is exact, and RGB_565 uses 2 bytes per pixel.
		// Images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty1)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}
	
	@Override
	public void onStop() {
		if (player != null) {
		player.stop();
		player.release();
		player = null;
		}
		super.onStop();
	}
	
	/**
	 * 获取摇一摇商品详情
	 */
	private void getServiceShakeProduct() {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ShakeProduct.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				HomeEngine engine = BeanFactory.getImpl(HomeEngine.class);
				// Products are requested for the current supplier id. The 1 given to executeProxy
				// is not read here.
				return engine.getServiceHomeShake(GloableParams.SUPPLIERID);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					final List<Product> products = (List<Product>) result;
					// For an empty list there is no product to show, so the screen is closed after
					// the toast.
					if (products.size() == 0) {
						PromptManager.showMyToast(ShakeProduct.this,
								"请 下 次 再 来  ！");
						finish();
					} else {
						initData(products);
					}
				} else {
					// On a null result only the toast appears. The screen stays open with its
					// views unfilled, and product stays null.
					PromptManager.showMyToast(ShakeProduct.this,
							"网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(1);
	}
	
	public void lookProduct(View view){
		// product is null until a non-empty list has arrived, so taps made before then do nothing.
		if(product != null){
			Intent intent = new Intent(ShakeProduct.this,ProductDetailActivity.class);
			// The detail screen receives the product id under the "pId" extra.
			intent.putExtra("pId", product.getId());//商品编号
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			// RESULT_OK is set before closing, for any caller that asked for a result.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.shake_product_detail_btn:
			lookProduct(null);
			break;
		default:
			break;
		}
	}

	protected void initSetListener() {
		head_gobackTV.setOnClickListener(this);
		shake_product_detail_btn.setOnClickListener(this);
	}


}
