/*
 * Login screen that checks the entered phone number and password, enforces a per-device account
 * binding, and signs in through MyCentreEngine on a background task. Clicking login first checks
 * the local SaveGoodsInfo table. If no record list is found, a warning dialog must be confirmed
 * before loginOK runs. A successful login writes a SaveGoodsInfo row, stores the user and supplier
 * ids in preferences and GloableParams, and moves cart products saved under userId -100 to the new
 * user, merging quantities. The progress dialog opened on click is closed on every validation
 * failure, on dialog display, and when the request returns.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.SaveGoodsInfo;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 输入用户名密码登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText username_et;
	private EditText password_et;
	private ImageView delete_name;
	private ImageView delete_pwd;
	private TextView login_tv;
	private TextView register_tv;
	private TextView find_password_tv;
	private ImageView headBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. The field reads below use views that only
		// initView assigns, so they depend on initView having already run during super.onCreate.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		String username = sp.getString("username", "");
		if (StringUtils.isNotBlank(username)) {
			LogUtil.info(StringUtils.isNotBlank(username)+"StringUtils.isNotEmpty,,,,,usernameusername=="+username);
			// A stored literal "null" ends onCreate early, so the username field stays empty and
			// editable.
			if("null".equals(username)){
				return;
			}
			username_et.setText(""+username);
		}
		// A prefilled username is locked: no cursor, no focus, and no delete icon. The field then
		// keeps the stored number for the bound-account check in loginOK.
		if(!username_et.getText().toString().trim().equals("")){
			username_et.setText(""+username);
			username_et.setCursorVisible(false);
			username_et.setFocusable(false);
			username_et.setFocusableInTouchMode(false);
			delete_name.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initCreate() {

	}

	@Override
	protected void initView() {
		headBack = (ImageView) findViewById(R.id.loginBack);
		username_et = (EditText) findViewById(R.id.username_et);
		password_et = (EditText) findViewById(R.id.password_et);
		delete_name = (ImageView) findViewById(R.id.username_et_del);
		delete_pwd = (ImageView) findViewById(R.id.password_et_del);
		login_tv = (TextView) findViewById(R.id.login_text);
		register_tv = (TextView) findViewById(R.id.register_tv);
		find_password_tv = (TextView) findViewById(R.id.find_password_tv);
		addTextChangeListener();// 判断用户名输入框如果有输入就显示删除按钮，并点击删除按钮清空用户名的输入
		initOnClickListener();
		MyApplication.addActivity(this);
	}

	/**
	 * 给各控件设置点击事件
	 */
	private void initOnClickListener() {
		headBack.setOnClickListener(this);
		delete_name.setOnClickListener(this);
		delete_pwd.setOnClickListener(this);
		login_tv.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		find_password_tv.setOnClickListener(this);
	}

	/**
	 * 判断用户名输入框如果有输入就显示删除按钮，按钮可点 如果没有输入就隐藏删除按钮同时按钮不可点
	 */
	private void addTextChangeListener() {

		// 设置监听事件，监听view的输入事件的改变
		username_et.addTextChangedListener(new TextWatcher() {
			// 输入的内容变化的监听
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// 输入前监听的事件
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The delete icon is visible and clickable only while the username field holds at
			// least one character.
			@Override
			public void afterTextChanged(Editable s) {
				// 输入后监听的事件
				if (s.length() > 0) {
					delete_name.setVisibility(View.VISIBLE);
					delete_name.setClickable(true);
				} else {
					delete_name.setVisibility(View.INVISIBLE);
					delete_name.setClickable(false);
				}
			}
		});
		// 设置监听事件，监听view的输入事件的改变
		password_et.addTextChangedListener(new TextWatcher() {
			// 输入的内容变化的监听
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// 输入前监听的事件
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The same rule as for the username field, applied to the password field and its
			// delete icon.
			@Override
			public void afterTextChanged(Editable s) {
				// 输入后监听的事件
				if (s.length() > 0) {
					delete_pwd.setVisibility(View.VISIBLE);
					delete_pwd.setClickable(true);
				} else {
					delete_pwd.setVisibility(View.INVISIBLE);
					delete_pwd.setClickable(false);
				}
			}
		});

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
		// 返回
		case R.id.loginBack:
			finish();
			break;
		// 清空输入框中的数据
		case R.id.username_et_del:
			if (username_et.getText().toString().trim() != null) {
				// Setting empty text also fires the field's watcher, which hides the icon too.
				username_et.setText("");
				delete_name.setVisibility(View.INVISIBLE);
				delete_name.setClickable(false);
			}
			break;

		// 清空密码输入框中的数据
		case R.id.password_et_del:
			if (password_et.getText().toString().trim() != null) {
				password_et.setText("");
				delete_pwd.setVisibility(View.INVISIBLE);
				delete_pwd.setClickable(false);
			}
			break;

		// 登录
		case R.id.login_text:
			// The dialog opens before the database query, so every branch below must close it,
			// either directly or through showBindLoginDialog or loginOK.
			PromptManager.showCommonProgressDialog(this);
			DbUtils db = DbUtils.create(MyApplication.CONTEXT);
			List<SaveGoodsInfo> sgi = null;
			try {
				sgi = db.findAll(SaveGoodsInfo.class);
			} catch (DbException e) {
				e.printStackTrace();
				PromptManager.closeProgressDialog();
			}
			// No list from the query, including after a DbException, means this device has no
			// recorded login. In that case the binding warning is shown instead of logging in
			// directly.
			if (sgi == null) {
				showBindLoginDialog();
			} else {
				loginOK();
			}
			break;
		// 找回密码
		case R.id.find_password_tv:
			findPassword();
			break;
		// 新用户注册
		case R.id.register_tv:
			registerOK();
			break;
		}
	}

	/**
	 * The positive button, labelled cancel, does nothing. The negative button, labelled login,
	 * reopens the progress dialog and proceeds, because the dialog shown on click was closed at
	 * the start of this method.
	 */
	private void showBindLoginDialog() {
		PromptManager.closeProgressDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		builder.setTitle("登录提示");
		builder.setMessage("该账户登录成功后,将无法使用其它帐号登录");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PromptManager.showCommonProgressDialog(LoginActivity.this);
				loginOK();
			}
		});
		builder.show();
	}

	/**
	 * Checks run in this order: username not blank, username length at least 2, password not
	 * blank, password length at least 6. The first failure closes the progress dialog and shows
	 * its toast. For example, a 5-character password fails the last check.
	 */
	public void loginOK() {
		final String username = username_et.getText().toString().trim();
		final String password = password_et.getText().toString().trim();

		// 判断用户名是否合法
		if (StringUtils.isBlank(username)) {
			PromptManager.closeProgressDialog();
			PromptManager.showMyToast(this, "请输入您的手机号！");
		} else if (username.length() < 2) {
			PromptManager.closeProgressDialog();
			PromptManager.showMyToast(this, "手机号码输入错误！");
			username_et.setFocusable(true);
		}// 判断密码是否合法
		else if (StringUtils.isBlank(password)) {
			PromptManager.closeProgressDialog();
			PromptManager.showMyToast(this, "请输入您的密码！");
		} else if (password.length() < 6) {
			PromptManager.closeProgressDialog();
			PromptManager.showMyToast(this, "密码输入错误！");
		} else {
			// When the device is bound and a username is stored, only that same username may log
			// in. Any other name is rejected with a toast.
			Boolean bundLogin = sp.getBoolean("bundLogin", false);// 若为false,则不绑定手机号码，可以登录；若为true,则已经绑定手机号码，需要使用原来的绑定手机号码进行登录
			if (bundLogin) {
				String userStr = sp.getString("username", "");
				if (userStr != "") {
					if (userStr.equals(username)) {
						UserInfo userInfo = new UserInfo();
						userInfo.setUserName(username);
						userInfo.setPassword(password);
						getServiceLoginInfo(userInfo);
					} else if (!userStr.equals(username)) {
						PromptManager.closeProgressDialog();
						PromptManager.showMyToast(this, "该设备已有绑定手机号，请使用原来的绑定手机号");
					}
				} else {
					UserInfo userInfo = new UserInfo();
					userInfo.setUserName(username);
					userInfo.setPassword(password);
					getServiceLoginInfo(userInfo);
				}
			} else {
				UserInfo userInfo = new UserInfo();
				userInfo.setUserName(username);
				userInfo.setPassword(password);
				getServiceLoginInfo(userInfo);
			}
		}
	}

	/****
	 * 用户登录
	 * 
	 * @param userInfo
	 */
	private void getServiceLoginInfo(final UserInfo userInfo) {
		// The background step sends the UserInfo to the engine. A null result only closes the
		// progress dialog, with no message, and the user stays on this screen.
		new MyHttpTask<UserInfo>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(UserInfo... arg0) {
				MyCentreEngine engine = BeanFactory
						.getImpl(MyCentreEngine.class);
				return engine.getServiceLoginInfo(arg0[0]);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				DbUtils db;
				final SaveGoodsInfo saveGoods;
				if (result != null) {
					UserInfo userInfo = (UserInfo) result;
					ToastUtil.showShortToast("登录成功");
					db = DbUtils.create(MyApplication.CONTEXT);
					// This row, named after the entered username, makes the login click's
					// SaveGoodsInfo query find records later, so later logins skip the binding
					// dialog.
					saveGoods = new SaveGoodsInfo();
					saveGoods.setName(username_et.getText().toString().trim());
					List<SaveGoodsInfo> saveGoodsList = new ArrayList<SaveGoodsInfo>();
					saveGoodsList.add(saveGoods);
					try {
						db.saveAll(saveGoodsList);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Saving the new ids and removing "usernamePSW" happen in one commit, written
					// synchronously.
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("userId", userInfo.getUserId());
					edit.putInt("supplierId", userInfo.getSupplierId());
					edit.remove("usernamePSW");
					edit.commit();
					// Globals are set before the cart merge below, which reads
					// GloableParams.USERID.
					GloableParams.userInfo = userInfo;
					GloableParams.USERID = userInfo.getUserId();
					GloableParams.SUPPLIERID = userInfo.getSupplierId();
					GloableParams.RESETMAIN = true;
					GloableParams.RESETCLASSIFY = true;
					GloableParams.isShowPhoneSet = true;

                    // 登录成功之后：若登录之前有添加到购物车中的商品，而该商品存在于登录之后的该店铺中，则数量 = 之前商品数量 + 之后商品数量
                    db = DbUtils.create(LoginActivity.this);
                    try {
                         // Each product stored under userId -100 is reassigned to the logged-in
                         // user. If that user already has a row with the same id, that row is
                         // deleted and its quantity is added. For example, 2 stored under -100
                         // plus 3 already under the user gives one row with 5.
                         List<Product> productlist = db.findAll(Selector.from(Product.class).where("userId","=",-100));
						if(productlist != null && productlist.size() >0) {
							for (int i = 0; i < productlist.size(); i++) {
								productlist.get(i).setUserId(GloableParams.USERID);
								Product dbproduct = db.findFirst(Selector.from(Product.class).where("userId", "=", GloableParams.USERID).and("id", "=", productlist.get(i).getId()));
								if (dbproduct != null) {
									db.delete(dbproduct);
									productlist.get(i).setNumber(productlist.get(i).getNumber() + dbproduct.getNumber());
								}
								// Written back under the product's key with its new userId and
								// merged number. Rows with no matching user row keep their own
								// number.
								db.update(productlist.get(i));
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					// register_tv's window token is used because any attached view of this window
					// can close the keyboard.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && register_tv!=null) {
						imm.hideSoftInputFromWindow(register_tv.getWindowToken(), 0);
					}
					// formLogin is raised only when a marketing target is already set.
					if(GloableParams.MARKETINGTO != null) {
						GloableParams.formLogin = true;
					}
					// RESULT_OK tells the caller the login succeeded before this screen closes.
					setResult(RESULT_OK);
					finish();
				}
			}
		}.executeProxy(userInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK closes this screen, whatever the request code. Registration is the only
		// launch here that asks for a result.
		if (RESULT_OK == resultCode) {
			finish();
		}
	}

	/**
	 * 找回密码
	 */
	public void findPassword() {
		Intent intent = new Intent(this, FindPasswordNewActivity.class);
		startActivity(intent);
	}

	/***
	 * 用户注册
	 */
	public void registerOK() {
		Intent intent = new Intent(this, RegisterSMSConfigActivity.class);
		// Request code 1. onActivityResult checks only the result code.
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog left open by a request still running when the screen is destroyed.
		PromptManager.closeProgressDialog();
	}
}
