/*
 * Runs the SMS step of registration: it checks the phone number, asks the server whether the
 * number is already registered, and only if it is not, requests a code. The returned code is
 * stored with its request time, keyed by the number, and a 60-second countdown starts on the send
 * button. A Timer thread posts a tick each second to CountHandler, which changes the button on the
 * UI thread. On confirm, the entered code must equal the stored one for the entered number before
 * RegisterActivity opens. Any result from that screen closes this one.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class RegisterSMSConfigActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code for RegisterActivity; onActivityResult matches on it to close this screen.
	 */
	private final byte GO_REGISTER_PAGES = 0;
	private EditText username_et,smscodeET;
	private TextView head_gobackTV,registerSmsTV,registerOkTV;
	
	/**
	 * Maps the trimmed phone number to "code,milliseconds". It is created on the first successful
	 * send, and a later send for the same number replaces the entry.
	 */
	private HashMap<String, String> smsPhoneInfoList;
	private static final int RETRY_INTERVAL = 60;
	/**
	 * Seconds left on the resend countdown. It is reset to 60 on each successful send and lowered
	 * by one per tick.
	 */
	private int time = RETRY_INTERVAL;
	/**
	 * Created once by initTimer and kept while non-null, so a second send reuses the running timer
	 * and only resets time.
	 */
	private Timer timer;
	private TimerTask task;//线程工具类
	/** 定时操作  */
	private Handler CountHandler = new Handler() {
		// Handles tick messages (what == 20). Each tick lowers time; at zero or below the button
		// is clickable again. Otherwise it stays disabled and shows the count, e.g. the first tick
		// gives time 59 and "重新获取(59)".
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 20:
				time--;
				if(time<=0){//60秒之后
					registerSmsTV.setClickable(true);
					registerSmsTV.setText("获取验证码");
					registerSmsTV.setBackgroundResource(R.anim.button_long);
				}else{
					registerSmsTV.setClickable(false);
					registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
					registerSmsTV.setText("重新获取(" + time + ")");
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup made during base-class
		// creation finds these views.
		setContentView(R.layout.register_smsconfig_activity);
		super.onCreate(savedInstanceState);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件退出）
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch on the window outside a field hides the soft keyboard; 2 is
			// InputMethodManager.HIDE_NOT_ALWAYS.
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
		
		username_et = (EditText) findViewById(R.id.username_et);
		smscodeET = (EditText) findViewById(R.id.smscode_ET);
		registerSmsTV = (TextView) findViewById(R.id.register_sms_TV);
		registerOkTV = (TextView) findViewById(R.id.register_ok);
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
	 * 发送短信验证码到手机上
	 * @param view
	 */
	public void registerSMS(View view) {
		// Only checks for a leading "1" and 11 characters. A number like "12912345678" passes here
		// but fails nextRegister's stricter pattern.
		String username = username_et.getText().toString().trim();
		if(StringUtils.isBlank(username)){
			PromptManager.showMyToast(this, "请您输入手机号");
			return;
		}
		if(!username.startsWith("1")){
			PromptManager.showMyToast(this, "请输入正确的手机号");
			return;
		}
		if(username.length()!=11){
			PromptManager.showMyToast(this, "请输入正确的手机号");
			return;
		}
		// A code is requested only after the server reports the number as unregistered.
		HasUserByUserName(username);//确认用户名信息
	}


	/***
	 * 验证用户名是否被注册
	 * @param username
	 */
	private void HasUserByUserName(final String username){
		
		new MyHttpTask<Integer>() {
			
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(RegisterSMSConfigActivity.this);
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.HasUserByUserName(username);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// A null result counts as a network failure. Otherwise it is cast to Boolean,
				// where true means the number is taken.
				if (result != null) {
					boolean hasUserByUserName = (Boolean)result;
					if (hasUserByUserName) {
						PromptManager.showMyToast(RegisterSMSConfigActivity.this, "该手机号已经注册,请更换手机号!");
					} else {
						getServiceSMSCoce(username);
					}
				}else {
					PromptManager.showMyToast(RegisterSMSConfigActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
			
			
		}.executeProxy(0);
	}
	
	/***
	 * 向服务器申请验证码，并把验证码发送出去,
	 * @param username
	 */
	private void getServiceSMSCoce(final String username) {
		new MyHttpTask<Integer>() {
			
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(RegisterSMSConfigActivity.this);
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceRegistSMSCode(username);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					String smsSerViceCode = (String) result;
					PromptManager.showMyToast(RegisterSMSConfigActivity.this, "验证码发送中,请注意查收！");
					username_et.setBackgroundResource(R.drawable.edittext_bg_selector);
					// Resetting before initTimer restarts the countdown on a repeat send, because
					// initTimer leaves an existing timer running.
					time = RETRY_INTERVAL;
					if (smsPhoneInfoList == null) {
						smsPhoneInfoList = new HashMap<String, String>();
					}
					// For example, code "4821" is stored as "4821," followed by the current time
					// in milliseconds.
					smsPhoneInfoList.put(username+"",smsSerViceCode+","+System.currentTimeMillis());//验证码和获取时间（毫秒）
					initTimer();//启动倒计时
					
				}else {
					PromptManager.showMyToast(RegisterSMSConfigActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(0);
	}
	@Override
	public void onStop() {
		// The timer is cancelled only if the countdown has ended. A running countdown keeps
		// ticking while the screen is stopped, so the button is correct on return.
		if (time<=0&&timer != null) {//倒计时未结束时保留timer
			timer.cancel();
			timer = null;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		
		// Always stops the timer here, so no ticks reach the handler after destruction.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}


	/**
	 * 初始化倒计时
	 */
	private void initTimer() {
		if (timer == null) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = Message.obtain();
					message.what = 20;
					CountHandler.sendMessage(message);
				}
			};
			// The first tick comes after 1 s, then one each second. TimerTask runs on the Timer's
			// own thread, so it sends a message instead of touching views.
			timer.schedule(task, 1000, 1000);
		}
	}

	
	public void nextRegister(View view) {
		String username = username_et.getText().toString().trim();
		if(StringUtils.isBlank(username)){
			PromptManager.showMyToast(this, "请您输入手机号");
			return;
		}
		// Requires "1", then a digit 3–9, then nine digits, 11 in all. "13912345678" matches;
		// "12912345678" does not.
		String reg = "^1([3-9][0-9])\\d{8}$";
		
		if(!username.matches(reg)){
			PromptManager.showMyToast(this, "请输入正确的手机号");
			return;
		}
		String smsNativeCode = smscodeET.getText().toString().trim();
		if(StringUtils.isBlank(smsNativeCode)){
			PromptManager.showMyToast(this, "请填写验证码");
			return;
		}
		// Stops if no code has been received yet on this screen.
		if (smsPhoneInfoList==null||smsPhoneInfoList.size()==0) {
			PromptManager.showMyToast(this, "请您获取验证码");
			return;
		}
		// The lookup uses the number as typed now, so editing the number after sending finds no
		// entry.
		String codeAndTime = smsPhoneInfoList.get(username);
		if (StringUtils.isBlank(codeAndTime)) {
			PromptManager.showMyToast(this, "请填写正确的验证码");
			return;
		}else{
			String smsGetServiceCode = smsPhoneInfoList.get(username)+"";
			// Keeps the text before the first comma, which is the code; the stored time is not
			// checked.
			smsGetServiceCode = smsGetServiceCode.split(",")[0];
			if (StringUtils.isBlank(smsGetServiceCode)) {
				PromptManager.showMyToast(this, "请填写正确的验证码");
				return;
			}
			if (!smsGetServiceCode.equals(smsNativeCode)) {
				PromptManager.showMyToast(this, "请填写正确的验证码");
				return;
			}
		}
		// Passes the verified number as "smsphone"; the result comes back to onActivityResult.
		startActivityForResult(new Intent(RegisterSMSConfigActivity.this,RegisterActivity.class).putExtra("smsphone", username), GO_REGISTER_PAGES);
		
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			
			finish();
			
			break;
		case R.id.register_sms_TV:
			registerSMS(null);
			break;
		case R.id.register_ok:
			// An empty stored "username" goes straight to nextRegister. Any other value shows the
			// reminder dialog first.
			if (sp.getString("username", "").equals("")) {//判断用户有没有登录
				nextRegister(null);
			}else{				
				showRegisterRemindDialog();//注册提醒弹出框
			}
			break;
			
		default:
			break;
		}
		
	}
	/** 显示注册提醒的对话框  */
	private void showRegisterRemindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("注册提醒");
		builder.setMessage("一个手机只能绑定一个账号，如果注册新账号，原来的账号无法在此设备上登录.");
		// The positive button cancels: it opens LoginActivity and closes this screen. The negative
		// button continues to nextRegister.
		builder.setPositiveButton("取消注册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {
				Intent intent = new Intent(RegisterSMSConfigActivity.this
						, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("继续注册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				nextRegister(null);
			}
		});
		builder.show();
	}
	
	/** 设置点击监听 */
	protected void initSetListener() {
		registerSmsTV.setOnClickListener(this);
		registerOkTV.setOnClickListener(this);
		head_gobackTV.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GO_REGISTER_PAGES:
			// Any return from RegisterActivity closes this screen with RESULT_OK, whatever
			// resultCode it carries.
			setResult(RESULT_OK);//返回上一面
			finish();//关闭页面的显示
			break;
		default:
			break;
		}
	}
	
}
