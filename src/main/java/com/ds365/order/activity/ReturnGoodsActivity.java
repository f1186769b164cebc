/*
 * Shows the logged-in user's orders from the service as a pull-to-refresh list, where each row
 * offers a return request that opens SeleteGoodsActivity. On create, the user id is resolved and
 * page 1 is fetched in a MyHttpTask. onPostExecute either rebuilds the adapter from a first page
 * or appends a later page. The fields start and isUpload hold the paging state that the header and
 * footer refresh handlers change. currentOrderList and galleryitemList are kept index-aligned, and
 * OrderAdapter reads the activity's currentOrderList directly, so every change to the orders must
 * go through those two lists together.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.manager.BottomManager;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.ds365.order.view.GalleryItem;
import com.ds365.order.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ReturnGoodsActivity
 * @Description: 退换货界面
 */
public class ReturnGoodsActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private ListView returnGoodsListView;
    private TextView orderNullTV;
    private int userId;
    /**
     * One-based page number sent to the engine. Header refresh resets it to 1, footer refresh adds
     * 1, and a failed load-more subtracts 1 again.
     */
    private int start = 1;
    /**
     * True only between a footer refresh and the arrival of its result. It chooses the append path
     * over the replace path in onPostExecute, and it is reset on every load-more outcome.
     */
    boolean isUpload = false;
    /**
     * Holds only the most recently fetched page. The list the adapter shows is currentOrderList.
     */
    private List<OrderInfo> ordereList;
    private OrderAdapter orderAdapter;
    PullToRefreshView mPullToRefreshView;
    DisplayImageOptions options;
    /**
     * Parallel to currentOrderList: entry i holds the prebuilt gallery for order i. Appends,
     * removals and rebuilds touch both lists at the same index.
     */
    private List<GalleryItem> galleryitemList = new ArrayList<GalleryItem>();
    /**
     * Stays null until the first non-empty page arrives, which is why getCount checks for null.
     */
    private List<OrderInfo> currentOrderList;

    @Override
    protected void initCreate() {
        setContentView(R.layout.return_goods_activity);
        BottomManager.getInstanse().init(this);// 初始化底部类
        initImageLoader();// 初始化ImageLoader
        getLoginUserId();//获取用户id
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch that reaches the activity, one not consumed by a child view, hides the soft
        // keyboard. Both null checks avoid calls on a missing focus or a detached window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.my);
        imageView.setBackgroundResource(R.drawable.bar_mycenter_selected);
        //初始化上拉下拉控件
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        returnGoodsListView = (ListView) findViewById(R.id.my_order_list);//订单数据列表
        orderNullTV = (TextView) findViewById(R.id.my_order_null_text);//无订单提示
        MyApplication.addActivity(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void refreshData() {
    }

    /**
     * @Description: 初始化ImageLoader
     */
    private void initImageLoader() {
        // Empty or failed image URIs show ic_error. Images are cached in memory and on disk and
        // decoded as RGB_565, which takes two bytes per pixel instead of four. They fade in over 1
        // ms.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ic_error)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1)).build();
    }

    /**
     * 从全局参数或SharedPreferences中获取用户id
     */
    private void getLoginUserId() {
        // The global value is preferred. A negative value falls back to the stored preference,
        // where -1 is the default.
        userId = GloableParams.USERID;
        if (userId < 0) {
            userId = sp.getInt("userId", -1);//用户登录ID
        }
        // The fetch below still runs after this toast, even when the id remains negative.
        if (userId < 0) {
            PromptManager.showMyToast(this, "登录状态错误，请重新登录！");
        }
        getServiceOrderList(userId);// 根据用户id获取订单列表
    }


    /**
     * 根据用户id获取订单列表
     *
     * @param userId 用户id
     */
    private void getServiceOrderList(int userId) {
        new MyHttpTask<Integer>() {

            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(ReturnGoodsActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                // params[0] is the userId given to executeProxy. The page is read from the start
                // field when the task runs in the background, with a page size of 30.
                return engine.getServiceCompleteOrderes(params[0], start, 30);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if (result != null) {
                    ordereList = (List<OrderInfo>) result;
                    if (isUpload) {
                        // An empty page on load-more means the end of the data. Pull-to-load is
                        // switched off until a header refresh turns it back on.
                        if (ordereList.size() == 0) {
                            PromptManager.showMyToast(ReturnGoodsActivity.this, "暂无更多内容");
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        } else {
                            // currentOrderList is the same object the adapter reads, so appending
                            // here and then notifying is enough. A gallery is built for each new
                            // order in the same order to keep the indexes aligned.
                            currentOrderList.addAll(ordereList);
                            for (int i = 0; i < ordereList.size(); i++) {
                                GalleryItem gallery = new GalleryItem(ReturnGoodsActivity.this, ordereList.get(i));
                                gallery.initAdapter(ReturnGoodsActivity.this);
                                galleryitemList.add(gallery);
                            }
                            orderAdapter.notifyDataSetChanged();//更新适配器
                        }
                        isUpload = false;
                    } else {
                        // An empty first page hides both the list and the pull view and shows the
                        // no-orders text instead.
                        if (ordereList.size() == 0) {
                            returnGoodsListView.setVisibility(View.GONE);// 隐藏数据列表
                            orderNullTV.setVisibility(View.VISIBLE);// 显示无订单提示
                            mPullToRefreshView.setVisibility(View.GONE);
                        } else {
                            // A first page replaces the list outright and rebuilds the adapter,
                            // dropping any orders shown before.
                            currentOrderList = ordereList;
                            initDate(currentOrderList);
                        }
                    }
                } else {
                    // A failed load-more gives back its page step.
                    if (isUpload) {
                        // Undoes the increment from onFooterRefresh so the next pull asks for the
                        // same page again. For example, start goes 2 to 3 on the pull and falls
                        // back to 2 after the failure.
                        start = start - 1;
                        isUpload = false;
                    }
                    PromptManager.showMyToast(ReturnGoodsActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }

        }.executeProxy(userId);
    }

    /**
     * @param orderes 订单列表
     * @Description: 初始化适配器数据
     */
    private void initDate(List<OrderInfo> orderes) {
        // A fresh list is made instead of clearing the old one, so an old adapter never sees its
        // list change under it. The new adapter is given this list.
        galleryitemList = new ArrayList<GalleryItem>();
        for (int i = 0; i < orderes.size(); i++) {
            GalleryItem gallery = new GalleryItem(this, orderes.get(i));
            gallery.initAdapter(this);
            galleryitemList.add(gallery);
        }
        orderAdapter = new OrderAdapter(this, galleryitemList, orderes);
        returnGoodsListView.setAdapter(orderAdapter);// 为数据列表设置适配器
    }


    /**
     * 取消订单
     *
     * @param position
     */
    public void getServiceCancelOrder(final int position) {
        new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(ReturnGoodsActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                // params[0] is the row position. The order id is read from currentOrderList when
                // the background work runs, not when the task is started.
                return engine.getServiceCancelOrder(userId, currentOrderList.get(params[0]).getOrderid());
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if (result != null) {
                    // A non-null result is treated as a Boolean success flag. Only true removes
                    // the row.
                    Boolean isSuccess = (Boolean) result;
                    if (isSuccess) {
                        initCancelOrder(position);
                    } else {
                        PromptManager.showMyToast(ReturnGoodsActivity.this, "取消订单失败！！！");
                    }
                } else {
                    PromptManager.showMyToast(ReturnGoodsActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }
        }.executeProxy(position);
    }

    /**
     * 取消订单刷新订单列表
     *
     * @param position
     */
    protected void initCancelOrder(int position) {
        // Removes the same index from both lists so that row i keeps pointing at gallery i.
        currentOrderList.remove(position);
        galleryitemList.remove(position);
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * 返回上一页按钮
     *
     * @param view
     */
    public void goBack(View view) {
        // Sets the back transition before finish so it plays when leaving.
        overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
        finish();
    }


    /**
     * 前往查看进度界面
     *
     * @param view
     */
    public void goLookProgress(View view) {
        animNextActivity(LookProgressActivity.class);
    }

    /**
     * 加载
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // 加载更多
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page counter moves up before the asynchronous fetch starts.
                // onFooterRefreshComplete is called right away instead of waiting for the result.
                start = start + 1;
                isUpload = true;
                getServiceOrderList(userId);
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1);
    }

    /**
     * 刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isUpload is left unchanged here, so a normal result takes the replace path and
                // rebuilds the list from page 1.
                start = 1;
                getServiceOrderList(userId);
                mPullToRefreshView.onHeaderRefreshComplete();
                // Turns load-more back on after an empty page had turned it off.
                mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
            }
        }, 1);
    }

    /**
     * ViewHolder类
     */
    static class ViewHolder {
        /**
         * Caches the child views of one inflated row so recycled rows skip the findViewById
         * lookups.
         */
        TextView orderIDTV, textOrderPrice, textTimeIcon, textStateIcon, seleteOrderProductTV;
        GalleryItem gallery;
    }

    /**
     * @ClassName: OrderAdapter
     * @Description: 订单列表适配器
     */
    private class OrderAdapter extends BaseAdapter {
        /**
         * @Fields currentTempOrderList : 订单数据集
         */
        private List<OrderInfo> currentTempOrderList;
        Context context;
        private List<GalleryItem> galleryitemList;

        /**
         * getCount, getItem and getView read the activity's currentOrderList, not dataObjects.
         * Galleries come from the list given here, which is the activity's galleryitemList when
         * the adapter is created.
         */
        public OrderAdapter(Context context, List<GalleryItem> galleryitemList, List<OrderInfo> dataObjects) {
            this.context = context;
            this.galleryitemList = galleryitemList;
            this.currentTempOrderList = dataObjects;
        }

        @Override
        public int getCount() {
            return currentOrderList == null ? 0 : currentOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // The row is inflated with the application context and no parent. The holder is
                // attached as the tag for reuse.
                convertView = View.inflate(getApplicationContext(), R.layout.return_goods_listitem, null);
                holder.orderIDTV = (TextView) convertView.findViewById(R.id.textOrderIDIcon);
                holder.textOrderPrice = (TextView) convertView.findViewById(R.id.textOrderPrice);
                holder.textTimeIcon = (TextView) convertView.findViewById(R.id.textTimeIcon);
                holder.textStateIcon = (TextView) convertView.findViewById(R.id.textStateValue);
                holder.seleteOrderProductTV = (TextView) convertView.findViewById(R.id.textSeleteOrder);
                holder.gallery = (GalleryItem) convertView.findViewById(R.id.item_gallery);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.orderIDTV.setText("订单编号：" + currentOrderList.get(position).getOrderCode());
            holder.textOrderPrice.setText("订单总价：￥ " + currentOrderList.get(position).getAllprice() + "元");
            holder.textTimeIcon.setText("订单日期：" + currentOrderList.get(position).getTime());

            // Maps service status codes to labels. Any unknown or null code shows the same label
            // as UnHandle, and SystemLock and AdminLock share one label.
            String orderStatus = currentOrderList.get(position).getStatus();
            if ("Handling".equals(orderStatus)) {
                orderStatus = "正在进行";
            } else if ("UnHandle".equals(orderStatus)) {
                orderStatus = "等待处理";
            } else if ("Complete".equals(orderStatus)) {
                orderStatus = "订单完成";
            } else if ("Cancel".equals(orderStatus)) {
                orderStatus = "订单已取消";
            } else if ("UserLock".equals(orderStatus)) {
                orderStatus = "用户锁定";
            } else if ("SystemLock".equals(orderStatus)) {
                orderStatus = "订单锁定";
            } else if ("AdminLock".equals(orderStatus)) {
                orderStatus = "订单锁定";
            } else {
                orderStatus = "等待处理";
            }

            holder.textStateIcon.setText("" + orderStatus);
            // Each row reuses the adapter of the prebuilt GalleryItem at the same index instead of
            // building one per bind.
            GalleryItem gallery = galleryitemList.get(position);
            holder.gallery.setAdapter(gallery.adapter);
            // Selects index 1 only when the order has at least two pictures. Otherwise the default
            // selection stays.
            if (currentOrderList.get(position).getPics().size() > 1) {
                holder.gallery.setSelection(1);
            }

            // When isreturn is false the button shows as already requested. The setOnClickListener
            // call below makes the view clickable again, so SeleteGoodsListener repeats the
            // isreturn check.
            if (!currentOrderList.get(position).isreturn()) {
                holder.seleteOrderProductTV.setClickable(false);
                holder.seleteOrderProductTV.setText("已申请退货");
                holder.seleteOrderProductTV.setBackgroundResource(R.drawable.return_noenable);
            } else {
                holder.seleteOrderProductTV.setClickable(true);
                holder.seleteOrderProductTV.setText("申请退货");
                holder.seleteOrderProductTV.setBackgroundResource(R.anim.my_order_button);
            }

            // 为申请退货按钮设置监听
            holder.seleteOrderProductTV.setOnClickListener(new SeleteGoodsListener(position));
            return convertView;
        }


    }

    /**
     * @ClassName: SeleteGoodsListener
     * @Description: 申请退货，进入选择退货商品界面
     */
    private class SeleteGoodsListener implements View.OnClickListener {
        /**
         * The position is captured at bind time. A new listener is set on every bind, so a
         * recycled row always carries its current position.
         */
        int position;

        public SeleteGoodsListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!currentOrderList.get(position).isreturn()) {
                PromptManager.showMyToast(ReturnGoodsActivity.this, "本订单不可以申请退货");
            } else {
                Intent newIntent = new Intent(getApplicationContext(), SeleteGoodsActivity.class);
                newIntent.putExtra("orderId", currentOrderList.get(position).getOrderid());
                // Passes the whole OrderInfo as an extra along with its id. This requires
                // OrderInfo to be Serializable or Parcelable for putExtra to accept it.
                newIntent.putExtra("orderInfo", currentOrderList.get(position));

                startActivity(newIntent);
                overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);//设置过渡效果
            }
        }

    }
}
