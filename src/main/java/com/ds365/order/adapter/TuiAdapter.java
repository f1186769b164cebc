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
import com.ds365.order.bean.HotList;
import com.ds365.order.util.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页精品推荐网格。保存传入的列表本身(不复制):首页加载更多时往这个列表里追加再刷新。
 */
public class TuiAdapter extends BaseAdapter {

	private List<HotList> list;
	private Context context;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

	public TuiAdapter(List<HotList> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tui, parent, false);
		}
		HotList item = list.get(position);
		((TextView) convertView.findViewById(R.id.item_tui_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.item_tui_price)).setText(item.getSaleprice() == null ? "" : "¥" + item.getSaleprice());
		String pic = item.getPic();
		if (pic != null && !pic.contains("http")) {
			pic = (MyApplication.getMyApplication().getServerDoMain() + pic).replace("{0}", "T175X228_");
		}
		ImageLoader.getInstance().displayImage(pic, (ImageView) convertView.findViewById(R.id.item_tui_pic), options);
		return convertView;
	}
}
