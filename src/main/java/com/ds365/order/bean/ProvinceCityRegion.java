/*
 * Top of a three-level name tree: each instance has a name and CityRegion children, and each of
 * those holds Region leaves.
 */
package com.ds365.order.bean;

import java.io.Serializable;
import java.util.List;

public class ProvinceCityRegion implements Serializable {

	private String name;
	private List<CityRegion> childlist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityRegion> getChildlist() {
		return childlist;
	}

	public void setChildlist(List<CityRegion> childlist) {
		this.childlist = childlist;
	}
}
