/*
 * A ViewPager subclass that only passes its two constructors through and changes nothing else.
 */
package com.ds365.order.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 分类页的商品页面切换控件。
 */
public class MyOtherViewPager extends ViewPager {

	public MyOtherViewPager(Context context) {
		super(context);
	}

	public MyOtherViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
