/*
 * Fills the item_jing grid cell for each ThemeList entry: it hands PicAdapter that layout plus its
 * name and picture view ids, and returns each item's name and picture path.
 */
package com.ds365.order.adapter;

import java.util.List;

import android.content.Context;

import com.ds365.order.R;
import com.ds365.order.bean.ThemeList;

/**
 * 首页专题网格。
 */
public class JingAdapter extends PicAdapter<ThemeList> {

	public JingAdapter(List<ThemeList> list, Context context) {
		super(list, context, R.layout.item_jing, R.id.item_jing_name, R.id.item_jing_pic);
	}

	@Override
	protected String getName(ThemeList item) {
		return item.getName();
	}

	@Override
	protected String getPic(ThemeList item) {
		return item.getPic();
	}
}
