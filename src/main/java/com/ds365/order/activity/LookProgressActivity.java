/*
 * Shows the signed-in user's return service orders as a paged pull-to-refresh list, each row with
 * an image gallery, a progress link and, for status "1", a cancel action. Setup resolves the user
 * id and loads page 1. getServiceReturnOrderList handles both first loads and pull-up appends,
 * steered by the shared start page number and the isUpload flag. Tapping cancel asks for
 * confirmation, calls the cancel service and, on success, reloads page 1. Rows read
 * currentOrderList directly, so that list and galleryitemList must stay index-aligned.
 */
package com.ds365.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.ds365.order.view.GalleryItem;
import com.ds365.order.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class LookProgressActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Resolved once in getLoginUserId and reused by every paging, refresh and cancel request.
	 */
	private int userId;
	/**
	 * Holds the latest page returned by the server; after a first load, currentOrderList is this
	 * same list object.
	 */
	private List<OrderInfo> ordereList;
	/**
	 * Everything currently shown, in row order; the adapter counts and binds from this field.
	 */
	private List<OrderInfo> currentOrderList;
	private ListView orderListView;
	private OrderAdapter orderAdapter;
	/**
	 * 1-based page number sent with a page size of 30. A pull-up increments it, while a header
	 * refresh or a successful cancel resets it to 1 and a failed pull-up decrements it.
	 */
	private int start=1;
	private TextView orderNullTV;
	PullToRefreshView mPullToRefreshView;
	/**
	 * True while a pull-up request is outstanding; it tells the callback to append rather than
	 * rebuild, and it is cleared on both success and failure of that request.
	 */
	boolean isUpload = false;
	
	/**
	 * One GalleryItem per row, in the same order as currentOrderList; the adapter holds this same
	 * instance, so items appended here on pull-up are seen without a new adapter.
	 */
	private List<GalleryItem> galleryitemList = new ArrayList();
	DisplayImageOptions options;
	@Override
	protected void initCreate() {
		setContentView(R.layout.look_progress_activity);
		BottomManager.getInstanse().init(this);
		initImageLoader();
		getLoginUserId();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On touch-down that no child view consumed, hides the soft keyboard if some view holds
		// focus and is attached to a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null&& getCurrentFocus().getWindowToken() != null) 
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	@Override
	protected void initView() {
		((ImageView)findViewById(R.id.my)).setBackgroundResource(R.drawable.bar_mycenter_selected);
		// A pull-down calls onHeaderRefresh and a pull-up calls onFooterRefresh on this activity.
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);//上下拉布局 
       	mPullToRefreshView.setOnHeaderRefreshListener(this);
       	mPullToRefreshView.setOnFooterRefreshListener(this);
       	
		orderListView = (ListView) findViewById(R.id.my_order_list);
		orderNullTV = (TextView) findViewById(R.id.my_order_null_text);
		MyApplication.addActivity(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void refreshData() {
		
	}
	
	/**
	 * 图片初始化设置
	 */
	private void initImageLoader() {
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.ic_error)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型//
				.displayer(new FadeInBitmapDisplayer(1))
				// 是否图片加载好后渐入的动画时间
				.build();
		// 构建完成

	}
	@SuppressWarnings("rawtypes")
	private void getLoginUserId() {
		// Tries the global id first, then the stored "userId" preference; the -1 default keeps a
		// missing preference inside the <= 0 check.
		userId = GloableParams.USERID;

		if (userId <= 0) {
			userId = sp.getInt("userId", -1);
		}

		// A bad id only raises a toast; the list request below still runs with the non-positive
		// id.
		if (userId <= 0) {
			PromptManager.showMyToast(LookProgressActivity.this, "登录状态错误，请重新登录！");
		}
		//加载获取服务单的列表
		getServiceReturnOrderList(userId);
		
	}
	/**
	 * 获取服务单列表
	 */
	@SuppressWarnings("rawtypes")
	private void getServiceReturnOrderList(int userId) {
		// A progress dialog shows before the request, the engine call runs in the background and
		// the UI updates afterwards; a null result is treated as a network failure.
		new MyHttpTask<Integer>() {
			
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(LookProgressActivity.this);
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				// params[0] is the user id; start is read when the background step runs, so it
				// carries the page set just before executeProxy.
				return engine.getServiceReturnOrderes(params[0],start, 30);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result != null) {
					ordereList = (List<OrderInfo>) result;
					
					// An empty page disables further pull-up loading until a header refresh
					// re-enables it. A non-empty page is appended to both currentOrderList and
					// galleryitemList in the same order, keeping row indexes aligned, and the
					// existing adapter is only notified.
					if(isUpload){//上拉刷新
						
						if(ordereList.size() == 0){
							PromptManager.showMyToast(LookProgressActivity.this,"暂无更多内容");
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);//取消刷新
						}
						else{
							
							currentOrderList.addAll(ordereList);//加载历史订单数据到当前订单item里面
							
							for(int i = 0; i<ordereList.size(); i++){
								GalleryItem item = new GalleryItem(LookProgressActivity.this, ordereList.get(i));
								item.initAdapter(LookProgressActivity.this);
								galleryitemList.add(item);
							}
							
							orderAdapter.notifyDataSetChanged();// 刷新数据
						}
						isUpload = false;
					}else{
						//首次访问数据
						if(ordereList.size() == 0){
							orderListView.setVisibility(View.GONE);
							orderNullTV.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						}else{
							currentOrderList = ordereList;
							initDate(currentOrderList);
							
						}
						}
					
					
				}else {
					// A failed pull-up gives back its page step.
					if(isUpload){
						// For example, onFooterRefresh moved start from 2 to 3; after a failure it
						// returns to 2, so the next pull-up asks for page 3 again.
						start--;
						isUpload = false;
					}
					PromptManager.showMyToast(LookProgressActivity.this,"网络连接繁忙,请稍后再试！！！");
				}
				
			}
		}.executeProxy(userId);
	}
	
	private void initDate(List<OrderInfo> orderes) {

		// Builds a new list rather than clearing the old one, then hands that same instance to the
		// new OrderAdapter set on the ListView.
		galleryitemList = new ArrayList();
		for (int i = 0; i < orderes.size(); i++) {
			GalleryItem item = new GalleryItem(LookProgressActivity.this, orderes.get(i));
			item.initAdapter(LookProgressActivity.this);
			galleryitemList.add(item);
		}
		orderAdapter = new OrderAdapter(LookProgressActivity.this, galleryitemList, orderes);
		orderListView.setAdapter(orderAdapter);
		
	}
	
	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView textOrderPrice, textTimeIcon, textStateIcon, orderIDTV,CancelOrderTV,OrderDetailTV;

		GalleryItem gallery;
	}
	
	/**
	 * Confirms withdrawing a return request; only the positive button calls getServiceCancelOrder,
	 * while cancelling the dialog or pressing the negative button only logs.
	 */
	private void showShopcarDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LookProgressActivity.this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						LogUtil.info(" 取消对话框");

					}
				});
		builder.setMessage("您确定要取消退货申请？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						getServiceCancelOrder(position);
						//取消订单
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.info(" 回到界面");
			}
		});
		builder.show();
	}
	
	/**
	 * 取消退货申请
	 * @param position
	 */
	public void getServiceCancelOrder(final int position) {
		// The row position is both the task parameter and captured for the callback.
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(LookProgressActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {

				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				// Uses the user id the list was loaded with, and looks up the return id by row
				// position when the task runs.
				return engine.getServiceCancelReturnOrder(userId, 
						currentOrderList.get(params[0]).getReturnid());
					
			}
			

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// A null result means the request failed; a false result means the cancel was
				// refused.
				if (result != null) {
					Boolean isSuccess = (Boolean) result;
					if (isSuccess) {
						initCancelOrder(position);

					} else {
						PromptManager.showMyToast(LookProgressActivity.this, "取消失败！！！");
					}
				} else {
					PromptManager.showMyToast(LookProgressActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(position);
	}

	/**
	 * 取消订单
	 */
	protected void initCancelOrder(int position) {
		PromptManager.showMyToast(LookProgressActivity.this,"取消成功");
		// When isUpload is false, the reload takes the rebuild path and replaces all loaded pages
		// with page 1, so the cancelled order's new status appears.
		start=1;
		getServiceReturnOrderList(userId);
	}
	
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		finish();
	}

	/**
	 * Counts and binds rows from the activity's currentOrderList rather than from its own
	 * currentTempOrderList, and takes each row's gallery from galleryitemList at the same index.
	 */
	private class OrderAdapter extends BaseAdapter {
		Context context;
		private List<GalleryItem> galleryitemList;
		private List<OrderInfo> currentTempOrderList ; 
		
		public OrderAdapter(Context context, List<GalleryItem> galleryitemList, List<OrderInfo> dataObjects) {
			super();
			this.context = context;
			this.galleryitemList = galleryitemList;
			this.currentTempOrderList = dataObjects;
		}

		public int getCount() {
			return currentOrderList == null ? 0 : currentOrderList.size();
		}

		public Object getItem(int position) {
			return currentOrderList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with the application context and no parent view.
				view = View.inflate(getApplicationContext(),R.layout.look_progress_listitem, null);
				holder.orderIDTV = (TextView)view.findViewById(R.id.textOrderIDIcon);
				holder.textOrderPrice = (TextView) view.findViewById(R.id.textOrderPrice);
				holder.textTimeIcon = (TextView) view.findViewById(R.id.textTimeIcon);
				holder.textStateIcon = (TextView) view.findViewById(R.id.textStateValue);
				holder.CancelOrderTV = (TextView)view.findViewById(R.id.textCancelOrder);
				holder.OrderDetailTV = (TextView)view.findViewById(R.id.textLookProgress);
				holder.gallery = (GalleryItem)view.findViewById(R.id.item_gallery);
				view.setTag(holder);
				
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.orderIDTV.setText("服务单号："+currentOrderList.get(position).getReturncode());
			holder.textOrderPrice.setText("订单编号："+currentOrderList.get(position).getOrderCode());
			holder.textTimeIcon.setText("申请时间："+currentOrderList.get(position).getTime());
			
			String orderStatus = currentOrderList.get(position).getStatusstr();
			holder.textStateIcon.setText("" + orderStatus);
			
			// Requires galleryitemList to have an item for every index of currentOrderList.
			GalleryItem items = galleryitemList.get(position);
			holder.gallery.setAdapter(items.adapter);//设置适配器
			// With two or more pictures, the gallery starts on index 1; for example, with 3
			// pictures, picture 2 shows first.
			if(currentOrderList.get(position).getPics().size()>1){//设置滚动条的初始定位值
				holder.gallery.setSelection(1);
			}
			
			
			// New listeners are made on every bind so that each captures the row's current
			// position, because recycled views are rebound to other positions.
			holder.OrderDetailTV.setOnClickListener(new OrderProgressListener(position));
			holder.CancelOrderTV.setOnClickListener(new CancelOrderListener(position));
			
			
			// Visibility is set in both branches because a recycled view keeps whatever state its
			// previous row left.
			if("1".equals(currentOrderList.get(position).getStatus())){
				holder.CancelOrderTV.setVisibility(View.VISIBLE);
			}else{
				holder.CancelOrderTV.setVisibility(View.GONE);
			}
			
			return view;
		}
	}
	
	private class OrderProgressListener implements View.OnClickListener{
		int position;

		public OrderProgressListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Sends the return id and the whole OrderInfo; the detail screen stops loading if
			// either one is missing.
			Intent intent = new Intent(getApplicationContext(),LookProgressDetailActivity.class);
			intent.putExtra("returnId", currentOrderList.get(position).getReturnid());
			intent.putExtra("orderInfo", currentOrderList.get(position));
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		}
	}
	
	private class CancelOrderListener implements View.OnClickListener{
		int position;

		public CancelOrderListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			showShopcarDialog(position);
		}
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs on the UI thread after 1 ms. The footer indicator completes right after the request
		// starts, not when it finishes, while the progress dialog covers the load.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				start++;
				isUpload = true;
				getServiceReturnOrderList(userId);//加载更多数据
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets to page 1 and re-enables the pull-up loading that an empty page may have
		// disabled.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 1;
				getServiceReturnOrderList(userId);//重新加载第一页数据
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
			}
		}, 1);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog left open by a request still running when the activity is
		// destroyed.
		PromptManager.closeProgressDialog();
	}

}
