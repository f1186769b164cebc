/*
 * Screen for changing the account's phone number with an SMS check. When the user types a
 * valid-looking number that differs from the old one, the code button is enabled. Pressing it
 * first asks the server whether the number is already registered; if not, it requests a code,
 * stores it per number and starts a one-second countdown that keeps the button disabled.
 * Submitting compares the typed code with the stored one and only then sends the old number, new
 * number and code to the server. On success the user info is updated and MyCenterActivity opens
 * two seconds later.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class BindPhoneConfigActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView bind_phone_callTV;
	private EditText username_et;
	private EditText smscodeET;
	private TextView registerSmsTV;
	private TextView registerOkTV;
	/**
	 * Only put is ever called, so a number requested again keeps just its latest code. Values have
	 * the form "code,timeMillis".
	 */
	private HashMap<String, String> smsPhoneInfoList; //key-->phone,
										        //value-->code,System.currentTime
	
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left in the countdown. RETRY_INTERVAL is a compile-time constant, so using it before
	 * its declaration still gives 60. It is reset to 60 on every successful code request.
	 */
	private int time = RETRY_INTERVAL;
	private static final int RETRY_INTERVAL = 60;
	/**
	 * Created on the UI thread during field initialisation, so it runs on the main looper and the
	 * timer thread can update the button through it.
	 */
	private Handler CountHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 20) {
				time--;
				// Example: starting at 60, the first tick shows "(59)"; on the 60th tick time
				// reaches 0 and the button becomes clickable with the retry label.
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
	private TextView head_gobackTV;
	private String oldPhone;


	@Override
	protected void initCreate() {
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// setContentView comes before super.onCreate because the base onCreate calls initView,
		// which looks up views in this layout; in the other order, findViewById would return null.
		setContentView(R.layout.bind_phone_smsconfig_activity);
		super.onCreate(savedInstanceState);
        GloableParams.isAddressManageActivityReturn = true;
	}

	/**
	 * Starts with the code button disabled. The watcher is added before setText, so filling in the
	 * passed number runs the same enable check as typing.
	 */
	private void getInit() {
		registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
		registerSmsTV.setClickable(false);
		username_et.addTextChangedListener(new MyTextWatcher());
		Intent intent = getIntent();
		try {
			oldPhone = intent.getStringExtra("username");
			String userInfoPhone = intent.getStringExtra("userInfoPhone");
			// Skips blank values and the literal text "null".
			if(StringUtils.isNotBlank(userInfoPhone) && !userInfoPhone.equals("null")){
				username_et.setText(userInfoPhone);
				username_et.setSelection(username_et.getText().length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		username_et = (EditText) findViewById(R.id.username_et);
		
		smscodeET = (EditText) findViewById(R.id.smscode_ET);
		registerSmsTV = (TextView) findViewById(R.id.register_sms_TV);
		registerOkTV = (TextView) findViewById(R.id.register_ok);
		bind_phone_callTV = (TextView) findViewById(R.id.bind_phone_callTV);
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		// The listeners and getInit use the views found just above, so they must run after the
		// lookups.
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
	
	/**
	 * 获取短信验证码
	 * @param v
	 */
	public void registerSMS(View v) {
		String username = username_et.getText().toString().trim();
		if (StringUtils.isBlank(username)) {
			PromptManager.showMyToast(BindPhoneConfigActivity.this, "请您输入手机号");
		} else {
			// reg为正则表达式，规定输入的手机号
			String reg = "^1([3-9][0-9])\\d{8}$";
			if (!username.matches(reg)) {
				PromptManager.showMyToast(BindPhoneConfigActivity.this,"请输入正确的手机号");
			} else {
				
				// The registration check comes first, so no SMS is requested for a number that is
				// already in use.
				HasUserByUserName(username);
			}
		}
	}
	private void HasUserByUserName(final String username) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(BindPhoneConfigActivity.this);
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
				// A null result is treated as a network failure; otherwise it is unboxed as a
				// Boolean.
				if(result != null){
					boolean  hasUserByUserName=(boolean) result;
					if(hasUserByUserName){
						PromptManager.showMyToast(BindPhoneConfigActivity.this, "该手机号已经注册,请更换手机号码!");
					}else{
						getServiceSMSCoce(username);
					}
				}else{
					PromptManager.showMyToast(BindPhoneConfigActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(0);
	}
	private void getServiceSMSCoce(final String username) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(BindPhoneConfigActivity.this);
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
					// The server's response is used as the code itself and kept locally for the
					// comparison in nextRegister.
					String smsServiceCode=(String) result;
					PromptManager.showMyToast(BindPhoneConfigActivity.this, "验证码发送中,请注意查收！");
					username_et.setBackgroundResource(R.drawable.edittext_bg_selector);
					// Resetting to 60 restarts the count. If a timer is still alive from an
					// earlier request, initTimer keeps it, and only the count restarts.
					time = RETRY_INTERVAL;
					if(smsPhoneInfoList == null){
						smsPhoneInfoList = new HashMap<String,String>();
					}
					// Example: number 13812345678 with code 1234 is stored as "1234,<current
					// millis>", replacing any earlier entry for that number.
					smsPhoneInfoList.put(""+username,""+smsServiceCode+","+System.currentTimeMillis());
					initTimer();
				}else{
					PromptManager.showMyToast(BindPhoneConfigActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(0);
	}
	
	@Override
	public void onStop() {
		// A running countdown keeps ticking while the screen is stopped; only a finished one is
		// cancelled here, and onDestroy cancels any timer that is left.
		if (time <= 0 && timer != null) {
			timer.cancel();
			timer = null;
		}
		PromptManager.closeProgressDialog();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	/**
	 * 定时器
	 */
	private void initTimer() {
		// Only one timer exists at a time. The first tick comes after one second and then every
		// second, each sending message 20 to CountHandler.
		if (timer == null) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 20;
					CountHandler.sendMessage(msg);
				}
			};
			timer.schedule(task, 1000, 1000);
		}
	}
	/**
	 * 点击提交
	 */
	public void nextRegister(View v) {
		String username = username_et.getText().toString().trim();
		if (StringUtils.isBlank(username)) {
			PromptManager.showMyToast(BindPhoneConfigActivity.this, "请您输入手机号");
		} else {
			// reg为正则表达式，规定输入的手机号
			String reg = "^1([3-9][0-9])\\d{8}$";
			if (!username.matches(reg)) {
				PromptManager.showMyToast(BindPhoneConfigActivity.this,"请输入正确的手机号");
			} else {
				String smsNativeCode = smscodeET.getText().toString().trim();// 用户输入的验证码
				if (StringUtils.isBlank(smsNativeCode)) {
					PromptManager.showMyToast(BindPhoneConfigActivity.this,"请填写验证码");
				} else {
					// No code has been requested on this screen yet.
					if(smsPhoneInfoList == null || smsPhoneInfoList.size() == 0){
						PromptManager.showMyToast(BindPhoneConfigActivity.this, "请您获取验证码");
					}else{
						String smsGetServiceCode = "";//服务器返回的验证码
						// A code must have been requested for this exact number; if the user
						// changes the number after requesting, there is no entry and the check
						// stops here.
						if(StringUtils.isBlank(smsPhoneInfoList.get(username))){
							PromptManager.showMyToast(BindPhoneConfigActivity.this, "请填写正确的验证码");
						}else{
							// Takes the part before the first comma, which is the stored code; the
							// timestamp after it is not checked.
							smsGetServiceCode = smsPhoneInfoList.get(username).split(",")[0]+"";
							if(StringUtils.isBlank(smsGetServiceCode)){
								PromptManager.showMyToast(BindPhoneConfigActivity.this, "请填写正确的验证码");
							}else{
								if(!smsGetServiceCode.equals(smsNativeCode)){
									PromptManager.showMyToast(BindPhoneConfigActivity.this, "请填写正确的验证码");
								}else{
									// oldPhone comes from the "username" extra read in getInit.
									resetServicePhone(oldPhone,username,smsNativeCode);
								}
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
			// 隐藏键盘
			hideSoftInPut();
			finish();
			break;
		case R.id.register_sms_TV:
			// registerSMS does not use its View argument, so null is passed.
			registerSMS(null);
			break;
		case R.id.register_ok:
			nextRegister(null);
			break;
		case R.id.bind_phone_callTV:
			showCallPhone();
			break;
		default:
			break;
		}
	}
	/**
	 * 隐藏键盘
	 */
	public void hideSoftInPut() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(this.INPUT_METHOD_SERVICE);
		if (imm != null && head_gobackTV != null) {
			imm.hideSoftInputFromWindow(head_gobackTV.getWindowToken(), 0);
		}
	}

	protected void initSetListener() {
		registerSmsTV.setOnClickListener(this);
		registerOkTV.setOnClickListener(this);
		head_gobackTV.setOnClickListener(this);
		bind_phone_callTV.setOnClickListener(this);
	}
	/**
	 * 联系
	 */
	private void showCallPhone() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BindPhoneConfigActivity.this);
		View view = View.inflate(BindPhoneConfigActivity.this,R.layout.dialog_call_phone_number, null);
		final AlertDialog dialog = builder.create();
		// The zero spacing removes the dialog's padding around the custom layout.
		dialog.setView(view, 0, 0, 0, 0);
		
		TextView call_productNum_TV = (TextView) view.findViewById(R.id.call_productNum_TV);
		String number="4000-000-000";
		call_productNum_TV.setText(number);
		
		TextView callPhoneNum_ok_TV = (TextView) view.findViewById(R.id.call_productNum_ok_TV);
		TextView callPhoneNum_cancel_TV = (TextView) view.findViewById(R.id.callPhoneNum_cancel_TV);

		callPhoneNum_ok_TV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the CALL_PHONE permission. FLAG_ACTIVITY_NEW_TASK starts the call in
				// its own task.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000-000-000"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		callPhoneNum_cancel_TV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * 内部类，监听EditView
	 *
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String username = username_et.getText().toString().trim();
			if (StringUtils.isBlank(username)) {
				PromptManager.showMyToast(BindPhoneConfigActivity.this, "请您输入手机号");
			} else {
				// This check is looser than the regex in registerSMS and nextRegister: any 11
				// characters starting with 1 enable the button, and the regex then rejects numbers
				// that do not match.
				if (!username.startsWith("1") || username.length() != 11) {
					registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
					registerSmsTV.setClickable(false);
				} else {
					// ""+oldPhone turns a missing old number into the text "null", which never
					// equals an 11-character number.
					if(username.equals(""+oldPhone)){
						PromptManager.showMyToast(BindPhoneConfigActivity.this, "修改的手机号和原来的手机号一致");
						registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
						registerSmsTV.setClickable(false);
					}else{
						// This also replaces any countdown text and makes the button clickable.
						// While time is above 0, the next tick disables it again and restores the
						// countdown.
						registerSmsTV.setClickable(true);
						registerSmsTV.setText("获取验证码");
						registerSmsTV.setBackgroundResource(R.anim.button_long);
					}
				}
			}
		}
	}
	/**
	 * 服务器请求重置用户手机号
	 */
	private void resetServicePhone(final String oldPhone, final  String newPhone, final String smsCode) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(BindPhoneConfigActivity.this);
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceResetPhone(oldPhone,newPhone,smsCode);
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if(result != null){
					boolean isSuccess=(boolean) result;
					if(isSuccess){
						PromptManager.showMyToast(BindPhoneConfigActivity.this, "恭喜您,绑定手机号成功！！！");
						// Updates the shared user info, so other screens see the new number.
						GloableParams.userInfo.setUserName(newPhone);
						final Intent intent = new Intent(BindPhoneConfigActivity.this, MyCenterActivity.class);
						// Starts MyCenterActivity on the main thread 2000 ms later; this activity
						// is not finished, so it stays on the back stack.
						CountHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startActivity(intent);
							}
						}, 2000);
					}else{
						PromptManager.showMyToast(BindPhoneConfigActivity.this, "绑定失败,请稍后再试！！！");
					}
				}
			}
		}.executeProxy(0);
	}
}
