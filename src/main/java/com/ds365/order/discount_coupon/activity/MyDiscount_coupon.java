/*
 * Shows the logged-in user's coupons in a pull-to-refresh list with four tabs: unused, used,
 * frozen and expired. Each tab maps to a server status code kept in couponType. Every fetch goes
 * through getServiceCoupon, which reads the shared fields start and couponType and asks
 * MyCentreEngine for 20 items on a background task. onPostExecute appends the page when a pull-up
 * has set isUpload; otherwise it replaces currentCouponList and builds a fresh CouponAdapter. Tab
 * clicks and pull-down reset start to 1 before fetching, and pull-up advances it by one.
 */
package com.ds365.order.discount_coupon.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.activity.BaseActivity;
import com.ds365.order.activity.MyIntegralChangeActivity;
import com.ds365.order.bean.CouponInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.view.PullToRefreshView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyDiscount_coupon extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

    PullToRefreshView mPullToRefreshView;
    private RelativeLayout noGoodsLayout;
    private Button noGoodsAgain;
    private RelativeLayout reNetWork;
    private Button reLoadNet;
    /**
     * Holds only the page most recently returned by the server; the rows actually shown live in
     * currentCouponList.
     */
    private List<CouponInfo> myCouponList;
    private ListView couponListView;
    private CouponAdapter couponAdapter;
    private TextView categoryFrozenTV;
    private TextView categoryExpiredTV;
    private TextView categoryUsedTV;
    private TextView categoryUnusedTV;
    private TextView head_gobackTV;
    private TextView footTextView;
    private RelativeLayout footRela;
    private int userId;
    private boolean hasNet;
    /**
     * True only while a pull-up request is outstanding; it tells onPostExecute to append instead
     * of replace, and is cleared on every outcome of that request.
     */
    private boolean isUpload = false;
    /**
     * Backs the adapter; stays null until the first non-empty full load, and on load-more the new
     * page is appended to it.
     */
    private List<CouponInfo> currentCouponList;
    /**
     * 1-based page number sent to the server with a page size of 20; page 3 covers items 41 to 60.
     */
    private int start = 1;
    /**
     * Status code sent to the server and read again by the adapter at bind time: 1 unused, 2 used,
     * -1 frozen, 3 expired, as set by the tab handlers.
     */
    private int couponType = 1;
    private int currentPage = 0;
    /**
     * Index of the selected tab: 0 unused, 1 used, 2 frozen, 3 expired.
     */
    private int position = 0;

    /**
     * Stores the screen width in pixels into the global GloableParams.WINDOW_WIDTH.
     */
    @Override
    protected void initCreate() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        GloableParams.WINDOW_WIDTH = dm.widthPixels;
    }


    /**
     * On finger down, hides the soft keyboard if a focused view has a window token; the event is
     * still passed on to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_coupon);
        super.onCreate(savedInstanceState);
        // The else branch uses view fields assigned in initView, so these must be set before this
        // line runs. Without a network, the reload panel is shown, and its button calls
        // getServiceCoupon again.
        hasNet = NetUtil.checkNet(this);
        if (hasNet) {
            getServiceCoupon();
        } else {
            reNetWork.setVisibility(View.VISIBLE);
            noGoodsLayout.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.GONE);

        }

    }

    /**
     * 从服务器上获取优惠券信息
     */
    private void getServiceCoupon() {
        // A user id of 0 or below counts as not logged in: a toast is shown, no request is sent
        // and the visible panels stay as they are.
        userId = GloableParams.USERID;
        if (userId <= 0) {
            PromptManager.showMyToast(this, "请您去登录~");
        } else {
            // The task is started with userId, but doInBackground ignores its params and reads the
            // activity's fields instead.
            new MyHttpTask<Integer>() {

                @Override
                protected void onPreExecute() {
                    PromptManager.showCommonProgressDialog(MyDiscount_coupon.this);
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Integer... params) {
                    // start and couponType are read when the background work runs, so they reflect
                    // the latest tab or page change made before it.
                    MyCentreEngine engine = BeanFactory
                            .getImpl(MyCentreEngine.class);
                    // 传入userId、当前页码，每页20条数据
                    return engine.getServiceCouponInfo(userId, start, 20, couponType);
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    PromptManager.closeProgressDialog();
                    // A null result is treated as a failed request; anything else is cast to a
                    // coupon list.
                    if (result != null) {
                        myCouponList = (List<CouponInfo>) result;
                        // For load-more, an empty page shows a no-more-content toast and disables
                        // pull-up so further pulls stop. Otherwise the page is appended, so two
                        // full pages of 20 give 40 rows. This branch needs currentCouponList and
                        // couponAdapter from an earlier full load.
                        if (isUpload) {
                            if (myCouponList.size() == 0) {
                                PromptManager.showMyToast(MyDiscount_coupon.this, "暂无更多内容");
                                mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                            } else {
                                currentCouponList.addAll(myCouponList);
                                couponAdapter.notifyDataSetChanged();
                            }
                            isUpload = false;
                        } else if (myCouponList != null && myCouponList.size() > 0) {
                            currentCouponList = myCouponList;
                            mPullToRefreshView.setVisibility(View.VISIBLE);
                            noGoodsLayout.setVisibility(View.GONE);
                            reNetWork.setVisibility(View.GONE);
                            initListViewData();
                        } else {
                            reNetWork.setVisibility(View.GONE);
                            noGoodsLayout.setVisibility(View.VISIBLE);
                            mPullToRefreshView.setVisibility(View.GONE);
                        }

                    } else {
                        // A failed load-more gives back its page step.
                        if (isUpload) {
                            // For example, a pull from page 2 raises start to 3; if it fails,
                            // start drops back to 2, so the next pull asks for page 3 again.
                            start -= 1;
                            isUpload = false;
                        }
                        PromptManager.showMyToast(MyDiscount_coupon.this,
                                "网络连接繁忙,请稍后再试！！！");
                    }
                }

            }.executeProxy(userId);
        }

    }

    /**
     * 去我的积分页面
     * @param v
     */
    public void onExchane(View v) {
        Intent intent = new Intent(MyDiscount_coupon.this, MyIntegralChangeActivity.class);
        // The points extra is attached only when the user's points are non-zero; otherwise the
        // next screen receives no such extra.
        if (GloableParams.userInfo.getPoint() != 0) {
            intent.putExtra("myintegral", GloableParams.userInfo.getPoint());
        }
        startActivity(intent);
    }

    @Override
    protected void initView() {

        // Finds the views, wires the pull-to-refresh callbacks, adds the list footer, registers
        // all click listeners and adds this activity to MyApplication's list.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        noGoodsLayout = (RelativeLayout) findViewById(R.id.noGoodsLayout);
        noGoodsAgain = (Button) findViewById(R.id.noGoodsGoShop);
        reNetWork = (RelativeLayout) findViewById(R.id.netWork);
        reLoadNet = (Button) findViewById(R.id.reLoaded);
        couponListView = (ListView) findViewById(R.id.couponLV);
        categoryFrozenTV = (TextView) findViewById(R.id.category_used_dong);
        categoryExpiredTV = (TextView) findViewById(R.id.category_used_guo);
        categoryUsedTV = (TextView) findViewById(R.id.category_used_TV);
        categoryUnusedTV = (TextView) findViewById(R.id.category_unused_TV);
        // The unused tab starts highlighted, matching the default couponType of 1.
        categoryUnusedTV.setTextColor(Color.RED);
        head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
        View footView = LayoutInflater.from(this).inflate(
                R.layout.coupon_footview, null);
        footTextView = (TextView) footView.findViewById(R.id.couponFootViewTextView);
        footRela = (RelativeLayout) footView.findViewById(R.id.relativeLayoutFootButton);
        // The footer is added only when the list has none, so it is never added twice.
        if (couponListView.getFooterViewsCount() == 0) {

            couponListView.addFooterView(footView);
        }
        initSetListener();
        MyApplication.addActivity(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Called after every non-empty full load; each call creates a new adapter that reads
     * currentCouponList directly, and footer dividers are turned off.
     */
    protected void initListViewData() {
        couponAdapter = new CouponAdapter();
        couponListView.setAdapter(couponAdapter);
        couponListView.setFooterDividersEnabled(false);

    }

    @Override
    protected void refreshData() {
    }

    /**
     * Handles the back button, the footer and empty-state buttons (both open the points screen),
     * the four tabs and the reload button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_gobackTV:
                finish();
                break;

            case R.id.relativeLayoutFootButton:

                onExchane(null);

                break;
            // 未使用优惠券
            case R.id.category_unused_TV:
                // Each tab follows the same steps: check the network, set the footer caption,
                // clear all tab colours and then mark this one red, set couponType, reset to page
                // 1, re-enable pull-up and fetch. Without a network, the reload panel is shown
                // instead.
                hasNet = NetUtil.checkNet(this);
                if (hasNet) {
                    footTextView.setText("以上是未使用优惠券");
                    textColorSelect();
                    position = 0;
                    categoryUnusedTV.setTextColor(Color.RED);
                    categoryUnusedTV.setBackgroundResource(R.drawable.my_shelves_orderline_red);
                    categoryUsedTV.setBackgroundResource(0);
                    categoryFrozenTV.setBackgroundResource(0);
                    categoryExpiredTV.setBackgroundResource(0);
                    // 点击未使用优惠券情况，使用查询状态type=1
                    couponType = 1;
                    start = 1;
                    // Pull-up is enabled again because an earlier tab may have turned it off after
                    // running out of pages.
                    mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                    getServiceCoupon();
                } else {
                    reNetWork.setVisibility(View.VISIBLE);
                    noGoodsLayout.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.GONE);

                }

                break;
            // 已用优惠券
            case R.id.category_used_TV:
                hasNet = NetUtil.checkNet(this);
                if (hasNet) {

                    // The used tab works like the unused one; only the caption, highlight and
                    // status code 2 differ.
                    footTextView.setText("以上是已使用优惠券");
                    textColorSelect();
                    position = 1;
                    categoryUsedTV.setTextColor(Color.RED);
                    categoryUsedTV.setBackgroundResource(R.drawable.my_shelves_orderline_red);
                    categoryUnusedTV.setBackgroundResource(0);
                    categoryFrozenTV.setBackgroundResource(0);
                    categoryExpiredTV.setBackgroundResource(0);

                    // 点击已使用优惠券情况，使用查询状态type=2
                    couponType = 2;
                    start = 1;
                    mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                    getServiceCoupon();
                } else {
                    reNetWork.setVisibility(View.VISIBLE);
                    noGoodsLayout.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.GONE);

                }

                break;
            // 冻结
            case R.id.category_used_dong:
                hasNet = NetUtil.checkNet(this);
                if (hasNet) {

                    // The frozen tab uses status code -1; the adapter's final else branch then
                    // shows the end date.
                    footTextView.setText("以上是冻结中优惠券");
                    textColorSelect();
                    position = 2;
                    categoryFrozenTV.setTextColor(Color.RED);
                    categoryFrozenTV.setBackgroundResource(R.drawable.my_shelves_orderline_red);
                    categoryUsedTV.setBackgroundResource(0);
                    categoryExpiredTV.setBackgroundResource(0);
                    categoryUnusedTV.setBackgroundResource(0);

                    // 点击冻结中优惠券情况，使用查询状态type=-1
                    couponType = -1;
                    start = 1;
                    mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                    getServiceCoupon();
                } else {
                    reNetWork.setVisibility(View.VISIBLE);
                    noGoodsLayout.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.GONE);

                }

                break;
            // 失效
            case R.id.category_used_guo:
                hasNet = NetUtil.checkNet(this);
                if (hasNet) {

                    // The expired tab uses status code 3; its rows are drawn with the dark
                    // background and no detail toggle.
                    footTextView.setText("以上是已过期优惠券");
                    textColorSelect();
                    position = 3;
                    categoryExpiredTV.setTextColor(Color.RED);
                    categoryExpiredTV.setBackgroundResource(R.drawable.my_shelves_orderline_red);
                    categoryFrozenTV.setBackgroundResource(0);
                    categoryUsedTV.setBackgroundResource(0);
                    categoryUnusedTV.setBackgroundResource(0);

                    // 点击已过期优惠券情况，使用查询状态type=3
                    couponType = 3;
                    start = 1;
                    mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                    getServiceCoupon();
                } else {
                    reNetWork.setVisibility(View.VISIBLE);
                    noGoodsLayout.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.GONE);

                }
                break;
            case R.id.noGoodsGoShop:
                onExchane(null);

                break;
            case R.id.reLoaded:
                // Retries the current tab and page as they stand; start and couponType are left
                // unchanged.
                getServiceCoupon();

                break;
        }
    }

    /**
     * 点击前字体恢复原来颜色
     */
    private void textColorSelect() {
        // Sets all four tab labels back to grey; callers then make the chosen tab red.
        categoryUnusedTV.setTextColor(Color.parseColor("#333333"));
        categoryUsedTV.setTextColor(Color.parseColor("#333333"));
        categoryFrozenTV.setTextColor(Color.parseColor("#333333"));
        categoryExpiredTV.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * 注册所有事件
     */
    protected void initSetListener() {
        reLoadNet.setOnClickListener(this);
        noGoodsAgain.setOnClickListener(this);
        footRela.setOnClickListener(this);
        categoryFrozenTV.setOnClickListener(this);
        categoryExpiredTV.setOnClickListener(this);
        categoryUsedTV.setOnClickListener(this);
        categoryUnusedTV.setOnClickListener(this);
        head_gobackTV.setOnClickListener(this);

    }

    /**
     * 上拉加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Posting with a 1 ms delay runs the step on the UI thread. The footer is released right
        // after the request is started, not when its result arrives.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("上拉加载");
                // start is advanced before the fetch; onPostExecute steps it back if the request
                // fails.
                start += 1;
                isUpload = true;
                getServiceCoupon();
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1);

    }


    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down always goes back to page 1 of the current tab and replaces the list with the
        // result.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //下拉刷新时，还原page页初始值
                System.out.println("下拉更新");
                start = 1;
                // 下拉刷新时，调服务器点击事件，刷新数据
                getServiceCoupon();
                // 通知PullToRefreshView头部刷新完成
                mPullToRefreshView.onHeaderRefreshComplete();
                //下拉刷新时重置为初始值
                mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);

            }
        }, 1);

    }

    /**
     * 优惠券列表适配器
     */

    private class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while no list has been loaded, so the list stays empty instead of failing.
            return currentCouponList == null ? 0 : currentCouponList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the holder pattern: inflation and view lookups happen once per new row view, and
         * recycled views reuse the holder kept in their tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ListViewHolder holder;
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = View.inflate(MyDiscount_coupon.this,
                        R.layout.my_coupon_item, null);


                holder.couponCodeTV = (TextView) convertView.findViewById(R.id.coupon_code_TV);
                holder.couponClassTV = (TextView) convertView.findViewById(R.id.coupon_class_TV);
                holder.couponPriceTV = (TextView) convertView.findViewById(R.id.coupon_price_TV);
                holder.couponLimitDescTV = (TextView) convertView.findViewById(R.id.coupon_limitDesr_TV);
                holder.couponLimitPriceTV = (TextView) convertView.findViewById(R.id.coupon_limitprice_TV);
                holder.couponEndDateTV = (TextView) convertView.findViewById(R.id.coupon_endDate_TV);
                holder.couponBackg = (ImageView) convertView.findViewById(R.id.couponBackg);
                holder.couponTiaoj = (ImageView) convertView.findViewById(R.id.couponTiaoj);
                holder.couponRmb = (TextView) convertView.findViewById(R.id.couponRmb);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            holder.couponCodeTV.setText(currentCouponList.get(position).getCouponCode() + "");
            // StringUtils.isEmpty is true for both null and an empty string; either case shows a
            // placeholder text instead of a class name.
            holder.couponClassTV.setText(StringUtils.isEmpty(currentCouponList.get(position).getClassName()) ? "无" : currentCouponList.get(position).getClassName() + "");
            holder.couponLimitDescTV.setText(currentCouponList.get(position).getLimitStr() + "");
            // Prices are shown with two decimals. A coupon price of 5 shows as 5.00, and a limit
            // price of 100 reads as spend 100.00 to use.
            holder.couponPriceTV.setText(String.format("%.2f", currentCouponList.get(position).getCouponPrice()));
            holder.couponLimitPriceTV.setText("满" + String.format("%.2f", currentCouponList.get(position).getLimitPrice()) + "元使用");
            // The date text depends on the selected tab. Unused shows the validity range, used
            // shows the used date, and the other tabs show the end date.
            if (couponType == 1) {
                String date = currentCouponList.get(position).getEndDate();
                // One fixed timestamp is replaced with a no-limit label, and the range separator
                // becomes a tilde followed by a line break, so the range spans two lines.
                date = date.replace("9999-12-31 23:59:59", "无限期");
                date = date.replace("至", " ~\n");
                holder.couponEndDateTV.setText(date);

            } else if (couponType == 2) {
                holder.couponEndDateTV.setText(currentCouponList.get(position).getUsedDate() + "");
            } else if (couponType == 3) {
                holder.couponEndDateTV.setText(currentCouponList.get(position).getEndDate() + "");
            } else {
                holder.couponEndDateTV.setText(currentCouponList.get(position).getEndDate() + "");
            }
            //点击展开红包优惠细则
            holder.couponTiaoj.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (currentCouponList.get(position).isCondition()) {
                        CouponInfo couponInfo = currentCouponList.get(position);
                        couponInfo.setIsCondition(false);
                        currentCouponList.set(position, couponInfo);

                    } else {
                        CouponInfo couponInfo = currentCouponList.get(position);
                        couponInfo.setIsCondition(true);
                        currentCouponList.set(position, couponInfo);

                    }
                    couponAdapter.notifyDataSetChanged();
                }
            });


            // Expanded: red card, the alternate toggle image and the rule description only; price,
            // currency sign and spending limit are hidden.
            if (currentCouponList.get(position).isCondition()) {
                holder.couponTiaoj.setBackgroundResource(R.drawable.coupon_tiaoj2);
                holder.couponBackg.setBackgroundResource(R.drawable.coupon_red);
                holder.couponPriceTV.setVisibility(View.GONE);
                holder.couponLimitPriceTV.setVisibility(View.GONE);
                holder.couponRmb.setVisibility(View.GONE);
                holder.couponLimitDescTV.setVisibility(View.VISIBLE);
            } else {


                holder.couponTiaoj.setBackgroundResource(R.drawable.coupon_tiaoj);
                holder.couponPriceTV.setVisibility(View.VISIBLE);
                holder.couponLimitPriceTV.setVisibility(View.VISIBLE);
                holder.couponRmb.setVisibility(View.VISIBLE);
                holder.couponLimitDescTV.setVisibility(View.GONE);
                // Collapsed unused coupons keep a visible toggle and the yellow card. All other
                // tabs hide the toggle but keep its space, so their rows cannot be expanded from
                // here.
                if (couponType == 1) {
                    holder.couponTiaoj.setVisibility(View.VISIBLE);
                    holder.couponBackg.setBackgroundResource(R.drawable.coupon_yellow);
                } else {
                    holder.couponTiaoj.setVisibility(View.INVISIBLE);
                    holder.couponBackg.setBackgroundResource(R.drawable.coupon_black);
                }

            }


            return convertView;
        }


    }

    /**
     * listView item优化.
     */

    static class ListViewHolder {
        /**
         * Caches a row's subviews so getView looks each one up only once per inflated row.
         */
        TextView couponCodeTV;
        TextView couponClassTV;
        TextView couponPriceTV;
        TextView couponLimitDescTV;
        TextView couponLimitPriceTV;
        TextView couponEndDateTV;
        ImageView couponBackg;
        ImageView couponTiaoj;
        TextView couponRmb;

    }


}
