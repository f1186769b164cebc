/*
 * Binds SaveGoodsInfo names to tab cells and recolours every cell on each bind according to one
 * selected index, which callers set before refreshing; a null list shows no cells.
 */
package com.ds365.order.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.bean.SaveGoodsInfo;

/**
 * 横向一行的分类标签,选中的一项以红字白底突出。
 */
public class BoomTitleAdapter extends BaseAdapter {

	private List<SaveGoodsInfo> list;
	private Context context;
	/**
	 * Starts at 0, so the first item is selected until a caller changes it; an index outside the
	 * list highlights nothing.
	 */
	private int selection;

	public BoomTitleAdapter(List<SaveGoodsInfo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/** 记下选中的位置;调用方随后 notifyDataSetChanged。 */
	public void setSeclection(int position) {
		selection = position;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_boom_title, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.item_boom_title_name);
		tv.setText(list.get(position).getName());
		// Both states are set on every bind because a recycled view keeps the colours of its
		// previous position.
		boolean selected = position == selection;
		tv.setSelected(selected);
		tv.setTextColor(selected ? 0xFFE4393C : 0xFF333333);
		tv.setBackgroundColor(selected ? 0xFFFFFFFF : 0xFFF2F2F2);
		return convertView;
	}
}
