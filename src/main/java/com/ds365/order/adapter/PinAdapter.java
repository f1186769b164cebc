/*
 * Fills the item_pin grid cell for each BrandList entry by giving PicAdapter that layout and its
 * view ids, and reading the brand's name and picture path.
 */
package com.ds365.order.adapter;

import java.util.List;

import android.content.Context;

import com.ds365.order.R;
import com.ds365.order.bean.BrandList;

/**
 * 首页品牌网格。
 */
public class PinAdapter extends PicAdapter<BrandList> {

	public PinAdapter(List<BrandList> list, Context context) {
		super(list, context, R.layout.item_pin, R.id.item_pin_name, R.id.item_pin_pic);
	}

	@Override
	protected String getName(BrandList item) {
		return item.getName();
	}

	@Override
	protected String getPic(BrandList item) {
		return item.getPic();
	}
}
