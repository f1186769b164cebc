/*
 * Shows a swipeable pager of large product images loaded from the server. initCreate sets the
 * layout, builds the image display options, then starts an async request for product 1322. When
 * the request succeeds, initDate copies the product's image paths into bigPices and attaches the
 * adapter, whose pages load each image through the image loader. Tapping the image on the last
 * page opens MianTabHostActivity and finishes this screen. The options and bigPices are shared
 * state that must be ready before the adapter creates any page.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	private ViewPager productViewPager;
	private MyOnPageChangeListener listener;
	DisplayImageOptions options;
	/**
	 * Image paths for the pager, filled once in initDate from the fetched product. The adapter
	 * reads it for its page count and for each page's URL, so it must be filled before the adapter
	 * is set.
	 */
	List<String> bigPices = new ArrayList<String>();
	private Product product;

	@Override
	protected void initCreate() {
		setContentView(R.layout.activity_guide);
		initImageLoader();
		// initImageLoader runs first because every page passes options to displayImage, and pages
		// only exist after this request returns.
		getServiceProductDetail(1322);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a touch-down reaching the activity, such as a tap outside an input, hides the
		// keyboard. Both focus and its window token are checked because hideSoftInputFromWindow
		// needs a token from a view attached to a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏键盘，点击其他地方时
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Empty or failing image URIs show ic_error, and loaded images are cached in memory and on
	 * disk. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
	 * memory for large images.
	 */
	private void initImageLoader() {
		// 图片的缓存设置
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error).showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1)).build();
	}

	@Override
	protected void initView() {
		productViewPager = (ViewPager) findViewById(R.id.viewpager);
		MyApplication.addActivity(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshData() {

	}

	/**
	 * 获取服务项目详情
	 * 
	 * @param productId
	 */
	private void getServiceProductDetail(int productId) {
		// The progress dialog opens before the request, and the background step passes the product
		// id with the global supplier and user ids. The result step closes the dialog and then
		// either builds the pager or shows a busy-network toast.
		new MyHttpTask<Integer>() {

			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(GuideActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
				return engine.getServiceProductDetail(params[0],GloableParams.SUPPLIERID,GloableParams.USERID);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// A null result means nothing came back, so the pager stays empty.
				if (result != null) {
					product = (Product) result;
					if (product != null) {
						initDate();
					}
				} else {
					PromptManager.showMyToast(GuideActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(productId);
	}

	/**
	 * The paths are copied before setAdapter because the pager asks getCount for the list size
	 * when the adapter is attached.
	 */
	private void initDate() {
		bigPices.addAll(product.getBigPic());
		ProductViewPagerAdapter productViewAdapter = new ProductViewPagerAdapter();
		productViewPager.setAdapter(productViewAdapter);
		listener = new MyOnPageChangeListener();
		productViewPager.setOnPageChangeListener(listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PromptManager.closeProgressDialog();
	}

	/**
	 * All three callbacks are empty, so page changes trigger no action.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
		}
	}

	/**
	 * Pages are built on demand from bigPices. Each page holds one image with a loading spinner.
	 */
	public class ProductViewPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		ProductViewPagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return bigPices.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated layout itself as the page key, so the page
			// matches its key only when they are the same object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// The URL is the server domain plus the stored path, with its "{0}" placeholder
			// replaced by a fixed size prefix. Because getCount equals the list size, position %
			// size returns position unchanged; for example, with 3 paths, position 2 gives index
			// 2.
			String tempUrl = MyApplication.getMyApplication().getServerDoMain()
					+ bigPices.get(position % bigPices.size()).replace("{0}", "T300X390_");
			// Each page gets its own listener carrying its position, so only the last page can
			// continue to the next screen.
			imageView.setOnClickListener(new MyItemListener(position));
			// The spinner shows while the image loads and is hidden on either success or failure,
			// so it never stays visible after loading ends.
			imageLoader.displayImage(tempUrl, imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			view.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * 点击最后一张图片时进入下一个界面
	 */
	private class MyItemListener implements View.OnClickListener {
		private int position;

		public MyItemListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// With 4 images, lIndex is 3, so only a tap on page 3 starts MianTabHostActivity. Taps
			// on pages 0 to 2 do nothing.
			int lIndex = bigPices.size() - 1;
			if (lIndex == position) {
				PromptManager.showToastTest(GuideActivity.this,"=进入下一个界面=");
				Intent intent = new Intent(GuideActivity.this,MianTabHostActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);
				finish();
			}
		}
	}

}
