/*
 * Runs the launch screen. It copies a stored positive user id into GloableParams, requests server
 * defaults, deletes the downloaded-update folder, drops the local Product table once, and, for a
 * signed-in user with no cached profile, fetches the cart count and user info in the background.
 * initData starts the location client, whose listener fills GloableParams.USERLOCATION; onStop
 * stops it. refreshData opens the main tab screen: after a 2-second animation on the first
 * welcome, or at once otherwise. The back key is held back while the splash shows.
 */
package com.ds365.order.boot_page.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.activity.BaseActivity;
import com.ds365.order.bean.DefaultParas;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.ShopCartCount;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.boot_page.listener.MyLocationListener;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.DensityUtil;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

/**
 * 启动界面
 */
public class SplashActivity extends BaseActivity{
	private ImageView logoCar;//主题图片
	private String tempcoor="gcj02";
	private int which;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	private LocationClient mLocationClient;// 获取地址位置的监听
	private MyLocationListener mMyLocationListener;
	
	
	@Override
	protected void initCreate() {
		
		setContentView(R.layout.activity_splash);
		// A missing key gives -1, and zero counts as signed out too, so only ids above 0 overwrite
		// GloableParams.USERID; initUserInfo below relies on this value.
		int userId=sp.getInt("userId", -1);
		if(userId>0){
			GloableParams.USERID=userId;
		}
		DensityUtil.getDeviceID();
        	// Despite its name, this call requests the default parameters and bumps the launch
        	// counter.
        	installShortCut();
    		deleteUpdata();
        	initUserInfo();
		// One-time step keyed on "tempUpdate5": the key reads 0 until the first run stores 1, so
		// the Product table is dropped at most once per install.
		int tempUpdate=sp.getInt("tempUpdate5", 0);
		if(tempUpdate==0){
			deteleShopCar();
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("tempUpdate5", 1);
			editor.commit();
			
		}
        logoCar=(ImageView) findViewById(R.id.splash_car);
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		initLocationClient();
	}

	@Override
	protected void refreshData() {
		// The flag is cleared as soon as the animation is scheduled, not when the delay ends, so
		// every later refreshData call goes straight to the main screen.
		if(GloableParams.WELCOMEPAGE){
			Animation translate = AnimationUtils.loadAnimation(this, R.anim.splash_loading);// Define new Animation 
			translate.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					logoCar.setBackgroundResource(R.drawable.splash_bg_car2);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			// Navigation is tied to this 2000 ms timer, not to onAnimationEnd, which is left
			// empty.
			new Handler().postDelayed(new Runnable() { 
				@Override 
				public void run() { 
			        loadHomeActivity(); 
			    }} , 2000); 
			logoCar.setAnimation(translate);// set view's animation to defined animation 
			GloableParams.WELCOMEPAGE=false;
        }else{
        	loadHomeActivity();
        }
	}
	/**
	 * 初始化定位，发起定位请求
	 */
	private final void initLocationClient() {
		// Each fix is delivered to MyLocationListener, which writes the district into
		// GloableParams.USERLOCATION.
		mLocationClient = new LocationClient(getApplicationContext());// 实例化LocationClient类
		mMyLocationListener = new MyLocationListener();// 注册监听函数
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果坐标类型为gcj02
		option.setScanSpan(200);// 设置发起定位请求的间隔时间为200ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		mLocationClient.setLocOption(option);
		mLocationClient.start();// 开始定位
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops location requests once the splash is hidden; after loadHomeActivity calls finish,
		// no more fixes arrive from this client.
		mLocationClient.stop();// 停止定位服务
	}
    /**
     * 获取登录的用户信息
     */
    private void initUserInfo(){
    	//第一次进入程序，并且已登录
    	if(GloableParams.USERID>0 && GloableParams.userInfo==null){
    		//判断网络网络连接
    		if(NetUtil.checkNet(this)){
    			// Cleared before the fetches so that a district from an earlier session does not
    			// stay in place; the location listener fills it again.
    			GloableParams.USERLOCATION="";
    			getServiceShopCartCount();
        		getServiceUserInfo();
    		}
    	}
    	
    }
    /**
     * Fetches the cart count for GloableParams.USERID off the main thread. A null result leaves
     * the previous global count unchanged.
     */
    private void getServiceShopCartCount(){
    	new MyHttpTask<Integer>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				
				MyCentreEngine engine=BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceShopCartCount(GloableParams.USERID);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if(result !=null){
					GloableParams.shopCartCount=(ShopCartCount) result;
				}
 			}
		
		}.executeProxy();
    }
    /**
     * Loads the profile for GloableParams.USERID. Storing a non-null result in
     * GloableParams.userInfo stops initUserInfo from fetching again on the next launch.
     */
    private void getServiceUserInfo(){
    	new MyHttpTask<Integer>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				
				MyCentreEngine engine=BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceUserInfo(GloableParams.USERID);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if(result !=null){
					GloableParams.userInfo=(UserInfo) result;
                }
 			}
		
		}.executeProxy();
    }
    /**
     * Drops the Product table through DbUtils; a DbException is printed and launch continues.
     */
    private void deteleShopCar(){
		try {
			DbUtils db = DbUtils.create(this);
			db.dropTable(Product.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
    }
    
    private void deleteUpdata(){
    	// Runs only when external storage is mounted; it removes the "ds365update" folder at the
    	// storage root if present.
    	if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
    		File file=new File(Environment.getExternalStorageDirectory()+"/ds365update");
            if (file.exists()) {
    			deldir(file);
    		}
    	}
    }
    
    /**
     * Depth-first delete, needed because File.delete fails on a directory that still has entries.
     * For dir/a/b.txt: b.txt is deleted, then a, then dir.
     */
    public static void deldir(File dir) {    
        File[] files=dir.listFiles();    
        for(int x=0;x<files.length;x++){    
            if(files[x].isDirectory()){    
                deldir(files[x]);    
            }else{    
               files[x].delete();    
            }    
        }    
        dir.delete();    
    } 
    /**
     * Saves the server defaults to SharedPreferences and sets BANNERLIST and SUPPLIERID in
     * GloableParams; a null result shows a "network busy" toast instead.
     */
    private void getServiceDafault(){
    	new MyHttpTask<Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory
						.getImpl(CategoryEngine.class);
				return engine.getServiceDefault(GloableParams.USERID);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					 DefaultParas defaultParas=(DefaultParas) result;
					 if(defaultParas!=null){
						 SharedPreferences.Editor editor=sp.edit();
						 GloableParams.BANNERLIST=defaultParas.getSpecialADList();
						 editor.putBoolean("bundLogin", defaultParas.getEquipmentBindUser());
						 editor.putInt("defaultShipId", defaultParas.getDefaultShipId());
						 editor.putInt("defaultPayId", defaultParas.getDefaultPayId());
						 editor.putInt("supplierId", defaultParas.getSupplierId());
						 editor.putInt("limitNum", defaultParas.getMinCount());
						 editor.putBoolean("emay_SMS_IsOpen", defaultParas.isEmay_SMS_IsOpen());
						 editor.putFloat("minOrderAmount", defaultParas.getMinOrderAmount());
						 editor.commit();
						 GloableParams.SUPPLIERID=defaultParas.getSupplierId();
						 LogUtil.info("defaultParas=="+defaultParas);
					 }
				} else {
					PromptManager.showMyToast(SplashActivity.this,
							"网络连接繁忙,请稍后再试！！！");
				}
			}

		}.executeProxy(0);
    }
    /**
     * Requests defaults when online, then reads the "startWhich" launch counter. On the first two
     * launches (counter 0 or 1), a saved defaultShipId of 0 triggers a second request. The check
     * reads a value stored by an earlier launch, because the request above finishes
     * asynchronously. The counter is raised on every launch, e.g. 0 becomes 1.
     */
    private void installShortCut(){
        if(NetUtil.checkNet(this)){
        	getServiceDafault();
        }
		which=sp.getInt("startWhich", 0);
		if(1>=which){
			int defaultShipId=sp.getInt("defaultShipId",0);
			if(defaultShipId==0){
				getServiceDafault();
			}
			
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("startWhich", which + 1);
		editor.commit();
    }
    @Override
	protected void onRestart() {
		super.onRestart();
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the base handling, so it does not close the splash before the
		// timer moves on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
    /**
     * RESETMAIN is set before the tab screen starts, and finish removes the splash from the back
     * stack.
     */
    private void loadHomeActivity(){
		GloableParams.RESETMAIN=true;
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, MianTabHostActivity.class);
		startActivity(intent);
		finish();
    }
}
