/*
 * Fills the item_tui cell for HotList items through PicAdapter, and also fills a price view in
 * bind.
 */
package com.ds365.order.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.bean.HotList;

/**
 * 首页精品推荐网格。保存传入的列表本身(不复制):首页加载更多时往这个列表里追加再刷新。
 */
public class TuiAdapter extends PicAdapter<HotList> {

	public TuiAdapter(List<HotList> list, Context context) {
		super(list, context, R.layout.item_tui, R.id.item_tui_name, R.id.item_tui_pic);
	}

	@Override
	protected String getName(HotList item) {
		return item.getName();
	}

	@Override
	protected String getPic(HotList item) {
		return item.getPic();
	}

	/**
	 * Runs after the name and picture are set. A null sale price leaves the price empty instead of
	 * showing "¥null"; otherwise "12.5" shows as "¥12.5".
	 */
	@Override
	protected void bind(View view, HotList item) {
		((TextView) view.findViewById(R.id.item_tui_price)).setText(item.getSaleprice() == null ? "" : "¥" + item.getSaleprice());
	}
}
