/*
 * Second registration step for a verified phone number taken from the "smsphone" extra. The form
 * needs a password of 6 to 20 characters and a matching confirmation; the nickname is optional. A
 * UserInfo with the phone as user name is registered on a background task. On success the returned
 * ids are saved to preferences, the saved "usernamePSW" entry is removed, the global session
 * fields and flags are set, and the screen finishes with RESULT_OK.
 */
package com.ds365.order.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 注册第二步：为验证过的手机号("smsphone")设置密码、昵称并注册，注册成功即登录
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read once in initCreate, before initView puts it in the phone label.
	 */
	private String smsphone;// 已验证的手机号
	private EditText nicknameET, passwordET, configPasswordET;
	private TextView head_gobackTV, phoneTV, statementTV, submitTV;

	@Override
	protected void initCreate() {
		setContentView(R.layout.register_activity);
		smsphone = getIntent().getStringExtra("smsphone");
	}

	@Override
	protected void initView() {
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		phoneTV = (TextView) findViewById(R.id.register_phone_TV);
		nicknameET = (EditText) findViewById(R.id.register_nickname_ET);
		passwordET = (EditText) findViewById(R.id.register_password_ET);
		configPasswordET = (EditText) findViewById(R.id.register_config_password_ET);
		statementTV = (TextView) findViewById(R.id.register_statement_TV);
		submitTV = (TextView) findViewById(R.id.register_submit_TV);
		phoneTV.setText("手机号：" + smsphone);
		head_gobackTV.setOnClickListener(this);
		statementTV.setOnClickListener(this);
		submitTV.setOnClickListener(this);
		MyApplication.addActivity(this);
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
		case R.id.register_statement_TV:// 注册协议
			startActivity(new Intent(this, RegisterStatementActivity.class));
			break;
		case R.id.register_submit_TV:
			registerOK();
			break;
		}
	}

	/**
	 * 检查密码后注册
	 */
	private void registerOK() {
		String password = passwordET.getText().toString().trim();
		String configPassword = configPasswordET.getText().toString().trim();
		if (StringUtils.isBlank(password)) {
			PromptManager.showMyToast(this, "请输入您的密码！");
		} else if (password.length() < 6) {
			PromptManager.showMyToast(this, "密码长度不能少于六位奥！");
		} else if (password.length() > 20) {
			PromptManager.showMyToast(this, "密码长度最长为20位");
		} else if (StringUtils.isBlank(configPassword)) {
			PromptManager.showMyToast(this, "请输入确认密码！");
		} else if (!configPassword.equals(password)) {
			// The comparison is exact on the trimmed values, so case differences count.
			PromptManager.showMyToast(this, "前后密码不一致，请重新设置！");
		} else {
			UserInfo userInfo = new UserInfo();
			userInfo.setUserName(smsphone);
			userInfo.setPassword(password);
			// The nickname is not checked and may be empty.
			userInfo.setNickName(nicknameET.getText().toString().trim());
			getServiceRegistUser(userInfo);
		}
	}

	/**
	 * 注册，成功后如登录一样保存用户信息
	 */
	private void getServiceRegistUser(final UserInfo userInfo) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(RegisterActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceRegistUser(userInfo);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result == null) {
					PromptManager.showMyToast(RegisterActivity.this, "注册失败,请稍后再试！！！");
					return;
				}
				UserInfo user = (UserInfo) result;
				ToastUtil.showShortToast("注册成功");
				// Stores the new ids and drops "usernamePSW" in a single commit, which writes
				// synchronously.
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("userId", user.getUserId());
				edit.putInt("supplierId", user.getSupplierId());
				edit.remove("usernamePSW");
				edit.commit();
				GloableParams.userInfo = user;
				GloableParams.USERID = user.getUserId();
				GloableParams.SUPPLIERID = user.getSupplierId();
				GloableParams.RESETMAIN = true;
				GloableParams.RESETCLASSIFY = true;
				GloableParams.isShowPhoneSet = true;
				// formLogin is raised only when MARKETINGTO is set.
				if (GloableParams.MARKETINGTO != null) {
					GloableParams.formLogin = true;
				}
				// RESULT_OK tells the calling screen that registration succeeded.
				setResult(RESULT_OK);
				finish();
			}
		}.executeProxy(0);
	}
}
