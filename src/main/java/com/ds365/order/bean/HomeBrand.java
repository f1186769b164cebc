/*
 * Names a group and holds its AdbInfo entries; HomeInfo keeps three of these, one per section.
 */
package com.ds365.order.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class HomeBrand implements Serializable {

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AdbInfo> getAdblist() {
		return adblist;
	}

	public void setAdblist(List<AdbInfo> adblist) {
		this.adblist = adblist;
	}

	public HomeBrand(String name, List<AdbInfo> adblist) {
		super();
		this.name = name;
		this.adblist = adblist;
	}

	public HomeBrand() {
		super();
	}

	@Override
	public String toString() {
		return "HomeBrand [name=" + name + ", adblist=" + adblist + "]";
	}
	
	
	@Id
	private int _id;
	
	private String name;
	
	private List<AdbInfo> adblist;
}
