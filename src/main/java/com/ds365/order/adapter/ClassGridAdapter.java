/*
 * Builds the category page's right-hand content from a CategoryContextList: its child categories,
 * plus a made-up "品牌" category that wraps bindList, appended to a copy of the list. getView lays
 * out each category's children in rows of three cells, built again on every bind. Which id is sent
 * to the product list is decided by comparing the entry with the brands object.
 */
package com.ds365.order.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.activity.ProductListActivity;
import com.ds365.order.bean.Category;
import com.ds365.order.bean.CategoryContextList;

/**
 * 分类页右侧内容:每个二级分类一行(标题 + 每行三个子分类)。点击子分类(或标题)打开该分类的商品列表。
 * 末尾再加一行"品牌"(该分类的 bindList),点击品牌打开该品牌的商品列表。
 */
public class ClassGridAdapter extends BaseAdapter {

	private static final int COLUMNS = 3;
	private Context context;
	private List<Category> list;
	/**
	 * The made-up brand entry, compared by reference in getView; null when there is no brand list.
	 */
	private Category brands;

	public ClassGridAdapter(Context context, CategoryContextList contextList) {
		this.context = context;
		this.list = contextList == null ? null : contextList.getChildList();
		List<Category> bindList = contextList == null ? null : contextList.getBindList();
		if (bindList != null && bindList.size() > 0) {
			brands = new Category();
			brands.setTitle("品牌");
			brands.setChildList(bindList);
			// The add goes into a copy, so the list owned by contextList is not changed.
			list = list == null ? new ArrayList<Category>() : new ArrayList<Category>(list);
			list.add(brands);
		}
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
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class_grid, parent, false);
		}
		Category category = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.item_class_title);
		title.setText(category.getTitle());
		// The reference check means only the appended brand entry sends "brandid"; a real category
		// titled "品牌" still sends "cId".
		String key = category == brands ? "brandid" : "cId";
		// The brand title gets no click handler; passing null also clears a handler left by a
		// recycled view.
		title.setOnClickListener(category == brands ? null : new OpenListener("cId", category.getId()));
		LinearLayout box = (LinearLayout) convertView.findViewById(R.id.item_class_children);
		// Recycled views still hold the previous category's cells, so they are removed before
		// rebuilding.
		box.removeAllViews();
		List<Category> children = category.getChildList();
		int size = children == null ? 0 : children.size();
		LinearLayout row = null;
		for (int i = 0; i < size; i++) {
			// A new row starts every three children: 7 children start rows at i = 0, 3 and 6,
			// giving rows of 3, 3 and 1; weightSum 3 leaves the short row's unused width empty.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setWeightSum(COLUMNS);
				box.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			Category child = children.get(i);
			View cell = inflater.inflate(R.layout.item_class_cell, row, false);
			((TextView) cell.findViewById(R.id.item_class_cell_name)).setText(child.getTitle());
			ImageView img = (ImageView) cell.findViewById(R.id.item_class_cell_pic);
			String pic = child.getPic();
			if (pic == null || pic.length() == 0) {
				// Cells are inflated fresh on each bind, so hiding the image here cannot leak into
				// another cell.
				img.setVisibility(View.GONE);
			} else {
				PicAdapter.showPic(img, pic);
			}
			cell.setOnClickListener(new OpenListener(key, child.getId()));
			row.addView(cell);
		}
		return convertView;
	}

	/** 打开分类(key 为 cId)或品牌(key 为 brandid)id 的商品列表。 */
	private class OpenListener implements View.OnClickListener {
		private String key;
		private int id;

		OpenListener(String key, int id) {
			this.key = key;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ProductListActivity.class);
			// The id is stored as an int extra under "cId" or "brandid".
			intent.putExtra(key, id);
			context.startActivity(intent);
		}
	}
}
