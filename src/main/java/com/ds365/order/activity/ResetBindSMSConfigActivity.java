/*
 * Moves the account to a new phone number after an SMS check. Typing in the phone field runs
 * MyTextWatcher, which enables the code button only for a valid 11-digit number that differs from
 * the old number passed in the intent. Tapping the button asks the server whether the number is
 * already registered, then requests a code, stores it per number and starts a 60-second resend
 * countdown driven by a Timer and CountHandler. Confirming compares the typed code with the stored
 * one, asks the server to swap the old number for the new one, and on success saves the new number
 * locally and closes.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.SaveGoodsInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class ResetBindSMSConfigActivity extends BaseActivity implements View.OnClickListener{
	private EditText username_et;
	private EditText smscodeET;
	private TextView registerSmsTV;// 短信验证
	private TextView registerOkTV;// 获取用户验证
	
	private TextView head_gobackTV;// 头部返回
	
	//短信提示定时器
	private int time = RETRY_INTERVAL;
	private  static  final int RETRY_INTERVAL = 60;
	/**
	 * Created lazily by initTimer and cancelled in onDestroy, or in onStop once the countdown has
	 * ended; while it is non-null, a new code request only resets time and does not start a second
	 * timer.
	 */
	private Timer timer;
	private TimerTask task;
	private String oldPhone;
	/**
	 * Maps each phone number a code was requested for to "code,requestTimeMillis"; nextRegister
	 * reads back only the part before the comma.
	 */
	private HashMap<String, String> smsPhoneInfoList;
	@Override
	protected void initCreate() {
		
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs, so the views exist before
		// anything looks them up.
		setContentView(R.layout.resetbind_smsconfig_activity);
		super.onCreate(savedInstanceState);
	}
	//获取前一页面传递的数据
	private void getInit() {
		//把获取验证按钮shield
		registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
		// The code button starts greyed and unclickable; MyTextWatcher is what enables it once a
		// valid, changed number is typed.
		registerSmsTV.setClickable(false);
		
		username_et.addTextChangedListener(new MyTextWatcher());
		
		try {
			// oldPhone is the number the account uses now; it stays null if the extra is absent.
			oldPhone = getIntent().getStringExtra("username");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void initView() {
		username_et=(EditText)findViewById(R.id.username_et);
		smscodeET=(EditText)findViewById(R.id.smscode_ET);
		registerSmsTV=(TextView)findViewById(R.id.register_sms_TV);
		registerOkTV = (TextView) findViewById(R.id.register_ok);
		
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		
		// Runs after the findViewById calls because both steps use the views found above.
		initSetListener();
		getInit();
		MyApplication.addActivity(this);
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void refreshData() {
		
		
	}
	
	
//调用获取短信验证码接口
	public void registerSMS(View view){
		String username = username_et.getText().toString().trim();
		if(StringUtils.isBlank(username)){
			PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请您输入手机号");
		}else{
			// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits, e.g.
			// "13812345678" passes and "12812345678" fails.
			String reg="^1([3-9][0-9])\\d{8}$";
			if(!username.matches(reg)){
				PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请输入正确的手机号");
			}else{
				//根据手机号码 查询用户名是否存在
				HasUserByUserName(username);
			}
		}
	}
	/**
	 * First of two chained requests: the code is requested only if the server says the number is
	 * free.
	 */
	private void HasUserByUserName(final String username) {
		
		new MyHttpTask<Integer>(){

			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ResetBindSMSConfigActivity.this);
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
				if(result!= null){
					// true means the number already belongs to an account, so no code is sent;
					// false goes on to request one.
					boolean hasUserByUserName = (Boolean)result;
					if(hasUserByUserName){
						PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "该手机号已经注册,请更换手机号码!");
					}else {
						getServiceSMSCoce(username);
					}
				}else {
					PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}

			
		}.executeProxy(0);
	}
	private void getServiceSMSCoce(final String username) {
		new MyHttpTask<Integer>(){

			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ResetBindSMSConfigActivity.this);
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
				if(result != null){
					String smsServiceCode = (String)result;
					PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "验证码发送中,请注意查收！");
					username_et.setBackgroundResource(R.drawable.edittext_bg_selector);
					// Restarting from 60 resets the countdown; a timer left running by an earlier
					// request keeps ticking and simply counts down from the new value.
					time = RETRY_INTERVAL;
					if(smsPhoneInfoList==null){
						smsPhoneInfoList = new HashMap<String, String>();
					}
					// Requesting again for the same number overwrites its entry, so only the
					// latest code is accepted.
					smsPhoneInfoList.put(""+username, smsServiceCode+","+System.currentTimeMillis());
					//开启定时器
					initTimer();
				}else {
					PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}

			
		}.executeProxy(0);
	}
	// 停止时若倒计时已结束则关闭定时器
	@Override
	public void onStop() {
		// If the countdown is still running, the timer is left alive so the button is correct when
		// the user comes back.
		if (time <= 0 && timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onStop();
	}

	// 销毁界面的时候关闭
	@Override
	public void onDestroy() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	private void initTimer() {

		if (timer == null) {

			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = Message.obtain();
					// CountHandler acts only on messages tagged 20.
					message.what = 20;
					// The TimerTask runs on the Timer's own thread, so it posts to the handler
					// rather than touching views directly.
					CountHandler.sendMessage(message);
				}

			};

			// The first tick comes after one second and then one every second, so 60 ticks bring
			// time from 60 to 0.
			timer.schedule(task, 1000, 1000);
		}

	}
	// 计时的handler 方法
	private Handler CountHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);

			if (msg.what == 20) {
				// At 59 down to 1 the button shows the remaining seconds and stays disabled; at 0
				// it becomes clickable again, and later ticks drive time negative but keep that
				// enabled state.
				time--;
				if (time <= 0) {
					registerSmsTV.setClickable(true);
					registerSmsTV.setText("重新获取");
					registerSmsTV.setBackgroundResource(R.anim.button_long);
				} else {
					registerSmsTV.setClickable(false);
					registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
					registerSmsTV.setText("重新获取(" + time + ")");
				}
			}

		};
	};
	
	/**
	 * Checks in order: number present, number format, code typed, any code requested, a code
	 * stored for this exact number, and code match. Only then does it start the number change.
	 */
	public void nextRegister(View view){
		String username = username_et.getText().toString().trim();
		if(StringUtils.isBlank(username)){
			PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请您输入手机号");
		}else{
			String reg="^1([3-9][0-9])\\d{8}$";
			if(!username.matches(reg)){
				PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请输入正确的手机号");
			}else{
				
				String smsNativeCode = smscodeET.getText().toString().trim();
				if(StringUtils.isBlank(smsNativeCode)){
					PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请填写验证码");
				}else {
					if(smsPhoneInfoList==null||smsPhoneInfoList.size()==0){
						PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请您获取验证码");
					}else {
						// No entry for the typed number happens when the code was requested for a
						// different number, e.g. the field was edited after the request.
						if(StringUtils.isBlank(smsPhoneInfoList.get(username))){
							PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请填写正确的验证码");
						}else {
						// Takes the code part of "code,requestTimeMillis"; the prefix makes a null
						// code stored as "null" compare as text.
						String smsGetServiceCode = ""+smsPhoneInfoList.get(username).split(",")[0];
						if(StringUtils.isBlank(smsGetServiceCode)){
							PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请填写正确的验证码");
						}else if(!smsGetServiceCode.equals(smsNativeCode)){
							PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请填写正确的验证码");
						}else {
							//新增手机号
							sp = getSharedPreferences("config", Context.MODE_PRIVATE);
							Boolean bundLogin = sp.getBoolean("bundLogin", false);
							// Only when the bundLogin flag is set is the new number also saved to
							// the local database as a SaveGoodsInfo name; a save failure is only
							// printed and the change still goes ahead.
							if(bundLogin){
								DbUtils db = DbUtils.create(MyApplication.CONTEXT);
								SaveGoodsInfo sgi = new SaveGoodsInfo();
								sgi.setName(""+username);
								List<SaveGoodsInfo> saveGoodsList = new ArrayList<SaveGoodsInfo>();
								saveGoodsList.add(sgi);
								try {
									db.saveAll(saveGoodsList);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							// 1 更换手机号码
							resetServicePhone(oldPhone,username,smsNativeCode);
						}
					}
				}
			}
		}
	}
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			finish();
			break;
		case R.id.register_sms_TV:
			// null is passed because registerSMS and nextRegister never read their View argument.
			registerSMS(null);
			break;

		case R.id.register_ok:
			nextRegister(null);
			break;
		default:
			break;
		}
	}
	protected void initSetListener() {
		
		registerSmsTV.setOnClickListener(this);
		registerOkTV.setOnClickListener(this);
		
		head_gobackTV.setOnClickListener(this);
		
	}
	
	private class MyTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			//限制手机号码
			final String username = username_et.getText().toString().trim();
			if(StringUtils.isBlank(username)){
				PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请您输入手机号");
			}else{
				String reg="^1([3-9][0-9])\\d{8}$";
				// The length check comes before the regex; on a wrong length it only greys the
				// button and does not change whether it is clickable.
				if(username.length()!=11){
					registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
					PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "请输入正确的手机号");
				}else if(!username.matches(reg)){
					registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
					registerSmsTV.setClickable(false);
						}else if(username.equals(""+oldPhone)){
						PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "修改的手机号和原来的手机号一致");
						registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
						registerSmsTV.setClickable(false);
						}else {
							registerSmsTV.setClickable(true);
							registerSmsTV.setText("获取验证码");
							registerSmsTV.setBackgroundResource(R.anim.button_long);
						}
					}
		}
	}
	//重置手机号码
		private void resetServicePhone(final String username,final String phoneNumber,final String smsCode) {
			// username is the current number and phoneNumber the new one. A null result shows no
			// message and leaves the screen open.
			new MyHttpTask<Integer>(){

				@Override
				protected void onPreExecute() {
					PromptManager.showCommonProgressDialog(ResetBindSMSConfigActivity.this);
					super.onPreExecute();
				}

				@Override
				protected Object doInBackground(Integer... params) {
					MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
					return engine.getServiceResetPhone(username, phoneNumber, smsCode);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					PromptManager.closeProgressDialog();
					if(result != null){
						boolean isSuccess = (Boolean)result;
						if(isSuccess){
							PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "恭喜您,重置手机号成功！！！");
							// sp was assigned in nextRegister just before this request, so it is
							// set by the time this runs.
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("username", ""+phoneNumber);
							edit.commit();
							
							// Updates the in-memory user as well, so the rest of the app sees the
							// new number without logging in again.
							GloableParams.userInfo.setUserName(phoneNumber);
		
		
							finish();

						}else {
							PromptManager.showMyToast(ResetBindSMSConfigActivity.this, "重置失败,请稍后再试！！！");
						}
					}
				}

				
			}.executeProxy(0);
		}
}
