/*
 * Names a group and holds its BrandList entries; HomeInfo keeps one of these as brandInfo, and
 * both fields start null.
 */
package com.ds365.order.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class HomePin implements Serializable {

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BrandList> getBrandlist() {
		return brandlist;
	}

	public void setBrandlist(List<BrandList> brandlist) {
		this.brandlist = brandlist;
	}
	
	@Override
	public String toString() {
		return "HomePin [name=" + name + ", brandlist=" + brandlist + "]";
	}

	public HomePin(String name, List<BrandList> brandlist) {
		super();
		this.name = name;
		this.brandlist = brandlist;
	}

	public HomePin() {
		super();
	}


	@Id
	private int _id;
	private String name;
	private List<BrandList> brandlist;
}
