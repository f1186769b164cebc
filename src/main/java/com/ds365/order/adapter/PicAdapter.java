/*
 * Fills one grid cell per list item. getView reuses or inflates the subclass's layout, writes
 * getName into the name TextView, loads getPic through showPic, then calls bind for any extra
 * fields. Subclasses pass the layout and view ids to the constructor and implement the two
 * getters; overriding bind is optional.
 */
package com.ds365.order.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds365.order.util.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页网格的公共部分:一格一个名称和一张图片。保存传入的列表本身(不复制),调用者往里追加后刷新即可。
 */
public abstract class PicAdapter<T> extends BaseAdapter {

	/**
	 * One options object serves every instance and every cell; loaded images are kept in both the
	 * memory and the disk cache.
	 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	private List<T> list;
	private Context context;
	private int layout, nameId, picId;

	protected PicAdapter(List<T> list, Context context, int layout, int nameId, int picId) {
		this.list = list;
		this.context = context;
		this.layout = layout;
		this.nameId = nameId;
		this.picId = picId;
	}

	protected abstract String getName(T item);

	protected abstract String getPic(T item);

	/** 名称和图片以外要显示的内容。 */
	protected void bind(View view, T item) {
	}

	/** 按列表尺寸(T175X228_)显示服务器上的图片,相对路径前补上服务器域名。 */
	public static void showPic(ImageView view, String pic) {
		// A path that contains "http" is used as is. Otherwise getServerDoMain() is prepended and
		// {0} becomes the size prefix, e.g. "/img/{0}a.jpg" becomes the domain plus
		// "/img/T175X228_a.jpg". A null path skips this and goes straight to the loader.
		if (pic != null && !pic.contains("http")) {
			pic = (MyApplication.getMyApplication().getServerDoMain() + pic).replace("{0}", "T175X228_");
		}
		ImageLoader.getInstance().displayImage(pic, view, options);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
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
		// A recycled cell is reused as is; name, picture and bind fields are all rewritten below,
		// so nothing from its previous position stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		T item = list.get(position);
		((TextView) convertView.findViewById(nameId)).setText(getName(item));
		showPic((ImageView) convertView.findViewById(picId), getPic(item));
		bind(convertView, item);
		return convertView;
	}
}
