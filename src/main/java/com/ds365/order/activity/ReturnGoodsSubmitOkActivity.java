/*
 * A fragment that shows the return code and application time of a goods return after it has been
 * submitted. onCreateView inflates the layout, and initView binds the two text views and registers
 * the host activity with MyApplication. onActivityCreated then copies values from the OrderInfo
 * passed in the arguments into those views. The click and listener hooks do nothing.
 */
package com.ds365.order.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.util.MyApplication;

/**
 * 提交退货成功后的等待界面
 */
public class ReturnGoodsSubmitOkActivity extends BaseFragment{


    /**
     * 退货编号
     */
    private TextView returnCodeTV;
    /**
     * 申请时间
     */
    private TextView applyTimeTV;

    @Override
    protected void initCreate() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.return_goods_ok_activity,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class setup runs before the views are filled.
        super.onActivityCreated(savedInstanceState);
        initOrderInfo();
    }

    /**
     * Fills the two fields from the "orderInfo" argument. It relies on initView having already
     * bound returnCodeTV and applyTimeTV. When the argument is absent, the fields keep their
     * layout text.
     */
    private void initOrderInfo(){
        OrderInfo orderInfo = (OrderInfo) getArguments().getSerializable("orderInfo");
        if(orderInfo!=null) {
            // Concatenating with an empty string turns any value into text before setText; a null
            // return code would show as the literal text "null".
            returnCodeTV.setText("" + orderInfo.getReturncode());
            applyTimeTV.setText("" + orderInfo.getTime());
        }
    }




    @Override
    protected void initView() {
        returnCodeTV = (TextView)getView().findViewById(R.id.returnCode_value_text);
        applyTimeTV = (TextView)getView().findViewById(R.id.applytime_value_text);
        MyApplication.addActivity(getActivity());

    }




    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initSetListener() {

    }

}
