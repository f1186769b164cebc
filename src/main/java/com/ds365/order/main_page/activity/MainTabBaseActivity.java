/*
 * Base for the main-tab screens: onCreate loads the private "config" preferences into sp, then
 * calls the subclass hooks initCreate, initView and initData in that order. Every onResume reports
 * to Baidu StatService and calls refreshData. Back and home key presses go through a double-press
 * exit guard driven by the static isExit flag, which all subclasses share and a Timer clears after
 * two seconds. The inner MyHttpTask gives subclasses an AsyncTask whose executeProxy starts work
 * only when no forced update is pending and the network check passes.
 */
package com.ds365.order.main_page.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.baidu.mobstat.StatService;
import com.ds365.order.GloableParams;
import com.ds365.order.bean.Product;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MainTabBaseActivity extends FragmentActivity{
    public SharedPreferences sp;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	//控制App点击两次才能退出
    private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Assigned before the init hooks run, so subclasses can read sp from initCreate onward.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		initCreate();
		initView();
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);//统计

		// Runs on every resume, including the first one right after onCreate, so subclasses always
		// get refreshData after initData.
		refreshData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);//统计
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true, so back and home are reported as handled unless the key falls through to
		// the superclass branch.
		boolean isMyDown = true;
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// A user id of zero or below counts as not logged in; such users get the exit prompt
			// without any cart check.
			if (GloableParams.USERID<=0){

                if (!isExit) {
                    //退出
                    isExit = true;
                    ToastUtil.showShortToast("再按一次退出");
                    Timer tExit = new Timer();
                    // The flag is reset on the Timer's own thread after 2000 ms, so a second press
                    // later than that shows the prompt again instead of exiting.
                    tExit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false; // 取消退出
                        }
                    }, 2000);
                } else {
                    MyApplication.finishActivity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }else {
				DbUtils db = DbUtils.create(getApplicationContext());
				ArrayList<Product> productlist;
				try {
					if (GloableParams.USERID<=0){
						GloableParams.USERID=-100;
					}
					// Looks up the cart rows stored for the current user. The exit prompt applies
					// only when none are found; if rows exist, the key is still consumed and
					// nothing else happens.
					productlist = (ArrayList<Product>) db.findAll(Selector.from(Product.class).where("userId", "=", GloableParams.USERID));

					if (productlist==null||productlist.size()<=0){

					    if (!isExit) {
                            //退出
                            isExit = true;
                            ToastUtil.showShortToast("再按一次退出");
                            Timer tExit = new Timer();
                            tExit.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    isExit = false; // 取消退出
                                }
                            }, 2000);
                        } else {
                            MyApplication.finishActivity();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }

					}
				} catch (DbException e) {
					// On a database error nothing is shown, and the key is still reported as
					// handled.
					e.printStackTrace();
				}
			}
		}else {
			isMyDown = super.onKeyDown(keyCode, event);
		}
		return isMyDown;
	}


	//检查网络后再执行请求
	public abstract class MyHttpTask<Params> extends AsyncTask<Params, Void, Object> {
		protected MyHttpTask() {
		}

		/**
		 * Returns the started task, or null when nothing ran, either because
		 * GloableParams.MUSTUPDATE is set or because NetUtil.checkNet fails, so callers must
		 * handle null.
		 */
		public final AsyncTask<Params, Void, Object> executeProxy(Params...params) {
			AsyncTask<Params, Void, Object> result = null;
			if (GloableParams.MUSTUPDATE) {
				PromptManager.showMyToast(MainTabBaseActivity.this, "网络连接繁忙，请稍后再试");
			} else {
				//检验网络
				if (NetUtil.checkNet(MainTabBaseActivity.this)) {
					result = this.execute(params);
				}else {
					PromptManager.showNoNetWork(MainTabBaseActivity.this);
				}
			}
			return result;
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared progress dialog so that one left open by a task does not outlive the
		// screen.
		PromptManager.closeProgressDialog();
	}


	/**
	 * 初始化自定义的对象
	 */
    protected abstract void initCreate();
	/**
	 * 初始化定义UI
	 */
	protected abstract void initView();
	/**
	 * 初始化数据
	 */
	protected abstract void initData();
	
	/**
	 * 刷新数据
	 */
	protected abstract void refreshData();

	
}
