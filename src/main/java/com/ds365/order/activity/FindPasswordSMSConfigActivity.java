/*
 * Runs the SMS check step of password recovery. It takes the phone number from the launching
 * intent and asks the server for a code as soon as the screen opens. It then compares what the
 * user types with the code the server sent before it opens the password reset screen. registerSMS
 * checks the number and passes it to a background task. A six-character reply is stored for that
 * number in smsPhoneInfoList, and it starts a one-second Timer whose ticks reach the main thread
 * through CountHandler to run a 60-second resend countdown. nextRegister reads the same map, so a
 * code must have been fetched for the shown number before checking can succeed.
 */
package com.ds365.order.activity;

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

public class FindPasswordSMSConfigActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Maps each phone number to "code,millis": the server code joined by a comma to the time it
     * arrived. A second request for the same number overwrites the earlier entry.
     */
    private HashMap<String, String> smsPhoneInfoList;
    /**
     * Length of the resend countdown in seconds; each Timer tick takes one second off time.
     */
    private static final int RETRY_INTERVAL = 60;
    private TextView head_gobackTV, username_TV, registerSmsTV, registerOkTV;
    // 重新获取验证码的倒计时秒数
    private int time = RETRY_INTERVAL;
    private Timer timer;
    private TimerTask task;
    private String smsphoneStr;
    private EditText smscodeET;
    /**
     * Starts true so getInit sends the first code request only once for this activity instance.
     */
    private boolean emay_SMS_IsOpen = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and getInit writes to username_TV, so that view
        // must already have been found by initView before getInit runs.
        setContentView(R.layout.findpwd_smsconfig_activity);
        super.onCreate(savedInstanceState);
        getInit();
    }

    // 受到屏幕滑动交互是输入框失去焦点
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only gets touches that no view consumed, so tapping empty space
        // hides the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("down");
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    private void getInit() {
        Intent intent = this.getIntent();
        try {
            // The number comes only from the intent and is shown in username_TV. Both registerSMS
            // and nextRegister read it back from that view.
            smsphoneStr = intent.getStringExtra("smsphone");
            username_TV.setText(smsphoneStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is sent automatically on entry, so the user does not have to tap the resend
        // button for the first code.
        if (emay_SMS_IsOpen) {
            emay_SMS_IsOpen = false;
            registerSMS(null);
        }
    }

    @Override
    protected void initView() {
        username_TV = (TextView) findViewById(R.id.username_et);

        smscodeET = (EditText) findViewById(R.id.smscode_ET);
        registerSmsTV = (TextView) findViewById(R.id.register_sms_TV);
        registerOkTV = (TextView) findViewById(R.id.register_ok);
        head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
        // Listeners are attached here, after all three clickable views have been found, because
        // initSetListener uses them directly.
        initSetListener();
        MyApplication.addActivity(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initCreate() {
    }

    @Override
    protected void refreshData() {
    }

    /**
     * 获取短信验证码
     *
     * @param view
     */
    public void registerSMS(View view) {
        String username = username_TV.getText().toString().trim();

        if (StringUtils.isBlank(username)) {
            PromptManager.showMyToast(this, "请您输入手机号");
        } else {
            // Accepts 11 digits that start with 1 and have 3 to 9 as the second digit. For
            // example, 13812345678 passes and 12812345678 fails.
            String reg = "^1([3-9][0-9])\\d{8}$";
            boolean isWrongPhone = !username.matches(reg);
            if (isWrongPhone) {
                PromptManager.showMyToast(this, "请输入正确的手机号");
            } else {
                getServiceSMSCoce(username);
            }
        }
    }

    /**
     * 向网络请求后台产生的验证码
     *
     * @param username
     */
    private void getServiceSMSCoce(final String username) {
        // onPreExecute shows a progress dialog, doInBackground calls the engine off the main
        // thread, and onPostExecute closes the dialog and handles the reply on the main thread.
        new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(FindPasswordSMSConfigActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                // 获取服务器返回的验证码
                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                return engine.getServiceRegistSMSCode(username);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // A null result is reported as a busy network. Any non-null result is cast to
                // String.
                if (result != null) {
                    String smsServiceCode = (String) result;
                    // Only a reply of exactly six characters counts as a code. Any other string is
                    // shown to the user as the server's error message.
                    if (6 == smsServiceCode.length()) {
                        PromptManager.showMyToast(FindPasswordSMSConfigActivity.this,
                                "验证码发送中,请注意查收！");
                        username_TV.setBackgroundResource(R.drawable.edittext_bg_selector);
                        // Resetting time here restarts the countdown at 60, even if a timer from
                        // an earlier request is still running.
                        time = RETRY_INTERVAL;
                        if (smsPhoneInfoList == null) {
                            smsPhoneInfoList = new HashMap<String, String>();
                        }
                        smsPhoneInfoList.put("" + username, smsServiceCode + ","
                                + System.currentTimeMillis());
                        // The resend button is not disabled yet. The first tick, one second later,
                        // makes it unclickable and shows 重新获取(59).
                        initTimer();
                    } else {
                        // 对于服务器产生验证码,没有6位数字的验证码都认为是错误码！
                        PromptManager.showMyToast(FindPasswordSMSConfigActivity.this,
                                smsServiceCode);
                    }
                } else {
                    PromptManager.showMyToast(FindPasswordSMSConfigActivity.this,
                            "网络连接繁忙,请稍后再试！！！");
                }
            }
        }.executeProxy(0);
    }

    // 停止时若倒计时已结束则取消计时器
    @Override
    public void onStop() {
        // A countdown still running is kept through onStop, so it goes on while the screen is in
        // the background. A finished one is released.
        if (time <= 0 && null != timer) {
            timer.cancel();
            timer = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels the timer whatever the countdown state, so no more ticks are posted to
        // CountHandler after the activity is gone.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        PromptManager.closeProgressDialog();
        super.onDestroy();
    }

    private void initTimer() {
        // Only one Timer exists at a time, so a repeat request while one is running just resets
        // time rather than adding a second tick source.
        if (timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                public void run() {
                    Message message = Message.obtain();
                    // 20 is the only message code CountHandler acts on. Others are ignored.
                    message.what = 20;
                    CountHandler.sendMessage(message);
                }
            };
            // First tick after one second, then one every second. The timer keeps ticking after
            // the countdown ends until onStop or onDestroy cancels it.
            timer.schedule(task, 1000, 1000);
        }
    }

    /**
     * 倒计时button的处理事件
     */
    private Handler CountHandler = new Handler() {
        // The Handler is created while the activity is built on the main thread, so its messages
        // run there and it may update views that the Timer thread must not touch.
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 20:
                    // After 60 ticks time reaches 0. From then on each tick keeps the button in
                    // its clickable 重新获取 state while time goes below zero.
                    time--;
                    if (time <= 0) {
                        registerSmsTV.setClickable(true);
                        registerSmsTV.setText("重新获取");
                        registerSmsTV.setBackgroundResource(R.anim.button_long);
                    } else {
                        registerSmsTV.setClickable(false);
                        registerSmsTV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
                        registerSmsTV.setText("重新获取" + "(" + time + ")");
                    }
                    break;
            }
        }
    };

    // 下一步
    public void nextRegister(View view) {
        String username = username_TV.getText().toString().trim();
        if (StringUtils.isBlank(username)) {
            PromptManager.showMyToast(this, "请您输入手机号");
        } else {
            String reg = "^1([3-9][0-9])\\d{8}$";
            boolean isWrongPhone = !username.matches(reg);
            if (isWrongPhone) {
                PromptManager.showMyToast(this, "请输入正确的手机号");
            } else {
                // 用户填写验证码
                String smsNativeCode = smscodeET.getText().toString().trim();
                if (StringUtils.isBlank(smsNativeCode)) {
                    PromptManager.showMyToast(this, "请填写验证码");
                } else {
                    // Tells apart "no code fetched yet" from a wrong code. A fetched code is
                    // looked up under the exact trimmed number now shown.
                    if (null == smsPhoneInfoList || smsPhoneInfoList.size() == 0) {
                        PromptManager.showMyToast(this, "请您获取验证码");
                    } else {
                        // 取服务器返回的6位验证码
                        if (StringUtils.isBlank(smsPhoneInfoList.get(username))) {
                            PromptManager.showMyToast(this, "验证码输入错误");
                            return;
                        } else {
                            // Takes the part before the first comma, which is the six-character
                            // code. The stored timestamp is not checked here, so a code stays
                            // valid as long as this activity holds it.
                            String smsGetServiceCode = "" + smsPhoneInfoList.get(username).split(",")[0];
                            if (StringUtils.isBlank(smsGetServiceCode)) {
                                PromptManager.showMyToast(this, "验证码输入错误");
                                return;
                            }

                            // The comparison is exact and case-sensitive against the trimmed
                            // input.
                            if (!smsGetServiceCode.equals(smsNativeCode)) {
                                PromptManager.showMyToast(this, "验证码输入错误");
                            } else {
                                // 验证成功,跳转到设置新密码页面
                                Intent intent = new Intent(FindPasswordSMSConfigActivity.this, ResetPasswordActivity.class);
                                // The reset screen gets both the number and the typed code. This
                                // activity stays open behind it.
                                intent.putExtra("smsphone", username);
                                intent.putExtra("smsCode", smsNativeCode);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    public void onClick(View v) {
        // The code button and the next button call the same methods as their view-argument forms,
        // which ignore the view.
        switch (v.getId()) {
            case R.id.head_gobackTV:
                this.finish();
                break;
            case R.id.register_sms_TV:
                registerSMS(null);
                break;
            case R.id.register_ok:
                nextRegister(null);
                break;
        }
    }

    /**
     * Binds the three clickable views to onClick. Calling it before initView has found them would
     * fail on null.
     */
    protected void initSetListener() {
        registerSmsTV.setOnClickListener(this);
        registerOkTV.setOnClickListener(this);
        head_gobackTV.setOnClickListener(this);
    }
}
