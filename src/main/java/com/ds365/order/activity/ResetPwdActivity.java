/*
 * Lets a user set a new password after an SMS verification step. The SMS code and phone number
 * arrive as Intent extras. Both password fields are checked on each edit and again on submit, and
 * a matching pair is sent to MyCentreEngine on a background task. Text watchers keep each field's
 * clear icon in step with its content and cut input at 20 characters, while onClick routes the
 * clear icons, the back button and the submit button. When the engine returns true, the user name
 * is written to shared preferences and LoginActivity is started.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 重置密码
 */

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener{

    private TextView head_gobackTV;
    /**
     * Filled from the "smsCode" extra in getInit and sent along with the reset request.
     */
    private String smsCode;//接收用户的验证码
    /**
     * Filled from the "smsphone" extra and used as the user name in the reset request.
     */
    private String preUserName;//接收用户的用户名
    private EditText new_password_et,insure_new_password_et;
    private TextView editpassword_text;
    private ImageView search_x,research_x;

    @Override
    protected void initCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reset_password_new_activity);
        super.onCreate(savedInstanceState);
        // smsCode is only set by getInit, so it is blank on a new instance and the extras are read
        // at this point.
        if(StringUtils.isBlank(smsCode)){
            getInit();
        }
    }
    @Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// getCurrentFocus returns null when no view has focus, so both checks keep
			// getWindowToken from being called on null.
			if (ResetPwdActivity.this.getCurrentFocus() != null) {
				if (ResetPwdActivity.this.getCurrentFocus().getWindowToken() != null) {
					// Pressing down outside the fields hides the soft keyboard, and the event is
					// still passed on to the superclass.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							ResetPwdActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

		return super.onTouchEvent(event);
	}

    private void getInit(){
        Intent intent = getIntent();
        try {
            // A missing extra gives null here rather than an exception, and that null then reaches
            // the request as the code or the user name.
            smsCode = intent.getStringExtra("smsCode");
            preUserName = intent.getStringExtra("smsphone");
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    protected void initView() {
        head_gobackTV= (TextView) findViewById(R.id.head_gobackTV);
        new_password_et= (EditText) findViewById(R.id.new_password_et);
        insure_new_password_et= (EditText) findViewById(R.id.insure_new_password_et);
        editpassword_text= (TextView) findViewById(R.id.editpassword_text);
        head_gobackTV= (TextView) findViewById(R.id.head_gobackTV);
        search_x= (ImageView) findViewById(R.id.search_x);
        research_x= (ImageView) findViewById(R.id.research_x);

        new_password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible and clickable only while the field holds at least one
                // character.
                if(s.length()>0){
                    search_x.setVisibility(View.VISIBLE);
                    search_x.setClickable(true);
                }
                else{
                    search_x.setVisibility(View.INVISIBLE);
                    search_x.setClickable(false);
                }
                // If the trimmed text is longer than 20, the field is cut to its first 20
                // characters. setText runs this watcher again, and that second pass finds the
                // length within the limit. For example, typing a 21st character shows the toast
                // and drops that character.
                if (new_password_et.getText().toString().trim().length()>20) {
                    PromptManager.showMyToast(ResetPwdActivity.this,"密码长度最长为20位");
                    new_password_et.setText(new_password_et.getText().toString().substring(0,20));
                }
            }
        });
        insure_new_password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    research_x.setVisibility(View.VISIBLE);
                    research_x.setClickable(true);
                }
                else{
                    research_x.setVisibility(View.INVISIBLE);
                    research_x.setClickable(false);
                }
                // This is the same 20-character cap for the confirm field, except that here the
                // toast is shown after the text is cut.
                if (insure_new_password_et.getText().toString().trim().length()>20) {
                    insure_new_password_et.setText(insure_new_password_et.getText().toString().substring(0,20));
                    PromptManager.showMyToast(ResetPwdActivity.this,"确认密码长度最长为20位");
                }
            }
        });

        // Listeners are attached only after every view above has been looked up, because
        // initSetListener uses those fields.
        initSetListener();
        MyApplication.addActivity(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    /**
     * 重置服务密码
     * @param userInfo
     */
    private void resetServicePassword(final UserInfo userInfo){
        // A progress dialog opens before the call, the engine call runs in doInBackground, and the
        // dialog is closed in onPostExecute whatever the result.
        new MyHttpTask<Integer>(){
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(ResetPwdActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                // The returned object is cast to Boolean in onPostExecute, so the engine call is
                // expected to yield a Boolean or null.
                return engine.getServiceResetPassword(userInfo,smsCode);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // A null result shows no message. Only a Boolean true counts as success, and false
                // shows the failure toast.
                if(result!=null){
                    boolean isSuccess= (Boolean) result;
                    if(isSuccess){
                        PromptManager.showMyToast(ResetPwdActivity.this,"恭喜您密码修改成功，请重新登录！");
                        SharedPreferences.Editor edit = sp.edit();
                        // String concatenation turns a null user name into the text "null" instead
                        // of throwing.
                        edit.putString("username", "" + userInfo.getUserName());
                        edit.commit();
                        // LoginActivity is started on success, and this activity is not finished
                        // here.
                        Intent intent = new Intent(ResetPwdActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }else{
                        PromptManager.showMyToast(ResetPwdActivity.this,"重置失败,请稍后再试！！！");
                    }
                }
            }
        }.executeProxy(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_x:
            // Clearing the text also runs the watcher, which hides the icon and makes it
            // unclickable.
            new_password_et.setText("");
            search_x.setVisibility(View.INVISIBLE);
            break;
        case R.id.head_gobackTV:
            finish();
            break;
        case R.id.editpassword_text:
            makeSureNewPassword();
            break;
        case R.id.research_x:
            insure_new_password_et.setText("");
            research_x.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }
    }
    /**
     * 设置新密码
     */
    private void makeSureNewPassword(){
        // The new password is checked in this order: blank, shorter than 6, longer than 20. The
        // first failure shows a toast and nothing is sent. For example, "abc12" has 5 characters,
        // so it stops at the minimum-length check.
        String newPasswordStr=new_password_et.getText().toString().trim();
        if (StringUtils.isBlank(newPasswordStr)) {
            PromptManager.showMyToast(ResetPwdActivity.this, "请输入新密码");
        }else if(newPasswordStr.length()<6){
            PromptManager.showMyToast(ResetPwdActivity.this, "密码长度不能少于六位奥！");

        }else if(newPasswordStr.length()>20){
            PromptManager.showMyToast(ResetPwdActivity.this, "密码长度最长为20位");
        }else{
            //输入的密码不能空
            String insureNewPasswordStr=insure_new_password_et.getText().toString().trim();
            if (StringUtils.isBlank(insureNewPasswordStr)) {
                PromptManager.showMyToast(ResetPwdActivity.this, "请输入确认密码！");
            }else if(insureNewPasswordStr.length()<6){
                PromptManager.showMyToast(ResetPwdActivity.this, "密码长度不能少于六位奥！");
            }else if(insureNewPasswordStr.length()>20){
                PromptManager.showMyToast(ResetPwdActivity.this, "确认密码长度最长为20位");
            }else{
                //判断两次修改密码是否相同
                if(insureNewPasswordStr.equals(newPasswordStr)){
                    UserInfo userInfo=new UserInfo();
                    userInfo.setUserName(preUserName);
                    userInfo.setNewpassword(newPasswordStr);
                    resetServicePassword(userInfo);
                }else{
                    PromptManager.showMyToast(ResetPwdActivity.this, "前后密码不一致，请重新设置！");
                }
            }
        }
    }
    /**
     * 设置界面监听器
     */
    protected void initSetListener(){
        // All four views route their clicks to onClick, which tells them apart by view id.
        editpassword_text.setOnClickListener(this);
        head_gobackTV.setOnClickListener(this);
        search_x.setOnClickListener(this);
        research_x.setOnClickListener(this);
    }
}
