/*
 * Serializable rule entry: an id, a name, a needed point count and a boolean chick flag read by
 * isChick, all stored as given.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class CuponRuleInfo implements Serializable {

	private int cuponId;
	private String name;
	/**
	 * Integer count with no range check; zero when unset.
	 */
	private int needpoint;
	private boolean chick;

	public int getCuponId() {
		return cuponId;
	}

	public void setCuponId(int cuponId) {
		this.cuponId = cuponId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNeedpoint() {
		return needpoint;
	}

	public void setNeedpoint(int needpoint) {
		this.needpoint = needpoint;
	}

	public boolean isChick() {
		return chick;
	}

	public void setChick(boolean chick) {
		this.chick = chick;
	}
}
