/*
 * Shows every brand in a grid. initData loads the list once on a background task and fills the
 * grid with the brand names. A tap on a brand opens the search results using that brand's name as
 * the search key.
 */
package com.ds365.order.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.bean.BrandList;
import com.ds365.order.engine.HomeEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌更多：全部品牌，点击品牌搜索该品牌的商品
 */
public class PinMoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private GridView pinGV;
	private TextView head_gobackTV;
	private List<BrandList> brandList = new ArrayList<BrandList>();

	@Override
	protected void initCreate() {
		setContentView(R.layout.pin_more_activity);
	}

	@Override
	protected void initView() {
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		pinGV = (GridView) findViewById(R.id.pin_more_grid);
		head_gobackTV.setOnClickListener(this);
		pinGV.setOnItemClickListener(this);
		MyApplication.addActivity(this);
	}

	@Override
	protected void initData() {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(PinMoreActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				HomeEngine engine = BeanFactory.getImpl(HomeEngine.class);
				return engine.getServicePinMore();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// On failure the grid stays empty and brandList keeps its initial empty list.
				if (result == null) {
					PromptManager.showMyToast(PinMoreActivity.this, "网络连接繁忙,请稍后再试！！！");
					return;
				}
				// Replacing the field keeps grid positions equal to brandList indexes, which
				// onItemClick relies on.
				brandList = (List<BrandList>) result;
				List<String> names = new ArrayList<String>();
				for (BrandList brand : brandList) {
					names.add(brand.getName());
				}
				// With this constructor, ArrayAdapter requires the item layout's root to be a
				// TextView.
				pinGV.setAdapter(new ArrayAdapter<String>(PinMoreActivity.this, R.layout.pin_more_item, names));
			}
		}.executeProxy(0);
	}

	@Override
	protected void refreshData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_gobackTV) {
			finish();
		}
	}

	/**
	 * 和首页品牌一样，按品牌名搜索商品
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SearchResultActivity.class);
		// The brand name, not its id, is what gets searched.
		intent.putExtra("searchKey", brandList.get(position).getName());
		startActivity(intent);
	}
}
