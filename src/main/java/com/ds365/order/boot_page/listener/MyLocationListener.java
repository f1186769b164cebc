/*
 * Copies the district of each location fix into GloableParams.USERLOCATION.
 */
package com.ds365.order.boot_page.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ds365.order.GloableParams;

/**
 * 百度sdk 获取地址位置监听
 */
public class MyLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
			GloableParams.USERLOCATION=location.getDistrict();
	}
}
