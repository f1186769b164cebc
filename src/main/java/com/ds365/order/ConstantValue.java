/*
 * Holds app-wide constants: an analytics address and a busy-network message.
 */
package com.ds365.order;

/** 系统参数 */
public interface ConstantValue {

	//百度统计网址
	public static final String BAIDUMTJ = "http://api.vendor.example";
	public static final String NONETNOTE = "网络连接繁忙,请稍后再试！！！";
}
