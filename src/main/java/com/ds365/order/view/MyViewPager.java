/*
 * A ViewPager that, after handling each event, tells its parent whether the parent may take the
 * gesture back.
 */
package com.ds365.order.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页广告轮播:横向拖动留给自己,不让外层的下拉刷新和滚动页面拦截;竖向拖动交还给外层。
 */
public class MyViewPager extends ViewPager {

	private float mDownX, mDownY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The pager handles the event first, and its return value decides below whether the parent
		// is kept out.
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// 只有接住了这次按下,后面的移动才会到这里,才能在竖向拖动时交还给外层
			getParent().requestDisallowInterceptTouchEvent(handled);
			break;
		case MotionEvent.ACTION_MOVE:
			// A mostly vertical drag since the press, for example 40 px down and 10 px across,
			// lets the parent intercept again.
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return handled;
	}
}
