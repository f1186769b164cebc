/*
 * Lets a logged-in user change their password. Three fields are checked in order on the UI thread,
 * then a background task asks MyCentreEngine to apply the change for GloableParams.USERID. A
 * successful change logs the user out: the stored and global user and supplier ids are reset, the
 * user name is kept in preferences, and the settings screen and this screen are closed before
 * LoginActivity opens. Header buttons go through onClick to go back, submit, or open
 * FindPasswordActivity. The activity adds itself to CacheActivityUtil's list only once, and any
 * open progress dialog is closed when it is destroyed.
 */
package com.ds365.order.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.CacheActivityUtil;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 描    述:设置—修改密码
 */
public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView editpassword_text;
    private EditText oldPasswordET;
    private EditText newPasswordET;
    private EditText newConfigPasswordET;
    private TextView callPassword_text;

    private TextView head_gobackTV;

    @Override
    protected void initCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.edit_password_activity);
        // Guards against adding the same instance to the shared activity list twice.
        if (!CacheActivityUtil.activityList.contains(this)) {
            CacheActivityUtil.addActivity(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        oldPasswordET = (EditText) findViewById(R.id.oldPassword_et);
        newPasswordET = (EditText) findViewById(R.id.new_password_et);
        newConfigPasswordET = (EditText) findViewById(R.id.config_password_et);
        callPassword_text = (TextView) findViewById(R.id.callPassword_text);
        editpassword_text = (TextView) findViewById(R.id.editpassword_text);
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

    //忘记密码
    public void callPassword(View view) {
        Intent intent = new Intent(this, FindPasswordActivity.class);
        startActivity(intent);
    }

    //修改密码
    public void editPasswordOK(View view) {
        // Checks run in order and stop at the first failure with a toast; trimming means input of
        // only spaces counts as blank.
        String oldPasswordStr = oldPasswordET.getText().toString().trim();
        if (StringUtils.isBlank(oldPasswordStr)) {
            PromptManager.showMyToast(this, "原密码不能为空");
        } else {
            String newPasswordStr = newPasswordET.getText().toString().trim();
            if (StringUtils.isBlank(newPasswordStr)) {
                PromptManager.showMyToast(this, "新密码不能为空");
            } else {
                // The length is checked after trimming, e.g. "12345 " becomes five characters and
                // is rejected.
                if (newPasswordStr.length() < 6) {
                    PromptManager.showMyToast(this, "密码长度至少为6位");
                } else {
                    String configPasswordStr = newConfigPasswordET.getText().toString().trim();
                    if (StringUtils.isBlank(configPasswordStr)) {
                        PromptManager.showMyToast(this, "确认密码不能为空");
                    } else {
                        // The confirmation must match the trimmed new password exactly, case
                        // included.
                        if (!configPasswordStr.equals(newPasswordStr)) {
                            PromptManager.showMyToast(this, "两次新密码输入不一致");
                        } else {
                            //开始修改密码
                            UserInfo userInfo = new UserInfo();
                            // The request carries the user id with the old and new passwords for
                            // the engine call.
                            userInfo.setUserId(GloableParams.USERID);
                            userInfo.setPassword(oldPasswordStr);
                            userInfo.setNewpassword(newPasswordStr);
                            updateServicePassword(userInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * 修改密码
     */
    private void updateServicePassword(final UserInfo userInfo) {
        // onPreExecute shows the dialog, doInBackground runs the engine call off the UI thread,
        // and onPostExecute receives its return value on the UI thread.
        new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(EditPasswordActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                return engine.getServiceChangePassword(userInfo);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // A null result only closes the dialog, with no message to the user.
                if (result != null) {
                    // The engine's result is unboxed as a Boolean; true means the server accepted
                    // the change.
                    boolean isSuccess = (boolean) result;
                    if (isSuccess) {
                        PromptManager.showMyToast(EditPasswordActivity.this, "修改成功！！！");
                        GloableParams.myCenterActivity = null;
                        // Logs the user out in stored preferences: userId -1 and supplierId 0,
                        // while the user name is kept.
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt("userId", -1);
                        edit.putInt("supplierId", 0);
                        // Reads the user name before GloableParams.userInfo is set to null below;
                        // moving this after that line would throw a NullPointerException.
                        edit.putString("username", "" + GloableParams.userInfo.getUserName());
                        LogUtil.info("userInfo.getUserName()=存放=====" + GloableParams.userInfo.getUserName());
                        edit.commit();
                        // Keeps the in-memory ids in line with the values just saved, so checks
                        // such as USERID <= 0 treat the user as logged out.
                        GloableParams.USERID = -1;
                        GloableParams.SUPPLIERID = 0;
                        GloableParams.userInfo = null;
                        // Closes the settings screen as well, so going back from LoginActivity
                        // does not return to it.
                        CacheActivityUtil.finishSingleActivityByClass(SettingFragment.class);
                        finish();
                        Intent intent = new Intent(EditPasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        PromptManager.showMyToast(EditPasswordActivity.this, "修改失败！！！");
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
            case R.id.editpassword_text:
                editPasswordOK(null);
                break;
            case R.id.callPassword_text:
                callPassword(null);
                break;
        }
    }


    protected void initSetListener() {
        editpassword_text.setOnClickListener(this);
        callPassword_text.setOnClickListener(this);
        head_gobackTV.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog a still-running task may have opened, so it does not outlive this
        // screen.
        PromptManager.closeProgressDialog();
    }
}
