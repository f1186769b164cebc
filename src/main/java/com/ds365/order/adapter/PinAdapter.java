package com.ds365.order.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.bean.BrandList;
import com.ds365.order.util.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页品牌网格。
 */
public class PinAdapter extends BaseAdapter {

	private List<BrandList> list;
	private Context context;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

	public PinAdapter(List<BrandList> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pin, parent, false);
		}
		BrandList item = list.get(position);
		((TextView) convertView.findViewById(R.id.item_pin_name)).setText(item.getName());
		String pic = item.getPic();
		if (pic != null && !pic.contains("http")) {
			pic = (MyApplication.getMyApplication().getServerDoMain() + pic).replace("{0}", "T175X228_");
		}
		ImageLoader.getInstance().displayImage(pic, (ImageView) convertView.findViewById(R.id.item_pin_pic), options);
		return convertView;
	}
}
