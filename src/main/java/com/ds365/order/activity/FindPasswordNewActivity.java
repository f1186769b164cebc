/*
 * Lets a user confirm a registered phone number with an SMS code before resetting the password.
 * Tapping the code button checks the number's format, then asks the server whether the number is
 * registered, then requests a code. A six-character reply is stored in a map keyed by number and
 * starts a one-second Timer, whose ticks go to a main-thread Handler that runs a 60-second
 * countdown on the button. Submitting compares the typed code with the stored one on the device
 * and, on a match, opens ResetPwdActivity. The flags isSending and isChangeNum are shared by the
 * click handler, text watcher, server callbacks and countdown, and they decide whether the button
 * is enabled and what it says.
 */
package com.ds365.order.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * @description： 找回密码的页面
 */
public class FindPasswordNewActivity extends BaseActivity implements View.OnClickListener {

    private EditText username_et;// 账号输入框
    private EditText smscode_ET;// 短信验证码输入框
    private TextView register_ok;// 提交
    private TextView head_gobackTV;// 返回键
    private TextView register_sms_TV;// 获取验证码
    private ImageView search_x;
    /**
     * Holds the last number a code was successfully requested for, under the key "cellphonenum";
     * the text watcher compares typed numbers against it.
     */
    public SharedPreferences cellphoneSp;
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left in the countdown; reset to RETRY_INTERVAL after each successful send and
     * lowered once per timer tick, so it goes below zero once the countdown ends.
     */
    private int time = RETRY_INTERVAL;// 定时器时间
    private static final int RETRY_INTERVAL = 60;// 获取短信验证码，重试的间隔时间
    /**
     * True from the moment the code button is tapped until the request fails or a code arrives; it
     * blocks duplicate taps and keeps the button disabled when the countdown ends while a request
     * is still pending.
     */
    private boolean isSending = false;// 记录是否正在发送信息
    private String infoCode;// 短信验证码的值
    /**
     * Values have the form "code,sendTimeMillis"; only the part before the comma is read, in
     * nextRegister.
     */
    private HashMap<String, String> smsPhoneInfoList;// 用于保存请求过短信验证码的所有 手机号码和验证码的列表

    /**
     * Set when an 11-digit number differs from the saved one, so the countdown's end offers
     * "获取验证码" again instead of "重新获取".
     */
    private boolean isChangeNum = false;// 标识，用户是否跟换了手机号

    @Override
    protected void initCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened before super.onCreate because the text watcher added during view setup reads it.
        cellphoneSp = this.getSharedPreferences("cellphonenum", MODE_PRIVATE);
        setContentView(R.layout.find_password_new_activity);
        // username_et and search_x are used below but are assigned only in initView, so this
        // relies on the base class having bound the views during super.onCreate.
        super.onCreate(savedInstanceState);
        Boolean bundLogin = sp.getBoolean("bundLogin", false);
        if (bundLogin) {
            String userStr = sp.getString("username", "");
            // A stored 11-character user name is treated as the phone number: it is filled in and
            // locked, and the clear button is hidden so it cannot be erased.
            if (userStr.length() == 11) {
                username_et.setText(userStr);
                username_et.setFocusableInTouchMode(false);
                search_x.setVisibility(View.INVISIBLE);
                search_x.setClickable(false);
            } else {
                username_et.setText("");
                username_et.setFocusableInTouchMode(true);
            }
        } else {
            username_et.setText("");
            username_et.setFocusableInTouchMode(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard of the focused view; the
        // null checks avoid a crash when nothing has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        username_et = (EditText) findViewById(R.id.username_et);
        smscode_ET = (EditText) findViewById(R.id.smscode_ET);
        register_ok = (TextView) findViewById(R.id.register_ok);
        head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
        register_sms_TV = (TextView) findViewById(R.id.register_sms_TV);
        search_x = (ImageView) findViewById(R.id.search_x);

        username_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    search_x.setVisibility(View.VISIBLE);
                    search_x.setClickable(true);
                } else {
                    search_x.setVisibility(View.INVISIBLE);
                    search_x.setClickable(false);
                }
                // The number is only compared once it reaches 11 characters, so partial input
                // leaves isChangeNum unchanged. Changing the number also clears isSending, which
                // lets the button be tapped again.
                String username = username_et.getText().toString().trim();
                if (username.length() == 11) {
                    String lastNum = cellphoneSp.getString("cellphonenum", "");
                    if (!username.equals(lastNum)) {// 用户跟换了手机号码
                        isChangeNum = true;
                        isSending = false;
                    } else {// 用户没有跟换号码
                        isChangeNum = false;
                    }
                }
            }
        });
        // Listeners are attached here, after every view is bound, because initSetListener uses all
        // four views.
        initSetListener();
        MyApplication.addActivity(this);
    }

    /**
     * 初始化加载数据的方法
     */
    @Override
    protected void initData() {
    }

    /**
     * 刷新界面的方法
     */
    @Override
    protected void refreshData() {
    }

    /**
     * 根据用户名，判断用户是否已经注册
     *
     * @param username
     */
    private void HasUserByUserName(final String username) {
        // The first step of sending a code. Only a true result leads on to getSMSInfomation; a
        // false or null result re-enables the button so the user can retry.
        new MyHttpTask<Integer>() {

            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(FindPasswordNewActivity.this);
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
                if (result != null) {
                    // The engine's result is cast straight to Boolean, so any other non-null type
                    // would throw here.
                    boolean haveUser = (Boolean) result;
                    if (haveUser) {
                        getSMSInfomation(username);
                    } else {
                        PromptManager.showMyToast(FindPasswordNewActivity.this, "未注册的手机号！！！");
                        changeGainInfoButton();
                    }
                } else {
                    PromptManager.showMyToast(FindPasswordNewActivity.this, "网络连接繁忙,请稍后再试！！！");
                    changeGainInfoButton();
                }
            }

        }.executeProxy(0);
    }

    /**
     * 提交注册信息下一步的方法
     *
     * @param view
     */
    public void nextRegister(View view) {
        String username = username_et.getText().toString().trim();
        if (StringUtils.isBlank(username)) {
            PromptManager.showMyToast(this, "请您输入手机号");
        } else {
            // A matching string has exactly 11 characters: 1, a digit from 3 to 9, then nine
            // digits. For example, 13812345678 matches and 12812345678 does not.
            String reg = "^1([3-9][0-9])\\d{8}$";
            if (username.matches(reg)) {
                // 判断手机号是不是有十一位
                if (username.length() == 11) {
                    // 判断是否已经获取过验证码
                    if (smsPhoneInfoList != null && smsPhoneInfoList.size() != 0) {
                        try {
                            // A code received for a different number does not count; the number
                            // currently typed must have its own entry.
                            if (smsPhoneInfoList.get(username) == null || smsPhoneInfoList.get(username).length() == 0) {
                                PromptManager.showMyToast(this, "验证码输入错误");
                                return;
                            }
                            // For a stored value made of 123456, a comma and the send time, split
                            // gives 123456. The timestamp is not checked, so a code stays usable
                            // for the life of this activity.
                            String smsGetServiceCode = smsPhoneInfoList.get(username).split(",")[0] + "";
                            if (StringUtils.isBlank(smsGetServiceCode)) {
                                PromptManager.showMyToast(this, "验证码输入错误");
                                return;
                            }
                            String inputSmsCode = smscode_ET.getText().toString().trim();
                            if (StringUtils.isBlank(inputSmsCode)) {
                                PromptManager.showMyToast(this, "请输入验证码");
                            } else if (smsGetServiceCode.equals(inputSmsCode)) {
                                // 验证通过将手机号码发送到重置密码界面
                                Intent intent = new Intent(FindPasswordNewActivity.this, ResetPwdActivity.class);
                                // The reset screen receives the number and the typed code under
                                // the keys "smsphone" and "smsCode".
                                intent.putExtra("smsphone", username);
                                intent.putExtra("smsCode", inputSmsCode);
                                startActivity(intent);
                            } else {
                                PromptManager.showMyToast(this, "验证码输入错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        PromptManager.showMyToast(this, "请您获取验证码");
                    }
                } else {
                    PromptManager.showMyToast(this, "请输入正确的手机号");
                }
            } else {
                PromptManager.showMyToast(this, "请输入正确的手机号");
            }
        }
    }

    /**
     * 页面获取焦点。清空输入框的验证码
     */
    @Override
    public void onResume() {
        super.onResume();
        if (smscode_ET != null) {
            // Clears the code when returning from the reset screen, so the user must type it again
            // before submitting again.
            smscode_ET.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_x:
                username_et.setText("");
                search_x.setVisibility(View.INVISIBLE);
                break;
            case R.id.head_gobackTV:// 返回键
                finish();
                break;
            case R.id.register_sms_TV:// 发送或继续发送短信按钮的点击事件
                // The button is disabled and greyed before any validation, so every failure path
                // in gainRegisterSms must call changeGainInfoButton or the button stays dead.
                if (!isSending) {
                    isSending = true;
                    register_sms_TV.setClickable(false);
                    register_sms_TV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
                    gainRegisterSms();
                }
                break;
            case R.id.register_ok:
                // Passes null because nextRegister never reads its view argument.
                nextRegister(null);
                break;
            default:
                break;
        }
    }

    /**
     * 点击获取短信验证码的处理方法
     */
    private void gainRegisterSms() {
        String username = username_et.getText().toString().trim();
        if (StringUtils.isBlank(username)) {// 验证用户输入手机号是否正确
            PromptManager.showMyToast(this, "请您输入手机号");
            changeGainInfoButton();
        } else {
            String reg = "^1([3-9][0-9])\\d{8}$";
            if (!username.matches(reg)) {
                PromptManager.showMyToast(this, "手机号码格式输入错误");
                changeGainInfoButton();
                return;
            }
            // 判断手机号是不是有十一位
            if (username.length() == 11) {
                // The server check is asynchronous, so isChangeNum is cleared as soon as the
                // request starts, not when its reply arrives.
                HasUserByUserName(username);
                isChangeNum = false;
            } else {// 手机号码不满足十一位
                PromptManager.showMyToast(this, "手机号码格式输入错误");
                changeGainInfoButton();
            }
        }
    }

    /**
     * 恢复按钮点击监听状态
     */
    private void changeGainInfoButton() {
        // Undoes the state set by the code-button click: clears the guard flag, makes the button
        // clickable again and restores its normal background.
        isSending = false;
        register_sms_TV.setClickable(true);
        register_sms_TV.setBackgroundResource(R.anim.button_long);
    }

    /**
     * 获取短信验证码
     *
     * @param phoneNumber
     */
    private void getSMSInfomation(final String phoneNumber) {
        new MyHttpTask<Integer>() {

            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(FindPasswordNewActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                return engine.getServiceRegistSMSCode(phoneNumber);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if (result != null) {
                    // The same string carries either the code or an error message: exactly six
                    // characters is taken as a code, and anything else is shown to the user as a
                    // toast.
                    String smsServiceCode = (String) result;
                    infoCode = smsServiceCode;// 保存短信验证码
                    if (6 == smsServiceCode.length()) {
                        PromptManager.showMyToast(FindPasswordNewActivity.this, "验证码发送中,请注意查收！");
                        register_sms_TV.setBackgroundResource(R.drawable.edittext_bg_selector);// 初始化获取验证码的背景
                        // Restarting the count at 60 also restarts an already running timer's
                        // countdown, since initTimer creates the timer only once.
                        time = RETRY_INTERVAL;
                        // 保存电话号码
                        if (smsPhoneInfoList == null) {
                            smsPhoneInfoList = new HashMap<String, String>();
                        }
                        // A repeated request for the same number replaces its earlier code, so
                        // only the newest code is accepted.
                        smsPhoneInfoList.put(phoneNumber + "", smsServiceCode + "," + System.currentTimeMillis());
                        initTimer();
                        // 保存本次请求验证码的手机号码
                        SharedPreferences.Editor editor = cellphoneSp.edit();
                        editor.putString("cellphonenum", phoneNumber);
                        // commit writes synchronously, so the saved number is in place before the
                        // next text-change comparison.
                        editor.commit();
                        // isSending is cleared right away, but the running countdown keeps the
                        // button disabled until time reaches zero.
                        isSending = false;
                    } else {
                        PromptManager.showMyToast(FindPasswordNewActivity.this, smsServiceCode);
                        changeGainInfoButton();
                    }
                } else {
                    PromptManager.showMyToast(FindPasswordNewActivity.this, "网络连接繁忙,请稍后再试！！！");
                    changeGainInfoButton();
                }
            }
        }.executeProxy(0);
    }


    /**
     * 监听事件
     */
    protected void initSetListener() {
        register_ok.setOnClickListener(this);
        register_sms_TV.setOnClickListener(this);
        head_gobackTV.setOnClickListener(this);
        search_x.setOnClickListener(this);
    }

    /**
     * 定时器初始化
     */
    private void initTimer() {
        // Only one timer exists per activity; later sends reuse it, and it keeps firing every
        // second until onDestroy cancels it.
        if (timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                public void run() {
                    Message message = Message.obtain();
                    // TimerTask runs on the Timer's own thread, so UI work is handed to
                    // CountHandler by message code 20 instead of touching views here.
                    message.what = 20;
                    CountHandler.sendMessage(message);
                }
            };
            // No initial delay, so the first tick comes at once. Starting from 60, the button
            // shows "重新获取(59)" immediately and reaches zero after 60 ticks.
            timer.schedule(task, 0, 1000);

        }
    }

    /**
     * Created during field initialisation on the main thread, so its messages, and the view
     * updates they trigger, run on the main thread.
     */
    private Handler CountHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 20:
                    time--;
                    // Once time is zero or less, every later tick applies the end state again, so
                    // flag changes made after the countdown still show on the button within a
                    // second.
                    if (time <= 0) {


                        // Checked in order: a changed number offers a fresh request; a pending
                        // request keeps the button disabled with its current text; otherwise the
                        // button allows a retry.
                        if (isChangeNum) {
                            register_sms_TV.setClickable(true);
                            register_sms_TV.setText("获取验证码");
                            register_sms_TV.setBackgroundResource(R.anim.button_long);
                        } else if (isSending) {
                            register_sms_TV.setClickable(false);
                            if (register_sms_TV.getText().equals("重新获取")) {
                                register_sms_TV.setText("重新获取");
                            } else if (register_sms_TV.getText().equals("获取验证码")) {
                                register_sms_TV.setText("获取验证码");
                            }
                            register_sms_TV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
                        } else {
                            register_sms_TV.setClickable(true);
                            register_sms_TV.setText("重新获取");
                            register_sms_TV.setBackgroundResource(R.anim.button_long);
                        }
                    } else {
                        // While counting down, the button stays disabled whatever the flags say,
                        // so a changed number cannot get a new code before the countdown ends.
                        register_sms_TV.setClickable(false);
                        register_sms_TV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
                        register_sms_TV.setText("重新获取(" + time + ")");
                    }
                    break;
            }
        }
    };

    /**
     * 页面摧毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止倒计时定时器
        if (timer != null) {
            // Stops the ticks so that no messages reach the views after the activity is destroyed.
            timer.cancel();
        }
        // 隐藏等待框
        PromptManager.closeProgressDialog();
    }
}
