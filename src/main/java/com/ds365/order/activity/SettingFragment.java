/*
 * Settings screen that sends taps on its rows to profile editing, password change, SMS rebinding,
 * image cache clearing and logout. The three account rows open their screens only when
 * GloableParams.USERID is positive. Rebinding also needs GloableParams.userInfo, because it passes
 * the user name along. Logout asks for confirmation and calls MyCentreEngine off the UI thread. On
 * success it deletes the user's cart rows, writes reset ids to the "config" preferences, clears
 * the matching GloableParams fields, posts a Type(0) event on EventBus and closes. Cache clearing
 * runs a timed worker thread that reports to cacheHandler, which clears imageLoader's caches on
 * the last message.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.Type;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.CacheActivityUtil;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingFragment extends BaseActivity implements View.OnClickListener{
	
	private TextView head_gobackTV;
	private LinearLayout my_info,mychangepassword,resetbind_linL,cleanimagecache_linL;
	private TextView loginOut;
	
	@Override
	protected void initCreate() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_fragment_activity);
		// The contains check keeps this activity from being added twice to the shared activity
		// list.
		if (!CacheActivityUtil.activityList.contains(this)) {
			CacheActivityUtil.addActivity(this);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		my_info = (LinearLayout)findViewById(R.id.my_info_lin);
		mychangepassword = (LinearLayout)findViewById(R.id.my_change_password);
		resetbind_linL = (LinearLayout)findViewById(R.id.resetbind_linL);
		cleanimagecache_linL = (LinearLayout)findViewById(R.id.cleanimagecache_linL);
		loginOut = (TextView)findViewById(R.id.loginOut_text);
		initSetListener();
		MyApplication.addActivity(SettingFragment.this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			finish();
			break;
		case R.id.my_info_lin:
			// A positive USERID marks a logged-in user. Logout sets it to -1, so after logout
			// these rows only show the login-required toast.
			if(GloableParams.USERID > 0){
				Intent intentEditPerson = new Intent(SettingFragment.this,EditPersonInfo.class);
				startActivity(intentEditPerson);
			}else{
				PromptManager.showMyToast(SettingFragment.this,"此功能需要登录");
			}
			break;
		case R.id.my_change_password:
			if(GloableParams.USERID > 0){
				Intent intentEditPassword = new Intent(SettingFragment.this,EditPasswordActivity.class);
				startActivity(intentEditPassword);
			}else{
				PromptManager.showMyToast(SettingFragment.this,"此功能需要登录");
			}
			break;
		case R.id.resetbind_linL:
			// The user name is read from userInfo, so both the id and userInfo must be set before
			// the rebinding screen can start.
			if(GloableParams.USERID > 0 && GloableParams.userInfo !=null){
				Intent intentReset = new Intent(SettingFragment.this,ResetBindSMSConfigActivity.class);
				intentReset.putExtra("username", GloableParams.userInfo.getUserName());
				startActivity(intentReset);
			}else{
				PromptManager.showMyToast(SettingFragment.this,"此功能需要登录");
			}
			break;
		case R.id.cleanimagecache_linL:
			LogUtil.info("清除图片缓存=============");
			showCleanImageCacheDialog();
			break;
		case R.id.loginOut_text:
			showLoginOutDialog();
			break;
		default:
			break;
		}
	}
	
	protected void initSetListener(){
		head_gobackTV.setOnClickListener(this);
		my_info.setOnClickListener(this);
		mychangepassword.setOnClickListener(this);
		resetbind_linL.setOnClickListener(this);
		cleanimagecache_linL.setOnClickListener(this);
		loginOut.setOnClickListener(this);
	}
	
	private void showLoginOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingFragment.this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setTitle("退出登录");
		builder.setMessage("您确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The "-1" is handed to executeProxy, but doInBackground never reads its params
				// and the engine call takes no argument.
				getServiceLogOut("-1");
			}
		});
		builder.setNegativeButton("取消",new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
			}
		});
		builder.show();
	}
	
	/**
	 *退出用户
	 */
	private void getServiceLogOut(final String userId) {
		new MyHttpTask<String>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(SettingFragment.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(String... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceLogOut();
			}

			@Override
			protected void onPostExecute(Object result) {
				//注销成功后,将SharedPreferences 重置userId=-1,清空GloableParams.USERID
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// A null result and a false result both show the busy-network toast and leave the
				// login state unchanged.
				if (result != null) {
					final boolean isSuccess = (Boolean) result;
					if (isSuccess == true) {
						// Cart rows are deleted before USERID is reset below, so cleanShopCar
						// still filters by the id of the user who is logging out.
						cleanShopCar();
						SharedPreferences sp = getSharedPreferences("config",MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						// The stored userId -1 and supplierId 0 match the GloableParams resets
						// below, so the preferences and the globals hold the same logged-out
						// values.
						edit.putInt("userId",-1);
						edit.putInt("supplierId",0);
						if(GloableParams.userInfo != null){
							// The user name is kept in the preferences after logout. The ""+
							// concatenation turns a null name into the text "null".
							edit.putString("username", ""+GloableParams.userInfo.getUserName());
						}
						edit.commit();
						GloableParams.USERID = -1;//clear userId
						GloableParams.SUPPLIERID = 0;//clear supplierId
						GloableParams.RESETMAIN = true;
						GloableParams.RESETCLASSIFY = true;
						GloableParams.userInfo = null;
						PromptManager.showMyToast(SettingFragment.this, "注销成功!");
						// Type(0) is posted to any EventBus subscribers before this screen closes.
						EventBus.getDefault().post(new Type(0));
						finish();
					}else{
						PromptManager.showMyToast(SettingFragment.this, "网络连接繁忙,请稍后再试！！！");
					}
				} else {
					PromptManager.showMyToast(SettingFragment.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(userId);
	}
	
	/**
	 * 清空购物车
	 */
	protected void cleanShopCar() {
		DbUtils db = DbUtils.create(SettingFragment.this);
		ArrayList<Product> productlist = null;
		try {
			// With a positive id, the Product rows stored under that id are deleted. Otherwise the
			// rows keyed to -100 are removed instead.
			if(GloableParams.USERID > 0){
				productlist = (ArrayList<Product>) db.findAll(Selector.from(Product.class).where("userId","=",GloableParams.USERID));
			}else{
				productlist = (ArrayList<Product>) db.findAll(Selector.from(Product.class).where("userId","=",-100));
			}
			// A DbException from the query or the delete is only printed, so logout goes on even
			// if the cart rows were not removed.
			db.deleteAll(productlist);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void showCleanImageCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingFragment.this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setTitle("清除图片缓存");
		builder.setMessage("您确定要清除吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				LogUtil.info("图片缓存地址::::" + imageLoader.getDiscCache());
				cleanCacheing();
			}
		});
		
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
			}
		});
		builder.show();
	}
	
	private void cleanCacheing() {
		new Thread() {
			public void run() {
				// Sixty messages are sent 60 ms apart, about 3.6 s in all. For i from 0 to 58 the
				// message is what=1, the progress toast. At i=59 it is what=2, which starts the
				// actual clearing.
				for (int i = 0; i < 60; i++) {
					try {
						Thread.sleep(60);
						Message msg = Message.obtain();
						if (i == 59) {
							msg.what = 2;
						} else {
							msg.what = 1;
						}
						// The worker thread only sends messages. The toasts and imageLoader calls
						// run in handleMessage, on the thread that owns cacheHandler.
						cacheHandler.sendMessage(msg);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper. For
	 * this field initializer that is the activity's main thread.
	 */
	private Handler cacheHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (2 == msg.what) {
				PromptManager.showMyToast(SettingFragment.this,"恭喜您，图片缓存全部清除～");
				// The memory cache and disc cache are cleared once, on the final message only.
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();
			} else if (1 == msg.what) {
				PromptManager.showMyToast(SettingFragment.this,"正在清理中...");
			}
		};
	};
}
