/*
 * Shows the registration statement. After creation it requests the statement text from the server
 * through MyCentreEngine, keeps it in content, and loads it into a WebView as HTML. A null reply
 * shows a busy-network toast and leaves the view empty. The back button only finishes the screen.
 */
package com.ds365.order.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

public class RegisterStatementActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView head_gobackTV;
	private WebView registStateWV;
	/**
	 * HTML of the statement; it is set only when the server returns a non-null result.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.registerstatement);
		super.onCreate(savedInstanceState);
		// The request starts each time onCreate runs, after super.onCreate returns.
		getServiceStateMent();//获取声名信息
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件退出）
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus()!=null&&this.getCurrentFocus().getWindowToken()!=null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), 2);
			}
		}

		return super.onTouchEvent(event);
	}
	@Override
	protected void initCreate() {
		
		
	}

	@Override
	protected void initView() {
		
		registStateWV = (WebView) findViewById(R.id.registState_WV);
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		
		initSetListener();
		MyApplication.addActivity(this);
		
	}

	@Override
	protected void initData() {
		

	}

	@Override
	protected void refreshData() {
		

	}
	
	/***
	 * 申请声名
	 */
	private void getServiceStateMent(){
		new MyHttpTask<Integer>() {
			
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(RegisterStatementActivity.this);
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceRegistStateMent();
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// A null result counts as a network failure. A non-null result is cast to String
				// and shown.
				if (result != null) {
					content = (String) result;
					initproductHtmlTV();
				}else {
					PromptManager.showMyToast(RegisterStatementActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(0);
	}
	
	
	private void initproductHtmlTV() {
		
		// A null base URL makes relative links resolve against about:blank. The text is decoded as
		// UTF-8 HTML.
		registStateWV.loadDataWithBaseURL(null,content, "text/html", "utf-8", null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			
			finish();
			
			break;
			
		default:
			break;
		}
		
	}
	
	/** 设置点击监听 */
	protected void initSetListener() {
		// Only the back button needs a listener; the WebView has none.
		head_gobackTV.setOnClickListener(this);
	}
	
}
