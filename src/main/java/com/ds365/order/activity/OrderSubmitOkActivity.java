/*
 * Shows a summary of an order that has just been submitted: its code, the total price and the
 * payment type, all read from the "orderInfo" serializable extra. From here the user can go back,
 * open MyOrderActivity, or continue shopping. Continuing shopping sets result 1, posts a Type(999)
 * event on EventBus and asks MyApplication to close the earlier activities. A touch anywhere on
 * the screen hides the soft keyboard.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.Type;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;

import de.greenrobot.event.EventBus;

/**
 * 定单（提交）成功活动
 * 
 */
public class OrderSubmitOkActivity extends BaseActivity implements View.OnClickListener {
  private TextView orderIdTV;// 定单号
  private TextView paymoneyTV;// 支付金额
  private TextView payTypeTV;// 付款方式
  private TextView firstOrderText;// 前往订单列表
  private TextView continue_shoping_text;// 继续购物
  private TextView head_gobackTV;

  @Override
  protected void initCreate() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initOrderInfo writes to text views that initView assigns. It therefore has to run after
    // those fields are set, or the setText calls would throw.
    setContentView(R.layout.order_submit_ok_activity);
    super.onCreate(savedInstanceState);
    initOrderInfo();

  }

  @Override
  // 键盘消失的捕获事件
  public boolean onTouchEvent(MotionEvent event) {

    // Acts only on ACTION_DOWN, and only when some view has focus and a window token. The event
    // always continues to super.onTouchEvent.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (OrderSubmitOkActivity.this.getCurrentFocus() != null
          && OrderSubmitOkActivity.this.getCurrentFocus().getWindowToken() != null) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(OrderSubmitOkActivity.this.getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
    return super.onTouchEvent(event);
  }

  
  private void initOrderInfo() {// 初始化定单信息
    // When the extra is missing, the labels keep their layout text. The leading "" + makes a null
    // code or payment type display as "null".
    OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
    if (orderInfo != null) {
      LogUtil.info("" + orderInfo);
      orderIdTV.setText("" + orderInfo.getOrderCode());
      paymoneyTV.setText("￥" + orderInfo.getAllprice() + "元");
      payTypeTV.setText("" + orderInfo.getPaymenttype());

    }
  }

  // 初始化变量
  @Override
  protected void initView() {
    orderIdTV = (TextView) findViewById(R.id.orderid_value_text);
    paymoneyTV = (TextView) findViewById(R.id.paymoney_value_text);
    payTypeTV = (TextView) findViewById(R.id.paytype_value_text);
    firstOrderText = (TextView) findViewById(R.id.first_order_text);
    continue_shoping_text = (TextView) findViewById(R.id.continue_shoping_text);
    head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
    initSetListener();
    MyApplication.addActivity(this);
    MyApplication.addOneKeyDownActivities(this);

  }

  @Override
  protected void initData() {
	
  }

  @Override
  protected void refreshData() {
  }

  // 继续购物
  public void goShop(View view) {
	
    // Sets result 1 and posts the event before closing, so the earlier activities can receive both
    // of them.
    setResult(1);
    EventBus.getDefault().post(new Type(999));
    MyApplication.closeBeforeActivity();// 关闭定单提交成功之前的所有活动

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.head_gobackTV:
        finish();
        break;
      // goShop ignores its View argument, which is why passing null here is fine.
      case R.id.continue_shoping_text:
        goShop(null);
        break;
      case R.id.first_order_text:
        animNextActivity(MyOrderActivity.class);
        break;
      default:
        break;
    }
  }

  // 设置点击监听
  private void initSetListener() {

    continue_shoping_text.setOnClickListener(this);
    firstOrderText.setOnClickListener(this);
    head_gobackTV.setOnClickListener(this);
  }

}
