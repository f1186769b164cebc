/*
 * A GridView that answers the pull checks: it can be pulled down when its first row is fully in
 * view, and pulled up when its last row is.
 */
package com.ds365.order.util.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的GridView
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 第一行完全显示时可以下拉 */
	public boolean canPullDown() {
		// An empty grid can always be pulled down to refresh, but never pulled up.
		if (getCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildCount() > 0
				&& getChildAt(0).getTop() >= getPaddingTop();
	}

	/** 最后一行完全显示时可以上拉 */
	public boolean canPullUp() {
		// Without laid-out children there is no last row to check, so pulling up is refused.
		if (getCount() == 0 || getChildCount() == 0) {
			return false;
		}
		return getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
	}
}
