/*
 * Serializable record of one entry with time text, a type code and its display string, a
 * description and an integer value.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class Integral implements Serializable {

	private String time;
	private String typeStr;
	private String describe;
	private String type;
	/**
	 * Integer value, zero when unset; its sign is taken as given and nothing here checks it.
	 */
	private int integralvalue;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIntegralvalue() {
		return integralvalue;
	}

	public void setIntegralvalue(int integralvalue) {
		this.integralvalue = integralvalue;
	}
}
