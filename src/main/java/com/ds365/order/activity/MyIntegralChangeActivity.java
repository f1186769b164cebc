/*
 * Lets the user pick one coupon rule and exchange points for it. On create, the point count passed
 * in the intent is shown and kept in userCurrentintegral. The rule list is then fetched in the
 * background and bound to IntegralChangeAdapter. Tapping a row selects it only if its needed
 * points do not exceed userCurrentintegral, and stores it in currentCuponRuleInfo. The confirm
 * button then runs goChange, which sends the exchange. On success, goChange lowers the local
 * count, reloads the user info to update the shown total and the global user, and clears the
 * selection.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.CuponRuleInfo;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.CuponRuleEngine;
import com.ds365.order.engine.ExchangeCuponEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.engine.impl.CuponRuleEngineImpl;
import com.ds365.order.engine.impl.ExchangeCuponEngineImple;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import java.util.List;

/**
 * 我的积分兑换
 */
public class MyIntegralChangeActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView integralCount;
    private TextView head_gobackTV, ok_changeTV;
    private boolean isUpload;
    private ListView contentLV;

    private TextView nullProductTV;// 没有商品
    private IntegralChangeAdapter adapter;
    /**
     * myCuponRuleInfos holds the last server response; currentIntegrales is the list the adapter
     * reads and whose check flags mark the selection.
     */
    private List<CuponRuleInfo> myCuponRuleInfos;
    protected List<CuponRuleInfo> currentIntegrales;
    /**
     * The rule picked by the last allowed row tap, or null when nothing is picked; goChange
     * refuses to run while it is null.
     */
    private CuponRuleInfo currentCuponRuleInfo;
    /**
     * userCurrentintegral is the local point balance used to allow or refuse a pick; it starts
     * from the intent extra and is lowered after each successful exchange.
     */
    private int userId, userCurrentintegral;
    private UserInfo userInfo;
    /**
     * Kept so the anonymous tasks and listeners can use the activity as their context and click
     * listener.
     */
    private MyIntegralChangeActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.my_integral_change);
        super.onCreate(savedInstanceState);
        try {
            // -111 marks that no point count was passed in
            userCurrentintegral = getIntent().getIntExtra("myintegral", -111);
            if (userCurrentintegral != -111) {
                integralCount.setText(userCurrentintegral + " 分");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getServiceIntegral();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity closes the soft keyboard if a focused view holds a
        // window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void initCreate() {
    }

    protected void initListData() {
        adapter = new IntegralChangeAdapter();
        contentLV.setAdapter(adapter);
    }

    @Override
    protected void refreshData() {

    }

    /**
     * 获取用户的积分兑换列表
     */
    private void getServiceIntegral() {
        // The user id is checked and passed to executeProxy, but the rule request itself does not
        // use it.
        userId = GloableParams.USERID;
        if (userId <= 0) {
            PromptManager.showMyToast(this, "请您去登录");
        } else {
            new MyHttpTask<Integer>() {
                @Override
                protected void onPreExecute() {
                    PromptManager.showCommonProgressDialog(activity);
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Integer... params) {
                    CuponRuleEngine ruleEngine = new CuponRuleEngineImpl();
                    return ruleEngine.getCuponRuleList();
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    PromptManager.closeProgressDialog();
                    if (result != null) {
                        // A non-null result is taken to be the list of CuponRuleInfo from
                        // getCuponRuleList.
                        myCuponRuleInfos = (List<CuponRuleInfo>) result;
                        if (isUpload) {
                            if (myCuponRuleInfos.size() == 0) {
                                PromptManager.showMyToast(activity, "暂无更多内容");
                            } else {
                                currentIntegrales.addAll(myCuponRuleInfos);
                                adapter.notifyDataSetChanged();
                            }
                            isUpload = false;
                        } else if (myCuponRuleInfos != null
                                && myCuponRuleInfos.size() > 0) {
                            // A non-empty list replaces the shown one, and initListData binds a
                            // new adapter to it.
                            currentIntegrales = myCuponRuleInfos;
                            nullProductTV.setVisibility(View.GONE);
                            contentLV.setVisibility(View.VISIBLE);

                            initListData();
                        } else {
                            // An empty list hides the ListView and shows the empty-state text.
                            nullProductTV.setVisibility(View.VISIBLE);
                            contentLV.setVisibility(View.GONE);
                        }
                    } else {
                        PromptManager.showMyToast(activity, "网络连接繁忙,请稍后再试！！！");
                    }
                }
            }.executeProxy(userId);
        }
    }

    @Override
    protected void initView() {
        integralCount = (TextView) this.findViewById(R.id.integral_count);
        contentLV = (ListView) this.findViewById(R.id.content_lv);
        nullProductTV = (TextView) this.findViewById(R.id.nullProductTV);
        head_gobackTV = (TextView) this.findViewById(R.id.head_gobackTV);
        ok_changeTV = (TextView) this.findViewById(R.id.ok_changeTV);
        initSetListener();
        MyApplication.addActivity(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * 确认兑换
     *
     * @param view
     */
    public synchronized void goChange(View view) {
        if (currentCuponRuleInfo == null) {
            PromptManager.showMyToast(this, "沒有选择");
        } else if (GloableParams.USERID <= 0) {
            PromptManager.showMyToast(this, "请先登录");
        } else if (currentCuponRuleInfo != null) {
            // 兑换
            new MyHttpTask<Integer>() {
                @Override
                protected void onPreExecute() {
                    PromptManager.showCommonProgressDialog(activity);
                    // The confirm button stays unclickable until the response arrives, so a second
                    // tap cannot start a second exchange while one is running.
                    ok_changeTV.setClickable(false);
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Integer... params) {
                    ExchangeCuponEngine engine = new ExchangeCuponEngineImple();
                    return engine.executeExchange(
                            currentCuponRuleInfo.getCuponId(), GloableParams.USERID) ? 1 : 0;
                }

                @Override
                protected synchronized void onPostExecute(Object result) {
                	ok_changeTV.setClickable(true);
                    if ((Integer) result == 1) {
                        PromptManager.showMyToast(activity, "恭喜您，兑换成功！");
                        try {
                            // Lowers the local balance by the rule's cost; for example, 500 points
                            // minus a rule needing 200 leaves 300, so a later pick needing 400 is
                            // refused.
                            userCurrentintegral = userCurrentintegral
                                    - currentCuponRuleInfo.getNeedpoint();
                            currentCuponRuleInfo = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reloads the user from the server so that the shown total and
                        // GloableParams.userInfo match the new balance.
                        getServiceUserInfo(userId);
                        adapter.cancelAllCheck();
                    } else {
                        // The progress dialog is closed here only on failure; on success,
                        // getServiceUserInfo closes it when the user info arrives.
                        PromptManager.closeProgressDialog();
                        PromptManager.showMyToast(activity, "服务器繁忙！请稍后再试....");
                    }
                }
            }.execute();
        }
    }

    private class IntegralChangeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentIntegrales == null ? 0 : currentIntegrales.size();
        }

        @Override
        public Object getItem(int position) {
            return currentIntegrales.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View
                        .inflate(activity, R.layout.my_integral_change_item, null);
                holder.radioButton = (RadioButton) convertView
                        .findViewById(R.id.my_integral_change_item_radiobutton);
                holder.name = (TextView) convertView
                        .findViewById(R.id.my_integral_change_item_name);
                holder.needPonit = (TextView) convertView
                        .findViewById(R.id.my_integral_change_item_needpoint);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final CuponRuleInfo ruleInfo = currentIntegrales.get(position);
            holder.name.setText(ruleInfo.getName());
            holder.needPonit.setText("需要积分：" + ruleInfo.getNeedpoint() + " 分");
            // The check flag on each rule drives the radio button, so recycled rows show the right
            // state after notifyDataSetChanged.
            holder.radioButton.setChecked(ruleInfo.isChick());

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.info("userCurrentintegral=="
                            + userCurrentintegral + ",,,,ruleInfo.getNeedpoint()=="
                            + ruleInfo.getNeedpoint());
                    // A rule costing more than the local balance gets an alert and is not picked;
                    // costing exactly the balance is allowed.
                    if (ruleInfo.getNeedpoint() > userCurrentintegral) {
                        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                                activity);
                        builder.setTitle("友情提示");
                        builder.setMessage("您的积分不足！")
                                .setPositiveButton("确定", null).create()
                                .show();
                    } else {

                        // Clears every other check first, so at most one rule is checked at a
                        // time.
                        cancelAllCheck();
                        ruleInfo.setChick(true);
                        currentCuponRuleInfo = ruleInfo;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        /**
         * Unchecks every rule in currentIntegrales and redraws the list; goChange also calls it
         * after a successful exchange, once it has reset currentCuponRuleInfo to null.
         */
        public void cancelAllCheck() {
            for (CuponRuleInfo cuponRuleInfo : currentIntegrales) {
                if (cuponRuleInfo.isChick()) {
                    cuponRuleInfo.setChick(false);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class Holder {
        public RadioButton radioButton;
        public TextView name;
        public TextView needPonit;
    }

    /**
     * 获取用户信息
     */
    private void getServiceUserInfo(int userId) {
        new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(activity);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                MyCentreEngine engine = BeanFactory
                        .getImpl(MyCentreEngine.class);
                return engine.getServiceUserInfo(params[0]);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // On success the fetched user replaces the global one, and its point value becomes
                // the shown total.
                if (result != null) {
                    userInfo = (UserInfo) result;
                    GloableParams.userInfo = userInfo;
                    // Sets the global SUBMITOK flag to true.
                    GloableParams.SUBMITOK = true;
                    integralCount.setText(userInfo.getPoint() + " 分");
                } else {
                    PromptManager.showMyToast(activity, "网络连接繁忙,请稍后再试！！！");
                }
            }
        }.executeProxy(userId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_gobackTV:
                MyIntegralChangeActivity.this.finish();
                break;
            case R.id.ok_changeTV:
                goChange(null);
                break;
            default:
                break;
        }
    }

    protected void initSetListener() {
        // The activity itself handles both clicks, and onClick sends them either to finish the
        // screen or to goChange.
        head_gobackTV.setOnClickListener(activity);
        ok_changeTV.setOnClickListener(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog when the activity is destroyed.
        PromptManager.closeProgressDialog();
    }
}
