/*
 * Base class for the app's activities. onCreate opens the private "config" preferences, then calls
 * initCreate, initView and initData in that order, so all three can use sp. Each onResume reports
 * to StatService and then calls refreshData, so refreshData also runs right after the first
 * initData. A touch-down that reaches the activity hides the soft keyboard. The inner MyHttpTask
 * gates background work: executeProxy starts the task only when no forced update is pending and
 * the network check passes; otherwise it shows a toast and returns null.
 */
package com.ds365.order.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mobstat.StatService;
import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * BaseActivity.java
 * 作用：所有activity的基本类
 * 方法：
 * 	initCreate()方法，是一个抽象方法，任何继承的子类必须实现
 * 	initView()方法，初始化UI的抽象方法，子类中必须重写
 * 	
 * 自定义的方法：
 * 	animNextActivity()方法，作用：通用的跳转到下一个页面的方法，默认此页面不用关闭
 */
public abstract class BaseActivity extends FragmentActivity {
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public SharedPreferences sp;//应用内的共享数据库
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MODE_PRIVATE limits the file to this app; BaseFragment opens the same "config" name, so
		// activities and fragments share the same keys.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		@SuppressWarnings("unused")
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Subclasses that fill views in initData depend on this order, because initView has
		// already run by then.
		initCreate();
		this.initView();
		this.initData();
	}
	/**
	 * 初始化控件
	 */
	protected abstract void initView();
	/**
	 * 初始化数据
	 */
	protected abstract void initData();
	/**
	 *刷新数据
	 */
	protected abstract void refreshData();
	
	protected abstract void initCreate();

	//隐藏输入法的代码
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
	    switch (event.getAction()) {  
	    case MotionEvent.ACTION_DOWN:  
	        System.out.println("down");  
	        // Activity.onTouchEvent only receives touches that no view consumed, so tapping blank
	        // space closes the keyboard; the token check skips a focused view that has no window.
	        if (getCurrentFocus() != null  
	                && getCurrentFocus().getWindowToken() != null) {  
	            // 表示按下的时候隐藏  
	            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))  
	                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
	    InputMethodManager.HIDE_NOT_ALWAYS);  
	        }  
	        break;  
	    }  
	    // Returns the default result, so hiding the keyboard does not consume the touch.
	    return super.onTouchEvent(event);  
	}
	// 百度统计通用代码
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Also runs on the first resume, right after onCreate's initData, so the two may load the
		// same data one after the other.
		refreshData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * 带切换动画跳转到下一个页面，当前页面不关闭
	 * @param clazz        要进入的Activity 
	 */
	protected void animNextActivity(Class<? extends Activity> clazz) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), clazz);
		startActivity(intent);
		// Must come right after startActivity for these enter and exit animations to apply to this
		// transition.
		overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_out);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	 /**
	  * It is an inner class, so each task holds its activity, which it uses for the toasts and the
	  * network check.
	  */
	 public abstract class MyHttpTask<Params> extends AsyncTask<Params, Void, Object> {

			protected MyHttpTask() {
			}
			
			public final AsyncTask<Params, Void, Object> executeProxy(Params... params) {
				AsyncTask<Params, Void, Object> result = null;
				// A pending forced update blocks every request before the network is checked.
				// Callers get null when the task was not started.
				if (GloableParams.MUSTUPDATE) {
					PromptManager.showMyToast(BaseActivity.this, "请您使用升级版本！！！");
				} else if (NetUtil.checkNet(BaseActivity.this)) {
					result = this.execute(params);
				}else{
					PromptManager.showNoNetWork(BaseActivity.this);
				}
				return result;
			}

	 }
}
