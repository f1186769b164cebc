/*
 * Paged list of the user's orders. Without a user id the screen sends the user to login and
 * closes. The page field drives each fetch: a header pull resets it to 1 and a footer pull
 * increments it. The result handler replaces the list for page 1, appends for later pages, and
 * steps back when a page comes back empty. Each order gets a GalleryItem kept at the same index in
 * galleryitemList, and the adapter reads both lists by position. A tap on a row or on its gallery
 * opens the order detail.
 */
package com.ds365.order.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.ds365.order.view.GalleryItem;
import com.ds365.order.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：分页列出用户的全部订单(OrderListV2)，点击订单进入订单详情，右上角进入退货/售后
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Sent to the server as the page size.
	 */
	private static final int PAGENUM = 10;// 每页订单数
	private PullToRefreshView mPullToRefreshView;
	private ListView orderLV;
	private TextView orderNullTV, head_gobackTV, returnGoodsTV;
	private List<OrderInfo> orderList = new ArrayList<OrderInfo>();
	/**
	 * getView reads this list by row position, so it must grow in step with orderList; both are
	 * filled from the same pageList in the same order.
	 */
	private List<GalleryItem> galleryitemList = new ArrayList<GalleryItem>();// 与orderList一一对应
	private OrderAdapter orderAdapter;
	/**
	 * Stepped back again when a later page comes back empty, so the next footer pull asks for that
	 * same page.
	 */
	private int page = 1;// 当前页，从1开始

	@Override
	protected void initCreate() {
		setContentView(R.layout.my_order_activity);
	}

	@Override
	protected void initView() {
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		returnGoodsTV = (TextView) findViewById(R.id.my_order_return_TV);
		orderNullTV = (TextView) findViewById(R.id.my_order_null_text);
		orderLV = (ListView) findViewById(R.id.my_order_list);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		head_gobackTV.setOnClickListener(this);
		returnGoodsTV.setOnClickListener(this);
		orderAdapter = new OrderAdapter();
		orderLV.setAdapter(orderAdapter);
		orderLV.setOnItemClickListener(this);
		MyApplication.addActivity(this);
	}

	@Override
	protected void initData() {
		// A user id of zero or less is treated as not logged in.
		if (GloableParams.USERID <= 0) {// 未登录先登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		getServiceOrderList();
	}

	@Override
	protected void refreshData() {
	}

	/**
	 * 获取第page页的订单，第1页替换列表，其后的页追加到列表
	 */
	private void getServiceOrderList() {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(MyOrderActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				// params[0] is the page value given to executeProxy at launch, so changing page
				// later does not affect a request already running.
				return engine.getServiceOrderes(GloableParams.USERID, params[0], PAGENUM);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// On failure both lists and the screen are left as they were.
				if (result == null) {
					PromptManager.showMyToast(MyOrderActivity.this, "网络连接繁忙,请稍后再试！！！");
					return;
				}
				List<OrderInfo> pageList = (List<OrderInfo>) result;
				// Page 1 clears both lists so a refresh replaces the content instead of appending,
				// and switches between the empty hint and the list.
				if (page == 1) {
					orderList.clear();
					galleryitemList.clear();
					boolean isNull = pageList.size() == 0;
					orderNullTV.setVisibility(isNull ? View.VISIBLE : View.GONE);// 无订单提示
					mPullToRefreshView.setVisibility(isNull ? View.GONE : View.VISIBLE);
				} else if (pageList.size() == 0) {
					PromptManager.showMyToast(MyOrderActivity.this, "暂无更多内容");
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
					page--;
				}
				for (OrderInfo order : pageList) {
					// initAdapter builds the gallery's adapter from this order; getView later
					// takes that adapter.
					GalleryItem gallery = new GalleryItem(MyOrderActivity.this, order);
					gallery.initAdapter(MyOrderActivity.this);
					galleryitemList.add(gallery);
				}
				orderList.addAll(pageList);
				orderAdapter.notifyDataSetChanged();
			}
		}.executeProxy(page);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// postDelayed with 1 ms runs the refresh on the UI thread after the current touch event
		// has finished.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getServiceOrderList();
				// Completion is signalled right after the fetch starts, not when it ends; the
				// progress dialog covers the wait.
				mPullToRefreshView.onHeaderRefreshComplete();
				// Re-enables load-more, which an empty page may have turned off.
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
			}
		}, 1);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before the fetch; an empty result undoes it.
				page++;
				getServiceOrderList();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			break;
		case R.id.my_order_return_TV:// 退货/售后
			startActivity(new Intent(this, ReturnGoodsActivity.class));
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			break;
		}
	}

	/**
	 * 进入订单详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		// The position indexes orderList directly; when the call comes from a gallery, parent and
		// view are null and are not used.
		intent.putExtra("orderId", orderList.get(position).getOrderid());
		startActivity(intent);
		overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
	}

	/**
	 * 订单状态转为显示文字
	 */
	private String getStatusText(String status) {
		// A null or unknown status falls through to the "waiting" text.
		if ("Handling".equals(status)) {
			return "正在进行";
		} else if ("Complete".equals(status)) {
			return "订单完成";
		} else if ("Cancel".equals(status)) {
			return "订单已取消";
		} else if ("UserLock".equals(status)) {
			return "用户锁定";
		} else if ("SystemLock".equals(status) || "AdminLock".equals(status)) {
			return "订单锁定";
		}
		return "等待处理";
	}

	static class ViewHolder {
		TextView orderIDTV, textOrderPrice, textTimeIcon, textStateIcon;
		GalleryItem gallery;
	}

	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its views once and stores them in the tag; a recycled row reuses
			// them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MyOrderActivity.this, R.layout.my_order_listitem, null);
				holder.orderIDTV = (TextView) convertView.findViewById(R.id.textOrderIDIcon);
				holder.textOrderPrice = (TextView) convertView.findViewById(R.id.textOrderPrice);
				holder.textTimeIcon = (TextView) convertView.findViewById(R.id.textTimeIcon);
				holder.textStateIcon = (TextView) convertView.findViewById(R.id.textStateValue);
				holder.gallery = (GalleryItem) convertView.findViewById(R.id.item_gallery);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderInfo order = orderList.get(position);
			holder.orderIDTV.setText("订单编号：" + order.getOrderCode());
			holder.textOrderPrice.setText("订单总价：￥ " + order.getAllprice() + "元");
			holder.textTimeIcon.setText("订单日期：" + order.getTime());
			holder.textStateIcon.setText(getStatusText(order.getStatus()));
			// Each rebind swaps in the gallery adapter stored for this position, so a recycled row
			// shows the right order's pictures.
			holder.gallery.setAdapter(galleryitemList.get(position).adapter);
			// With more than one picture the gallery starts on the second one.
			if (order.getPics() != null && order.getPics().size() > 1) {
				holder.gallery.setSelection(1);
			}
			// 点击商品图片同样进入订单详情
			holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// Reuses the row click handler with the position captured at bind time; the
					// index of the tapped picture is ignored.
					MyOrderActivity.this.onItemClick(null, null, position, 0);
				}
			});
			return convertView;
		}
	}
}
