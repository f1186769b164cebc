/*
 * Named region holding a list of Region children; ProvinceCityRegion holds these in turn, forming
 * a three-level name tree.
 */
package com.ds365.order.bean;

import java.io.Serializable;
import java.util.List;

public class CityRegion implements Serializable {

	private String name;
	private List<Region> childlist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Region> getChildlist() {
		return childlist;
	}

	public void setChildlist(List<Region> childlist) {
		this.childlist = childlist;
	}
}
