/*
 * Names a group and holds its ThemeList entries; HomeInfo keeps one of these as themeInfo, and
 * both fields start null.
 */
package com.ds365.order.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class HomeClass implements Serializable {
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ThemeList> getThemelist() {
		return themelist;
	}

	public void setThemelist(List<ThemeList> themelist) {
		this.themelist = themelist;
	}

	@Override
	public String toString() {
		return "HomeClass [name=" + name + ", themelist=" + themelist + "]";
	}

	public HomeClass(String name, List<ThemeList> themelist) {
		super();
		this.name = name;
		this.themelist = themelist;
	}

	public HomeClass() {
		super();
	}

	@Id
	private int _id;
	private String name;
	private List<ThemeList> themelist;

}
