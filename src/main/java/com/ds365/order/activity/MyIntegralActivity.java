/*
 * Shows the logged-in user's points history as a paged list in a fragment, with pull-down refresh
 * and pull-up load-more. getServiceIntegral fetches one page of 30 records through MyCentreEngine
 * in the background. On the main thread it then replaces the list or appends to it, depending on
 * the isUpload flag. The header and footer callbacks set start and isUpload before calling it. The
 * adapter reads the shared currentIntegrales list, so an append only needs notifyDataSetChanged.
 * The exchange button opens MyIntegralChangeActivity with the user's current points.
 */
package com.ds365.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.Integral;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.ds365.order.view.PullToRefreshView;

import java.util.List;

/**
 * 我的积分
 */
public class MyIntegralActivity extends BaseFragment  implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private TextView integralCount;
    private TextView address_manager_add_text;
    /**
     * True only while a load-more request is in flight; onPostExecute uses it to choose between
     * appending a page and replacing the whole list, and resets it afterwards.
     */
    private boolean isUpload = false;
    /**
     * One-based page number sent to the server, with 30 records per page; after two pull-up loads
     * it is 3, so the third page is requested.
     */
    private int start = 1;
    private ListView contentLV;

    private TextView nullProductTV;// 没有商品
    private MyIntegralAdapter integralAdapter;
    /**
     * myIntegrales holds the last page received; currentIntegrales is the list the adapter shows,
     * and load-more pages are appended to it.
     */
    private List<Integral> myIntegrales, currentIntegrales;
    private int userId, userCurrentintegral;
    PullToRefreshView mPullToRefreshView;

    @Override
    protected void initCreate() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_integral, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs with start at 1 and isUpload false, so it takes the replace path.
        getServiceIntegral();
    }

    /**
     * 获取用户的积分列表
     */
    private void getServiceIntegral() {
        userId = GloableParams.USERID;
        // A user id of zero or below means nobody is logged in, so no request is made and the list
        // stays as it is.
        if (userId <= 0) {
            PromptManager.showMyToast(getActivity(), "请您去登录~");
        } else {
            new MyHttpTask<Integer>() {
                @Override
                protected void onPreExecute() {
                    PromptManager.showCommonProgressDialog(getActivity());
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Integer... params) {
                    MyCentreEngine engine = BeanFactory
                            .getImpl(MyCentreEngine.class);
                    return engine.getServiceIntegral(userId, start, 30);
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    PromptManager.closeProgressDialog();
                    if (result != null) {
                        // A non-null result is taken to be a list of Integral, as returned by
                        // getServiceIntegral.
                        myIntegrales = (List<Integral>) result;
                        if (isUpload) {
                            if (myIntegrales.size() == 0) {
                                PromptManager.showMyToast(getActivity(), "暂无更多内容");
                                // An empty page means the end was reached, so pull-up loading is
                                // switched off until the next pull-down refresh turns it back on.
                                mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                            } else {
                                // Appending to the list the adapter already holds lets
                                // notifyDataSetChanged show the new rows without rebuilding the
                                // adapter.
                                currentIntegrales.addAll(myIntegrales);
                                integralAdapter.notifyDataSetChanged();
                            }
                            isUpload = false;
                        } else if (myIntegrales != null && myIntegrales.size() > 0) {
                            // The fresh page becomes the adapter's backing list, so later appends
                            // extend this same list object.
                            currentIntegrales = myIntegrales;
                            nullProductTV.setVisibility(View.GONE);
                            contentLV.setVisibility(View.VISIBLE);

                            mPullToRefreshView.setVisibility(View.VISIBLE);
                            // A new adapter is created on each replace load, such as a pull-down
                            // refresh.
                            initData();
                        } else {
                            // An empty first page hides the list and the pull view and shows the
                            // empty-state text.
                            nullProductTV.setVisibility(View.VISIBLE);
                            contentLV.setVisibility(View.GONE);

                            mPullToRefreshView.setVisibility(View.GONE);
                        }
                    } else {
                        // A null result is treated as a network failure, and the shown list is
                        // left unchanged. A failed load-more gives back its page step.
                        if (isUpload) {
                            start = start - 1;
                            isUpload = false;
                        }
                        PromptManager.showMyToast(getActivity(), "网络连接繁忙,请稍后再试！！！");
                    }
                }
            }.executeProxy(userId);
        }
    }

    @Override
    protected void initView() {
        mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        contentLV = (ListView) getView().findViewById(R.id.content_lv);
        nullProductTV = (TextView) getView().findViewById(R.id.nullProductTV);
        integralCount = (TextView) getView().findViewById(R.id.integral_count);
        address_manager_add_text = (TextView) getView().findViewById(R.id.address_manager_add_text);
        head_gobackTV = (TextView) getView().findViewById(R.id.head_gobackTV);
        try {
            // -111 marks that no point count was passed in
            userCurrentintegral = getArguments().getInt("myintegral",
                    -111);
            if (userCurrentintegral != -111) {
                integralCount.setText(userCurrentintegral + " 分");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.addActivity(getActivity());
    }

    private void initData() {
        integralAdapter = new MyIntegralAdapter();
        contentLV.setAdapter(integralAdapter);
    }

    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                System.out.println("上拉加载");
                // Moves to the next page before the request; the failure branch of onPostExecute
                // steps it back by one.
                start = start + 1;
                isUpload = true;
                getServiceIntegral();
                // Runs right after the request starts, so the footer spinner stops before the page
                // has arrived.
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1);
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                System.out.println("下拉更新");
                // Resets to the first page; isUpload is still false here, so the response replaces
                // the list.
                start = 1;
                getServiceIntegral();
                mPullToRefreshView.onHeaderRefreshComplete();
                // Turns load-more back on in case an earlier empty page switched it off.
                mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
            }
        }, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_manager_add_text:
                Intent intent = new Intent(getActivity(),
                        MyIntegralChangeActivity.class);
                // Passes the user's current points under the same "myintegral" key that the
                // exchange screen reads.
                intent.putExtra("myintegral", GloableParams.userInfo.getPoint());
                startActivity(intent);
                break;
            case R.id.head_gobackTV:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSetListener() {
        address_manager_add_text.setOnClickListener(this);
        head_gobackTV.setOnClickListener(this);
    }

    /**
     * 适配类
     */
    private class MyIntegralAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero before the first successful load, when currentIntegrales is still null.
            return currentIntegrales == null ? 0 : currentIntegrales.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder = null;
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.my_integral_item, null);
                holder.timeTV = (TextView) convertView
                        .findViewById(R.id.time_TV);
                holder.typeTV = (TextView) convertView
                        .findViewById(R.id.type_TV);
                holder.integralValueTV = (TextView) convertView
                        .findViewById(R.id.integralValue_TV);
                holder.desTV = (TextView) convertView
                        .findViewById(R.id.des_TV);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            holder.timeTV.setText(currentIntegrales
                    .get(position).getTime());
            holder.typeTV.setText(currentIntegrales
                    .get(position).getTypeStr());
            holder.desTV.setText(currentIntegrales
                    .get(position).getDescribe());
            // Type "1" marks points that were spent and gets a minus sign; any other type, null
            // included, gets a plus. For example, type "1" with value 50 shows "-50".
            String tempStr = "+";
            if ("1".equals(currentIntegrales
                    .get(position).getType())) {
                tempStr = "-";
            }
            holder.integralValueTV
                    .setText(tempStr
                            + currentIntegrales
                            .get(position).getIntegralvalue());
            return convertView;
        }
    }

    /**
     * Holds the four text views of one row so recycled rows skip findViewById; it is stored on the
     * row with setTag.
     */
    static class ListViewHolder {
        TextView timeTV, typeTV, integralValueTV, desTV;
    }
}
