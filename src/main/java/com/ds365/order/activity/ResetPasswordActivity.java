/*
 * Sets a new password during recovery, using the phone number and SMS code passed from the
 * previous screen. editPasswordOK checks both password fields locally, and only then
 * resetServicePassword sends the number, the new password and the code to the server in a
 * background task. On success the number is saved to preferences and the login screen is opened. A
 * checkbox toggles whether the new password is visible, and a link opens FindPasswordActivity.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import org.apache.commons.lang3.StringUtils;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText newPasswordET;// 密码和确认密码
	private EditText newConfigPasswordET;// 密码和确认密码

	private String smsCode;//短信验证码
	private String preUserName;//手机号
	private TextView callPassword_text;// 修改密码入口
	private TextView editpassword_text;// 确定修改密码
	private CheckBox isShowPwdCBox;//显示密码

	private TextView head_gobackTV;// 头部返回
	private boolean isShowPwd = true;
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 setContentView(R.layout.reset_password_activity);
		 super.onCreate(savedInstanceState);
		 
		 // smsCode is still null on first creation, so the intent extras are always read here.
		 if(StringUtils.isBlank(smsCode)){
			getInit();
		 }
	 }
	
	protected void initCreate() {
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down that reaches the activity hides the soft keyboard for whichever view has
		// focus.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			 if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
				 ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				 }
			 }
		return super.onTouchEvent(event);
	}
	//获取前一页面传递的数据
	private void getInit() {
		
		Intent intent = getIntent();
		try {
			// Both values stay null if the extras are absent; smsCode is later sent with the reset
			// request.
			smsCode = intent.getStringExtra("smsCode");
			preUserName = intent.getStringExtra("smsphone");
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		
	}

	@Override
	protected void initView() {
		newPasswordET=(EditText)findViewById(R.id.new_password_et);
		newConfigPasswordET=(EditText)findViewById(R.id.config_password_et);

		callPassword_text=(TextView)findViewById(R.id.callPassword_text);
		editpassword_text=(TextView)findViewById(R.id.editpassword_text);
		
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		isShowPwdCBox=(CheckBox)findViewById(R.id.isShowPwdCBox);
		
		initSetListener();
		MyApplication.addActivity(this);
	}
	@Override
	protected void initData() {

		
	}
	
	@Override
	protected void refreshData() {
		
	}
	
	public void callPassword(View view){
		Intent intent=new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}
	
	
public void editPasswordOK(View view){
		
		String newPasswordStr=newPasswordET.getText().toString().trim();
		
		if(StringUtils.isBlank(newPasswordStr)){
			PromptManager.showMyToast(this, "新密码不能为空");
		}else{
			// The length checks give specific messages before the regex, which also enforces 6 to
			// 20 characters.
			if(newPasswordStr.length()<6){
				PromptManager.showMyToast(this, "密码长度至少为6位");
			}else{
				if(newPasswordStr.length()>20){
					PromptManager.showMyToast(this, "密码长度最长为20位");
				}else{
					// Letters and digits only, and not all digits or all letters: "abc123" passes,
					// "123456", "abcdef" and "abc_12" fail.
					String regex="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
					Boolean isReg = newPasswordStr.matches(regex);
					if(!isReg){
						PromptManager.showMyToast(this, "密码为6-20位字母数字组合");
					}
					else if(!newPasswordStr.equals(newConfigPasswordET.getText().toString().trim())){
						PromptManager.showMyToast(this, "前后密码不一致，请重新设置！");
					}
					else{
						UserInfo userInfo = new UserInfo();
						userInfo.setUserName(preUserName);
						userInfo.setNewpassword(newPasswordStr);
						resetServicePassword(userInfo);
					}
				}
			}
		}
	}
	
	
	private void resetServicePassword(final UserInfo userInfo) {

		new MyHttpTask<Integer>() {

			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ResetPasswordActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				// smsCode is the value taken from the intent in getInit, not anything typed on
				// this screen.
				return engine.getServiceResetPassword(userInfo,smsCode);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					boolean isSuccess = (Boolean) result;
					if (isSuccess) {
						PromptManager.showMyToast(ResetPasswordActivity.this,
								"恭喜您,重置密码成功！！！");
						// On success the phone number is saved under "username" in preferences
						// before the login screen opens.
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("username", ""+userInfo.getUserName());
						edit.commit();
						Intent intent = new Intent(ResetPasswordActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						PromptManager.showMyToast(ResetPasswordActivity.this, "重置失败,请稍后再试！！！");
					}
				}
			}

		}.executeProxy(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			finish();
			break;
		case R.id.callPassword_text:
			callPassword(null);
			break;
		case R.id.editpassword_text:
			editPasswordOK(null);
			break;
		case R.id.isShowPwdCBox:
			// With no break this falls into default, which only breaks.
			switchPwdShown();
		default:
			break;
		}
	}

	private void switchPwdShown() {
		if(isShowPwdCBox.isChecked()){
			// Only the new-password field switches; the confirm field keeps its own input type.
			newPasswordET.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			newPasswordET.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
	}
	protected void initSetListener() {
		editpassword_text.setOnClickListener(this);
		callPassword_text.setOnClickListener(this);
		head_gobackTV.setOnClickListener(this);
		isShowPwdCBox.setOnClickListener(this);
	}
}
