/*
 * Serializable rule with a name, an integer type code and a value kept as text. The value is not
 * parsed here, so any numeric use needs the reader to parse it for its type.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class DiscountRule implements Serializable {

	private String saleName;
	private int saleType;
	private String salueValue;

	public String getSaleName() {
		return saleName;
	}

	public void setSaleName(String saleName) {
		this.saleName = saleName;
	}

	public int getSaleType() {
		return saleType;
	}

	public void setSaleType(int saleType) {
		this.saleType = saleType;
	}

	public String getSalueValue() {
		return salueValue;
	}

	public void setSalueValue(String salueValue) {
		this.salueValue = salueValue;
	}
}
