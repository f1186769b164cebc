/*
 * A Gallery that holds one order's picture list and builds, in initAdapter, an adapter of square
 * image views for it.
 */
package com.ds365.order.view;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ds365.order.adapter.PicAdapter;
import com.ds365.order.bean.OrderInfo;

/**
 * 订单行里横向排列的商品图片。在布局里作为控件;用 (Context, OrderInfo) 构造时只当数据持有者,
 * initAdapter 之后由列表行 setAdapter(item.adapter)。
 */
public class GalleryItem extends Gallery {

	public BaseAdapter adapter;
	private OrderInfo orderInfo;

	public GalleryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryItem(Context context, OrderInfo orderInfo) {
		// This constructor stores the order, and initAdapter must come after it, because the other
		// constructor leaves orderInfo null.
		super(context);
		this.orderInfo = orderInfo;
	}

	public void initAdapter(final Context context) {
		final List<String> pics = orderInfo.getPics();
		// Each picture is 70 dp square, for example 140 px at density 2.
		final int size = (int) (70 * context.getResources().getDisplayMetrics().density);
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// A null picture list gives an empty adapter, so no item or view is asked for.
				return pics == null ? 0 : pics.size();
			}

			@Override
			public Object getItem(int position) {
				return pics.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused and only get the new picture; new ones get their size
				// and scale type once.
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(context);
					iv.setLayoutParams(new Gallery.LayoutParams(size, size));
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				PicAdapter.showPic(iv, pics.get(position));
				return iv;
			}
		};
	}
}
