/*
 * Builds the app's home screen: a looping banner carousel, three rows of advert images, theme and
 * brand grids and a grid of recommended products. Two background tasks fetch this content through
 * HomeEngine, save each result as JSON in a private file and then fill the views, and the same two
 * files are read back when the network is down or on a plain resume. Pulling down reloads both
 * parts, and pulling up appends further product pages to the shared GloableParams.HOTLIST list.
 * The carousel uses a huge page count with modulo indexing and is advanced every six seconds by an
 * executor that onResume creates and onPause shuts down. The remaining buttons and entry views
 * start other activities.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.adapter.JingAdapter;
import com.ds365.order.adapter.PinAdapter;
import com.ds365.order.adapter.TuiAdapter;
import com.ds365.order.bean.AdbInfo;
import com.ds365.order.bean.BrandList;
import com.ds365.order.bean.DefaultUrlInfo;
import com.ds365.order.bean.HomeBanner;
import com.ds365.order.bean.HomeBrand;
import com.ds365.order.bean.HomeClass;
import com.ds365.order.bean.HomeInfo;
import com.ds365.order.bean.HomeJing;
import com.ds365.order.bean.HomePin;
import com.ds365.order.bean.ThemeList;
import com.ds365.order.engine.HomeEngine;
import com.ds365.order.main_page.activity.MainTabBaseActivity;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.ds365.order.util.UpdateCheckUtils;
import com.ds365.order.view.MyGridView;
import com.ds365.order.view.MyViewPager;
import com.ds365.order.view.PullToRefreshView;
import com.google.zxing.activity.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class MainHomeActivity extends  MainTabBaseActivity  
					implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener ,View.OnClickListener{
	
	/**
	 * Dialog是否显示 
	 */
	public static boolean isShowPhoneSet = true;
	private static MainHomeActivity mainHomeActivity;
	
	/**
	 * Returns the static instance, creating one with a plain constructor call the first time the
	 * field is still null.
	 */
	public static  MainHomeActivity getInstanse(){
		if( mainHomeActivity == null){
			mainHomeActivity = new MainHomeActivity();
		}
		return mainHomeActivity ;
	}
	
	PullToRefreshView mPullToRefreshView;
	private FragmentActivity fragmentActivity;
	private LayoutInflater inflater;
	private MyViewPager homeViewPager;
	private HomeInfo homeInfo; // 顶部轮播调数据
	/**
	 * Filled by getIoSave from the two cache files and then passed by onResume to initData and
	 * initJingData.
	 */
	private HomeInfo homeSaveInfo;
	private HomeJing homeSaveJing;
	private List<HomeBanner> homeBanners; // 顶部轮播调数据banner
	private HomeClass themeInfo; // 专题数据
	private List<ThemeList> themeList; // 专题列表
	private HomePin brandInfo; // 品牌数据
	private List<BrandList> brandList; // 品牌列表
	private HomeJing hotproductInfo; // 推荐商品列表
	private MyGridView jingPTui;
	private TuiAdapter tuiAdapter;
	private LinearLayout homebanner;
	
	
	/**
	 * Holds the ten indicator dot views from the layout in order; when banners arrive, dots takes
	 * the first one for each banner.
	 */
	private ArrayList<View> tempDots;
	/**
	 * One dot per banner, indexed the same way as the banner pages (position modulo banner count).
	 */
	private ArrayList<View> dots;
	private RelativeLayout mainNetView;
	private LinearLayout guang_title_one,guang_title_two,guang_hand_one,guang_hand_two;
	private TextView pinMore;
	private Button seachkeywordET;
	ImageButton searchImageButton;


	private RelativeLayout goMarketing_RL, groupBuying_RL, shakeOK_RL, recharge_RL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first so that the view lookups in initView find their views.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();

	}

	@Override
	protected void initCreate()
	{
		initImageLoader();
	}
	
	@Override
	protected void initView()
	{
		// With no connection, the cart-count hook runs before any view is looked up.
		if (!NetUtil.checkNet(this)) {
			// 没网显示购物车数量
			// 得到当前页面的购物车
			initGoneCarNumber();
		}
		// Publishes this activity as the shared context in GloableParams.
		GloableParams.CONTEXT = this;
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mainNetView = (RelativeLayout) this.findViewById(R.id.mainNet);
		pinMore = (TextView) findViewById(R.id.pinMore);

		homeViewPager = (MyViewPager) findViewById(R.id.home_ViewPager);

		guang_one = (ImageView) findViewById(R.id.guang_one);

		guang_two_one = (ImageView) findViewById(R.id.guang_two_one);

		guang_two_two = (ImageView) findViewById(R.id.guang_two_two);

		guang_three_one = (ImageView) findViewById(R.id.guang_three_one);

		guang_three_two = (ImageView) findViewById(R.id.guang_three_two);

		guang_three_three = (ImageView) findViewById(R.id.guang_three_three);
		
		guang_hand_two = (LinearLayout) findViewById(R.id.allgallery_best_LL);

		guang_hand_one = (LinearLayout) findViewById(R.id.allgallery_newproduct_LL11);

		guang_title_one = (LinearLayout) findViewById(R.id.one);
		
		guang_title_two = (LinearLayout) findViewById(R.id.two);

		homebanner = (LinearLayout) findViewById(R.id.homebanner);
		
		// 品牌
		pinPac = (MyGridView) findViewById(R.id.pinpai_pav);
		// 专题
		jingXTheme = (MyGridView) findViewById(R.id.jing_theme);
		// 精品
		jingPTui = (MyGridView) findViewById(R.id.tuijian_Tj);
		seachkeywordET = (Button) findViewById(R.id.seach_keyword);
		
		searchImageButton =	(ImageButton) findViewById(R.id.searchImageButton);
		
		goMarketing_RL = (RelativeLayout) findViewById(R.id.goMarketing_RL);
		groupBuying_RL = (RelativeLayout) findViewById(R.id.groupBuying_RL);
		shakeOK_RL = (RelativeLayout) findViewById(R.id.shakeOK_RL);
		recharge_RL = (RelativeLayout) findViewById(R.id.recharge_RL);
		
		
		// The dot views are collected here, and initData's carousel setup shows the first n of
		// them for n banners.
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
		tempDots.add(findViewById(R.id.dot_9));

		// Must follow the lookups above, because it registers this activity as click listener on
		// the fields they assign.
		initSetListener();
		
		checkVersion();
		seachkeywordET.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainHomeActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});


		MyApplication.addActivity(MainHomeActivity.this);
	}
	
	/**
	 * 通过屏幕焦点事件手动影藏输入法
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Restarts paging, so that after a start the first load-more asks for page 1.
		allPageNum = 1;
		// The ORLOADER flag limits this block to the first start while it is set; it is cleared at
		// the end so later starts skip the offline load.
		if (GloableParams.ORLOADER) {
			// 联网判断
			if (NetUtil.checkNet(this)) {
				// 有网络
				// 取消网络绘制提示
				mainNetView.setVisibility(View.GONE);
			} else {
				// 没有网络
				mainNetView.setVisibility(View.VISIBLE);

				// 取出本地文件的数据
				final byte[] buf = new byte[1024];
				// Each file is copied in 1024-byte chunks from buf into its own in-memory buffer
				// and then parsed as UTF-8 JSON.
				ByteArrayOutputStream homeInfoBytes = new ByteArrayOutputStream();
				ByteArrayOutputStream homeJingBytes = new ByteArrayOutputStream();
				// Both files must open; if the first is missing, the exception skips the second
				// file and nothing is shown.
				try {
					FileInputStream homeInfoStream = MainHomeActivity.this
							.openFileInput("ds356_homeInfo.txt");
					int len = 0;
					while ((len = homeInfoStream.read(buf)) != -1) {
						homeInfoBytes.write(buf, 0, len);
					}
					homeInfoStream.close();
					FileInputStream homeJingStream = MainHomeActivity.this
							.openFileInput("ds356_homeJing.txt");
					int len2 = 0;
					while ((len2 = homeJingStream.read(buf)) != -1) {
						homeJingBytes.write(buf, 0, len2);
					}
					homeJingStream.close();
					byte[] msgHomeInfo = homeInfoBytes.toByteArray();
					byte[] msgHomeJing = homeJingBytes.toByteArray();
					final HomeInfo homeInfo1 = JSON.parseObject(new String(msgHomeInfo, "UTF-8"),
							HomeInfo.class);
					final HomeJing homeJing = JSON.parseObject(new String(msgHomeJing, "UTF-8"),
							HomeJing.class);
					// Only the case where both files parse to null is caught here. With only one
					// of them present, initData or initJingData skips the missing one.
					if (homeInfo1 == null && homeJing == null) {
						ToastUtil.showShortToast("当前没有缓存数据,请联网后获取缓存数据");
						return;
					}
					initData(homeInfo1);
					initJingData(homeJing);
					homeJingBytes.close();
					homeInfoBytes.close();

				}
				catch (Exception e) {
					// 文件不存在
					e.printStackTrace();
				}
			}
			// Cleared whether or not the cache could be read, so a failed offline load is not
			// retried by later starts.
			GloableParams.ORLOADER = false;
		}
	}
	
	/**
	 * Shared by the advert image slots so that each image URI fades in only the first time it is
	 * loaded.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    
    private  MyGridView pinPac,jingXTheme;
	private ImageView guang_one,guang_two_one,guang_two_two,guang_three_one,guang_three_two,guang_three_three;
	DisplayImageOptions options;
	DisplayImageOptions options1;
	DisplayImageOptions options2;
	DisplayImageOptions options3;

	private void initImageLoader()
	{

		// options is used for carousel banners, options1 for the top advert slot, options3 for the
		// two-image row and options2 for the three-image row; the four differ only in the
		// placeholder shown for an empty URI or a failed load.
		options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty22)
                .showImageOnFail(R.drawable.ic_empty22)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(2))
                .build();
		
		options1 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_error_1_3)
                .showImageOnFail(R.drawable.ic_error_1_3)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(2))
            .build();
		
		options2 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_error_1_2)
                .showImageOnFail(R.drawable.ic_error_1_2)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(2))
            .build();
		
		options3 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_error_1_1)
                .showImageOnFail(R.drawable.ic_error_1_1)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(2))
            .build();

	}
	/**
	 * Serves the banner pages from homeBanners; every position is reduced modulo the banner count,
	 * so the pager seems to loop without end.
	 */
	private class HomeBannerAdapter extends PagerAdapter {

		public HomeBannerAdapter() {
		}

		@Override
		public int getCount() {
			// A huge count lets the user swipe far in both directions; initData starts the pager
			// in the middle, at banner count times 20.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			try {
				// Inflated without attaching, then added below only if it has no parent yet.
				View convertView = inflater.inflate(R.layout.item_homepager_image, container,
						false);

				ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
				 imageView.setOnClickListener(new
				 MyItemListener(position%homeBanners.size()));// 点击事件
				final ProgressBar spinner = (ProgressBar) convertView.findViewById(R.id.loading);
				String tempImgUrl = homeBanners.get(position % homeBanners.size()).getPic();
				// A relative picture path gets the server domain put before "/Upload" and the
				// "{0}" marker swapped for the size prefix, so "/Upload/{0}a.jpg" becomes domain +
				// "/Upload/T300X390_a.jpg".
				if (!tempImgUrl.contains("http")) {
					tempImgUrl = tempImgUrl.replace("/Upload",
							MyApplication.getMyApplication().getServerDoMain() + "/Upload")
							.replace("{0}", "T300X390_");
				}
				// The loading spinner is shown when the load starts and hidden when it completes
				// or fails.
				imageLoader.displayImage(tempImgUrl, imageView, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view)
							{
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason)
							{
								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{
								spinner.setVisibility(View.GONE);
							}
						});
				try {
					if (convertView.getParent() == null) {
						container.addView(convertView);
					}

				}
				catch (Exception e) {
					e.printStackTrace();
				}

				return convertView;

			}
			catch (Exception e) {
				// Any failure while building the page returns a boxed 0 in place of a view.
				return 0;
			}

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj)
		{
			try {
				// Removes the page view; exceptions from removal are ignored.
				container.removeView((View) obj);
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Created when the activity is built, so it handles messages on the main thread; MyPagerTask
	 * posts here from the executor thread, and the page change happens on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			homeViewPager.setCurrentItem(currentItem);
		}
	};
	/**
	 * Written by onPageSelected on the UI thread and incremented by MyPagerTask on the executor
	 * thread; the handler moves the pager to this value.
	 */
	private int currentItem; // 当前页面
	/**
	 * Fetches the home layout data in the background, caches it as JSON in ds356_homeInfo.txt for
	 * the offline and resume paths, and then builds the views with initData.
	 */
	private void getServiceHomeAllInfo() {
		new MyHttpTask<Integer>() {

			@Override
			protected void onPreExecute() {
				// This task and getServiceHomeJingInfo are usually started together, and each
				// shows and closes the common progress dialog.
				PromptManager.showCommonProgressDialog(MainHomeActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				HomeEngine engine = BeanFactory.getImpl(HomeEngine.class);
				return engine.getServiceHomeInfo("0", 36,GloableParams.SUPPLIERID);

			}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			PromptManager.closeProgressDialog();

			if (result != null) {
				homeInfo = (HomeInfo) result;
				if (null == homeInfo) {
					PromptManager.showMyToast(MainHomeActivity.this,
							"网络连接繁忙,请稍后再试！！！");
				} else {
					// The file write runs on its own thread so it does not hold up initData on the
					// UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String homeString = JSON
									.toJSONString(homeInfo);
							try {
								FileOutputStream out = MainHomeActivity.this
										.openFileOutput("ds356_homeInfo.txt",
												Context.MODE_PRIVATE);
								out.write(homeString.getBytes("UTF-8"));
								out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					initData(homeInfo);
				}
			} else {
				PromptManager.showMyToast(MainHomeActivity.this,
						"网络连接繁忙,请稍后再试！！！");
			}
		}
	}.executeProxy(1);
    }

	/**
	 * Loads the first page (page 0) of recommended products, caches it in ds356_homeJing.txt and
	 * rebuilds the product grid through initJingData.
	 */
	private void getServiceHomeJingInfo() {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(MainHomeActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				HomeEngine engine = BeanFactory.getImpl(HomeEngine.class);
				return engine.getServiceHomeJingInfo(0);

			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();

				if (result != null) {
					hotproductInfo = (HomeJing) result;
					if (null == hotproductInfo) {
						PromptManager.showMyToast(MainHomeActivity.this,
								"网络连接繁忙,请稍后再试！！！");
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								String homeString = JSON
										.toJSONString(hotproductInfo);
								try {
									FileOutputStream out = MainHomeActivity.this
											.openFileOutput(
													"ds356_homeJing.txt",
													Context.MODE_PRIVATE);
									out.write(homeString.getBytes("UTF-8"));
									out.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						initJingData(hotproductInfo);
					}
				} else {
					PromptManager.showMyToast(MainHomeActivity.this,
							"网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(1);
	}

	private int allPageNum ;// 页码
	/**
	 * Loads the given page of recommended products and appends it to the grid; a null result is
	 * reported as no more content.
	 */
	private void getServiceHomeJingGetInfo(final int pageNum) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(MainHomeActivity.this);

				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				HomeEngine engine = BeanFactory.getImpl(HomeEngine.class);
				return engine.getServiceHomeJingInfo(pageNum);

			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();

				if (result != null) {
					hotproductInfo = (HomeJing) result;
					if (null == hotproductInfo) {
						PromptManager.showMyToast(MainHomeActivity.this,
								"没有更多内容了");
					} else {
						updateJingData(hotproductInfo);
					}
				} else {
					PromptManager.showMyToast(MainHomeActivity.this,
							"没有更多内容了");
				}
			}
		}.executeProxy(1);
	}
	
	/**
	 * Appends to the list object that initJingData gave tuiAdapter, so it relies on initJingData
	 * having run first; notifyDataSetChanged then shows the new items.
	 */
	private void updateJingData(HomeJing hotproductInfo2)
	{
		GloableParams.HOTLIST.addAll(hotproductInfo2.getResult());
		tuiAdapter.notifyDataSetChanged();
	}


	/**
	 * Replaces GloableParams.HOTLIST with the result list and gives the grid a new adapter built
	 * on that same list; a null HomeJing or a null list leaves the grid as it was.
	 */
	private void initJingData(HomeJing homeJing2)
	{
		if (homeJing2 == null) {
			return;
		}
		GloableParams.HOTLIST = homeJing2.getResult();
		if (GloableParams.HOTLIST != null) {
			tuiAdapter = new TuiAdapter(GloableParams.HOTLIST, MainHomeActivity.this);
			// 精品数据
			jingPTui.setAdapter(tuiAdapter);
			jingPTui.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					GloableParams.YESORNO = "22";
					Intent intent = new Intent(MainHomeActivity.this, ProductDetailActivity.class);
					// Reads HOTLIST at click time, so items appended later by updateJingData
					// resolve to the right product id.
					intent.putExtra("pId", GloableParams.HOTLIST.get(position).getId());
					startActivity(intent);
				}

			});
		}
	}

	/**
	 * The three advert groups behind the image slots; initData fills them from HomeInfo.
	 */
	private HomeBrand adbTopInfo;
	private HomeBrand adbCenInfo;
	private HomeBrand adbBomInfo;
	/**
	 * Fills the advert rows, theme grid, brand grid and carousel from one HomeInfo; a null
	 * argument changes nothing. A group with too few entries hides its section.
	 */
	private void initData(HomeInfo homeInfo2) {
		if (homeInfo2 == null) {
			return;
		}
		homeBanners = homeInfo2.getHome_banner();
		themeInfo = homeInfo2.getThemeInfo();
		brandInfo = homeInfo2.getBrandInfo();
		// The fields take these getters as written: the top slot shows getAdbFloorInfo, the
		// two-image row getAdbTopInfo and the three-image row getAdbCenterInfo.
		adbCenInfo = homeInfo2.getAdbTopInfo();
		adbBomInfo = homeInfo2.getAdbCenterInfo();
		adbTopInfo = homeInfo2.getAdbFloorInfo();
		
		if (adbTopInfo != null) {
			final List<AdbInfo> adbTopList = adbTopInfo.getAdblist();
			// The single top slot needs at least one entry; otherwise its container guang_hand_one
			// is hidden.
			if (adbTopList != null && adbTopList.size() >= 1) {
				String tempImgUrl = adbTopList.get(0).getPic();
				// Picture paths are joined straight onto the server domain, without the "{0}"
				// rewrite that the carousel uses.
				final String guang_one_url = MyApplication.getMyApplication().getServerDoMain()+tempImgUrl;
				imageLoader.displayImage(guang_one_url, guang_one, options1, animateFirstListener);
				guang_one.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String name = adbTopList.get(0).getName();
						final String str = adbTopList.get(0).getUrl();
						// A null link shows a toast; otherwise the user id and region are appended
						// with "&", so "p?id=5" with user 12 becomes
						// "p?id=5&appUserId=12&appRegion=" followed by the region.
						if (str != null) {
							Intent intent = new Intent(MainHomeActivity.this,
									BannerWebViewActivity.class);
							intent.putExtra(
									"url",
									str + "&appUserId=" + GloableParams.USERID + "&appRegion=" + GloableParams.USERLOCATION);
							intent.putExtra("name", name);
							startActivity(intent);
						} else {
							ToastUtil.showShortToast("咦！此链接不存在");
						}
					}
				});
				
			} else {
				guang_hand_one.setVisibility(View.GONE);
			}
		} else {
			guang_hand_one.setVisibility(View.GONE);
		}
		
		if (adbCenInfo != null) {
			final List<AdbInfo> adbCenList = adbCenInfo.getAdblist();
			if (adbCenList != null) {
				// The two-image row needs at least two entries; the first goes to guang_two_one
				// and the second to guang_two_two.
				if (adbCenList.size() >= 2) {
					String hand_one = adbCenList.get(0).getPic();
					String title_one = adbCenList.get(1).getPic();
					final String guang_one_url1 = MyApplication.getMyApplication()
							.getServerDoMain()
							+ hand_one;
					final String guang_one_url2 = MyApplication.getMyApplication()
							.getServerDoMain()
							+ title_one;
					imageLoader.displayImage(guang_one_url1, guang_two_one, options3, animateFirstListener);
					imageLoader.displayImage(guang_one_url2, guang_two_two,  options3, animateFirstListener);
					
					guang_two_one.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String name = adbCenList.get(0).getName();
							final String str = adbCenList.get(0).getUrl();
							if (str != null) {
								Intent intent = new Intent(MainHomeActivity.this,
										BannerWebViewActivity.class);
								intent.putExtra(
										"url",
										str + "&appUserId=" + GloableParams.USERID + "&appRegion=" + GloableParams.USERLOCATION);
								intent.putExtra("name", name);
								startActivity(intent);
							} else {
								ToastUtil.showShortToast("咦！此链接不存在");
							}
						}
					});
					guang_two_two.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String name = adbCenList.get(1).getName();
							final String str = adbCenList.get(1).getUrl();
							if (str != null) {
								Intent intent = new Intent(MainHomeActivity.this,
										BannerWebViewActivity.class);
								intent.putExtra(
										"url",
										str + "&appUserId=" + GloableParams.USERID + "&appRegion=" + GloableParams.USERLOCATION);
								intent.putExtra("name", name);
								startActivity(intent);
							} else {
								ToastUtil.showShortToast("咦！此链接不存在");
							}
						}
					});
				} else {
					// guang_hand_two is hidden by this row and by the three-image row, so a short
					// list in either group hides it.
					guang_title_one.setVisibility(View.GONE);
					guang_hand_two.setVisibility(View.GONE);
				}
				
			} else {
				guang_title_one.setVisibility(View.GONE);
				guang_hand_two.setVisibility(View.GONE);
			}
		} else {
			guang_title_one.setVisibility(View.GONE);
			guang_hand_two.setVisibility(View.GONE);
		}
		if (adbBomInfo != null) {
			final List<AdbInfo> adbBomList = adbBomInfo.getAdblist();
			if (adbBomList != null) {
				// The three-image row needs at least three entries, shown in order in
				// guang_three_one, guang_three_two and guang_three_three.
				if (adbBomList.size() >= 3) {
					String hand_one = adbBomList.get(0).getPic();
					String title_one = adbBomList.get(1).getPic();
					String title_two = adbBomList.get(2).getPic();
					final String guang_one_url1 = MyApplication.getMyApplication()
							.getServerDoMain()
							+ hand_one;
					final String guang_one_url2 = MyApplication.getMyApplication()
							.getServerDoMain()
							+ title_one;
					final String guang_one_url3 = MyApplication.getMyApplication()
							.getServerDoMain()
							+ title_two;
					imageLoader.displayImage(guang_one_url1, guang_three_one, options2, animateFirstListener);
					imageLoader.displayImage(guang_one_url2, guang_three_two, options2, animateFirstListener);
					imageLoader.displayImage(guang_one_url3, guang_three_three, options2, animateFirstListener);
					
					guang_three_one.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String name = adbBomList.get(0).getName();
							final String str = adbBomList.get(0).getUrl();
							if (str != null) {
								Intent intent = new Intent(MainHomeActivity.this,
										BannerWebViewActivity.class);
								intent.putExtra(
										"url",
										str + "&appUserId=" + GloableParams.USERID + "&appRegion=" + GloableParams.USERLOCATION);
								intent.putExtra("name", name);
								startActivity(intent);
							} else {
								ToastUtil.showShortToast("咦！此链接不存在");
							}
						}
					});
					guang_three_two.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String name = adbBomList.get(1).getName();
							final String str = adbBomList.get(1).getUrl();
							if (str != null) {
								Intent intent = new Intent(MainHomeActivity.this,
										BannerWebViewActivity.class);
								intent.putExtra(
										"url",
										str + "&appUserId=" + GloableParams.USERID + "&appRegion=" + GloableParams.USERLOCATION);
								intent.putExtra("name", name);
								startActivity(intent);
							} else {
								ToastUtil.showShortToast("咦！此链接不存在");
							}
						}
					});
					guang_three_three.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String name = adbBomList.get(2).getName();
							final String str = adbBomList.get(2).getUrl();
							if (str != null) {
								Intent intent = new Intent(MainHomeActivity.this,
										BannerWebViewActivity.class);
								intent.putExtra(
										"url",
										str + "&appUserId=" + GloableParams.USERID + "&appRegion=" + GloableParams.USERLOCATION);
								intent.putExtra("name", name);
								startActivity(intent);
							} else {
								ToastUtil.showShortToast("咦！此链接不存在");
							}
						}
					});
				} else {
					guang_title_two.setVisibility(View.GONE);
					guang_hand_two.setVisibility(View.GONE);
				}
				
			} else {
				guang_title_two.setVisibility(View.GONE);
				guang_hand_two.setVisibility(View.GONE);
			}
		} else {
			guang_title_two.setVisibility(View.GONE);
			guang_hand_two.setVisibility(View.GONE);
		}
		
		
		// The theme grid is set up only when both the theme info and its list are present.
		if (themeInfo != null) {
			themeList = themeInfo.getThemelist();
			// 专题
			if (themeList != null) {
				jingXTheme.setAdapter(new JingAdapter(themeList, MainHomeActivity.this));
				jingXTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
							Intent intent = new Intent(MainHomeActivity.this,
									SearchResultActivity.class);
							// A theme click opens the search results by theme id with an empty
							// keyword, and passes the theme name for display.
							intent.putExtra("numKey", themeList.get(position).getId());
							intent.putExtra("searchKey", "");
							intent.putExtra("themeName", themeList.get(position).getName());
							startActivity(intent);
					}
				});
			}
		}
		
		

		if (brandInfo != null) {
			brandList = brandInfo.getBrandlist();
			if (brandList != null) {
				// A brand click searches by the brand name as keyword.
				pinPac.setAdapter(new PinAdapter(brandList, MainHomeActivity.this));
				pinPac.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id)
					{
						
						Intent intent = new Intent(MainHomeActivity.this,
								SearchResultActivity.class);
						intent.putExtra("searchKey", brandList.get(position).getName());
						startActivity(intent);

					}
				});
			}
		}

		themeInfo = homeInfo2.getThemeInfo();
		brandInfo = homeInfo2.getBrandInfo();
		// run() is called directly, not start(), so this body executes on the calling (UI) thread
		// before initData returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Vp监听器
					listener = new MyOnPageChangeListener();
					// Vp适配器
					HomeBannerAdapter adapter = new HomeBannerAdapter();
					// Without banners the whole banner area is hidden; any exception in this block
					// is ignored and leaves the remaining carousel setup undone.
					if (homeBanners == null) {
						homebanner.setVisibility(View.GONE);
					} else {
						homebanner.setVisibility(View.VISIBLE);
						homeViewPager.setAdapter(adapter);
						homeViewPager.setOnPageChangeListener(listener);

						dots = new ArrayList<View>();
						// Shows one dot per banner from the ten collected in tempDots.
						for (int i = 0; i < homeBanners.size(); i++) {
							dots.add(tempDots.get(i));
							tempDots.get(i).setVisibility(View.VISIBLE);
						}
						// Starts well inside the huge page range: with 4 banners the pager opens
						// on page 80, which is banner 0, so the user can swipe back 80 pages.
						homeViewPager.setCurrentItem(homeBanners.size() * 20);
					}
				}
				catch (Exception e) {

				}
			}

		}).run();

	}


	/**
	 * Left empty; the data is loaded through the lifecycle methods and refresh callbacks instead.
	 */
	@Override
	protected void initData()
	{

	}

	@Override
	protected void refreshData()
	{

	}

	/**
	 * Opens the link of one banner, chosen by its index in homeBanners.
	 */
	private class MyItemListener implements View.OnClickListener {
		private int position;

		public MyItemListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 页面跳转广告
			String url = "" + homeBanners.get(position).getUrl();
			// A bare "/" stands for the site root and becomes the server domain.
			if ("/".equals(url)) {
				url = MyApplication.getMyApplication().getServerDoMain();
			}
			// Only non-empty links starting with "http" and without the "javascript:;" placeholder
			// are followed; others are ignored.
			if (!StringUtils.isEmpty(url) && !url.toLowerCase().contains("javascript:;")
					&& url.startsWith("http")) {
				// Activity pages need a signed-in user: a user id of 0 or less goes to the login
				// screen, otherwise the coupon web view gets the link unchanged.
				if (url.contains("/home/activity")) {
					if (GloableParams.USERID <= 0) {
						Intent intent = new Intent(MainHomeActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MainHomeActivity.this, CouponWebViewActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(MainHomeActivity.this, BannerWebViewActivity.class);
					String name = homeBanners.get(position).getTitle();
					intent.putExtra("name", name);
					// Other links get the user id and region appended with "&" and open in the
					// banner web view with the banner title.
					intent.putExtra("url", url + "&appUserId=" + GloableParams.USERID + "&appRegion=" + GloableParams.USERLOCATION);
					startActivity(intent);
					MainHomeActivity.this.overridePendingTransition(R.anim.tran_next_in,
							R.anim.tran_next_out);
				}
			}
		}
	}


	/**
	 * Moves the focused dot to follow the selected page and records the page in currentItem for
	 * the auto-scroll.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Exceptions, such as dots not yet set up, are ignored.
			try {
				currentItem = position;
				// Dots are indexed by the same modulo as the pages. Clearing the old dot before
				// focusing the new one keeps the dot focused when position and oldPosition map to
				// the same banner, as on first display.
				dots.get(oldPosition % homeBanners.size()).setBackgroundResource(R.drawable.dot_normal);
				dots.get(position % homeBanners.size()).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Last selected page, used to reset its dot on the next selection.
	 */
	private int oldPosition = 0; // 记录上一次点的位置

	private MyOnPageChangeListener listener;

	private ScheduledExecutorService scheduledExecutor;

	/**
	 * Fades an image in (5 ms) the first time its URI finishes loading; the URI list is static, so
	 * a URI already seen by any instance is shown without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Synchronized because loader callbacks may arrive from more than one thread.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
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

	/**
	 * Stops the carousel auto-scroll; onResume creates a new executor each time, and any exception
	 * from shutdown, such as when no executor was created, is only printed.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		try {
			scheduledExecutor.shutdown();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the next product page one second after the pull, then clears the footer spinner.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加载更多
            	getServiceHomeJingGetInfo(allPageNum);
            	allPageNum++;
            	mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        		mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000L);
	}

	/**
	 * Reloads both parts of the home data if online; otherwise only the no-network banner is
	 * shown.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// 联网判断
       		 	if (NetUtil.checkNet(MainHomeActivity.this)) {
       		 		// 有网络
       		 		// 取消网络绘制提示
       		 		mainNetView.setVisibility(View.GONE);
       		 		// 进行首页加载
      		 		getServiceHomeAllInfo();
	      		 	getServiceHomeJingInfo();
	      		 	allPageNum = 1;
       		    } else {
       		    	// 没有网络
       		    	mainNetView.setVisibility(View.VISIBLE);
       		    }
            	// The reload above starts again at page 0, so a later load-more asks for page 1.
            	mPullToRefreshView.onHeaderRefreshComplete();
            	mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
            }
        }, 1L);
    }
	
	/**
	 * Opens the shake screen; onClick also calls it with a null view.
	 */
	public void shakeOK(View view) {
		Intent intent = new Intent(MainHomeActivity.this, ShakeActivity.class);
		startActivity(intent);
	}
	public void goMarketing(View view) {
		Intent intent = new Intent(MainHomeActivity.this, BoomActivity.class);
		startActivity(intent);
	}
	/**
	 * Requires a signed-in user: a user id of 0 or less opens the login prompt instead of the
	 * favorites screen.
	 */
	public void recharge(View view) {
		if (GloableParams.USERID <= 0) {
			showLoginDialog();
		} else {
			Intent intent = new Intent(MainHomeActivity.this, FavoriteActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Opens the first entry of GloableParams.BANNERLIST in the banner web view with user id and
	 * region appended; with no list it opens the web view with an empty url and name.
	 */
	public void groupBuying(View view) {
		List<DefaultUrlInfo> list = GloableParams.BANNERLIST;
		if (list != null) {
			final String name = list.get(0).getName();
			final String str = list.get(0).getUrl();
			if (str != null) {
				Intent intent = new Intent(MainHomeActivity.this, BannerWebViewActivity.class);
				intent.putExtra("url",
						str + "&appUserId=" + GloableParams.USERID + "&appRegion=" + GloableParams.USERLOCATION);
				intent.putExtra("name", name);
				startActivity(intent);
			} else {
				ToastUtil.showShortToast("咦！此链接不存在");
			}
		} else {
			Intent intent = new Intent(MainHomeActivity.this, BannerWebViewActivity.class);
			intent.putExtra("url", "");
			intent.putExtra("name", "");
			startActivity(intent);
		}
	}
	/**
	 * Asks whether to sign in; only the positive button opens the login screen, and cancel or the
	 * negative button does nothing.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainHomeActivity.this);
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
				Intent intent = new Intent(MainHomeActivity.this, LoginActivity.class);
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
	 * Clears the search button's text only when it holds more than whitespace.
	 */
	public void searchDelete(View view) {
		String seachkeywordStr = seachkeywordET.getText().toString().trim();
		if (!StringUtils.isBlank(seachkeywordStr)) {
			seachkeywordET.setText("");
		}
	}
	
	/**
	 * Opens CaptureActivity from the bundled zxing package.
	 */
	public void searchOK(View view) {
		 Intent intent = new Intent(MainHomeActivity.this, CaptureActivity.class);
		 startActivity(intent);
	}

	/**
	 * Asks UpdateCheckUtils to look for a newer app version, passing this activity and true.
	 */
	private void checkVersion()
	{
		// 检查版本更新

		UpdateCheckUtils checkVersion = UpdateCheckUtils.getInstanse();
		checkVersion.lookVersion(MainHomeActivity.this, true);
	}
	
	/**
	 * Refreshes the home content on every resume and then restarts the carousel auto-scroll.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (NetUtil.checkNet(this)) {
			mainNetView.setVisibility(View.GONE);
			// The RESETMAIN flag forces a network reload once and is then cleared; without it the
			// cached files are used.
			if (GloableParams.RESETMAIN) {
				getServiceHomeAllInfo();
				getServiceHomeJingInfo();
				GloableParams.RESETMAIN = false;
			} else {
				// getIoSave itself falls back to the network tasks when a cache file cannot be
				// read.
				getIoSave();
				// If neither cached part parsed, the method returns here, before the auto-scroll
				// executor is created.
				if (homeSaveInfo == null && homeSaveJing == null) {
					return;
				}
				initData(homeSaveInfo);
				initJingData(homeSaveJing);
			}
		} else {
			mainNetView.setVisibility(View.VISIBLE);
			// Offline: the no-network banner is shown and the cart hook runs before the cached
			// content is loaded.
			initGoneCarNumber();
			getIoSave();
			if (homeSaveInfo == null && homeSaveJing == null) {
				return;
			}
			initData(homeSaveInfo);
			initJingData(homeSaveJing);
		}
		// A new single-thread executor on each resume, shut down again in onPause.
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		// 6秒后开始，每隔6秒执行一次
		scheduledExecutor.scheduleAtFixedRate(new MyPagerTask(), 6, 6, TimeUnit.SECONDS);
	}
	
	/**
	 * Routes clicks from the views registered in initSetListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchImageButton:
			searchOK(null);
			break;
		case R.id.mainNet:
			/**
			 * 打开手机无线设置界面
			 */
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			} else {
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
			break;
		case R.id.pinMore:
			Intent intent = new Intent(this, PinMoreActivity.class);
			startActivity(intent);
			break;
		case R.id.goMarketing_RL:
			goMarketing(null);
			break;
		// The click handlers are crossed as written: groupBuying_RL calls recharge and recharge_RL
		// calls groupBuying.
		case R.id.groupBuying_RL:
			recharge(null);
			break;
		case R.id.shakeOK_RL:
			shakeOK(null);
			break;
		case R.id.recharge_RL:
			groupBuying(null);
			break;
		default:
			break;
		}
	}
	/**
	 * Empty hook, called when there is no network.
	 */
	protected void initGoneCarNumber()
	{
	}
	
	/**
	 * Registers this activity as click listener; it needs every field here already assigned by
	 * initView.
	 */
	protected void initSetListener() {
		searchImageButton.setOnClickListener(this);
		pinMore.setOnClickListener(this);
		
		goMarketing_RL.setOnClickListener(this);
		groupBuying_RL.setOnClickListener(this);
		shakeOK_RL.setOnClickListener(this);
		recharge_RL.setOnClickListener(this);
		mainNetView.setOnClickListener(this);
	}

	/**
	 * Runs on the executor thread: it moves the target page on by one and lets the handler apply
	 * it on the UI thread.
	 */
	private class MyPagerTask implements Runnable {
		@Override
		public void run() {
			currentItem++;
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Reads and parses both cache files into homeSaveInfo and homeSaveJing; if either cannot be
	 * read, it starts both network tasks instead.
	 */
	private void getIoSave() {
		final byte[] buf = new byte[1024];
		ByteArrayOutputStream homeInfoBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream homeJingBytes = new ByteArrayOutputStream();
		try {
			FileInputStream homeInfoStream = MainHomeActivity.this
					.openFileInput("ds356_homeInfo.txt");
			int len = 0;
			while ((len = homeInfoStream.read(buf)) != -1) {
				homeInfoBytes.write(buf, 0, len);
			}
			homeInfoStream.close();
			// Opened only after the first file has been read in full, with the same 1024-byte
			// buffer.
			FileInputStream homeJingStream = MainHomeActivity.this
					.openFileInput("ds356_homeJing.txt");
			int len2 = 0;
			while ((len2 = homeJingStream.read(buf)) != -1) {
				homeJingBytes.write(buf, 0, len2);
			}
			homeJingStream.close();
			byte[] msgHomeInfo = homeInfoBytes.toByteArray();
			byte[] msgHomeJing = homeJingBytes.toByteArray();
			homeSaveInfo = JSON.parseObject(new String(msgHomeInfo, "UTF-8"), HomeInfo.class);
			homeSaveJing = JSON.parseObject(new String(msgHomeJing, "UTF-8"), HomeJing.class);
			homeJingBytes.close();
			homeInfoBytes.close();
		} catch (Exception e) {
			// 读取缓存失败时重新请求
			getServiceHomeAllInfo();
			getServiceHomeJingInfo();
		}
	}

}
