/*
 * Shows the current user's delivery addresses fetched from the server, and either hands a tapped
 * address back to the screen that asked for one or opens AddAddressActivity carrying it.
 * initCreate sets the layout and starts the fetch. The async task shows a progress dialog and
 * calls the engine off the UI thread. Its result then picks one of three states: a toast, an empty
 * message with an add link, or the list. The adapter and the click listener both index the shared
 * addressList field, and onRestart fetches again so the list is current after returning from
 * another screen.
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
import com.ds365.order.bean.AddressInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import java.util.List;

public class AddressManageActivity extends BaseActivity  {
	private AddressAdapter addressAdapter;
	private ListView addressLV;
	private TextView nullProductTV,addressListAddTV;
	/**
	 * Replaced as a whole by each successful fetch. Adapter rows and click positions index into
	 * it, so both always refer to the latest result.
	 */
	List<AddressInfo> addressList;
	/**
	 * Overwritten by every getView call, so it only holds whichever row was bound last.
	 */
	private AddressInfo addressInfo;
	private static final String[] proviceitems = { "东城区", "西城区", "崇文区",
			"宣武区", "朝阳区", "丰台区", "石景山区", "海淀区", "门头沟区", "房山区", "通州区", "顺义区",
			"昌平区" , "大兴区", "怀柔区", "平谷区", "密云县", "延庆县", "其他区"  };
	private static final int[] proviceIds={644,645,646,647,648,649,650,651,652,653,654,655,656,657,658,659,660,661,662};


	@Override
	protected void initCreate() {
		setContentView(R.layout.address_manage_activity);
		// onPostExecute touches views found in initView, so those must be bound before the fetch
		// result arrives.
		getServiceAddressList();
		
	}

	@Override
	protected void initView() {
		addressLV = (ListView) findViewById(R.id.address_manage_list);
		nullProductTV = (TextView) findViewById(R.id.nullProductTV);
		addressListAddTV = (TextView) findViewById(R.id.address_list_add_text);
		TextView addressTitle2TV =(TextView) findViewById(R.id.address_title2);
		addressTitle2TV.setVisibility(View.GONE);
		MyApplication.addActivity(this);
	}

	private void getServiceAddressList() {

		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(AddressManageActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine centreEngine = BeanFactory
						.getImpl(MyCentreEngine.class);
				// Uses the fixed arguments 1 and 50 and makes no further call, so the list holds
				// only what this single request returns.
				return centreEngine.getServiceAddressList(GloableParams.USERID, 1, 50);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// A null result is treated as a failed request and only shows the busy-network
				// toast, leaving the views as they were.
				if (result != null) {
					addressList = (List<AddressInfo>) result;
					LogUtil.info("====addressList==" + addressList);
					// With zero addresses the list is hidden and the add link is shown instead, so
					// the user still has a way forward.
					if (addressList.size() == 0) {
						nullProductTV.setVisibility(View.VISIBLE);
						addressLV.setVisibility(View.GONE);
						addressListAddTV.setVisibility(View.VISIBLE);
					} else {
						nullProductTV.setVisibility(View.GONE);
						addressLV.setVisibility(View.VISIBLE);
						addressListAddTV.setVisibility(View.GONE);
						// A new adapter and click listener are attached on every non-empty fetch,
						// which is how a refetch in onRestart reaches the screen.
						initData();
					}
				} else {
					  PromptManager.showMyToast(AddressManageActivity.this,"网络连接繁忙,请稍后再试！！！");
				}
			}

		}.executeProxy(0);
		
	}

	@Override
	protected void initData() {
		addressAdapter = new AddressAdapter();
		addressLV.setAdapter(addressAdapter);
		addressLV.setOnItemClickListener(new AddressItemClickListener());
	}

	private class AddressItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// A non-null calling activity means this screen was started for a result. The tapped
			// address is returned with result code 20 and the screen closes. Otherwise the address
			// is passed to AddAddressActivity under request code 100.
			if (getCallingActivity() != null) {// 选择收货地址时返回所选地址
				setResult(20, intent.putExtra("addressInfo", addressList.get(position)));
				finish();
				return;
			}
			intent.putExtra("addressInfo", addressList.get(position));
			LogUtil.info("addressInfo   返回前==="+addressList.get(position));
			intent.setClass(AddressManageActivity.this, AddAddressActivity.class);
			startActivityForResult(intent, 100);
			
		}
	}

	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before the first fetch completes the list is null, which yields zero rows instead of
			// a crash.
			return addressList == null ? 0 : addressList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			ViewHolder holder;
			// Inflates a row and caches its four text views in a ViewHolder tag only when no
			// recycled row is offered. Later scrolls reuse the tag and skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				
				view = View.inflate(getApplicationContext(),
						R.layout.address_manage_listitem, null);
				holder.addressNameTV =(TextView) view.findViewById(R.id.addressnameTV);
				holder.addressPhoneTV =(TextView) view.findViewById(R.id.addressphoneTV);
				holder.addressDetailTV =(TextView) view.findViewById(R.id.addressdetailTV);
				holder.ProvinceTV =(TextView) view.findViewById(R.id.addressProvinceTV);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			addressInfo = addressList.get(position);
			
			holder.addressNameTV.setText("收货人:  " + addressInfo.getName());
			holder.addressPhoneTV.setText("手机号:  " + addressInfo.getPhone());
			holder.ProvinceTV.setText("所在地区:  "+addressInfo.getAddressArea());
			holder.addressDetailTV.setText("详细地址:  "+ addressInfo.getAreaDetail());
			return view;
		}
	}

	static class ViewHolder {
		TextView addressNameTV;
		TextView addressPhoneTV;
		TextView addressDetailTV;
		TextView ProvinceTV;

	}

	@Override
	protected void onPause() {
		// Set on every pause, whether the screen is finishing or merely covered by
		// AddAddressActivity.
		GloableParams.isAddressManageActivityReturn=true;
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void goBack(View view) {
		finish();
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}
	
	/**
	 * Opens the add screen without an address and not for a result. The new entry appears through
	 * the refetch in onRestart.
	 */
	public void addNewAddress(View view) {
		Intent intent = new Intent();
		intent.setClass(AddressManageActivity.this, AddAddressActivity.class);
		startActivity(intent);
	}

	@Override
	protected void refreshData() {
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches each time the screen comes back, so adds or changes made elsewhere show up.
		getServiceAddressList();
	}

}
