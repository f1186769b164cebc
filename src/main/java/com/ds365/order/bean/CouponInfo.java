/*
 * Serializable coupon record with a code, a name, an amount, a minimum spend, a limit text, two
 * date strings and two boolean flags. Amounts are floats and dates stay strings, so nothing here
 * parses or compares them.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class CouponInfo implements Serializable {

	private String className;
	private String couponCode;
	private String couponName;
	/**
	 * Float amount; MoneyUtils.get2StrWithDouble gives it two decimals for display, e.g. 5 becomes
	 * "5.00".
	 */
	private float couponPrice;
	private String endDate;
	private float limitPrice;
	private String limitStr;
	private String usedDate;
	/**
	 * Read through isCheck and written through setCheck; false until set.
	 */
	private boolean check;
	/**
	 * Read by isCondition() and written by setIsCondition(). The two accessor names differ in
	 * form, which matters to any code that maps properties by accessor name.
	 */
	private boolean isCondition;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public float getCouponPrice() {
		return couponPrice;
	}

	public void setCouponPrice(float couponPrice) {
		this.couponPrice = couponPrice;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public float getLimitPrice() {
		return limitPrice;
	}

	public void setLimitPrice(float limitPrice) {
		this.limitPrice = limitPrice;
	}

	public String getLimitStr() {
		return limitStr;
	}

	public void setLimitStr(String limitStr) {
		this.limitStr = limitStr;
	}

	public String getUsedDate() {
		return usedDate;
	}

	public void setUsedDate(String usedDate) {
		this.usedDate = usedDate;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isCondition() {
		return isCondition;
	}

	public void setIsCondition(boolean isCondition) {
		this.isCondition = isCondition;
	}
}
