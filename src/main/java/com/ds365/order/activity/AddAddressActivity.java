/*
 * Screen for entering a recipient, phone, region, delivery line and detail address. When an
 * existing address arrives as an extra, initView fills the fields and shows the default and delete
 * buttons. initData loads the region tree and the line list in one background task and fills both
 * spinners, preselecting the edited address's entries. Save validates the form and then submits;
 * default and delete submit at once with the existing id. Every successful submit shows a toast
 * and closes the screen.
 */
package com.ds365.order.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.AddressInfo;
import com.ds365.order.bean.CityRegion;
import com.ds365.order.bean.ProvinceCityRegion;
import com.ds365.order.bean.Region;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 新增收货地址；带Serializable "addressInfo"进入时修改该地址，并可删除、设为默认
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameET, phoneET, detailET;
	private Spinner regionSP, lineSP;
	private TextView head_gobackTV, titleTV, saveTV, defaultTV, deleteTV;
	private AddressInfo addressInfo;// 修改的地址，新增时为null
	/**
	 * Flattened in province, city, region order, so each index equals the position of that region
	 * in the region spinner.
	 */
	private List<Region> regionList = new ArrayList<Region>();// 全部区县
	/**
	 * Replaced by the server list when one arrives; its indexes match the line spinner positions.
	 */
	private List<AddressInfo> lineList = new ArrayList<AddressInfo>();// 配送线路

	@Override
	protected void initCreate() {
		setContentView(R.layout.add_address_activity);
		addressInfo = (AddressInfo) getIntent().getSerializableExtra("addressInfo");
	}

	@Override
	protected void initView() {
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		titleTV = (TextView) findViewById(R.id.add_address_title_TV);
		nameET = (EditText) findViewById(R.id.add_address_name_ET);
		phoneET = (EditText) findViewById(R.id.add_address_phone_ET);
		detailET = (EditText) findViewById(R.id.add_address_detail_ET);
		regionSP = (Spinner) findViewById(R.id.add_address_region_SP);
		lineSP = (Spinner) findViewById(R.id.add_address_line_SP);
		saveTV = (TextView) findViewById(R.id.add_address_save_TV);
		defaultTV = (TextView) findViewById(R.id.add_address_default_TV);
		deleteTV = (TextView) findViewById(R.id.add_address_delete_TV);
		head_gobackTV.setOnClickListener(this);
		saveTV.setOnClickListener(this);
		defaultTV.setOnClickListener(this);
		deleteTV.setOnClickListener(this);
		if (addressInfo != null) {// 修改地址
			titleTV.setText("编辑收货地址");
			nameET.setText(addressInfo.getName());
			phoneET.setText(addressInfo.getPhone());
			detailET.setText(addressInfo.getAreaDetail());
			defaultTV.setVisibility(View.VISIBLE);
			deleteTV.setVisibility(View.VISIBLE);
			lineSP.setEnabled(false);// 保存地址不带线路，修改时只显示原线路
		}
		MyApplication.addActivity(this);
	}

	@Override
	protected void initData() {
		getServiceRegionAndLine();
	}

	@Override
	protected void refreshData() {
	}

	/**
	 * 获取地区(省市区)和配送线路
	 */
	private void getServiceRegionAndLine() {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(AddAddressActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				// Both lookups run in one background call and come back as a two-element array:
				// [0] the region tree, [1] the line list, and either may be null.
				return new Object[] { engine.getServiceProvinceCityRegion(), engine.getServiceLineList() };
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				Object[] results = (Object[]) result;
				// Only a missing region tree aborts; a null line list just leaves lineList as it
				// was.
				if (results[0] == null) {
					PromptManager.showMyToast(AddAddressActivity.this, "网络连接繁忙,请稍后再试！！！");
					return;
				}
				List<String> names = new ArrayList<String>();
				int selected = 0;// 修改地址时选中原来的地区、线路
				for (ProvinceCityRegion province : (List<ProvinceCityRegion>) results[0]) {
					for (CityRegion city : province.getChildlist()) {
						for (Region region : city.getChildlist()) {
							// Region ids are text, so the numeric regionId is turned into a string
							// to compare; regionId 12 matches id "12". names.size() taken before
							// the add is the index this region is about to get.
							if (addressInfo != null && ("" + addressInfo.getRegionId()).equals(region.getId())) {
								selected = names.size();
							}
							regionList.add(region);
							names.add(city.getName() + " " + region.getName());
						}
					}
				}
				regionSP.setAdapter(newAdapter(names));
				// With no match, selected stays 0 and the first region is shown.
				regionSP.setSelection(selected);
				// 线路为null时表示没有线路
				names = new ArrayList<String>();
				selected = 0;
				if (results[1] != null) {
					lineList = (List<AddressInfo>) results[1];
				}
				for (AddressInfo line : lineList) {
					// The original line is picked the same way; with no match the first line stays
					// selected.
					if (addressInfo != null && line.getId() == addressInfo.getLineId()) {
						selected = names.size();
					}
					names.add(line.getName());
				}
				lineSP.setAdapter(newAdapter(names));
				lineSP.setSelection(selected);
			}
		}.executeProxy(0);
	}

	private ArrayAdapter<String> newAdapter(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			finish();
			break;
		case R.id.add_address_save_TV:
			saveAddress();
			break;
		case R.id.add_address_default_TV:
		case R.id.add_address_delete_TV:
			// These two need no form input and use addressInfo's id, so their buttons are made
			// visible only in edit mode.
			submit(v.getId(), null);
			break;
		}
	}

	/**
	 * 检查输入，新增或保存地址
	 */
	private void saveAddress() {
		String name = nameET.getText().toString().trim();
		String phone = phoneET.getText().toString().trim();
		String detail = detailET.getText().toString().trim();
		// A spinner with no items returns -1 here, for example after the region load failed; the
		// range check below rejects that.
		int regionIndex = regionSP.getSelectedItemPosition();
		if (StringUtils.isBlank(name)) {
			PromptManager.showMyToast(this, "收货人不能为空");
		} else if (StringUtils.isBlank(phone)) {
			PromptManager.showMyToast(this, "手机号不能为空");
		} else if (!phone.matches("^1\\d{10}$")) {
			PromptManager.showMyToast(this, "请输入正确的手机号");
		} else if (regionIndex < 0 || regionIndex >= regionList.size()) {
			PromptManager.showMyToast(this, "所在地区不能为空");
		} else if (StringUtils.isBlank(detail)) {
			PromptManager.showMyToast(this, "详细地址不能为空");
		} else {
			AddressInfo address = new AddressInfo();
			int lineIndex = lineSP.getSelectedItemPosition();
			if (addressInfo != null) {
				// Carrying over the original id is what makes this an update; a new address leaves
				// the id unset.
				address.setId(addressInfo.getId());
			}
			// With no line selected, lineId stays unset.
			if (lineIndex >= 0 && lineIndex < lineList.size()) {
				address.setLineId(lineList.get(lineIndex).getId());
			}
			address.setUserId(GloableParams.USERID);
			address.setName(name);
			address.setPhone(phone);
			// Turns the selected region's text id back into the numeric regionId field.
			address.setRegionId(Integer.parseInt(regionList.get(regionIndex).getId()));
			address.setAreaDetail(detail);
			submit(R.id.add_address_save_TV, address);
		}
	}

	/**
	 * 保存(新增或修改)、设为默认、删除地址，成功后关闭页面，地址列表页重新获取
	 * @param action 按钮id
	 * @param address 要保存的地址
	 */
	private void submit(final int action, final AddressInfo address) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(AddAddressActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				// The button id selects the service call; the save branch then chooses add or
				// update by whether the screen was opened with an address.
				switch (action) {
				case R.id.add_address_default_TV:
					return engine.getServiceSetDefaultAddress(GloableParams.USERID, addressInfo.getId());
				case R.id.add_address_delete_TV:
					return engine.getServiceDeleteAddress(GloableParams.USERID, addressInfo.getId());
				default:
					return addressInfo == null ? engine.getServiceAddAddress(address) : engine.getServiceSaveAddress(address);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// Only null or Boolean.FALSE count as failure; any other returned object is
				// treated as success.
				if (result == null || Boolean.FALSE.equals(result)) {
					PromptManager.showMyToast(AddAddressActivity.this, "网络连接繁忙,请稍后再试！！！");
					return;
				}
				PromptManager.showMyToast(AddAddressActivity.this, action == R.id.add_address_delete_TV ? "删除成功"
						: action == R.id.add_address_default_TV ? "设置成功" : "保存成功");
				// The screen closes only on success; on failure the form stays filled so the user
				// can retry.
				finish();
			}
		}.executeProxy(0);
	}
}
