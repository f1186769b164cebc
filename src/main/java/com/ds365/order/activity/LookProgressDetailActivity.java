/*
 * Shows the follow-up history of one return service order. It needs the "returnId" int extra and
 * the serialized "orderInfo" extra that the list screen passes. With a logged-in user and both
 * extras present, it fetches the return detail by id and lists its follow records (time,
 * operation, operator). The service code in the header comes from the passed OrderInfo, while the
 * records come from the fetched detail.
 */
package com.ds365.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.ds365.order.bean.OrderFollow;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.manager.BottomManager;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import java.util.List;

/**
 * 退货详情页
 * 
 * 
 */
public class LookProgressDetailActivity extends BaseActivity implements View.OnClickListener{
	private List<OrderFollow> order_follows;
	private FollowAdapter followAdapter;
	private ListView contentLV;
	private int userId;
	private OrderInfo orderDetail;
	/**
	 * -1 marks an id that was not supplied; any negative id stops loading.
	 */
	private int returnId=-1;
	
	private TextView nullProductTV,returncodeTV;
	private OrderInfo preOrder;
	@Override
	protected void initCreate() {
		setContentView(R.layout.look_progress_detail);
		BottomManager.getInstanse().init(this);
		getServiceReturnInfo();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null&& getCurrentFocus().getWindowToken() != null) 
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	
	private void getServiceReturnInfo(){
		// Checks only the global user id, with no stored-preference fallback; a non-positive id
		// stops with a toast before any request is sent.
		userId=GloableParams.USERID;
		if(userId<=0){
			PromptManager.showMyToast(LookProgressDetailActivity.this, "请您去登录~");
		}else{
			try{
				returnId=getIntent().getIntExtra("returnId", -1);
				preOrder = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
				// Both extras are required; if either is missing, an error toast shows and no
				// request is sent.
				if(returnId<0 || preOrder==null){
					PromptManager.showMyToast(LookProgressDetailActivity.this, "订单状态错误,请你返回重试");
					return;
				}
				
			}catch(Exception e){
				// Any failure while reading the extras, such as a cast error on orderInfo, is
				// printed and loading stops without a toast.
				e.printStackTrace();
				return;
			}
			//加载退货详情
			@SuppressWarnings("rawtypes")
			MyHttpTask<Integer> myHttpTask = new MyHttpTask<Integer>() {
				
				@Override
				protected void onPreExecute() {
					PromptManager.showCommonProgressDialog(LookProgressDetailActivity.this);
					super.onPreExecute();
				}
				@Override
				protected Object doInBackground(Integer... params) {
					MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
					// Sends only the return id field; the parameter passed to executeProxy is not
					// read here.
					return engine.getServiceRetrunDetail(returnId);
				}
				
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					PromptManager.closeProgressDialog();
					// A null result is a request failure; otherwise the history list is shown and
					// filled by setData.
					if (result != null) {
						orderDetail = (OrderInfo) result;
						if(orderDetail!=null){
							nullProductTV.setVisibility(View.GONE);
							contentLV.setVisibility(View.VISIBLE);
							setData();
						}else{
							nullProductTV.setVisibility(View.VISIBLE);
							contentLV.setVisibility(View.GONE);
						}
					}else{
						PromptManager.showMyToast(LookProgressDetailActivity.this,"网络连接繁忙,请稍后再试！！！");
					}
				}
			};
			myHttpTask.executeProxy(returnId);
		}
		
	}

	@Override
	protected void initView() {
		((ImageView)findViewById(R.id.my)).setBackgroundResource(R.drawable.bar_mycenter_selected);
		contentLV=(ListView)findViewById(R.id.content_lv);
		nullProductTV=(TextView)findViewById(R.id.nullProductTV);
		returncodeTV=(TextView)findViewById(R.id.returncodeTV);
		MyApplication.addActivity(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
		
	}
	
	/**
	 * Takes the header code from the OrderInfo passed in the intent; if the detail has no follow
	 * list, FollowAdapter reports 0 rows.
	 */
	private void setData(){
		//服务单号
		returncodeTV.setText(""+preOrder.getReturncode());
		//退货历史记录
		order_follows=orderDetail.getOrder_follows();
		followAdapter=new FollowAdapter();
		contentLV.setAdapter(followAdapter);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		finish();
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}
	
	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		// Handles only the integral-exchange view id, opening MyIntegralChangeActivity with the
		// user's points from GloableParams.userInfo; any other id does nothing.
		switch (v.getId()) {
		case R.id.address_manager_add_text://我的积分兑换
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(), MyIntegralChangeActivity.class);
			intent1.putExtra("myintegral", GloableParams.userInfo.getPoint());
			startActivity(intent1);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			break;

		}
	}
	
	/**
	 * 列表钟的item
	 * 
	 */
	static class ListViewHolder {
		/**操作时间**/
		TextView timeTV;
		/**当前阶段操作记录**/
		TextView actionTV;
		/**操作人**/
		TextView userTV;
	}

	/**
	 * 退货跟踪记录适配器
	 * 
	 * 
	 */
	private class FollowAdapter extends BaseAdapter {

		public int getCount() {
			return order_follows==null?0:order_follows.size();
		}

		public Object getItem(int position) {

			// Returns the position itself rather than a record; binding reads order_follows
			// directly.
			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams") 
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ListViewHolder holder;
			if (convertView == null) {
				holder = new ListViewHolder();
				view = View.inflate(getApplicationContext(), R.layout.look_progress_detail_item, null);
				holder.timeTV=(TextView) view.findViewById(R.id.time_TV);
				holder.actionTV=(TextView) view.findViewById(R.id.action_TV);
				holder.userTV=(TextView) view.findViewById(R.id.user_TV);
				view.setTag(holder);
			}else{
				view=convertView;
				holder = (ListViewHolder) view.getTag();
			}
			// Reads order_follows by position, with the range bounded by getCount.
			holder.timeTV.setText(order_follows.get(position).getTime());
			holder.actionTV.setText(order_follows.get(position).getOperation());
			holder.userTV.setText(order_follows.get(position).getCreateduser());
			return view;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog left open by the detail request if the activity is destroyed
		// first.
		PromptManager.closeProgressDialog();
	}
	
}
