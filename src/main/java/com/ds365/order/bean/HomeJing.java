/*
 * Wraps one list of HotList entries under the name result; the setter keeps the given list without
 * copying, and the no-arg constructor leaves it null.
 */
package com.ds365.order.bean;

import java.io.Serializable;
import java.util.List;

public class HomeJing implements Serializable {

	public List<HotList> getResult() {
		return result;
	}

	public void setResult(List<HotList> result) {
		this.result = result;
	}
	
	@Override
	public String toString() {
		return "HomeJing [result=" + result + "]";
	}

	public HomeJing(List<HotList> result) {
		super();
		this.result = result;
	}

	public HomeJing() {
		super();
	}



	private List<HotList> result;
}
