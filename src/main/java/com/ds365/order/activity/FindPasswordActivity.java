/*
 * First step of password recovery. The user enters a phone number and types back a six-digit code
 * that the screen generates and displays itself. nextRegister checks the number's format and the
 * typed code against randomResult, and only then does a background task ask MyCentreEngine whether
 * that number is registered. A registered number is passed as the "smsphone" extra to
 * FindPasswordSMSConfigActivity. The refresh button creates a new code, and onResume empties the
 * code field each time the screen comes back to the front.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * 描    述：找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText username_et;
    //验证码
    private EditText smscodeET;
    //验证码显示
    private TextView registerSmsTV;
    //下一步
    private TextView registerOkTV;
    private TextView head_gobackTV;
    //刷新
    private TextView reset_random_TV;


    /**
     * The code currently displayed, set by resetRandomTV; nextRegister compares the typed code
     * against it.
     */
    int randomResult = 0;

    @Override
    protected void initCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.findpwd_config_activity);
        super.onCreate(savedInstanceState);
    }

    /**
     * Touches that no view handled hide the soft keyboard of the focused view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void initView() {
        username_et = (EditText) findViewById(R.id.username_et);
        smscodeET = (EditText) findViewById(R.id.smscode_ET);
        registerSmsTV = (TextView) findViewById(R.id.register_sms_TV);
        registerOkTV = (TextView) findViewById(R.id.register_ok);
        head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
        reset_random_TV = (TextView) findViewById(R.id.reset_random_TV);
        initSetListener();
        resetRandomTV();
        MyApplication.addActivity(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    /**
     * @param username 通过用户名查询用户是否存在
     */
    private void HasUserByUserName(final String username) {
        // Runs the registration lookup off the UI thread and continues on the UI thread in
        // onPostExecute.
        new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(FindPasswordActivity.this);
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
                // There are three outcomes: true moves on to the SMS step, false reports an
                // unregistered number, and null reports a busy network.
                if (result != null) {
                    boolean hasUserByUserName = (boolean) result;
                    if (hasUserByUserName) {
                        loadNextActivity(username);
                    } else {
                        PromptManager.showMyToast(FindPasswordActivity.this, "未注册的手机号！！！");
                    }
                } else {
                    PromptManager.showMyToast(FindPasswordActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }
        }.executeProxy(0);
    }

    /**
     * The next screen gets the phone number under the "smsphone" key.
     */
    private void loadNextActivity(String username) {
        Intent intent = new Intent(this, FindPasswordSMSConfigActivity.class);
        intent.putExtra("smsphone", username);
        startActivity(intent);
    }

    //下一步
    public void nextRegister(View view) {
        String username = username_et.getText().toString().trim();
        if (StringUtils.isBlank(username)) {
            PromptManager.showMyToast(this, "请您输入手机号");
        } else {
            // Needs exactly 11 digits: a 1, then 3 to 9, then nine more digits, e.g. 13812345678
            // passes and 12812345678 fails.
            String reg = "^1([3-9][0-9])\\d{8}$";
            if (!username.matches(reg)) {
                PromptManager.showMyToast(this, "手机号码格式输入错误");
            } else {
                String smsNativeCode = smscodeET.getText().toString().trim();
                if (StringUtils.isBlank(smsNativeCode)) {
                    PromptManager.showMyToast(this, "请填写验证码");
                } else {
                    // randomResult is turned into text for an exact match, e.g. 471920 matches
                    // only "471920".
                    if (!("" + randomResult).equals(smsNativeCode)) {
                        PromptManager.showMyToast(this, "请填写正确的验证码");
                    } else {
                        HasUserByUserName(username);
                    }
                }
            }
        }
    }


    /**
     * 随机显示验证码
     */
    private void resetRandomTV() {
        // Fisher–Yates shuffle: each position, from the end down, swaps with a random index at or
        // below it, giving the ten distinct digits in random order.
        int array[] = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        int len = array.length;
        Random rand = new Random();
        for (int i = len; i > 1; i--) {
            int index = rand.nextInt(i);
            int tmp = array[index];
            array[index] = array[i - 1];
            array[i - 1] = tmp;
        }
        randomResult = 0;
        // Builds an integer from the first six shuffled digits, e.g. 3,8,0,5,1,7 gives 380517.
        for (int i = 0; i < 6; i++) {
            randomResult = randomResult * 10 + array[i];
        }
        // A leading 0 drops a digit, e.g. 0,4,7,1,9,2 gives 47192, and multiplying by 10 makes it
        // 471920, so the code always has six digits.
        if (("" + randomResult).length() < 6) {
            randomResult = randomResult * 10;
        }
        // The text shown is the same value nextRegister later compares against.
        registerSmsTV.setText("" + randomResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any typed code whenever the screen resumes, such as after returning from the next
        // step; the null check covers the case where the views are not bound yet.
        if (smscodeET != null) {
            smscodeET.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_gobackTV:
                finish();
                break;
            case R.id.register_ok:
                nextRegister(null);
                break;
            case R.id.reset_random_TV:
                resetRandomTV();
                break;
        }
    }


    protected void initSetListener() {
        registerSmsTV.setOnClickListener(this);
        registerOkTV.setOnClickListener(this);
        reset_random_TV.setOnClickListener(this);
        head_gobackTV.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog the lookup task may have left open.
        PromptManager.closeProgressDialog();
    }
}
